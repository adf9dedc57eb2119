package com.weldetro.afw.lifecycle;

import com.weldetro.afw.example.ExampleActivity;
import com.weldetro.afw.example.ExampleApplication;
import com.weldetro.afw.example.ExampleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messages arrive through the example activities, which log each one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MessageTest {

	private static String lastMessage() {
		shadowOf(getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BaseApplication.TAG);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void baseActivityMessageArrivesAndNullObjIsDropped() {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		assertTrue(BaseApplication.getInstance().activityList.contains(activity));

		activity.sendSaftHandleMessage(3, "text");
		assertEquals("message arrived: what 3, obj text", lastMessage());
		activity.sendSaftHandleMessage(4, null);
		assertEquals("message arrived: what 3, obj text", lastMessage());

		controller.destroy();
		assertFalse(BaseApplication.getInstance().activityList.contains(activity));
	}

	@Test
	public void supportFragmentActivityMessageArrives() {
		ActivityController<ExampleFragmentActivity> controller = Robolectric.buildActivity(ExampleFragmentActivity.class).setup();
		ExampleFragmentActivity activity = controller.get();
		assertTrue(BaseApplication.getInstance().supportFragmentactivityList.contains(activity));

		activity.sendSaftHandleMessage(3, "text");
		assertEquals("message arrived: what 3, obj text", lastMessage());

		controller.destroy();
		assertFalse(BaseApplication.getInstance().supportFragmentactivityList.contains(activity));
	}
}
