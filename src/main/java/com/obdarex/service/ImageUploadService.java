/*
 * Uploads queued photos to an FTP server in the background, checking once a minute. The runnable,
 * guarded by the static flag, launches FtpUpload, whose background step calls uploadFile. That
 * loads pending photos from the database when the in-memory list is empty and finds the FTP
 * settings by server name, keeping them in a static field. It then uploads each existing file,
 * reports its URL and writes each record back to the database. onPostExecute re-arms the flag so
 * the next tick can start another pass.
 */
package com.obdarex.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obdarex.data.FTPConfigure;
import com.obdarex.data.Photos;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.FtpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;

/**
 * 图片上传后台服务
 */

public class ImageUploadService extends Service {
	private static final String TAG = "图片上传服务";
	private Timer timer;

	private static FtpUtil ftpUtil = null;
	private static FTPConfigure ftpConfigure = null;
	/**
	 * Static guard; false while an upload pass runs, so a slow pass is never overlapped by the
	 * next tick.
	 */
	private static boolean threadisable = true;
	private Handler handler = new Handler();
	private ArrayList<Photos> photoLists;

	private Runnable runnable = new Runnable() {
		public synchronized void run() {
			if (threadisable) {
				Log.v("=========", "执行一次");
				threadisable = false;
				new FtpUpload().execute();
			}
			handler.postDelayed(this, 1000 * 60);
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
		// Removing the pending post first keeps repeated starts from chaining duplicate loops; the
		// first tick comes a minute later.
		handler.postDelayed(runnable, 1000 * 60);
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

	public synchronized void setPhotolist() {
		photoLists = DBInstance.getInstance(this).getPhotoLists();
	}

	/**
	 * 上传
	 */
	private void uploadFile() {
		AccountManager.getInstance(this).getAccount();
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectMgr.getActiveNetworkInfo();
		// Without an active network the whole pass is skipped and the list is left as it was.
		if (networkinfo != null) {
			if (photoLists == null || photoLists.size() == 0) // 重新初始化队列
				setPhotolist();
			try {
				if (photoLists != null && photoLists.size() > 0) {

					// 只要在FTP地址发现问题时初始化类变量
					if (ftpConfigure == null || ftpConfigure.getHost() == null || ftpConfigure.getHost().equals("")) {
						Log.v("====", "获取ftp链接信息");
						ArrayList<FTPConfigure> ftpList = new Downloader(this).getFTPConfigure();
						if (ftpList != null && ftpList.size() > 0) {
							for (FTPConfigure temp : ftpList) {
								if (temp.getServerName().equals("FTP图片上传")) {
									ftpConfigure = temp;
								}
							}
						}
					}
					if (ftpConfigure != null) {
						ftpUtil = new FtpUtil(ftpConfigure.getHost(), ftpConfigure.getUserName(),
								ftpConfigure.getPassword(), ftpConfigure.getPort());
						ftpUtil.openConnect();
					}
					for (Photos photos : photoLists) {
						Log.v("=========", "正在上传");
						File temp = new File(photos.getPath());
						boolean uploadflag;
						if (temp.exists()) {
							// Only a true result marks the photo uploaded, stamps the time and
							// reports it through Downloader.uploadimage.
							uploadflag = ftpUtil.uploading(temp, photos.getServerdir());
							if (uploadflag) {
								photos.setIsupload("true");
								photos.setUploadtime(new Date());
								// 上传URL
								new Downloader(this).uploadimage(photos);
							}
						} else {
							photos.setIsupload("NoExits");
						}
						// Every photo is written back, whether it was uploaded, missing or failed.
						DBInstance.getInstance(this).creatPhotos(photos);
					}
					// Cleared only after the whole loop; if an exception stops it midway, the next
					// pass reuses this list instead of reloading from the database.
					photoLists.clear();
				}
			} catch (Exception e) {
				// 出现异常时放弃本轮上传，连接在 finally 中关闭
				Log.e(TAG, e.toString());
			} finally {
				try {
					// openConnect is called again here, and closeConnect runs only when it returns
					// true; errors while closing are swallowed.
					if (ftpUtil != null && ftpUtil.openConnect()) {
						ftpUtil.closeConnect();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	class FtpUpload extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			Log.v("============", "初始化FTP二次");
			uploadFile();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			threadisable = true;
		}
	}

}
