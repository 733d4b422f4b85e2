/*
 * Periodically prunes the app's image folder on external storage. The handler runs the runnable,
 * which starts an ImageDelete task only when the static flag shows no pass is running, and reposts
 * itself either way. The task's background step calls delete(), which removes loose files under
 * xb/image and date-named subfolders more than three days old. onPostExecute then sets the flag
 * again on the main thread so the next tick can start a pass.
 */
package com.obdarex.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obdarex.data.FTPConfigure;
import com.obdarex.data.Photos;
import com.obdarex.util.FtpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * 图片删除后台服务
 */

public class ImageDeleteService extends Service {
	private static final String TAG = "图片删除服务";
	private Timer timer;

	private static FtpUtil ftpUtil = null;
	private static FTPConfigure ftpConfigure = null;
	/**
	 * True means no pass is running; cleared before execute and restored in onPostExecute, so
	 * ticks during a running pass only reschedule.
	 */
	private static boolean threadisable = true;
	private Handler handler = new Handler();
	private ArrayList<Photos> photoLists;

	private Runnable runnable = new Runnable() {
		public synchronized void run() {
			if (threadisable) {
				Log.v("=========", "执行一次");
				threadisable = false;
				new ImageDelete().execute();
			}
			// 1000 * 60 * 36 = 2,160,000 ms, so the runnable repeats every 36 minutes.
			handler.postDelayed(this, 1000 * 60 * 36);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// First tick comes 5 seconds after start. Each onStart drops the pending chain before posting
		// its own, and onDestroy removes every pending post of runnable.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000 * 5);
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
	 * 递归方式 删除文件夹
	 */
	private boolean deleteDir(File dir) {
		// Depth first: children are removed before their directory, since File.delete fails on a
		// non-empty one; the first failure stops the walk and returns false.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	private void delete() {
		try {
			String path = Environment.getExternalStorageDirectory() + "/xb/image/";
			File rootdir = new File(path);
			if (rootdir.isDirectory()) {
				String[] children = rootdir.list();
				for (int i = 0; i < children.length; i++) {
					File file = new File(rootdir, children[i]);
					if (file.isFile()) {
						file.delete();
					} else {
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						// A subfolder name that does not parse as yyyyMMdd throws, which ends the
						// whole pass in the catch below.
						Date d1 = df.parse(children[i]);
						// Formatting and reparsing today truncates it to midnight, so it lines up
						// with the folder date.
						String strTime = df.format(new Date());
						Date d2 = df.parse(strTime);
						// Both dates are midnights, so the quotient counts whole days: a folder
						// four days old gives 4 > 3 and is deleted, one three days old is kept.
						if ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24) > 3) {
							deleteDir(file);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("image delete", e.getMessage());
		}
	}

	class ImageDelete extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			Log.v("============", "初始化ImageDelete二次");
			delete();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			threadisable = true;
		}
	}

}
