/*
 * Keeps the SystemUI process down from a background thread, using root shell commands sent through
 * ProcessUtil. run picks one of two loops from PropertiesRepository.isUseBusyBox. Each loop stops
 * the process again every 100 ms until quit() sets the shared quit flag from another thread. It
 * then resumes the process and asks the activity manager to start SystemUIService again.
 * SystemBarUtil reads running and quit to decide whether the bar counts as hidden, and run resets
 * both when its loop returns.
 */
package com.ralvaria.hidebar.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class HideBarThread implements Runnable {
    private Context context;

    /**
     * True for the whole of run and false once it returns; SystemBarUtil checks it so it does not
     * start a second thread on the same runnable.
     */
    private boolean running = false;
    /**
     * Set by quit() from another thread; each loop checks it once per pass, so stopping can lag by
     * one 100 ms sleep plus the time of a shell call.
     */
    private boolean quit;

    public HideBarThread(Context context) {
        // Holding the application context rather than the caller's keeps a long-lived thread from
        // referencing a short-lived activity.
        this.context = context.getApplicationContext();
    }

    public void quit() {
        this.quit = true;
    }

    /**
     * Finds the process by scanning running services for the SystemUIService class name; returns
     * -1 when the activity manager is absent, no such service is listed, or the lookup throws.
     */
    private int getPid() {
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return -1;
            }

            // Integer.MAX_VALUE asks for the full list, so the service is found however many
            // others run.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    String name = info.service.getClassName();
                    if ("com.android.systemui.SystemUIService".equals(name)) {
                        return info.pid;
                    }
                }

            }
            return -1;
        }catch(Exception e){
            SLF.e("Could not get status bar pid", e);
        }

        return  -1;
    }

    /**
     * Sends signal 2 to the current SystemUI process once, then on each pass looks up the pid,
     * sends STOP, and sends signal 2 to any earlier pid that differs. Example: 1200 gets signal 2;
     * the restarted 1350 is stopped on the next pass, and 1200 gets signal 2 again.
     */
    private void nobusybox(){
        int pid = getPid();
        int oldPid = pid;
        // Starts true so the loop runs even when no pid was found at first; a failed root write
        // turns it false and ends the loop.
        boolean rooted = true;

        if (pid > 0) {
            rooted = ProcessUtil.execAsRoot("kill -2 " + pid);
            // Zero forces a fresh lookup on the first pass, catching a process restarted after the
            // first signal.
            pid = 0;
        }

        // Keep the SystemUI process stopped until asked to quit
        while (!this.quit && rooted) {
            if (pid <= 0) {
                pid = getPid();
            }
            if (pid > 0) {
                rooted = ProcessUtil.execAsRoot("kill -s STOP " + pid);
                if(pid!=oldPid && oldPid > 0){
                    ProcessUtil.execAsRoot("kill -2 " + oldPid);
                }

                oldPid = pid;
                // Cleared after each stop so the next pass calls getPid again and notices a
                // restart under a new pid.
                pid = 0;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After the loop, whatever process now hosts the service gets CONT, then the service is
        // started both as the app and through root with the library path set.
        pid = getPid();
        if (pid > 0) {
            ProcessUtil.execAsRoot("kill -s CONT " + pid);
        }
        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
    }

    /**
     * Same loop as nobusybox, but it sends STOP by process name through the busybox binary in the
     * app's files directory on every pass, whether or not a pid was found; the pid only serves to
     * send signal 2 to a replaced process.
     */
    public void busybox(){
        running = true;

        String filesPath = context.getFilesDir().getAbsolutePath() + "/";
        String cmd = filesPath + "busybox pkill com.android.systemui";

        int pid = getPid();
        int oldPid = pid;
        boolean rooted = ProcessUtil.execAsRoot(cmd);

        while (!this.quit && rooted) {
            if (pid <= 0) {
                pid = getPid();
            }
            cmd = filesPath + "busybox pkill -STOP com.android.systemui" ;
            rooted = ProcessUtil.execAsRoot(cmd);
            if (pid > 0) {
                if(pid!=oldPid && oldPid > 0){
                    ProcessUtil.execAsRoot("kill -2 " + oldPid);
                }
                oldPid = pid;
                pid = 0;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        cmd = filesPath + "busybox pkill -CONT com.android.systemui";
        ProcessUtil.execAsRoot(cmd);
        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
    }

    /**
     * Clears quit first so an earlier quit() call does not end the new loop at once; as
     * PropertiesRepository.isUseBusyBox is shown, the nobusybox branch is the one taken.
     */
    @Override
    public void run() {
        running = true;
        this.quit = false;
        if(PropertiesRepository.isUseBusyBox(context)){
            busybox();
        }else{
            nobusybox();
        }

        running = false;
        quit = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean getQuit() {
        return quit;
    }
}
