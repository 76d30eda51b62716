package com.wpsdk.permission.newapi;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the permission library: checks each permission, asks for the missing ones through a
 * headless fragment it adds to the activity (which gets the system's answer itself, so the
 * activity forwards nothing) and reports granted/denied/refused once the answer comes; when all are
 * held it answers at once. A permission left out counts as denied when the activity would show a
 * rationale (it may be asked again), else as refused. The tips and forceExit are only logged: this
 * stand-in shows no dialog and never ends the app.
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    public static final int REQUEST_CODE = 0x7e11;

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
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.granted = granted;
        fragment.missing = missing;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /** Asks for the permissions and hears the answer; leaves the activity once it has answered. */
    public static class RequestFragment extends Fragment {

        private PermissionCallback callback;
        private List<String> granted;
        private List<String> missing;

        /** A permission the answer does not name (an interrupted request) counts as not granted. */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> denied = new ArrayList<String>();
            List<String> refused = new ArrayList<String>();
            List<String> answered = Arrays.asList(permissions);
            for (String permission : missing) {
                int index = answered.indexOf(permission);
                if (index >= 0 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                    denied.add(permission);
                } else {
                    refused.add(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Log.i(TAG, "granted=" + granted + " denied=" + denied + " refused=" + refused);
            callback.onPermissionResult(granted, denied, refused);
        }
    }
}
