package com.wpsdk.permission.newapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the permission library: checks each permission, asks the activity for the missing
 * ones (request code REQUEST_CODE) and reports granted/denied/refused once the answer comes; when
 * all are held it answers at once. The activity must forward its onRequestPermissionsResult to
 * the static onRequestPermissionsResult here. A permission left out counts as denied when the
 * activity would show a rationale (it may be asked again), else as refused. The tips and
 * forceExit are only logged: this stand-in shows no dialog and never ends the app.
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    public static final int REQUEST_CODE = 0x7e11;

    // One request at a time, as the system shows one permission dialog at a time.
    private static Pending pending;

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> refused);
    }

    public static void requestPermission(Activity activity, boolean forceExit, String[] tips,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions.keySet()) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(granted, new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        Log.i(TAG, "requesting " + missing + " forceExit=" + forceExit + " tips=" + Arrays.toString(tips));
        pending = new Pending(activity, callback, granted, missing);
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * To be called from the activity's onRequestPermissionsResult. Other request codes are left
     * alone. A permission the answer does not name (an interrupted request) counts as not granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Pending request = pending;
        pending = null;

        List<String> granted = new ArrayList<String>(request.granted);
        List<String> denied = new ArrayList<String>();
        List<String> refused = new ArrayList<String>();
        List<String> answered = Arrays.asList(permissions);
        for (String permission : request.missing) {
            int index = answered.indexOf(permission);
            if (index >= 0 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (request.activity.shouldShowRequestPermissionRationale(permission)) {
                denied.add(permission);
            } else {
                refused.add(permission);
            }
        }
        Log.i(TAG, "granted=" + granted + " denied=" + denied + " refused=" + refused);
        request.callback.onPermissionResult(granted, denied, refused);
    }

    private static class Pending {
        final Activity activity;
        final PermissionCallback callback;
        final List<String> granted;
        final List<String> missing;

        Pending(Activity activity, PermissionCallback callback, List<String> granted, List<String> missing) {
            this.activity = activity;
            this.callback = callback;
            this.granted = granted;
            this.missing = missing;
        }
    }
}
