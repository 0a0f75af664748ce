/*
 * Stores the bar's visibility and the method used to hide it in the app's default shared
 * preferences. commit writes synchronously, so a read straight after a set sees the new value.
 * SystemBarUtil saves the method when hiding and reads it back when showing.
 */
package com.ralvaria.hidebar.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PropertiesRepository {
    public static boolean isUseBusyBox(Context context) {
        // Returns false for any context, so HideBarThread runs its non-busybox loop.
        return false;
    }

    public static Object getInstance(Context context) {
        return null;
    }

    public static void setStatusBarVisible(Context context, final boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("statusBarVisible", visible).commit();
    }

    public static boolean isStatusBarVisible(Context context) {
        // Defaults to true, so with nothing stored the bar counts as shown.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("statusBarVisible", true);
    }

    public static void setStatusBarMethod(final Context context, final SystemBarUtil.MethodEnum method) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("statusBarMethod", method.name()).commit();
    }

    /**
     * Falls back to AUTO when the key is absent, and also when it holds a name matching no
     * constant, since valueOf throws in that case.
     */
    public static SystemBarUtil.MethodEnum getStatusBarMethod(final Context context) {
        SystemBarUtil.MethodEnum method = SystemBarUtil.MethodEnum.AUTO;
        try {
            method = SystemBarUtil.MethodEnum.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("statusBarMethod", SystemBarUtil.MethodEnum.AUTO.name()));
        } catch (Exception e) {
            SLF.e("Parse method", e);
        }
        return method;
    }
}
