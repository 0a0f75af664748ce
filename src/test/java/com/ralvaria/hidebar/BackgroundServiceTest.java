/*
 * Checks hide-on-rotation through a BackgroundService that Robolectric creates and starts before
 * each test. With rotation set to PORTRAIT, turning to portrait hides the bar and turning to
 * landscape shows it, and after the service is destroyed rotation no longer acts. With NONE
 * nothing changes and nothing is logged.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralvaria.hidebar.util.PropertiesRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Hide on rotation, carried out while BackgroundService runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<BackgroundService> service;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		this.service = Robolectric.buildService(BackgroundService.class,
				new Intent(this.app, BackgroundService.class)).create().startCommand(0, 1);
	}

	/**
	 * Writes the rotation preference, switches the device orientation, sends the configuration
	 * broadcast and idles the main looper, so the receiver has run before the caller asserts.
	 */
	private void rotate(final String rotation, final String orientation) {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit()
				.putString("rotation", rotation).commit();
		RuntimeEnvironment.setQualifiers(orientation);
		this.app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void portraitHidesAndLandscapeShows() throws Exception {
		this.rotate("PORTRAIT", "port");
		assertFalse(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("service call activity 42 s16 com.android.systemui");

		// Lets the repeated-toggle window pass so the next change is not ignored.
		Thread.sleep(600);
		this.rotate("PORTRAIT", "land");
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("am startservice -n com.android.systemui/.SystemUIService");

		// Destroying the service unregisters its receiver, so the broadcast below reaches nothing
		// and the bar stays shown.
		this.service.destroy();
		Thread.sleep(600);
		this.rotate("PORTRAIT", "port");
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
	}

	@Test
	public void rotationNoneLeavesBar() throws Exception {
		this.rotate("NONE", "port");
		this.rotate("NONE", "land");
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		assertEquals("", Device.log());
	}
}
