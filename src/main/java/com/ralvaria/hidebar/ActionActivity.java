/*
 * Has no UI: a TOGGLE_BAR intent toggles the system bar, a create-shortcut request is answered
 * with ShortcutUtils' shortcut as an OK result, and the activity then finishes whatever the action
 * was, an unknown one included.
 */
package com.ralvaria.hidebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvaria.hidebar.util.ShortcutUtils;
import com.ralvaria.hidebar.util.SystemBarUtil;

/**
 * Target of the home-screen shortcut (toggles the bar) and of the launcher's shortcut picker
 * (answers with the shortcut). It shows nothing and closes at once.
 * 
 */
public class ActionActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String action = this.getIntent().getAction();
		if ("com.ralvaria.hidebar.TOGGLE_BAR".equals(action)) {
			SystemBarUtil.toggleSystemBar(this, true);
		} else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			// setResult must come before finish for the launcher to receive the shortcut.
			this.setResult(RESULT_OK, ShortcutUtils.createShortcut(this, false));
		}
		this.finish();
	}
}
