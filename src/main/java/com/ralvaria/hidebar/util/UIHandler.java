/*
 * Queues toast and vibration requests to one background HandlerThread, created by whichever static
 * method runs first. Each static method fills a Message whose what picks the action and whose arg1
 * holds the toast duration or the vibration length in milliseconds, and handleMessage carries it
 * out on that thread's looper. The Context given on that first call serves every later request.
 * Only showToast consults the show_toasts preference.
 */
package com.ralvaria.hidebar.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class handles (queues) show toast and vibrate requests on a non UI - thread. 
 *
 */
public final class UIHandler extends Handler {
	public static final int DISPLAY_UI_TOAST = 0;
	public static final int VIBRATE = 1;
	
	private View textToastView;
	private Toast toast;
	private Context context;
	/**
	 * Null until the first static call builds it; shared by all later calls.
	 */
	private static UIHandler instance = null;
	
	private UIHandler(Looper looper) {
		super(looper);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void handleMessage(Message message) {
		if (message.what == DISPLAY_UI_TOAST) {
			// The first toast request creates the Toast and keeps its view; later requests reuse
			// that Toast, swapping in new text and duration.
			if (textToastView == null) {
				toast = Toast.makeText(context, (String) message.obj, message.arg1);
				textToastView = toast.getView();
			} else {
				TextView tv = textToastView.findViewById(android.R.id.message);
				tv.setText((String) message.obj);
				toast.setView(textToastView);
				toast.setDuration(message.arg1);
			}
			toast.show();
		}
		else if (message.what == VIBRATE) {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// arg1 is the length in milliseconds, so vibrate(context, 200) vibrates for 200 ms.
			v.vibrate(message.arg1);
		}
	}

	/**
	 * Shows a short toast with the provided text.
	 */
	public static void showToast(Context context, String text) {
		// A missing preference defaults to true, so toasts show until the preference is set to
		// false.
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_toasts", true)) {
			if (instance == null) {
				HandlerThread uiThread = new HandlerThread("UIHandler");
				uiThread.start();
				instance = new UIHandler(uiThread.getLooper());
				instance.setContext(context);
			}
			Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
			msg.arg1 = Toast.LENGTH_SHORT;
			instance.sendMessage(msg);
		}
	}
	
	/**
	 * Shows a long toast with the provided text.
	 */
	public static void showLongToast(Context context, String text) {
		if (instance == null) {
			HandlerThread uiThread = new HandlerThread("UIHandler");
			uiThread.start();
			instance = new UIHandler(uiThread.getLooper());
			instance.setContext(context);
		}
		Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
		msg.arg1 = Toast.LENGTH_LONG;
		instance.sendMessage(msg);
	}
	
	public static void vibrate(Context context, int milliseconds) {
		if (instance == null) {
			HandlerThread uiThread = new HandlerThread("UIHandler");
			uiThread.start();
			instance = new UIHandler(uiThread.getLooper());
			instance.setContext(context);
		}
		Message msg = instance.obtainMessage(VIBRATE);
		msg.arg1 = milliseconds;
		instance.sendMessage(msg);
	}

}
