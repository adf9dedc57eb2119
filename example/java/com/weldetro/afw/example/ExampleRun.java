/*
 * Runs the example app end to end and prints its log output. setup() drives the activity through
 * create, start and resume, the main looper is then drained so the posted message is handled, and
 * only then are the logs read.
 */
package com.weldetro.afw.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.weldetro.afw.lifecycle.BaseApplication;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric, the stand-in for a device: Robolectric creates
 * ExampleApplication as the application, ExampleFragmentActivity is launched as a device launches
 * it, and what the app logged is printed. Started by the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

	@Test
	public void run() {
		Robolectric.buildActivity(ExampleFragmentActivity.class).setup();
		// The tests idle the main looper before they expect a sent message to be logged, so
		// without this step the message line would be missing from the output.
		shadowOf(getMainLooper()).idle();
		// Only lines under the application's TAG are printed, so the startup, fragment and message
		// lines appear and other tags are left out.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseApplication.TAG)) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}
}
