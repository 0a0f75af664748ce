/*
 * Holds a ConfigReceiver for configuration-change broadcasts. The receiver is registered when the
 * service is created and unregistered when it is destroyed, so rotation is handled exactly while
 * the service lives. The service is started, not bound.
 */
package com.ralvaria.hidebar;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a {@link ConfigReceiver} registered while it runs, since a change of configuration is
 * only sent to receivers registered at run time (<b>hide-on-rotation</b> feature).
 * 
 */
public class BackgroundService extends Service {

	/** receiver of configuration changes */
	private ConfigReceiver configReceiver;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.configReceiver = new ConfigReceiver();
		this.registerReceiver(this.configReceiver, new IntentFilter(
				Intent.ACTION_CONFIGURATION_CHANGED));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and that
		// registers the receiver again in onCreate.
		return START_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		this.unregisterReceiver(this.configReceiver);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means no client can bind to the service.
		return null;
	}
}
