/*
 * Drives PreferencesActivity under Robolectric, using the device log and root flag from Device.
 * With root, launching from the launcher shows every preference, starts BackgroundService and
 * shows a "Check root" progress dialog; it also copies busybox from the assets into the files
 * folder and has it made executable. Without root, a no-root alert appears instead and nothing is
 * copied or logged. Clicks on create_shortcut and contactDevKey are checked against the broadcast
 * and the chooser they produce.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings screen: root check and setup, creating a shortcut, contacting the developer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	/** Opens the settings screen the way the launcher does. */
	private PreferencesActivity launch() {
		// Resolving the package's launch intent also proves that the manifest names
		// PreferencesActivity as the launcher entry.
		final Intent intent = this.app.getPackageManager().getLaunchIntentForPackage(
				this.app.getPackageName());
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, unlike the tests below, which stop at create().
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
	}

	@Test
	public void launcherOpensSettingsAndSetsUpWithRoot() throws Exception {
		final PreferencesActivity activity = this.launch();
		for (final String key : new String[] { "toggle_bar", "create_shortcut", "hide_on_boot",
				"rotation", "show_toasts", "contactDevKey", "method" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertEquals(BackgroundService.class.getName(),
				shadowOf(this.app).getNextStartedService().getComponent().getClassName());

		final File busybox = new File(activity.getFilesDir(), "busybox");
		// Polls, because the setup commands may reach the log after setup() returns.
		Device.awaitLog("chmod 750 " + busybox.getAbsolutePath());
		// The copy must match the asset byte for byte, compared here as strings.
		assertEquals(new String(activity.getAssets().open("busybox").readAllBytes()),
				new String(Files.readAllBytes(busybox.toPath())));
		assertTrue(RootAvailableTask.isSuAvailable());
		// The first dialog of this test is the root-check progress dialog; the await below waits
		// until the latest dialog is dismissed.
		final ProgressDialog check = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Check root", shadowOf(check).getTitle().toString());
		Device.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutRootShowsNoRootDialogAndSkipsSetup() throws Exception {
		Device.denyRoot(true);
		final PreferencesActivity activity = this.launch();
		final String title = activity.getString(R.string.no_root_title);
		Device.await(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getTitle().toString()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(new File(activity.getFilesDir(), "busybox").exists());
		// With root denied, no command reaches the device log at all.
		assertEquals("", Device.log());
	}

	@Test
	public void createShortcutBroadcastsShortcutToToggleBar() throws Exception {
		// Only create() runs, so the activity never passes through start and resume here.
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class)
				.create().get();
		activity.findPreference("create_shortcut").performClick(activity.getPreferenceScreen());

		// The first broadcast is the launcher's install request, carrying the same TOGGLE_BAR
		// intent that the picker path returns.
		final Intent install = shadowOf(this.app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		final Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActionActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals("com.ralvaria.hidebar.TOGGLE_BAR", shortcut.getAction());
		final String created = activity.getString(R.string.shortcut_created);
		Device.await(() -> created.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactDeveloperOpensMailChooser() {
		final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class)
				.create().get();
		activity.findPreference("contactDevKey").performClick(activity.getPreferenceScreen());

		// The mail intent comes wrapped in a chooser; only its type, single recipient and subject
		// prefix are checked.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "developer@mail.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(
				activity.getString(R.string.app_name) + ": "));
	}
}
