package com.obdarex.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * 网络异步任务基类: a subclass does its request in doInBackground and shows its own messages;
 * a progress dialog it keeps in dialog is closed when the task ends.
 */
public abstract class NetTask extends AsyncTask<Object, Integer, Result> {

	protected ProgressDialog dialog;

	public NetTask(Activity activity) {
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
