/*
 * Tests what boot does and the root wait behind it. boot() sends BOOT_COMPLETED and requires
 * BackgroundService to start either way, and the hide_on_boot preference decides whether the bar
 * is hidden. Two tests drive WaitForRootAsync with root denied through Device, checking its time
 * limit and that it runs once root is granted.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralvaria.hidebar.util.PropertiesRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hide on boot, and the wait for root that it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BooterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	private void boot() {
		this.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BackgroundService.class.getName(),
				shadowOf(this.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootHidesBarWithHideOnBoot() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(this.app).edit()
				.putBoolean("hide_on_boot", true).commit();
		this.boot();
		Device.awaitLog("service call activity 42 s16 com.android.systemui");
		assertFalse(PropertiesRepository.isStatusBarVisible(this.app));
	}

	@Test
	public void bootLeavesBarWithoutHideOnBoot() throws Exception {
		// Starts from a recorded hidden bar, so the assertion below shows that boot marks the bar
		// visible when hide_on_boot is off.
		PropertiesRepository.setStatusBarVisible(this.app, false);
		this.boot();
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		Thread.sleep(300);
		// The 300 ms pause gives late commands a chance to reach the log before it is found empty.
		assertEquals("", Device.log());
	}

	@Test
	public void waitForRootGivesUpAtLimitWithoutRoot() throws Exception {
		Device.denyRoot(true);
		final AtomicBoolean ran = new AtomicBoolean();
		final WaitForRootAsync wait = new WaitForRootAsync();
		final long start = System.currentTimeMillis();
		wait.executeOnRoot(() -> ran.set(true), 1000);
		// Device.await idles the main looper, which delivers onPostExecute; the 1000 ms limit is
		// counted from after start was read, so FINISHED comes at least that late.
		Device.await(() -> wait.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertFalse(ran.get());
	}

	@Test
	public void waitForRootRunsOnceRootComes() throws Exception {
		Device.denyRoot(true);
		final AtomicBoolean ran = new AtomicBoolean();
		new WaitForRootAsync().executeOnRoot(() -> ran.set(true), 20000);
		Thread.sleep(700);
		assertFalse(ran.get());
		Device.denyRoot(false);
		Device.await(ran::get);
	}
}
