/*
 * Checks and requests runtime permissions for storage and the camera. Each request builds a tip
 * array and a map from permission to label, then passes them to an external permission utility.
 * Its callback's granted list is reduced to a single boolean for the caller's listener. Both
 * request methods cast the Context to Activity, so they must be given an Activity. A storage grant
 * also needs an available SD card before it reports true.
 */
package com.evdavan.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdavan.pay.environment.PayEnvironmentChecker;

import java.util.LinkedHashMap;
import java.util.List;

public class PermissionHelper {

    /**
     * 权限申请回调接口 {@link PermissionHelper#requestStoragePermission(Context, boolean, PermissionResultListener)}
     */
    public interface PermissionResultListener {
        void onPermissionResult(boolean granted);
    }

    /**
     * 是否已经获得权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission reports granted when either the current IPC caller or this
        // process holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否已经获得SD卡存储使用权限
     */
    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 请求SD卡使用权限
     *
     * @param context
     * @param isForceExit 被拒绝时是否强制退出 true false
     * @param listener 权限申请结果回调接口 {@link PermissionResultListener}
     */
    public static void requestStoragePermission(final Context context, boolean isForceExit, final PermissionResultListener listener) {
        // Throws ClassCastException when the context is not an Activity. The tip array holds three
        // strings: the first two are the same, and the third is formatted with the app name.
        final String appName = PackageUtil.getAppName((Activity) context);
        final String tip = ResourceHelper.getString(context, "lib_permission_sdcard_tips_1");
        String tips[] = new String[]{
                tip,
                tip,
                String.format(ResourceHelper.getString(context, "lib_permission_sdcard_tips_2"), appName)};
        // LinkedHashMap keeps the permissions in insertion order, each mapped to the label shown
        // to the user.
        LinkedHashMap<String, String> permission = new LinkedHashMap<String, String>();
        permission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourceHelper.getString(context, "lib_permission_sdcard"));
        com.wpsdk.permission.newapi.PermissionUtil.requestPermission((Activity) context, isForceExit
                , tips, permission, new com.wpsdk.permission.newapi.PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> refused) {
                        boolean isGranted = false;
                        // Only the granted list is checked, so a denied or a refused permission
                        // both end up as false.
                        for (String permission : granted) {
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                isGranted = true;
                                break;
                            }
                        }
                    if (isGranted) {
                        // The permission is granted but the SD card is unavailable, so a toast is
                        // shown and the listener gets false.
                        boolean isSD = PayEnvironmentChecker.isSdCardAvailable();
                        if (isSD) {
                            listener.onPermissionResult(true);
                        } else {
                            String sdcardDialogString = ResourceHelper.getString(context, "lib_tips_storage_error");
                            ToastUtil.show(context, sdcardDialogString);
                            listener.onPermissionResult(false);
                        }
                    } else {
                        listener.onPermissionResult(false);
                    }
                }
        });
    }


    /**
     * 请求相机使用权限，被拒绝时强制退出
     *
     * @param context
     * @param listener 权限申请结果回调接口 {@link PermissionResultListener}
     */
    public static void requestCameraPermission(final Context context, final PermissionResultListener listener) {
        // Always passes true for isForceExit, unlike the storage request, where the caller
        // chooses.
        final String appName = PackageUtil.getAppName((Activity) context);
        final String tip = ResourceHelper.getString(context, "lib_permission_camera_tips_1");
        String tips[] = new String[]{
                tip,
                tip,
                String.format(ResourceHelper.getString(context, "lib_permission_camera_tips_2"), appName)};
        LinkedHashMap<String, String> permission = new LinkedHashMap<String, String>();
        permission.put(Manifest.permission.CAMERA,
                ResourceHelper.getString(context, "lib_permission_camera"));
        com.wpsdk.permission.newapi.PermissionUtil.requestPermission((Activity) context, true
                , tips, permission, new com.wpsdk.permission.newapi.PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied, List<String> refused) {
                        boolean isGranted = false;
                        // As with storage, only the granted list decides the result; the denied
                        // and refused lists are ignored.
                        for (String permission : granted) {
                            if (Manifest.permission.CAMERA.equals(permission)) {
                                isGranted = true;
                                break;
                            }
                        }
                        if (isGranted) {
                            listener.onPermissionResult(true);
                        } else {
                            listener.onPermissionResult(false);
                        }
                    }
                });
    }
}
