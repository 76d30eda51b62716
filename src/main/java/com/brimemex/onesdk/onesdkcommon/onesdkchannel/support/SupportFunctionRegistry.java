/*
 * Routes three function names to EvdavanPlatform phone calls on the given activity.
 * isSupportFunction and isBroadcastCallbackFunction accept the same three names. invokeFunction
 * dispatches to the platform singleton and answers any other name at once through the first
 * listener with code -1, or does nothing when no listener is given.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel.support;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

/** The channel's phone bind and verify functions; they answer through the BIND_OR_VERIFY_PHONE broadcast. */
public final class SupportFunctionRegistry {

	/**
	 * Public and static, so it is set and read outside this class; nothing here touches it.
	 */
	public static HashMap<String, Param> sInitParams;

	private SupportFunctionRegistry() {
	}

	public static boolean isSupportFunction(String function) {
		return "evdavan_startBindPhone".equals(function) || "evdavan_verifyPhoneState".equals(function)
				|| "evdavan_startBindOrChangeBindPhone".equals(function);
	}

	public static boolean isBroadcastCallbackFunction(String function) {
		// Same set as isSupportFunction: every supported function answers by broadcast rather than
		// through the listeners.
		return isSupportFunction(function);
	}

	public static void invokeFunction(Activity activity, String function, OneSDKParam onesdkParam, IOneSDKListener... listeners) {
		if ("evdavan_startBindPhone".equals(function)) {
			EvdavanPlatform.getInstance().startBindPhone(activity);
		} else if ("evdavan_verifyPhoneState".equals(function)) {
			EvdavanPlatform.getInstance().verifyPhoneState(activity);
		} else if ("evdavan_startBindOrChangeBindPhone".equals(function)) {
			EvdavanPlatform.getInstance().startBindOrChangeBindPhone(activity);
		} else if (listeners != null && listeners.length > 0) {
			// Only the first listener hears the failure, e.g. "unsupported function: foo" with
			// code -1.
			listeners[0].onOneSDKListenerCallBack(-1, "unsupported function: " + function);
		}
	}
}
