package com.ralvaria.hidebar.util;

import android.os.Build;

// Util class for checking the Android OS version of the device.
public class VersionUtil {
	public static boolean isIcs() {
		// ICE_CREAM_SANDWICH is Android 4.0; later levels also pass.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

}
