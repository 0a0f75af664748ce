/*
 * Clicks the toggle_bar preference with each value of the method preference and checks the bar
 * state, the commands in the device log and the toasts. METHOD_1 hides the bar and restarts
 * SystemUIService, and METHOD_2 keeps a lock file and kills SystemUI with busybox. METHOD_3 stops
 * and continues the process that ActivityManager lists for SystemUIService. Here that process is a
 * real sleep process, so the signals hit a live pid.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralvaria.hidebar.util.PropertiesRepository;
import com.ralvaria.hidebar.util.SystemBarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The toggle_bar preference with each method of the method preference.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleBarTest {

	private static final String START_SYSTEM_UI = "am startservice -n com.android.systemui/.SystemUIService";

	private final Application app = RuntimeEnvironment.getApplication();

	private PreferencesActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		this.activity = Robolectric.buildActivity(PreferencesActivity.class).create().get();
	}

	/**
	 * The method is written before each click, so it is read at click time and may differ between
	 * hide and show.
	 */
	private void toggle(final String method) {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit().putString("method", method)
				.commit();
		this.activity.findPreference("toggle_bar").performClick(
				this.activity.getPreferenceScreen());
	}

	@Test
	public void method1HidesThenShowsAfterCooldown() throws Exception {
		this.toggle("METHOD_1");
		// The second click falls within the repeated-toggle window and is ignored, so the bar
		// stays hidden.
		this.toggle("METHOD_1");
		assertFalse(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("service call activity 42 s16 com.android.systemui");
		Device.await(() -> "Hide Bar".equals(ShadowToast.getTextOfLatestToast()));

		// 600 ms lets the window pass, so this click shows the bar again.
		Thread.sleep(600);
		this.toggle("METHOD_1");
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog(START_SYSTEM_UI);
		Device.await(() -> "Show Bar".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void method2LoopsKillingSystemUiUntilLockIsRemoved() throws Exception {
		// With show_toasts false, neither toggle may show a toast, as checked at the end.
		PreferenceManager.getDefaultSharedPreferences(this.app).edit()
				.putBoolean("show_toasts", false).commit();
		this.toggle("METHOD_2");
		Device.awaitLog("touch /sdcard/gmdbar-lock");
		Device.awaitLog(this.app.getFilesDir().getAbsolutePath()
				+ "/busybox killall com.android.systemui");
		assertFalse(SystemBarUtil.isSystemBarVisible(this.app));

		Thread.sleep(600);
		// Showing after a METHOD_2 hide removes the lock file even though METHOD_1 is now
		// selected.
		this.toggle("METHOD_1");
		Device.awaitLog("rm /sdcard/gmdbar-lock");
		assertTrue(SystemBarUtil.isSystemBarVisible(this.app));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void method3StopsSystemUiUntilShown() throws Exception {
		// sleep 60 outlives the test and is destroyed in finally; its pid is listed as SystemUI's.
		final Process systemUi = new ProcessBuilder("sleep", "60").start();
		try {
			this.runningSystemUi(systemUi);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s STOP " + systemUi.pid());
			assertFalse(SystemBarUtil.isSystemBarVisible(this.app));

			Thread.sleep(600);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s CONT " + systemUi.pid());
			Device.awaitLog(START_SYSTEM_UI);
			assertTrue(SystemBarUtil.isSystemBarVisible(this.app));
		} finally {
			systemUi.destroy();
		}
	}

	@Test
	public void method3StopsSystemUiAgainAfterItRestarts() throws Exception {
		final Process systemUi = new ProcessBuilder("sleep", "60").start();
		final Process restarted = new ProcessBuilder("sleep", "60").start();
		try {
			this.runningSystemUi(systemUi);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s STOP " + systemUi.pid());
			// Lists no SystemUI for 300 ms, then the restarted process under a new pid, as after a
			// SystemUI restart; the app stops the new pid and signals the old one with kill -2.
			this.runningSystemUi();
			Thread.sleep(300);
			this.runningSystemUi(restarted);
			Device.awaitLog("kill -s STOP " + restarted.pid());
			Device.awaitLog("kill -2 " + systemUi.pid());

			Thread.sleep(600);
			this.toggle("METHOD_3");
			// Showing continues the restarted process, not the first one.
			Device.awaitLog("kill -s CONT " + restarted.pid());
		} finally {
			systemUi.destroyForcibly();
			restarted.destroyForcibly();
		}
	}

	@Test
	public void method3OnPreIcsDeviceStopsSystemUiUntilShown() throws Exception {
		final Process systemUi = new ProcessBuilder("sleep", "60").start();
		// SDK_INT is a static field shared by the whole process, so finally sets it back to
		// VANILLA_ICE_CREAM for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB_MR2);
		try {
			this.runningSystemUi(systemUi);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s STOP " + systemUi.pid());

			Thread.sleep(600);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s CONT " + systemUi.pid());
			assertTrue(SystemBarUtil.isSystemBarVisible(this.app));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
			systemUi.destroyForcibly();
		}
	}

	/** Lists SystemUIService as running in each of the processes, or nowhere. */
	private void runningSystemUi(final Process... processes) {
		final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (final Process process : processes) {
			final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName("com.android.systemui",
					"com.android.systemui.SystemUIService");
			// RunningServiceInfo.pid is an int, so the long pid is narrowed.
			info.pid = (int) process.pid();
			services.add(info);
		}
		// The shadow's list is what ActivityManager reports as running services; an empty array
		// clears it.
		shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(services);
	}
}
