/*
 * Polls the server for unread messages every five minutes and raises a notification when there are
 * any. The runnable starts MessageTask with "1", "0" and the account's job number. The task's
 * background step reads the page total, also storing it in Constant.UNREAD_COUNT. onPostExecute
 * passes the count to TaskInfoRemind on the main thread, which saves it in a static field readable
 * through receive_or_scan() and calls notice.
 */
package com.obdarex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obdarex.common.Constant;
import com.obdarex.data.Page;
import com.obdarex.net.Downloader;
import com.obdarex.net.Result;
import com.obdarex.puma.NotifycationDisplayActivity;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;

public class MessageRemindService extends Service {
	private static final String TAG = "MessageRemindService";
	/**
	 * A fixed id, so each notice replaces the previous one; it differs from the 110 used by
	 * TaskInfoRemindService, so both can show at once.
	 */
	private int Notification_ID_BASE = 111;
	private Handler handler = new Handler();
	private Notification baseNF;
	/**
	 * Holds the last positive count; a later zero never resets it.
	 */
	private static int receive_or_scan;
	private PendingIntent pd;

	private Runnable runnable = new Runnable() {
		public synchronized void run() {
			Log.v("=========", "通知一次");
			new MessageTask()
					.execute(new String[] { "1", "0",
							AccountManager.getInstance(MessageRemindService.this).getAccount().getJobNum() });
			// 300,000 ms. There is no busy flag here, so a new task starts on every tick even if
			// the last one is still running.
			handler.postDelayed(this, 1000 * 60 * 5);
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
		handler.postDelayed(runnable, 1000 * 3);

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
	 * 当获取未读消息成功时的主线程操作
	 */
	protected void TaskInfoRemind(int receive_or_scan) {
		// A zero result, including any failed fetch, shows nothing and keeps the stored count.
		if (receive_or_scan > 0) {
			MessageRemindService.receive_or_scan = receive_or_scan;
			notice("安达快运", "您有" + receive_or_scan + "条消息未受理");
		}
	}

	public static int receive_or_scan() {
		return receive_or_scan;
	}

	private class MessageTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			TaskInfoRemind(result);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 on an exception, a null result, a non-success code or a null page.
			int receive_or_scan = 0;
			try {
				Downloader download = new Downloader(MessageRemindService.this);
				Result<Page> result = download.getMessage(params[0], params[1], params[2]);
				if (result != null && result.getResultCode().equals(Constant.RESULTCODE_SUCC) && result.getObject() != null) {
					receive_or_scan = result.getObject().getTotal();
					Constant.UNREAD_COUNT = receive_or_scan;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return receive_or_scan;
		}

	}

	private void notice(String Title, String content) {
		Intent intent = new Intent(this, NotifycationDisplayActivity.class);
		Context mContext = MessageRemindService.this;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		baseNF = new Notification();
		baseNF.icon = R.drawable.ic_logo; // icon图标

		// 添加声音提示
		baseNF.defaults |= Notification.DEFAULT_SOUND;
		// 添加默认震动提示
		baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		// Auto cancel clears the notification once it is tapped.
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		// 添加闪灯提示
		baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		// 在顶部状态栏中的提示信息
		baseNF.tickerText = "安达快运提醒您," + content;

		// 点击信息的通知打开内容
		pd = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置最新的事件描述到通知栏中
		baseNF.setLatestEventInfo(mContext, Title, content, pd);
		// 显示顶部通知
		nm.notify(Notification_ID_BASE, baseNF);
	}

}
