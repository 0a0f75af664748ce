package com.ralvaria.hidebar.util;

import android.content.Context;
import android.content.Intent;

import com.ralvaria.hidebar.ActionActivity;
import com.ralvaria.hidebar.R;

public class ShortcutUtils {

    /**
     * Builds a create-shortcut intent whose target sends the TOGGLE_BAR action to ActionActivity.
     * With broadcastIntent set, the same intent is also broadcast as INSTALL_SHORTCUT. In both
     * cases the intent is returned.
     */
    public static Intent createShortcut(final Context context, final boolean broadcastIntent) {
        Intent shortcutIntent = new Intent("android.intent.action.CREATE_SHORTCUT");

        // this is the intent that will be launched when the shortcut is tapped
        Intent launchIntent = new Intent(context, ActionActivity.class);
        // NEW_TASK together with CLEAR_TASK makes each tap start ActionActivity in a fresh task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.setAction("com.ralvaria.hidebar.TOGGLE_BAR");

        // build the intent to launch the shortcut creation
        Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
        icon.packageName = context.getPackageName();
        icon.resourceName = context.getResources().getResourceName(R.drawable.ic_launcher);
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent); // set the shortcut intent
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.shortcut_toggle)); // set the shortcut name
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon); // set the shortcut icon

        if (broadcastIntent) {
            // Lets the launcher add the shortcut even if one with the same name already exists.
            shortcutIntent.putExtra("duplicate", true);
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(shortcutIntent);
        }

        return shortcutIntent;
    }
}
