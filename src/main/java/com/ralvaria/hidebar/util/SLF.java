/*
 * Logs to Logcat under one tag and can mirror each message to a file. The v overloads log only
 * when verbose is set and the raw overloads only when verboseRaw is set; d and e always log. Each
 * message also goes to f, which appends a timestamped entry to the writer opened by init, but only
 * while dumpToFile is true. As shown, that flag starts false and no method here sets it.
 */
package com.ralvaria.hidebar.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLF {
    private static final String TAG = "GMD HideBar";
    /**
     * Writer opened by init; both f methods are synchronized on the class, so entries from
     * different threads are written one at a time.
     */
    private static PrintWriter pw;
    public static boolean verboseRemote = false;
    /**
     * Public, so callers can switch raw logging on at run time.
     */
    public static boolean verboseRaw = false;
    /**
     * Gates every v overload.
     */
    private static boolean verbose = false;
    private static boolean dumpToFile = false;

    public  static void raw(String text){
        if(verboseRaw){
            Log.v(TAG, text);
            f(text);
        }
    }

    public  static void raw(String text, String log){
        if(verboseRaw){
            Log.v(TAG, text+log);
            f(text+log);
        }
    }

    public static void raw(final String log, final Object text) {
        if (verboseRaw) {
            Log.v(TAG, log + text);
            f(log + text);
        }
    }

    public  static void v(String text){
        if(verbose){
            Log.v(TAG, text);
            f(text);
        }
    }

    public  static void v(String text, String log){
        if(verbose){
            Log.v(TAG, text+log);
            f(text+log);
        }
    }

    public static void d(String text){
        Log.d(TAG, text);
        f(text);
    }

    public static void v(String text, int lines){
        if(verbose){
            Log.v(TAG, text+lines);
            f(text+lines);
        }
    }

    public static void v(final String log, final Object text) {
        if (verbose) {
            Log.v(TAG, log + text);
            f(log + text);
        }
    }

    /**
     * The throwable reaches Logcat as a stack trace and, with file logging on, follows the message
     * in the file.
     */
    public static void e(String log, Throwable e) {
        Log.e(TAG, log, e);
        f(log, e);
    }

    public static void d(String log, String text) {
        Log.d(TAG, log + text);
        f(log + text);
    }

    public static synchronized void f(String log){
        if(dumpToFile){
            try{
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                pw.println("timestamp:" + sf.format(new Date()));
                pw.println(log);
                pw.flush();
            }catch(Exception e){
                Log.e(TAG, "SLF.init", e);
            }
        }
    }

    /**
     * The nested f call takes the class lock again, which Java allows because monitors are
     * reentrant.
     */
    public static synchronized void f(String log,Throwable e){
        if(dumpToFile){
            try{
                f(log);
                e.printStackTrace(pw);
                pw.flush();
            }catch(Exception e1){
                Log.e(TAG, "SLF.init", e1);
            }
        }
    }

    /**
     * Closes any earlier writer and opens an appending file in app-private storage, its name
     * ending in the yyyy-MM-dd_HH pattern, so calls within one hour share a file and each new hour
     * starts another.
     */
    public static void init(Context context){
        if(dumpToFile){
            try{
                if(pw!=null){
                    pw.close();
                }
                SimpleDateFormat sff = new SimpleDateFormat("yyyy-MM-dd_HH");
                FileOutputStream fos = context.openFileOutput("gestureControlError.log"+sff.format(new Date()), Context.MODE_APPEND);
                pw = new PrintWriter(fos);
            }catch(Exception e){
                Log.e(TAG, "SLF.init", e);
            }
        }

    }
}
