/*
 * Collects the app's package name and, from the package manager, its version code and version name
 * into a map keyed by fixed strings.
 */
package com.weldetro.afw.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取应用清单中的信息
 */
public class AndroidMetaData {

	private final static String TAG = "AndroidMetaData";

	/**
	 * @param context 应用的context
	 * @return packageName, versionCode, versionName；包信息读取失败时只有packageName
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, String> getAppInfo(Context context) {
		Map<String, String> appInfo = new HashMap<String, String>();
		String packageName = context.getPackageName();
		appInfo.put("packageName", packageName);
		try {
			// Flags 0 ask only for the basic package info, which already holds the version fields.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// The deprecated int field is read, which is why the warning is suppressed; it is
			// stored as decimal text, so code 1 becomes "1".
			appInfo.put("versionCode", String.valueOf(info.versionCode));
			// The version name can be null when the manifest sets none, and HashMap keeps the null
			// value.
			appInfo.put("versionName", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the map holds packageName only, so callers must handle missing
			// version keys.
			Log.e(TAG, "package not found: " + packageName, e);
		}
		return appInfo;
	}
}
