/*
 * Runs one API call on a background thread and reports the answer to an ApiResultListener.
 * onPreExecute shows a progress dialog on the main thread when a message was given, doInBackground
 * reads the response and hands it to the listener's background hook, and onPostExecute hides the
 * dialog and passes the result on. A null response goes to onTimeOut; any other goes to
 * onApiResult.
 */
package com.zalrinor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calroro.mobipack.Utils;

/**
 * Calls the API off the main thread: execute(url, token). The listener may be
 * set after execute, since the answer reaches it on the main thread.
 */
public class JsonFetecher extends AsyncTask<String, Void, String> {

	private final Context context;
	private final String method;
	private final Bundle params;
	private final String dialogMessage;
	/**
	 * Volatile because doInBackground reads it on the worker thread while setOnApiListener may
	 * write it from the main thread.
	 */
	private volatile ApiResultListener listener;

	public JsonFetecher(Context context, String method, Bundle params) {
		this(context, method, params, null);
	}

	public JsonFetecher(Context context, String method, Bundle params,
			boolean showDialog) {
		// A true flag maps to the fixed "Loading..." message; false leaves the message null, so no
		// dialog is shown or hidden.
		this(context, method, params, showDialog ? "Loading..." : null);
	}

	public JsonFetecher(Context context, String method, Bundle params,
			String dialogMessage) {
		this.context = context;
		this.method = method;
		this.params = params;
		this.dialogMessage = dialogMessage;
	}

	public void setOnApiListener(ApiResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (dialogMessage != null)
			Utils.showDialog(context, dialogMessage);
	}

	@Override
	protected String doInBackground(String... args) {
		String response = Utils.readJson(args[0], args[1], params, method);
		// Read once into a local so the null check and the call see the same listener even if it
		// is replaced meanwhile.
		ApiResultListener l = listener;
		if (l != null && response != null)
			l.onBackgroundProcess(response);
		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		if (dialogMessage != null)
			Utils.hideDialog();
		if (listener == null)
			return;
		if (response == null)
			listener.onTimeOut();
		else
			listener.onApiResult(response);
	}
}
