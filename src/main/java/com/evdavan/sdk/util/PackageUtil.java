/*
 * Static helpers that read package data: the activity label, the version name, a channel id, the
 * text of an asset file, and a signature JSON read from the installed APK. Each helper catches its
 * failures, logs them through Logger and returns a fallback ("", 0, -1, false or null) instead of
 * throwing. The channel id is looked up in a fixed order: the bundled properties resource first,
 * then the manifest meta-data when that gives -1.
 */
package com.evdavan.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evdavan.sdk.util.apk.ApkSignatureReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class PackageUtil {

	/**
	 * Any exception from parsing or startActivity, such as no app being able to handle the URI, is
	 * logged instead of thrown.
	 */
	public static void openBrowser(Context context, String url) {
		try {
			Uri pkgUrl = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, pkgUrl));
		} catch (Exception e) {
			Logger.error("PackageUtil", "openBrowser ", e);
		}
	}

	/**
	 * Returns the label of the given activity, as resolved by loadLabel, or "" if the lookup
	 * fails.
	 */
	public static String getAppName(Activity activity) {
		String name = "";
		try {
			PackageManager packageManager =  activity.getPackageManager();
			ComponentName componentName = activity.getComponentName();
			ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
			name = activityInfo.loadLabel(packageManager).toString();
		} catch (Exception e) {
			Logger.error("PackageUtil", "getAppNameFromManifest ", e);
		}
		return name;
	}

	/**
	 * 获取app版本号
	 */
	public static String getAppVersionName(Context context) {
		String appVersionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appVersionName = packInfo.versionName;
		} catch (Exception e) {
			Logger.error("PackageUtil", "getAppVersionName ", e);
		}
		return appVersionName;
	}

	/**
	 * 获取渠道ID。首先去assets文件夹下读取，若读取不到，再读取Manifest文件。
	 */
	public static int getChannelId(Context context) {
		// -1 means the properties resource gave no id. A value of -1 written in that file also
		// falls through to the manifest.
		int channelId = getChannelIdFromAssetFile();
		if (channelId == -1) {
			channelId = getChannelIdFromManifest(context);
		}
		return channelId;
	}

	/**
	 * 从Manifest文件获取渠道ID。
	 * @return 默认渠道ID：0
	 */
	private static int getChannelIdFromManifest(Context context) {
		// Returns 0 when there is no meta-data at all (the null bundle throws and is caught) and
		// also when the key is missing, because getInt returns 0 for a missing key.
		int channelId = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getInt("evdavan_channelId");
		} catch (Exception e) {
			Logger.error("PackageUtil", "getChannelIdFromManifest ", e);
		}
		return channelId;
	}

	/**
	 * 从AssetFile获取渠道ID。
	 * @return 默认渠道ID：-1
	 */
	private static int getChannelIdFromAssetFile() {
		int channelId = -1;
		// Read through the class loader as a resource path rather than through AssetManager. A
		// missing property or a non-numeric value throws inside the try, and -1 is kept.
		InputStream is = PackageUtil.class.getResourceAsStream("/assets/evdavan_game_sdk_opt.properties");
		Properties props = new Properties();
		try {
			if (is != null) {
				props.load(is);
				String channelIdStr = props.getProperty("evdavan_channelId");
				channelId = Integer.parseInt(channelIdStr.trim());
			}
		} catch (Exception e) {
			Logger.error("PackageUtil", "getChannelIdFromAssetFile: can not get channelId from AssetFile !", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.error("PackageUtil", "getChannelIdFromAssetFile is.close", e);
				}
			}
		}
		return channelId;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
	 * An empty file gives a zero-length buffer, the read returns 0, and the result is "". Any
	 * IOException returns "".
	 */
	public static String readAssetsFile(Context context, String fileName) {
		String result = "";
		InputStream is = null;

		try {
			is = context.getAssets().open(fileName);
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			if (is.read(buffer) == -1) {
				is.close();
				return "";
			}
			// Convert the buffer into a string.
			result = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Logger.error("PackageUtil", "readFromAssetsFile ", e);
			result = "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.error("PackageUtil", "readFromAssetsFile close is", e);
				}
			}
		}
		return result;
	}

	/**
	 * Checks only the entries directly under path, comparing each one exactly with the trimmed
	 * fileName, and logs every name it sees. Failures return false.
	 */
	public static boolean isAssetsFileExists(Context context, String path, String fileName) {
		AssetManager am = context.getAssets();
		try {
			String[] names = am.list(path);
			for (int i = 0; i < names.length; i++) {
				Logger.debug("PackageUtil", "isFileExists fileName: " + names[i]);
				if (names[i].equals(fileName.trim())) {
					Logger.debug("PackageUtil", "isFileExists true" + fileName);
					return true;
				}
			}
		} catch (Exception e) {
			Logger.error("PackageUtil", "isAssetsFileExists ", e);
		}
		return false;
	}

	/**
	 * Returns null when there is no APK path, when the reader returns null, or when the signature
	 * text is not valid JSON.
	 */
	public static JSONObject getApkSignJson(Context context){
		JSONObject appJson = null;
		try {
			String apkPath = getApkPath(context);
			if (!TextUtils.isEmpty(apkPath)) {
				File apkFile = new File(apkPath);
				String sign = ApkSignatureReader.readSignature(apkFile);
				if (sign != null) {
					appJson = new JSONObject(sign);
				}
			}
		} catch (Exception e) {
			Logger.error("PackageUtil", "getApkSignJSONRaw ", e);
		}
		return appJson;
	}

	/**
	 * 获取apk包路径
	 */
	private static String getApkPath(Context context) {
		String apkPath = null;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			if (info != null) {
				// sourceDir is the path of the installed base APK file.
				apkPath = info.sourceDir;
			}
		} catch (Throwable e) {
			Logger.error("PackageUtil", "getApkPath ", e);
		}
		return apkPath;
	}
}
