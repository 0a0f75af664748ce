/*
 * Decides whether the status bar is hidden and switches it with one of three root-based methods
 * chosen from preferences. hideSystemBar saves the new state and the chosen method before
 * dispatching, and showSystemBar reads that saved method back to undo the same method. Methods 2
 * and 3 keep SystemUI down in a loop, either a lock-file shell script or HideBarThread. While
 * either loop is active, isSystemBarVisible reports the bar hidden whatever the saved flag says. A
 * shared timestamp spaces switches at least 500 ms apart, and the hide and show methods are
 * synchronized on the class.
 */
package com.ralvaria.hidebar.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.chainfire.libsuperuser.Shell;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SystemBarUtil {
    /**
     * Build.MODEL values for which AUTO uses method 2; matched exactly, case included.
     */
    private static final Set<String> LEGACY_MODEL = new HashSet<String>(Arrays.asList("GT-I9300", "GT-I9305",
            "GT-N7100", "GT-N7105", "SGH-I317", "SGH-I747", "PadFone 2", "SGH-T889", "SGH-T989", "GT-P3100",
            "SPH-L710", "IM-A830S"));

    /**
     * Time of the last accepted switch, shared by hide and show, so a show within 500 ms of a hide
     * is ignored.
     */
    private static long lastTime = 0;
    /**
     * One runnable reused for every method-3 hide, so its running and quit flags describe the
     * current loop.
     */
    private static HideBarThread hideBarThread;

    public static enum MethodEnum {
        AUTO,
        METHOD_1,
        METHOD_2,
        METHOD_3
    }

    /**
     * Picks the opposite of the current visibility; inside the cooldown the chosen call does
     * nothing and returns the unchanged state.
     */
    public static synchronized boolean toggleSystemBar(final Context context, final boolean showToast) {
        if(!isSystemBarVisible(context)) {
            return showSystemBar(context, showToast);
        }
        else {
            return hideSystemBar(context, showToast);
        }
    }

    private static final long COOLDOWN = 500;

    private static synchronized HideBarThread getHideThread(final Context context){
        if(hideBarThread==null){
            hideBarThread = new HideBarThread(context);
        }
        return hideBarThread;
    }

    /**
     * Reads the method from the "method" key; the saved copy goes to "statusBarMethod" for
     * showSystemBar. It acts only when the bar counts as visible and more than COOLDOWN ms have
     * passed. Example: lastTime 10000 and now 10400 give 400, which is not over 500, so the
     * current visibility is returned unchanged.
     */
    public static synchronized boolean hideSystemBar(final Context context, final boolean showToast) {
        MethodEnum method = MethodEnum.AUTO;
        try {
            method = MethodEnum.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("method", MethodEnum.AUTO.name()));
        } catch (Exception e) {
            SLF.e("Parse method", e);
        }
        boolean visible = isSystemBarVisible(context);
        long currentTime = System.currentTimeMillis();
        if (ProcessUtil.isAdbEnabled(context)) {
            if (currentTime - lastTime > COOLDOWN && visible) {
                lastTime = currentTime;
                // Saved before dispatching so a later show knows which method to undo.
                PropertiesRepository.setStatusBarVisible(context, false);
                PropertiesRepository.setStatusBarMethod(context, method);
                if (showToast) {
                    UIHandler.showToast(context, "Hide Bar");
                }
                // AUTO means method 2 on the listed models and method 1 on all others.
                if ((method == MethodEnum.AUTO && LEGACY_MODEL.contains(Build.MODEL)) || method == MethodEnum.METHOD_2) {
                    visible = hideSystemBar2(context, showToast);
                } else if (method == MethodEnum.METHOD_3) {
                    visible = hideSystemBar3(context, showToast);
                } else {
                    visible = hideSystemBar1(context, showToast);
                }
            }
        } else {
            SLF.v("hideSystemBar ignored, adb disabled");
        }
        return visible;
    }

    /**
     * When VersionUtil.isIcs() is false, a service call goes through the shared root shell.
     * Otherwise it runs via libsuperuser's Shell.SU on an AsyncTask, because Shell.SU.run blocks
     * until the command ends. Returns false at once, before any background work finishes.
     */
    public static synchronized boolean hideSystemBar1(final Context context, final boolean showToast) {
        boolean visible = false;
            if(!VersionUtil.isIcs()){
                if(!ProcessUtil.execAsRoot("service call activity 79 s16 com.android.systemui")){
                    UIHandler.showLongToast(context, "ROOT failed.");
                }
            }
            else {
                final WallpaperManager wm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                Drawable drawable = null;
                // getWallpaperInfo returns null for a static wallpaper; only then is the drawable
                // captured, before SystemUI goes down.
                if (wm.getWallpaperInfo() == null) {
                    drawable = wm.getDrawable();
                }
                Log.d("WPP", "kill");
                final Drawable wallpaper = drawable;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Log.d("WPP", "doInBackground start");
                        Shell.SU.run("service call activity 42 s16 com.android.systemui");
                        // Restore the static wallpaper that is lost when SystemUI goes down
                        if (wallpaper != null) {
                            try {
                                Log.d("WPP", "before convert");
                                Bitmap bm = convertToBitmap(wallpaper);
                                // Up to 5 attempts 100 ms apart: set the bitmap, read it back, and
                                // stop once sameAs reports a match.
                                for (int i = 0; i < 5; ++i) {
                                    Log.d("WPP", "set " + i);
                                    wm.setBitmap(bm);
                                    Log.d("WPP", "check " + i);
                                    if (bm.sameAs(convertToBitmap(wm.getDrawable()))) {
                                        Log.d("WPP", "done " + i);
                                        break;
                                    }
                                    Log.d("WPP", "bad, sleep " + i);
                                    Thread.sleep(100L);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("WPP", "doInBackground end");
                        return null;
                    }
                }.execute();
            }


        return visible;
    }

    /**
     * Below ICS it does the same as method 1. Otherwise it writes a script to the separate su
     * process: it creates a lock file, kills SystemUI every 0.5 s while the file exists, then
     * restarts the service. Returns false.
     */
    public static synchronized boolean hideSystemBar2(final Context context, boolean showToast) {
        boolean visible = false;
        if(!VersionUtil.isIcs()){
            if(!ProcessUtil.execAsRoot("service call activity 79 s16 com.android.systemui")){
                UIHandler.showLongToast(context, "ROOT failed.");
            }
        }else{
            try {
                String command =
                        "touch /sdcard/gmdbar-lock\n" +
                        "while [ -f /sdcard/gmdbar-lock ]\n" +
                        "do\n" +
                                context.getFilesDir().getAbsolutePath() + "/busybox killall com.android.systemui\n" +
                        "sleep 0.5\n" +
                        "done\n" +
                                "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService\n";
                ProcessUtil.execAsStatusBarRoot(command);
                // Makes isSystemBarVisible report hidden until showSystemBar23 clears it.
                hiddenWithBusybox = true;
            } catch (Exception e) {
                SLF.e("hide with busybox", e);
            }
        }

        return visible;
    }

    /**
     * Starts a thread only when the shared runnable is idle, since a second thread would run
     * another loop on the same flags; returns false.
     */
    public static synchronized boolean hideSystemBar3(final Context context, boolean showToast) {
        boolean visible = false;
        if(!getHideThread(context).isRunning()){
            Thread thread = new Thread(getHideThread(context));
            thread.start();
        }

        return visible;
    }

    /**
     * A BitmapDrawable yields its own bitmap; other drawables are drawn at their intrinsic size
     * into a new ARGB_8888 bitmap, and a size of -1 makes createBitmap throw, which the caller's
     * catch absorbs.
     */
    private static Bitmap convertToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Uses the saved method so the bar comes back the way it was hidden; methods 2 and 3 share
     * showSystemBar23, and the visible flag is saved before showing.
     */
    public static synchronized boolean showSystemBar(final Context context, final boolean showToast) {
        MethodEnum method = PropertiesRepository.getStatusBarMethod(context);
        long currentTime = System.currentTimeMillis();
        boolean visible = isSystemBarVisible(context);
        if (currentTime - lastTime > COOLDOWN && !visible) {
            lastTime = currentTime;
            PropertiesRepository.setStatusBarVisible(context, true);
            if (showToast) {
                UIHandler.showToast(context, "Show Bar");
            }
            if ((method == MethodEnum.AUTO && LEGACY_MODEL.contains(Build.MODEL)) || method == MethodEnum.METHOD_2) {
                visible = showSystemBar23(context, showToast);
            } else if (method == MethodEnum.METHOD_3) {
                visible = showSystemBar23(context, showToast);
            } else {
                visible = showSystemBar1(context, showToast);
            }
        }
        return visible;
    }

    public static synchronized boolean showSystemBar1(final Context context, boolean showToast) {
        boolean visible = true;
        if(!VersionUtil.isIcs()){
            ProcessUtil.execAsRoot("am startservice -n com.android.systemui/.SystemUIService");
        }else{
            ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
            ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
        }
        return visible;
    }

    /**
     * Ends both loops whichever one was used: quit() stops HideBarThread after its current pass,
     * and removing the lock file ends the script. The service is then started at once rather than
     * waiting for either loop to restart it.
     */
    public static synchronized boolean showSystemBar23(final Context context, boolean showToast) {
        boolean visible = true;
        if(hideBarThread!=null){
            hideBarThread.quit();
        }
        if(!VersionUtil.isIcs()){
            ProcessUtil.execAsRoot("am startservice -n com.android.systemui/.SystemUIService");
        }else {
            try {
                // Removing the lock file ends the method 2 loop. quit() above ends method 3. Both
                // are done whichever method was used.
                ProcessUtil.execAsRoot("rm /sdcard/gmdbar-lock\n");
                hiddenWithBusybox = false;
            } catch (Exception e) {
                SLF.e("show with busybox", e);
            }

            ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
            ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
        }
        return visible;
    }

    public static boolean isSystemBarVisible(final Context context) {
        // Hidden while the script flag is set or the thread runs without a pending quit; once quit
        // is requested the saved flag decides again.
        if((hiddenWithBusybox || (getHideThread(context).isRunning() && !getHideThread(context).getQuit()))){
            return false;
        } else {
            return PropertiesRepository.isStatusBarVisible(context);
        }
    }

    /**
     * Calls show or hide only when the requested state differs from the current one, so repeated
     * requests leave lastTime untouched.
     */
    public static void setVisible(final Context context, final boolean visible, final boolean showToast) {
        boolean current = isSystemBarVisible(context);
        if(current!=visible ){
            if(visible){
                showSystemBar(context, showToast);
            }else{
                hideSystemBar(context, showToast);
            }
        }
    }

    /**
     * Static, so it returns to false when the app process restarts, while the saved visibility
     * preference persists.
     */
    private static boolean hiddenWithBusybox;
}
