/*
 * Polls Shell.SU.available() on a background thread every SLEEP ms until it returns true or
 * maxWait ms have passed. Back on the UI thread it runs the stored runnable only if root was
 * found. Each instance runs once, since an AsyncTask can be executed only once.
 */
package com.ralvaria.hidebar;

import android.os.AsyncTask;

import eu.chainfire.libsuperuser.Shell;

/**
 * Waits in the background until root is available (e.g. after boot), then runs a task on the UI
 * thread.
 * 
 */
public class WaitForRootAsync extends AsyncTask<Long, Void, Boolean> {

	/** sleep between two root requests in ms */
	private static final long SLEEP = 500L;

	/** task to run once root is there */
	private Runnable runnable;

	/**
	 * Runs the runnable on the UI thread as soon as root is available. If root is not there
	 * within maxWait ms, the runnable is never run.
	 */
	public void executeOnRoot(final Runnable runnable, final long maxWait) {
		this.runnable = runnable;
		this.execute(maxWait);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(final Long... params) {
		final long end = System.currentTimeMillis() + params[0];
		boolean root = Shell.SU.available();
		long left = end - System.currentTimeMillis();
		while (!root && left > 0) {
			try {
				// Never sleeps past end: with maxWait 1000 the checks fall near 0, 500 and 1000
				// ms, and then left <= 0 ends the loop; a maxWait of 0 or less gives a single
				// check.
				Thread.sleep(Math.min(SLEEP, left));
			} catch (final InterruptedException e) {
				// An interrupt ends the wait as if root never came, so the runnable is not run.
				return false;
			}
			root = Shell.SU.available();
			left = end - System.currentTimeMillis();
		}
		return root;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Boolean root) {
		if (root) {
			this.runnable.run();
		}
	}
}
