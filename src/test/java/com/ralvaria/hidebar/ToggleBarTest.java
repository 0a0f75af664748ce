package com.ralvaria.hidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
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

import java.util.Collections;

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

	private void toggle(final String method) {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit().putString("method", method)
				.commit();
		this.activity.findPreference("toggle_bar").performClick(
				this.activity.getPreferenceScreen());
	}

	@Test
	public void method1HidesThenShowsAfterCooldown() throws Exception {
		this.toggle("METHOD_1");
		this.toggle("METHOD_1");
		assertFalse(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("service call activity 42 s16 com.android.systemui");
		Device.await(() -> "Hide Bar".equals(ShadowToast.getTextOfLatestToast()));

		Thread.sleep(600);
		this.toggle("METHOD_1");
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog(START_SYSTEM_UI);
		Device.await(() -> "Show Bar".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void method2LoopsKillingSystemUiUntilLockIsRemoved() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit()
				.putBoolean("show_toasts", false).commit();
		this.toggle("METHOD_2");
		Device.awaitLog("touch /sdcard/gmdbar-lock");
		Device.awaitLog(this.app.getFilesDir().getAbsolutePath()
				+ "/busybox killall com.android.systemui");
		assertFalse(SystemBarUtil.isSystemBarVisible(this.app));

		Thread.sleep(600);
		this.toggle("METHOD_1");
		Device.awaitLog("rm /sdcard/gmdbar-lock");
		assertTrue(SystemBarUtil.isSystemBarVisible(this.app));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void method3StopsSystemUiUntilShown() throws Exception {
		final Process systemUi = new ProcessBuilder("sleep", "60").start();
		try {
			final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName("com.android.systemui",
					"com.android.systemui.SystemUIService");
			info.pid = (int) systemUi.pid();
			shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE))
					.setServices(Collections.singletonList(info));

			this.toggle("METHOD_3");
			Device.awaitLog("kill -s STOP " + info.pid);
			assertFalse(SystemBarUtil.isSystemBarVisible(this.app));

			Thread.sleep(600);
			this.toggle("METHOD_3");
			Device.awaitLog("kill -s CONT " + info.pid);
			Device.awaitLog(START_SYSTEM_UI);
			assertTrue(SystemBarUtil.isSystemBarVisible(this.app));
		} finally {
			systemUi.destroy();
		}
	}
}
