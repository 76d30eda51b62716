/*
 * Loads one properties asset and splits it by key prefix: readInitConfig keeps the keys starting
 * with "init." and readLoginConfig those starting with "login.", each with the prefix cut off and
 * the value wrapped in Param. The file is read again on every call. A missing or unreadable file
 * is only logged, and the result is then an empty map.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/** Reads the app's asset onesdk_channel_config.properties: "init.x" keys give the init config, "login.x" the login config. */
public class OneSDKChannelConfigReader implements ConfigReader {

	private static final String TAG = "OneSDKChannelConfigReader";
	private static final String CONFIG_FILE = "onesdk_channel_config.properties";

	private final Context mContext;

	public OneSDKChannelConfigReader(Context context) {
		this.mContext = context;
	}

	@Override
	public HashMap<String, Param> readInitConfig() {
		return readConfig("init.");
	}

	@Override
	public HashMap<String, Param> readLoginConfig() {
		return readConfig("login.");
	}

	private HashMap<String, Param> readConfig(String prefix) {
		Properties properties = new Properties();
		try (InputStream in = mContext.getAssets().open(CONFIG_FILE)) {
			// An explicit UTF-8 reader keeps non-ASCII values intact; loading the raw stream would
			// decode it as ISO-8859-1.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			LogUtil.d(TAG, "cannot read " + CONFIG_FILE + ": " + e.getMessage());
		}

		HashMap<String, Param> config = new HashMap<String, Param>();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				// E.g. "init.x=7" with prefix "init." becomes key "x" mapped to Param("7"); keys
				// without the prefix are skipped.
				config.put(key.substring(prefix.length()), new Param(properties.getProperty(key)));
			}
		}
		return config;
	}
}
