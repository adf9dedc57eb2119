/*
 * Checks delivery through sendSaftHandleMessage on both base activity kinds, and that the
 * application lists hold each activity only while it is alive. The example activities are observed
 * through their log lines. The recording subclasses collect what arrives, to show that messages
 * reach the sending instance in send order even after another instance of the same class is
 * destroyed.
 */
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messages arrive through the example activities, which log each one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MessageTest {

	/** Keeps what reached it, so a test can tell which activity handled a message. */
	public static class RecordingActivity extends BaseActivity {
		/**
		 * Each message is stored as what and obj joined by a space, so what 1 with "a" gives "1
		 * a".
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		public void doAfterHandleMessageSend(WeakReference<BaseActivity> wrActivity, int what, Object obj) {
			got.add(what + " " + obj);
		}
	}

	public static class RecordingFragmentActivity extends BaseSupportFragmentActivity {
		final List<String> got = new ArrayList<String>();

		@Override
		public void doAfterHandleMessageSend(WeakReference<BaseSupportFragmentActivity> wrActivity, int what, Object obj) {
			got.add(what + " " + obj);
		}
	}

	/**
	 * Idles the main looper so posted messages are handled, then returns the newest line logged
	 * under the tag; it throws if nothing has been logged.
	 */
	private static String lastMessage() {
		shadowOf(getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BaseApplication.TAG);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void baseActivityMessageArrivesAndNullObjIsDropped() {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		// A created activity is expected in the application's activityList until it is destroyed.
		assertTrue(BaseApplication.getInstance().activityList.contains(activity));

		activity.sendSaftHandleMessage(3, "text");
		assertEquals("message arrived: what 3, obj text", lastMessage());
		// A null obj is expected not to reach the handler, so the newest line is still the earlier
		// message.
		activity.sendSaftHandleMessage(4, null);
		assertEquals("message arrived: what 3, obj text", lastMessage());

		controller.destroy();
		assertFalse(BaseApplication.getInstance().activityList.contains(activity));
	}

	@Test
	public void supportFragmentActivityMessageArrives() {
		ActivityController<ExampleFragmentActivity> controller = Robolectric.buildActivity(ExampleFragmentActivity.class).setup();
		ExampleFragmentActivity activity = controller.get();
		// Fragment activities are kept in the separate supportFragmentactivityList.
		assertTrue(BaseApplication.getInstance().supportFragmentactivityList.contains(activity));

		activity.sendSaftHandleMessage(3, "text");
		assertEquals("message arrived: what 3, obj text", lastMessage());

		controller.destroy();
		assertFalse(BaseApplication.getInstance().supportFragmentactivityList.contains(activity));
	}

	@Test
	public void messagesReachTheirSenderWithTheirOwnWhat() {
		RecordingActivity first = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// Another instance of the same class is created and destroyed before the sends. The
		// messages must still reach first, in send order and with their own what values.
		Robolectric.buildActivity(RecordingActivity.class).setup().pause().stop().destroy();
		first.sendSaftHandleMessage(1, "a");
		first.sendSaftHandleMessage(2, "b");
		RecordingFragmentActivity firstSupport = Robolectric.buildActivity(RecordingFragmentActivity.class).setup().get();
		Robolectric.buildActivity(RecordingFragmentActivity.class).setup().pause().stop().destroy();
		firstSupport.sendSaftHandleMessage(1, "a");
		firstSupport.sendSaftHandleMessage(2, "b");
		// The queued messages of both activities are handled only when the looper runs here.
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("1 a", "2 b"), first.got);
		assertEquals(Arrays.asList("1 a", "2 b"), firstSupport.got);
	}
}
