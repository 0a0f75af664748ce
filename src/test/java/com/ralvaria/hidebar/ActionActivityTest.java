/*
 * Runs ActionActivity under Robolectric in two ways. With the intent a home-screen shortcut
 * launches, it checks that each start toggles the recorded bar state and sends the matching
 * command to the device log. With a create-shortcut request, it checks the shortcut returned.
 * Device.reset gives every test an empty log, granted root and cleared static state.
 */
package com.ralvaria.hidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvaria.hidebar.util.PropertiesRepository;
import com.ralvaria.hidebar.util.ShortcutUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home-screen shortcut and the launcher's shortcut picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void shortcutTogglesBar() throws Exception {
		// Unwraps the intent the shortcut would launch, so the activity starts as it would from a
		// home-screen tap.
		final Intent shortcut = ShortcutUtils.createShortcut(this.app, true)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		assertTrue(Robolectric.buildActivity(ActionActivity.class, shortcut).setup().get()
				.isFinishing());
		assertFalse(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("service call activity 42 s16 com.android.systemui");

		// Waits out the span in which SystemBarUtil ignores a repeated toggle; the double toggle
		// in ToggleBarTest shows that span.
		Thread.sleep(600);
		Robolectric.buildActivity(ActionActivity.class, shortcut).setup();
		assertTrue(PropertiesRepository.isStatusBarVisible(this.app));
		Device.awaitLog("am startservice -n com.android.systemui/.SystemUIService");
	}

	@Test
	public void shortcutPickerGetsShortcut() {
		final ActionActivity activity = Robolectric.buildActivity(ActionActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		final Intent result = shadowOf(activity).getResultIntent();
		assertEquals(activity.getString(R.string.shortcut_toggle),
				result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		final Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActionActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals("com.ralvaria.hidebar.TOGGLE_BAR", shortcut.getAction());
		// Answering the picker returns the shortcut without broadcasting it to the launcher.
		assertTrue(shadowOf(this.app).getBroadcastIntents().isEmpty());
	}
}
