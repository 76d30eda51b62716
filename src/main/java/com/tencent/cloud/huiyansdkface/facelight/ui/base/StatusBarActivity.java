/*
 * Sets up the system bars of an activity according to API level. setStatusBarStyle chooses the
 * visibility flags and, on Android 5.0 and later, makes the status bar transparent. It reads the
 * EMUI version by reflection so that it does not clear translucency on EMUI 3.1.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class StatusBarActivity extends Activity {

    private boolean isEmui31(){
        return TextUtils.equals(getEmuiVersion(),"EmotionUI_3.1");
    }

    private String getEmuiVersion() {
        String emuiVersion = "";
        // Reads the system property through the hidden SystemProperties class; any failure is
        // swallowed and leaves the empty default, so isEmui31 then returns false.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            emuiVersion = (String) get.invoke(c, "ro.build.version.emui");
        } catch (Exception e) {
        }
        return  emuiVersion;
    }

    /**
     * 设置状态栏字体颜色样式
     * @param navigationBarColorStyle 导航栏字体颜色（白色、黑色）
     */
    public void setStatusBarStyle(String navigationBarColorStyle) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 21) {//新版本(android 5.0及以上)
            //设置状态栏颜色
            View decorView = this.getWindow().getDecorView();
            if(!isEmui31()){//华为5.0暂时不做处理
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //设置状态栏顶端字体颜色
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !"black".equals(navigationBarColorStyle)
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(flags);
            // This flag is needed for setStatusBarColor to take effect.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else {// 隐藏导航栏（沉浸式）
            // This branch runs on API 11 and below and on API 19 and 20.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
    }

}
