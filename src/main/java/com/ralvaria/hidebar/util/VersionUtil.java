package com.ralvaria.hidebar.util;

import android.os.Build;

// Util class for checking the Android OS version of the device.
public class VersionUtil {
	public static boolean isIcs() {
		// API level 14 is Android 4.0; later levels also pass.
		return Build.VERSION.SDK_INT >= 14;
	}

}
