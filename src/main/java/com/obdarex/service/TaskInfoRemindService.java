/*
 * Polls every three minutes for the tasks tied to the account's plate number, saves them locally
 * and notifies when some await a reply. GetTaskInfo's background step fetches the tasks with "6",
 * stores them through DBInstance and counts those whose state is "待回复". onPostExecute hands the
 * count to TaskInfoRemind, which keeps it in the static field and calls notice. notice plays a
 * sound that toSdcard copies from a raw resource to external storage, and falls back to the
 * default sound when no copy is available.
 */
package com.obdarex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.taskmanager.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 任务提醒服务
 */

public class TaskInfoRemindService extends Service {
	private static final String TAG = "TaskInfoRemindService";
	/**
	 * A fixed id of 110, so a new notice replaces the previous one rather than stacking.
	 */
	private int Notification_ID_BASE = 110;
	private Handler handler = new Handler();
	private Notification baseNF;
	private static int receive_or_scan;
	private PendingIntent pd;

	private Runnable runnable = new Runnable() {
		public synchronized void run() {
			Log.v("=========", "通知一次");
			new GetTaskInfo().execute();
			// 180,000 ms; the first tick also waits three minutes after each start.
			handler.postDelayed(this, 1000 * 60 * 3);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000 * 60 * 3);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 当获取接镖信息成功时的主线程操作
	 */
	protected void TaskInfoRemind(int receive_or_scan) {
		if (receive_or_scan > 0) {
			TaskInfoRemindService.receive_or_scan = receive_or_scan;
			notice("安达快运", "您有" + receive_or_scan + "个接货任务未受理");
		}
	}

	public static int receive_or_scan() {
		return receive_or_scan;
	}

	/**
	 * 获取任务信息并统计待回复任务数的异步
	 */
	private class GetTaskInfo extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			TaskInfoRemind(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int receive_or_scan = 0;
			try {
				Downloader download = new Downloader(TaskInfoRemindService.this);
				ArrayList<TaskDetailInfo> taskInfos = download.getTaskInfos(
						AccountManager.getInstance(TaskInfoRemindService.this).getAccount().getPlateNum(), "6");
				// The fetched list is saved to the database before counting.
				DBInstance.getInstance(TaskInfoRemindService.this).createTaskDetailInfos(taskInfos);
				if (taskInfos != null && taskInfos.size() > 0) {
					for (int i = 0; i < taskInfos.size(); i++) {
						// For example, five tasks of which two are in the "待回复" state give 2. If
						// an exception is thrown, the count reached so far is returned.
						if (taskInfos.get(i).getTaskState().equals("待回复")) {
							receive_or_scan++;
						}
					}
				}
			} catch (Exception e) {

				Log.e(TAG, e.toString());
			}
			return receive_or_scan;
		}

	}

	/**
	 * 发毕通知
	 */
	private void notice(String Title, String content) {

		Intent intent = new Intent(this, ReceivingTaskActivity.class);
		Context mContext = TaskInfoRemindService.this;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		baseNF = new Notification();
		baseNF.icon = R.drawable.ic_logo; // icon图标

		// 添加闪灯提示
		baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		// 添加默认震动提示
		baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		// 优先使用自定义的铃声，否则使用默认声音
		String media_path = toSdcard("neworder.wav");
		if (media_path != null) {
			baseNF.sound = Uri.parse(media_path);
		} else {
			// The default sound is used only when there is no copy, so the custom and default
			// sounds never combine.
			baseNF.defaults |= Notification.DEFAULT_SOUND;
		}
		// 在顶部状态栏中的提示信息
		baseNF.tickerText = "安达快运提醒您," + content;

		// 点击信息的通知打开内容
		pd = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置最新的事件描述到通知栏中
		baseNF.setLatestEventInfo(mContext, Title, content, pd);
		// 显示顶部通知
		nm.notify(Notification_ID_BASE, baseNF);
	}

	/**
	 * 外部存储设备可用时，将音频保存
	 */
	private String toSdcard(String filename) {
		String path = null;
		// When external storage is not mounted, null is returned and notice uses the default
		// sound.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File tempFile = new File(Environment.getExternalStorageDirectory() + "/xb/media");
			File file = new File(tempFile.getAbsoluteFile() + "/" + filename);
			Log.v("===========", tempFile.getAbsolutePath());
			// The copy is made once; later calls reuse the existing file. The filename only names
			// the target, since the content always comes from R.raw.neworder.
			if (file.exists()) {
				path = file.getAbsolutePath();
			} else {
				try {
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					InputStream inputStream = this.getResources().openRawResource(R.raw.neworder);

					OutputStream outputStream = new FileOutputStream(file.getAbsoluteFile());

					// Copies in 1024-byte chunks until read returns -1, writing only the iTemp
					// bytes actually read.
					byte buffer[] = new byte[1024];

					int iTemp;

					iTemp = inputStream.read(buffer);
					while (iTemp != -1) {
						outputStream.write(buffer, 0, iTemp);
						outputStream.flush();
						iTemp = inputStream.read(buffer);

					}

					inputStream.close();
					outputStream.close();
					// The path is set only if the file exists after the copy.
					if (file.exists()) {
						path = file.getAbsolutePath();
					}
				} catch (Exception e) {
					// A partial copy is removed, so the next notice copies the sound again.
					file.delete();
					e.printStackTrace();
				}
			}
		}
		return path;
	}

}
