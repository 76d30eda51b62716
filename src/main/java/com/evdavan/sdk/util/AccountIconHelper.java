/*
 * Maps an account's platform code to the drawable resource id of that platform's icon, looked up
 * by name through ResourceHelper. A null account returns -1.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.bean.Account;

public class AccountIconHelper {
    /**
     * Platform 0 picks one of two icons depending on whether the phone number is empty. Codes 3
     * and 93 share an icon. Unknown codes fall back to the icon that platform 0 uses when a phone
     * number is set.
     */
    public static int getPlatformIconResId(Context context, Account account){
        int iconResId = -1;
        if (account != null) {
            String iconName = null;
            switch (account.getPlatform()) {
                case -1:
                    iconName = "lib_nick_icon_temp";
                    break;
                case 0:
                {
                    if (StringUtil.isEmpty(account.getPhone())) {
                        iconName = "lib_evdavan_email_normal";
                    } else {
                        iconName = "lib_evdavan_normal";
                    }
                }
                break;
                case 1:
                    iconName = "lib_qq_normal";
                    break;
                case 2:
                    iconName = "lib_sina_normal";
                    break;
                case 13:
                    iconName = "lib_weixin_normal";
                    break;
                case 3:
                case 93:
                {
                    iconName = "lib_pwrd_normal";
                }
                break;
                case 19:
                {
                    iconName = "lib_taptap_normal";
                }
                break;
                default:
                    iconName = "lib_evdavan_normal";
                    break;
            }
            // Every branch of the switch sets a non-empty name, so for a non-null account the
            // lookup always runs.
            if(!TextUtils.isEmpty(iconName)) {
                iconResId = ResourceHelper.getDrawableId(context, iconName);
            }
        }
        return iconResId;
    }
}
