/*
 * Runs shell commands either through one long-lived su process shared by all root calls or as
 * short-lived processes under the app's own user. init starts su on first need and checks that its
 * reply to id contains uid=0. execAsRoot writes each command to that shell's input without reading
 * any output, so true only means the write succeeded. destroy sends exit and clears the streams,
 * and the next execAsRoot then starts a new su. execAsStatusBarRoot keeps its own separate su
 * process. Every method touching the shared root streams is synchronized on the class.
 */
package com.ralvaria.hidebar.util;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class ProcessUtil {
    public static final String SHELL = "su";

    /**
     * A null os marks that no usable root shell exists; init, execAsRoot and destroy all test it.
     */
    private static Process suProcess;
    private static BufferedReader is;
    private static DataOutputStream os;
    private static boolean consumeEvents = false;

    /**
     * Returns true at once when a root shell already exists; otherwise it starts su and returns
     * true only if the first line of output contains uid=0, leaving os null on any other outcome.
     */
    public static synchronized boolean init(){
        boolean result = true;
        if (os == null) {
            SLF.v("ProcessUtil init");
            try {
                // Stays false until the id reply confirms root, so any exception below yields
                // false.
                result = false;
                suProcess = Runtime.getRuntime().exec(SHELL + "\n");
                os = new DataOutputStream(suProcess.getOutputStream());
                is = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
                if (os != null && is != null) {

                    // Getting the id of the current user to check if this was the root
                    // user id (0).
                    os.writeBytes("id\n");
                    os.flush();

                    String outputSTR = null;
                    long startTime = System.currentTimeMillis();
                    // Polls every 100 ms for up to about 10 s for the first output line; if none
                    // arrives, outputSTR stays null and access counts as denied.
                    while (!is.ready()) {
                        Thread.sleep(100);
                        if (System.currentTimeMillis() - startTime > 10000) {
                            break;
                        }
                    }
                    if (is.ready()) {
                        outputSTR = is.readLine();
                    }
                    boolean exitSu = false;
                    if (outputSTR == null) {
                        result = false;
                        exitSu = true;
                        SLF.d("Can't get Root Access or Root Access denied by user");
                    } else if (outputSTR.contains("uid=0")) {
                        result = true;
                        SLF.d("Root Access Granted");
                    } else {
                        result = false;
                        exitSu = true;
                        SLF.d("Root Access Rejected: " + is.readLine());
                    }
                    // On refusal the shell is told to exit and os is cleared, so a later call runs
                    // the whole check again.
                    if (exitSu) {
                        os.writeBytes("exit\n");
                        os.flush();
                        os = null;
                        suProcess.destroy();
                    }
                }
            } catch (Exception e) {
                // Can't get root !
                // Probably broken pipe exception on trying to write to output
                // due to "su" program not found.

                os = null;
                result = false;
                SLF.d("Root access rejected [" + e.getClass().getName() + "] : "
                        + e.getMessage());

            }
        }
        return result;
    }

    /**
     * Appends a newline so the shell runs cmd as one line; the shell is not asked whether cmd
     * succeeded. A write failure tears the shell down via destroy so the next call starts a fresh
     * one.
     */
    public static synchronized boolean execAsRoot(String cmd){
        boolean result = false;
        try {
            init();
            if(os!=null){
                os.writeBytes(cmd);
                os.writeBytes("\n");
                os.flush();
                result = true;
            }
        } catch (Exception e) {
            SLF.e("exec root:" + cmd, e);
            destroy(null);
        }
        return result;
    }

    private static BufferedReader statusbarIs;
    private static DataOutputStream statusbarOs;
    private static Process statusbarProcess = null;

    /**
     * Runtime.exec splits cmd on whitespace and runs it without a shell; the call blocks until the
     * process exits and returns true unless starting or waiting throws, whatever the exit status.
     */
    public static synchronized boolean execAsApp(String cmd){
        boolean result = true;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
        } catch (Exception e) {
            SLF.e("exec", e);
            result = false;
        }
        return result;
    }

    /**
     * context is not read. Closing is best effort: failures are logged and the fields are cleared
     * anyway, so the next root call starts over.
     */
    public static synchronized void destroy(Context context){
        SLF.v("ProcessUtil destroy, os=", os);
        if(os!=null){
            try{
                os.write(("exit\n").getBytes());
                os.flush();
                os.close();
                is.close();
            }catch(Throwable e){
                SLF.e("destroy root", e);
            }
            os = null;
            is = null;
            suProcess = null;
        }
    }

    public static boolean isAdbEnabled(Context context) {
        // Returns true whatever the device setting, so hideSystemBar never takes its adb-disabled
        // branch.
        return true;
    }

    public static boolean isAdbEnabled2(Context context) {
        String adbEnabled = Settings.Secure.getString(context.getContentResolver(), "adb_enabled");
        // The adb_enabled secure setting holds "1" when enabled; a missing value counts as
        // disabled.
        return adbEnabled != null && adbEnabled.equals("1");
    }

    /**
     * Copies this process's environment into NAME=value strings, the form Runtime.exec takes for
     * envp.
     */
    private static String[] getEnvp() {
        ArrayList<String> envlist = new ArrayList<String>();
        Map<String, String> env = System.getenv();
        for (String envName : env.keySet()) {
            envlist.add(envName + "=" + env.get(envName));
        }
        return envlist.toArray(new String[0]);
    }

    /**
     * Its own su process is started on first use and kept, so a script that loops for as long as
     * the bar stays hidden does not block the shared root shell. cmd is written as given and must
     * end with its own newline; no root check is made.
     */
    public static void execAsStatusBarRoot(String cmd){
        try {
            if(statusbarProcess==null){
                statusbarProcess = Runtime.getRuntime().exec(SHELL + "\n");
                statusbarIs = new BufferedReader(new InputStreamReader(statusbarProcess.getInputStream()));
                statusbarOs = new DataOutputStream(statusbarProcess.getOutputStream());
            }

            statusbarOs.writeBytes(cmd);
            statusbarOs.flush();
        } catch (Exception e) {
            SLF.e("statusbar process", e);
        }
    }
}
