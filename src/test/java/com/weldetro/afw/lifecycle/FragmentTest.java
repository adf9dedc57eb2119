/*
 * Exercises ExampleFragmentActivity's add, replace and remove helpers and its back handling,
 * checking which fragments are attached once the main looper has run pending transactions. It also
 * tests debug mode's fragmentCountStack. The static debug flag is reset after each test because
 * all activities share it.
 */
package com.weldetro.afw.lifecycle;

import android.support.v4.app.Fragment;

import com.weldetro.afw.example.ExampleApplication;
import com.weldetro.afw.example.ExampleFragment;
import com.weldetro.afw.example.ExampleFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ExampleFragmentActivity starts with one ExampleFragment added with back support. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FragmentTest {

	private static final int CONTAINER = android.R.id.content;

	/**
	 * Idles first because fragment transactions commit later on the main looper. getFragments can
	 * hold null entries and fragments no longer added, so only attached ones are kept, in manager
	 * order.
	 */
	private static List<Fragment> added(ExampleFragmentActivity activity) {
		shadowOf(getMainLooper()).idle();
		List<Fragment> added = new ArrayList<Fragment>();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isAdded()) {
				added.add(fragment);
			}
		}
		return added;
	}

	@After
	public void tearDown() {
		// isDebugMode is static, so leaving it on would make fragments in later tests push
		// themselves onto stacks.
		BaseSupportFragmentActivity.setDebugMode(false);
	}

	@Test
	public void backPopsAddedFragmentsThenFinishes() {
		ExampleFragmentActivity activity = Robolectric.buildActivity(ExampleFragmentActivity.class).setup().get();
		// This is the fragment that onCreate added with back support.
		Fragment first = added(activity).get(0);
		Fragment second = new ExampleFragment();
		// Added with back support on top of the first fragment, so both stay attached.
		activity.addSupportFragment(CONTAINER, second, "second", true, "stack");
		assertEquals(Arrays.asList(first, second), added(activity));

		// The first press removes only the newest fragment and keeps the activity open; the second
		// press is expected to finish the activity.
		activity.onBackPressed();
		assertEquals(Arrays.asList(first), added(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutBackSupportOnlyTheNewFragmentStays() {
		// Runs the same checks for add and for replace, each on a fresh activity.
		for (boolean replace : new boolean[] { false, true }) {
			ExampleFragmentActivity activity = Robolectric.buildActivity(ExampleFragmentActivity.class).setup().get();
			Fragment fragment = new ExampleFragment();
			if (replace) {
				activity.replaceSupportFragment(CONTAINER, fragment, false);
			} else {
				activity.addSupportFragment(CONTAINER, fragment, false);
			}
			// Without back support, both add and replace are expected to leave only the new
			// fragment attached, with the onCreate fragment gone.
			assertEquals(Arrays.asList(fragment), added(activity));
			activity.removeSupportFragment(fragment);
			assertTrue(added(activity).isEmpty());
			// With no fragment left to pop, back must finish the activity.
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void debugModeTracksShownFragmentsUntilDestroy() {
		// Switched on before setup so the fragment added in onCreate is pushed too.
		BaseSupportFragmentActivity.setDebugMode(true);
		ActivityController<ExampleFragmentActivity> controller = Robolectric.buildActivity(ExampleFragmentActivity.class).setup();
		ExampleFragmentActivity activity = controller.get();
		Fragment second = new ExampleFragment();
		activity.replaceSupportFragment(CONTAINER, second, true);
		shadowOf(getMainLooper()).idle();
		// Copied now because destroy empties the live stack. After a replace with back support,
		// the stack holds the replaced fragment and then second, in creation order.
		List<Fragment> shown = new ArrayList<Fragment>(activity.fragmentCountStack);
		assertEquals(2, shown.size());
		assertSame(second, shown.get(1));
		// A second activity created while debug mode is on gets its own stack, which the first
		// activity's destroy must not touch.
		ExampleFragmentActivity later = Robolectric.buildActivity(ExampleFragmentActivity.class).setup().get();

		// Destroying the activity must detach every fragment it tracked and leave its stack empty.
		controller.pause().stop().destroy();
		assertTrue(activity.fragmentCountStack.isEmpty());
		for (Fragment fragment : shown) {
			assertFalse(fragment.isAdded());
		}
		// later still holds exactly its own onCreate fragment, still attached.
		assertEquals(1, later.fragmentCountStack.size());
		assertTrue(later.fragmentCountStack.peek().isAdded());
	}
}
