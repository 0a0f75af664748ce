/*
 * Re-applies bar visibility on each configuration change according to the "rotation" preference.
 * PORTRAIT makes the bar visible only outside portrait, and LANDSCAPE only in portrait. Any other
 * value, including the default NONE, does nothing. Orientation comes from the default display's
 * size.
 */
package com.ralvaria.hidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.ralvaria.hidebar.util.SystemBarUtil;

/**
 * Manage rotation of screen (change of configuration) to realize <b>hide-on-rotation</b> feature.
 * 
 */
public class ConfigReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			final String rotationPref = preferences.getString("rotation",
					"NONE");
			if (rotationPref.equals("PORTRAIT")) {
				// Example: a 1080x1920 display makes isPortrait true, so PORTRAIT passes false to
				// setVisible.
				SystemBarUtil.setVisible(context, !this.isPortrait(context), true);
			} else if (rotationPref.equals("LANDSCAPE")) {
				SystemBarUtil.setVisible(context,this.isPortrait(context), true);
			}
		}
	}

	/** 
	 * @return true, if device is in portrait mode
	 */
	private boolean isPortrait(final Context context) {
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		// The comparison is strict, so a square display counts as not portrait.
		return display.getHeight() > display.getWidth();
	}

}
