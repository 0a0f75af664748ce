/*
 * Prepares the root environment in the background and then copies the busybox asset into the app's
 * files directory with mode 750. When versionUpdate is set, it first looks for /dev/input/event
 * nodes that are readable and writable by all and sets them back to 660, then deletes the files
 * directory's contents as root. A progress dialog is shown from onPreExecute to onPostExecute only
 * when both showProgress and versionUpdate are true. setShowProgress therefore has to be called
 * before execute.
 */
package com.ralvaria.hidebar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvaria.hidebar.util.ProcessUtil;
import com.ralvaria.hidebar.util.UIHandler;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Setup ASync task: copy binary file <code>busybox</code> from asset directory to
 * {@link #context}<code>.getFilesDir()</code>.
 *  
 *
 */
public class SetupTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Defaults to true and has an effect only when versionUpdate is also set.
	 */
	private boolean showProgress = true;

	/**
	 * Turns on the permission repair and the directory wipe, and forces the busybox copy even when
	 * the file already exists.
	 */
	private boolean versionUpdate = false;

	/** Logging tag */
	static final String TAG = "GestureControl";

	private ProgressDialog dialog = null;
	private Context context = null;

    public SetupTask(final Context context, final boolean versionUpdate){
    	this.versionUpdate = versionUpdate;
    	this.context = context;
    }

    /**
	 * @param showProgress the showProgress to set
	 */
	public void setShowProgress(final boolean showProgress) {
		this.showProgress = showProgress;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if(this.showProgress && this.versionUpdate){
			this.dialog = new ProgressDialog(this.context);
			this.dialog.setTitle("Setup");
			this.dialog.setMessage("Setup environment...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(false);
			this.dialog.show();
		}
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	public Void doInBackground(final Void... params) {
		try {
			// fix for permission issue!
			if (this.versionUpdate) {
				final List<String> result = Shell.SU
						.run("ls -la /dev/input/event*");
				boolean exposed = false;
				for (final String s : result) {
					// One matching line, for example crw-rw-rw- on a single node, is enough to
					// chmod every event node.
					if (s.contains("rw-rw-rw")) {
						exposed = true;
						break;
					}
				}
				if (exposed) {
					UIHandler.showToast(this.context, "Restore permission...");
					ProcessUtil.execAsRoot(" chmod 660 /dev/input/event* \n");
				}
			}
		} catch (final Exception e) {
			// ignore it
			Log.e(TAG, "ERROR", e);
		}

		// The wipe runs before prepareExecutable, so the copy writes into an emptied directory.
		if (this.versionUpdate) {
			Shell.SU.run("rm -r " + this.context.getFilesDir().getAbsolutePath() + "/*");
		}
		
		// Any exception from the permission step above was only logged, so the wipe and this copy
		// always run.
		this.prepareExecutable("busybox");
		return null;
	}

	/**
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Void result) {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}

	/**
	 * @return <code>false</code> only if the file already existed and no update is requested
	 */
	private boolean prepareExecutable(final String filename) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		String filePath = null;
		try {
			// Makes sure the directory exists before the output file is opened.
			this.context.getFilesDir().mkdirs();
			filePath = this.context.getFilesDir().getAbsolutePath() + "/" + filename;
			
			// Open the asset file as an input stream
			in = new BufferedInputStream(this.context.getAssets().open(filename));
			Log.d(TAG, "Start File");
	        File fileToCreate = new File(filePath);
	        // The destination stream
	        Log.d(TAG, "Creating File...");
	        // With an existing file and no update, the method returns false, but the finally block
	        // still closes the input stream and runs chmod 750 on the path.
	        if(fileToCreate.exists()){
		        if(!versionUpdate){
		        	Log.d(TAG, "File existed!");
		        	return false;
		        }
		        Log.d(TAG, "File existed! Update.");
	        }
	        out = new BufferedOutputStream(new FileOutputStream(fileToCreate));
			// Copy the bits from asset input stream to assets output stream
			int read = in.read();
			while (read != -1) {
				out.write(read);
				read = in.read();
			}
		} catch (final Exception e) {
			Log.e(TAG, "ERROR " + filename, e);
		} finally {
			// Close the streams
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				// This chmod runs on every path, including the early return and after a copy
				// error.
				Shell.SU.run("chmod 750 " + filePath);
			} catch (final Exception e) {
				Log.e(TAG, "ERROR " + filename, e);
			}
		}
		// The method also returns true after a copy failure, because the catch block only logs.
		return true;
	}

}
