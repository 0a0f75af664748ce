/*
 * Reacts to a broadcast by marking the status bar visible in PropertiesRepository and starting
 * BackgroundService. Only for the boot-completed action with the hide_on_boot preference set does
 * it also pass a SystemBarUtil.hideSystemBar call to a WaitForRootAsync.
 */
package com.ralvaria.hidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvaria.hidebar.util.PropertiesRepository;
import com.ralvaria.hidebar.util.SystemBarUtil;

/**
 * Auto start launcher (autostart thread on boot).
 *  
 *
 */
public class Booter extends BroadcastReceiver {
	
	/** Logging tag */
	static final String TAG = "GestureControl";

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Runs for every received action before the action is checked, so the stored visibility is
		// reset whichever broadcast arrived.
		PropertiesRepository.setStatusBarVisible(context, true);
    	
    	String action = intent.getAction();
    	
    	context.startService(new Intent( context, BackgroundService.class));
		if(action.equals("android.intent.action.BOOT_COMPLETED")) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // hide_on_boot defaults to false, so an unset preference leaves the bar untouched.
            if (preferences.getBoolean("hide_on_boot", false)) {
            	final WaitForRootAsync waitForRootAsync = new WaitForRootAsync();
            	waitForRootAsync.executeOnRoot(new Runnable(){
					public void run() {
		        		SystemBarUtil.hideSystemBar(context, true);
					}
				}, 1000*2*60L);  // wait for max. 120 seconds.
            	
            }
		}				
	}	
}
