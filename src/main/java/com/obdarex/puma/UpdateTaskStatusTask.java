package com.obdarex.puma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;

/**
 * 上传任务状态: sends the task's orderStatus to the server, keeps the task in the local database
 * (needUpdate set while no reply came, the request then waits in the offline queue) and tells the
 * callback, if any, whether the server took it.
 */
public class UpdateTaskStatusTask extends AsyncTask<Object, Integer, String> {

	/** 状态上传结果 */
	public interface UpdateTaskStatusInterface {
		void updateSuccess();

		void updateFailed();
	}

	private Activity mActivity;
	private TaskDetailInfo mTask;
	private String mMessage;
	private UpdateTaskStatusInterface mInterface;
	private ProgressDialog dialog;

	/**
	 * @param message 上传时显示的提示，为空时不显示
	 */
	public UpdateTaskStatusTask(Activity activity, TaskDetailInfo task, String message,
			UpdateTaskStatusInterface callback) {
		mActivity = activity;
		mTask = task;
		mMessage = message;
		mInterface = callback;
	}

	@Override
	protected void onPreExecute() {
		if (!TextUtils.isEmpty(mMessage)) {
			dialog = new ProgressDialog(mActivity);
			dialog.setMessage(mMessage);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		// 服务器成功时返回""，失败时返回原因，无应答时返回null
		String result = new Downloader(mActivity).updateTaskStatus(mTask);
		mTask.setNeedUpdate(result == null ? TaskDetailInfo.NEEDUPDATE_TRUE : TaskDetailInfo.NEEDUPDATE_FALSE);
		DBInstance.getInstance(mActivity).createOrUpdateTaskDetailInfo(mTask);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mInterface != null) {
			if ("".equals(result)) {
				mInterface.updateSuccess();
			} else {
				mInterface.updateFailed();
			}
		}
	}
}
