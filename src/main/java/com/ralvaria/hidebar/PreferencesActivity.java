/*
 * Settings screen built from R.xml.preferences_layout. Its toggle_bar, create_shortcut and
 * contactDevKey entries get click handlers that toggle the bar, add a shortcut and show a toast,
 * or open an email chooser. BackgroundService is started on creation. On each start, unless the
 * cached result already says su is available, a RootAvailableTask runs with a progress dialog. Its
 * callback then either shows a no-root dialog or runs SetupTask with versionUpdate true.
 */
package com.ralvaria.hidebar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralvaria.hidebar.util.SLF;
import com.ralvaria.hidebar.util.ShortcutUtils;
import com.ralvaria.hidebar.util.SystemBarUtil;
import com.ralvaria.hidebar.util.UIHandler;

import java.util.concurrent.Callable;

/**
 * Preference activity.
 * 
 */
public class PreferencesActivity extends PreferenceActivity {

	/** Log tag */
	private static final String LOG_TAG = "GMDHideBar";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.preferences_layout);

		// Each key must exist in preferences_layout, because findPreference returns null for an
		// unknown key and the next call would then throw.
		final Preference togglePref = this.findPreference("toggle_bar");
		togglePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							final Preference preference) {
						SystemBarUtil.toggleSystemBar(
								PreferencesActivity.this, true);
						// Returning true marks the click as handled.
						return true;
					}
				});

		final Preference shortcutPref = this.findPreference("create_shortcut");
		shortcutPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							final Preference preference) {
						ShortcutUtils.createShortcut(
								PreferencesActivity.this, true);
						UIHandler.showLongToast(PreferencesActivity.this,
								PreferencesActivity.this.getString(R.string.shortcut_created));
						return true;
					}
				});

		final Preference contactDevKey = this.findPreference("contactDevKey");
		contactDevKey
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							final Preference preference) {
						final String mailto = "developer@mail.example";
						// The subject is the app name followed by this device string, and the body
						// repeats the string followed by two blank lines.
						final String deviceStr = "[Device: "
								+ android.os.Build.MODEL + "("
								+ android.os.Build.DEVICE + ")]";
						final String subject = PreferencesActivity.this.getString(R.string.app_name)
								+ ": " + deviceStr;

						final Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						// The message/rfc822 type limits the chooser to apps that handle email.
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(
								android.content.Intent.EXTRA_EMAIL,
								new String[] { mailto });
						emailIntent.putExtra(
								android.content.Intent.EXTRA_SUBJECT, subject);
						emailIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, deviceStr + "\n\n");
						PreferencesActivity.this.startActivity(Intent.createChooser(
								emailIntent, "Send email..."));

						return true;
					}
				});

		this.startService(new Intent(this, BackgroundService.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		SLF.v(LOG_TAG + " onStart");
		super.onStart();

		// The flag is static and lasts for the process, so after one successful check later starts
		// skip both the root check and SetupTask.
		if (!RootAvailableTask.isSuAvailable()) {
			new RootAvailableTask(this, true, new Callable<Void>() {
				public Void call() throws Exception {
					// Read again because this callback runs after the background check has updated
					// the static flag.
					if (!RootAvailableTask.isSuAvailable()) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								PreferencesActivity.this);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle(R.string.no_root_title);
						builder.setMessage(R.string.no_root_description);
						builder.create().show();
					} else {
						// Reached only when su was found; versionUpdate true makes SetupTask show
						// its dialog, wipe the files directory and copy busybox again.
						new SetupTask(PreferencesActivity.this, true).execute();
					}
					return null;
				}
			}).execute();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
