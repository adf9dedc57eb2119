/*
 * Turns on catching of uncaught exceptions with ExampleFragmentActivity as the activity to
 * restart, then logs the startup values the base class provides.
 */
package com.weldetro.afw.example;

import android.util.Log;

import com.weldetro.afw.lifecycle.BaseApplication;

/**
 * 示例应用：捕获未处理异常，异常时重启ExampleFragmentActivity
 */
public class ExampleApplication extends BaseApplication {

	@Override
	protected void initAppInfo() {
		// BaseApplicationTest shows that the crash handler is installed only when both of these
		// settings are made.
		setSupportUnCatchExc(true);
		setAutoStartActivity(ExampleFragmentActivity.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read after super.onCreate, which the tests show has filled TAG, the version fields and
		// path_catch.
		Log.i(TAG, "started " + TAG + " " + versionName + " (" + versionCode + "), catch folder " + path_catch);
	}
}
