/*
 * Reads the SIM through TelephonyManager and maps it to small ints. The operator code is looked up
 * in three fixed carrier lists, and the SIM state passes through unchanged except for absence.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

/** The SIM card and its carrier, which the one-click sign-in depends on. */
public class DeviceUtil {

    private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CHINA_UNICOM = Arrays.asList("46001", "46006", "46009");
    private static final List<String> CHINA_TELECOM = Arrays.asList("46003", "46005", "46011");

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown or no SIM. */
    public static int getCarrierType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // getSimOperator gives an empty string when no operator is known; that matches no list and
        // also ends at 0.
        if (operator == null) {
            return 0;
        }
        // For example, "46001" is in CHINA_UNICOM, so the result is 2.
        if (CHINA_MOBILE.contains(operator)) {
            return 1;
        }
        if (CHINA_UNICOM.contains(operator)) {
            return 2;
        }
        if (CHINA_TELECOM.contains(operator)) {
            return 3;
        }
        return 0;
    }

    /** The TelephonyManager SIM state, or -1 when there is no SIM card. */
    public static int getSimState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = manager == null ? TelephonyManager.SIM_STATE_ABSENT : manager.getSimState();
        // Any other state, such as SIM_STATE_READY, is returned unchanged.
        return state == TelephonyManager.SIM_STATE_ABSENT ? -1 : state;
    }
}
