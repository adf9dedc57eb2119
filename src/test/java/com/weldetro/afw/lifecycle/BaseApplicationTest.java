/*
 * Tests BaseApplication through the example app under Robolectric. It covers the startup values
 * and catch-folder cleanup, the installed uncaught-exception handler with its restart alarm,
 * finishing of activities and process kill, the rule that both crash settings are needed, passing
 * a null throwable to the earlier handler, and quit. The default handler is process-wide state, so
 * tearDown resets it after each test.
 */
package com.weldetro.afw.lifecycle;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;

import com.weldetro.afw.example.ExampleActivity;
import com.weldetro.afw.example.ExampleApplication;
import com.weldetro.afw.example.ExampleFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BaseApplicationTest {

	/** An app whose initAppInfo sets neither crash setting. */
	public static class PlainApplication extends BaseApplication {
		/**
		 * Left empty so the test can switch each crash setting on by itself before calling
		 * onCreate again.
		 */
		@Override
		protected void initAppInfo() {
		}
	}

	@After
	public void tearDown() {
		// Clearing the global default handler keeps an UnCExcHandler or recording handler from one
		// test from reaching the next.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void startReadsManifestAndCleansCatchFolder() throws Exception {
		BaseApplication app = BaseApplication.getInstance();
		assertTrue(app instanceof ExampleApplication);
		assertSame(app, BaseApplication.context);
		// The expected tag equals the package segment that ownPath is expected to end with.
		assertEquals("com.weldetro.afw", BaseApplication.TAG);
		assertEquals(1, BaseApplication.versionCode);
		assertEquals("1.0", BaseApplication.versionName);
		assertTrue(BaseApplication.ownPath.endsWith("/Android/data/com.weldetro.afw"));
		assertEquals(BaseApplication.ownPath + "/catch", BaseApplication.path_catch);

		// Puts a file and a non-empty subdirectory in the catch folder. Rerunning onCreate must
		// empty it, nested content included, and leave the folder in place.
		File catchDir = new File(BaseApplication.path_catch);
		assertTrue(new File(catchDir, "left.txt").createNewFile());
		File sub = new File(catchDir, "sub");
		assertTrue(sub.mkdir());
		assertTrue(new File(sub, "inner.txt").createNewFile());
		app.onCreate();
		assertTrue(catchDir.isDirectory());
		assertEquals(0, catchDir.list().length);
	}

	@Test
	public void uncaughtExceptionSetsRestartAlarmAndQuits() throws Exception {
		// ExampleApplication turns on both crash settings, so startup is expected to have
		// installed UnCExcHandler as the default handler.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof UnCExcHandler);
		// An open activity lets the test check that the handler finishes it.
		ExampleActivity open = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Taken before the crash so the alarm's trigger time has a lower bound.
		long before = System.currentTimeMillis();

		// Calling the handler directly, rather than throwing, keeps the test thread running after
		// the handler's work.
		handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) BaseApplication.context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The restart is expected at least 1000 ms after the crash; a crash at time t must give a
		// trigger time of t + 1000 or later.
		assertTrue(alarm.getTriggerAtMs() >= before + 1000);
		assertEquals(ExampleFragmentActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The restart PendingIntent is expected to be immutable.
		assertTrue(alarm.operation.isImmutable());
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The toast text is not there at once, so this polls up to 50 times at 100 ms, about 5
		// seconds, before the final check.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("Restart at exception", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncaughtExceptionWithoutRestartQuits() {
		ExampleActivity open = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// A handler built directly from the application, not the one installed at startup, must
		// still finish open activities and kill the process.
		new UnCExcHandler(BaseApplication.getInstance()).uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		assertTrue(open.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	@Config(application = PlainApplication.class)
	public void noHandlerWithoutBothCrashSettings() {
		BaseApplication app = BaseApplication.getInstance();
		app.setSupportUnCatchExc(true);
		app.onCreate();
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
		app.setSupportUnCatchExc(false);
		app.setAutoStartActivity(ExampleFragmentActivity.class);
		app.onCreate();
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void nullExceptionGoesToPreviousHandler() {
		final List<Throwable> seen = new ArrayList<Throwable>();
		// Installed before onCreate so that it is the default handler in place when the
		// application's handler is set up.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				seen.add(e);
			}
		});
		BaseApplication.getInstance().onCreate();
		// A null throwable must be passed on unchanged to the earlier handler, and the process
		// must not be killed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), null);
		assertEquals(1, seen.size());
		assertNull(seen.get(0));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitFinishesBothKindsAndKillsProcess() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ExampleFragmentActivity fragmentActivity = Robolectric.buildActivity(ExampleFragmentActivity.class).setup().get();
		// quit must reach activities in both application lists, plain and support-fragment, and
		// then kill the process.
		BaseApplication.getInstance().quit();
		assertTrue(activity.isFinishing());
		assertTrue(fragmentActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
