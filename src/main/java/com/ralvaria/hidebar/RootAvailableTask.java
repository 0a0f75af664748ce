package com.ralvaria.hidebar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.hidebar.util.SLF;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * ASyncTask for checking root access.
 * 
 */
public class RootAvailableTask extends AsyncTask<Void, Void, Void> {

	/** Flag indicating root permission */
	private static volatile Boolean suAvailable;

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// Not cancellable, so the dialog stays until onPostExecute dismisses it.
		if(this.showProgress){
			this.dialog = new ProgressDialog(this.context);
			this.dialog.setTitle("Check root");
			this.dialog.setMessage("Check root access...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(false);
			this.dialog.show();
		}
	}

	/** version not yet checked. */
	private static String suVersion = "none";

	/** version not yet checked. */
	private static String suVersionInternal = "not available";

	/** dialog is only shown, if this flag is <code>true</code> */
	private boolean showProgress;

	/** progress dialog */
	private ProgressDialog dialog = null;

	/** activity context which started this activity (needed for dialog) */
	private Context context = null;

	/** result of SU binary call */
	private List<String> suResult = null;

	/** call this on "su available"-available. */
	private Callable<Void> rootListener;

	/**
	 * Constructor.
	 */
	public RootAvailableTask(final Context context, final boolean showProgress, final Callable<Void> rootListener) {
		this.context = context;
		this.showProgress = showProgress;
		this.rootListener = rootListener;
	}

	/** 
	 * @return this task (the context is not changed)
	 */
	public RootAvailableTask setContext(final Context context) {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(final Void... params) {
		// Once root is confirmed no more probes are made; a false result is probed again on the
		// next run.
		if (suAvailable == null || !suAvailable) {
			// Up to 10 probes with a 200 ms sleep after each failure, so at most 10 × 200 = 2000
			// ms of sleeping.
			for (int i = 0; i < 10; i++) {
				suAvailable = Shell.SU.available();
				if(suAvailable){
					break;
				} else {
					try{
						Thread.sleep(200L);
					} catch(final Exception e){
						// ignore
					}
				}
			}

			// Version strings are only fetched with root; otherwise they keep "none" and "not
			// available".
			if (suAvailable) {
				suVersion = Shell.SU.version(false);
				suVersionInternal = Shell.SU.version(true);
				this.suResult = Shell.SU.run(new String[] { "id", "ls -l /" });
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Void result) {
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		if(this.rootListener!=null){
			try {
				// Runs on the UI thread after the dialog is closed; exceptions are logged and not
				// rethrown.
				this.rootListener.call();
			} catch (final Exception e) {
				SLF.e(RootAvailableTask.class.getSimpleName(), e);
			}
		}
	}

	/**
	 * @return <code>true</code>, if root is available.
	 */
	public static boolean isSuAvailable() {
		return suAvailable!=null && suAvailable;
	}

	/**
	 * @return version of su or "none". ASyncTask needed!
	 */
	public static String getSuVersion() {
		return suVersion;
	}

	/**
	 * @return internal version of su or "not available". ASyncTask needed!
	 */
	public static String getSuVersionInternal() {
		return suVersionInternal;
	}

	/** @return true, if su version was tested already */
	public static boolean isSuTested() {
		// Separates "not checked yet" (null) from "checked, no root" (false).
		return suAvailable!=null;
	}

}
