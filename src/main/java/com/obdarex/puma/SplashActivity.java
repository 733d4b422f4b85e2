/*
 * Shows a splash screen with the installed version, then on a background task asks the server for
 * update info and loads saved accounts and plate numbers from the local database. If the server's
 * version code is higher, a popup offers to download the new package, which is saved to the app's
 * files folder under a progress dialog and handed to the package installer; otherwise the screen
 * waits out the rest of the splash time. A second background task then copies server control
 * switches into Constant fields and opens LoginActivity with the loaded lists, or shows an error
 * that closes the screen. The fields update, alist, plateNumList, isinstall and thread are shared
 * between these tasks, the popup and the download thread.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.ControlSwitch;
import com.obdarex.data.PlateNum;
import com.obdarex.data.Update;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.util.ToastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class SplashActivity extends Activity {

	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
	private TextView l_tv_version;
	String versionName;
	int localversionCode;
	private PopupWindow popupWindow;
	private int screenWidth;
	private int screenHeight;
	private int dialgoWidth;
	private int dialgoheight;
	Update update;
	ProgressDialog pd;
	private ArrayList<PlateNum> plateNumList;
	ArrayList<Account> alist;
	/**
	 * start and end are wall-clock milliseconds from onCreate and afterCheckUpdate; their
	 * difference sets how long the splash still waits.
	 */
	long start = 0;
	long end = 0;
	File file;
	/**
	 * Set when the user accepts the update, which skips the remaining splash wait.
	 */
	boolean isupdate = false;
	/**
	 * Cleared on cancel or Back so that a download that still completes is not installed.
	 */
	boolean isinstall = true;
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before any work, so the version lookup and server check count toward the splash
		// time.
		start = new Date().getTime();
		setContentView(R.layout.splash);
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			localversionCode = packageInfo.versionCode;
			l_tv_version = (TextView) findViewById(R.id.l_tv_version);
			l_tv_version.setText("版本: " + versionName);
			// The version check starts only if the package info lookup succeeded; on
			// NameNotFoundException nothing moves the screen on.
			new getServerCode().execute();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	private void afterCheckUpdate() {
		end = new Date().getTime();
		// Example: if the check took 1200 ms the thread sleeps 1800 ms; if it took 3500 ms, or an
		// update was accepted, there is no wait.
		if (!isupdate && (end - start) < SPLASH_DISPLAY_LENGHT) {
			try {
				Thread.sleep(SPLASH_DISPLAY_LENGHT - (end - start));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// checkVersion calls this only when no newer version is offered, so login is not reached
		// while the update popup is showing.
		new GetBaseInfoTask().execute((Integer[])null);
	}
	/**
	 * Downloads the control-switch list and, if it has entries, copies the known values into
	 * Constant before opening the login screen.
	 */
	class GetBaseInfoTask extends AsyncTask<Integer, Integer, Short> {

		private final static short OK = 1;
		private final static short NOTDATA = 0;
		private ProgressDialog dialog;
		private ArrayList<ControlSwitch> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Short doInBackground(Integer... params) {
			Downloader downloader = new Downloader(SplashActivity.this);
			list = downloader.getControlSwitch();
			// A null list and an empty list both count as failure.
			if (list != null && list.size() > 0) {
				return OK;
			} else {
				return NOTDATA;
			}
		}

		@Override
		protected void onPostExecute(Short result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == OK) {
				// Switches match by exact name; unknown names are ignored and a later duplicate
				// overwrites an earlier value. Numeric ones go through Integer.parseInt, which
				// throws NumberFormatException on a non-numeric value.
				for (int i = 0; i < list.size(); i++) {
					ControlSwitch baseData = list.get(i);
					if (baseData.getSwitchName().equals("标识签打印数量")) {
						Constant.PRINTCOUNT = Integer.parseInt(baseData
								.getSwitchValue());
					} else if (baseData.getSwitchName().equals("图片上传密钥")) {
						Constant.UPLOAD_KEY = baseData.getSwitchValue();
					} else if (baseData.getSwitchName().equals("图片上传接口地址")) {
						Constant.UPLOAD_URL = baseData.getSwitchValue();
						// Keeps only the part before the first '?', e.g. "a/b?x=1" becomes "a/b".
						int queryStart = Constant.UPLOAD_URL.indexOf("?");
						if (queryStart >= 0) {
							Constant.UPLOAD_URL = Constant.UPLOAD_URL.substring(0,
									queryStart);
						}
					} else if (baseData.getSwitchName().equals("送货强制拍照")) {
						Constant.IS_HAVE_IMG = Integer.parseInt(baseData
								.getSwitchValue());
					} else if (baseData.getSwitchName().equals("接货制单拍照")) {
						Constant.IS_HAVE_IMG_MAKER = Integer.parseInt(baseData
								.getSwitchValue());
					}
					else if(baseData.getSwitchName().equals("签收异常距离")){
						Constant.EXCEPTION_DISTANCE=Integer.parseInt(baseData
								.getSwitchValue());
					}else if(baseData.getSwitchName().equals("送货提货密码")){
						Constant.IS_NEED_PWD=Integer.parseInt(baseData.getSwitchValue());
					}
				}
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				// Both lists were filled by getServerCode before this task started.
				intent.putExtra("alist", alist);
				intent.putExtra("plateNumList", plateNumList);
				startActivity(intent);
				SplashActivity.this.finish();
			} else {
				// Not cancelable, so the button, which closes the splash, is the only way out.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SplashActivity.this).setMessage(
						"获取基础数据失败，请检查网络已正常打开!").setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SplashActivity.this.finish();

					}
				});
				builder.create().show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs on the UI thread after getServerCode; a null update means no update info came back, and
	 * start-up simply continues.
	 */
	public void checkVersion() {
		if (update == null) {
			afterCheckUpdate();
		} else {
			// versionCode arrives as a string, and parseInt throws if it is not numeric. Example:
			// local 5 and server 7 shows the popup; server 5 or 0 continues start-up.
			int serversioncode = Integer.parseInt(update.getVersionCode());
			if (localversionCode < serversioncode && serversioncode != 0) {
				getPopupWindow();
				try {
					popupWindow.showAtLocation((View) findViewById(R.id.layout),
							Gravity.CENTER, 0, 0);
				} catch (Exception e) {

				}
			} else {
				afterCheckUpdate();
			}
		}
	}

	/**
	 * An existing popup is dismissed rather than rebuilt, so checkVersion then re-shows that same
	 * instance; otherwise a new one is created.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}

	}

	private void initPopuptWindow() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View popupWindow_view = layoutInflater.inflate(R.layout.dialog, null,
				false);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// The popup is 30 px narrower than the screen and a quarter of its height minus 10 px,
		// e.g. 720x1280 gives 690x310; the true flag makes it focusable.
		popupWindow = new PopupWindow(popupWindow_view, screenWidth - 30,
				screenHeight / 4 - 10, true);
		dialgoWidth = popupWindow.getWidth();
		dialgoheight = popupWindow.getHeight();
		Log.v("=-------------", screenWidth + "高" + screenHeight + "dW"
				+ dialgoWidth + "dH" + dialgoheight);
		TextView tv_tip = (TextView) popupWindow_view.findViewById(R.id.tv_tip);
		tv_tip.setText("已有" + update.getVersion() + "版本更新");
		Button bt_ok = (Button) popupWindow_view.findViewById(R.id.bt_ok);
		Button bt_cancle = (Button) popupWindow_view.findViewById(R.id.bt_cancle);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isupdate = true;
				downLoadApk();
				popupWindow.dismiss();

			}
		});
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Declining the update closes the splash instead of continuing to login.
				SplashActivity.this.finish();
			}
		});
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);

		popupWindow.setFocusable(true);
		// With the view focusable, Back pressed while the popup has focus closes the activity.
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					consumed = true;
				}
				return consumed;
			}
		});
	}

	/**
	 * Shows a horizontal progress dialog and downloads the package on a new thread;
	 * getFileFromServer updates the dialog's maximum and progress from that thread.
	 */
	protected void downLoadApk() {
		pd = new ProgressDialog(SplashActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setCanceledOnTouchOutside(false);
		thread = new Thread() {
			@Override
			public void run() {
				try {
					// Returns null when storage is not mounted, the name resolves outside the
					// files folder, or the download fails.
					File file = getFileFromServer(update.getAddress(), pd,
							update.getName());
					SplashActivity.this.file = file;
					// Only while isinstall is still set; after a cancel neither the install nor
					// the failure toast happens.
					if (isinstall && file != null)
						installApk(file);
					else if (isinstall)
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastManager.makeToast(SplashActivity.this, "下载更新失败");
								finish();
							}
						});
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// Runs after success, failure or a thrown exception alike.
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		};
		thread.start();
		// isinstall is cleared before the stop call, so even if stopping throws, a finished
		// download is not installed; the activity closes either way.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				try {
					isinstall = false;
					thread.stop();
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All steps share one try, so a failure in any step skips the ones after it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				isinstall = false;
				if (thread != null) {
					thread.stop();
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The package-archive MIME type routes the file to the system installer; the splash then
	 * closes.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		SplashActivity.this.finish();
	}

	/**
	 * Downloads path into Filename under the app's files directory, reporting content length and
	 * bytes read to pd; returns the file, or null when external storage is not mounted or on a bad
	 * URL or I/O error.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd,
			String Filename) {
		File file = null;
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// The app's own folder, which other apps cannot write to.
				File baseDir = pd.getContext().getFilesDir();
				file = new File(baseDir, Filename);
				// Canonical paths resolve ".." and links, so a name like "../x" landing outside
				// baseDir is rejected; the trailing separator stops a sibling folder that merely
				// shares the prefix.
				String basePath = baseDir.getCanonicalPath();
				if (!file.getCanonicalPath().startsWith(
						basePath.endsWith(File.separator) ? basePath
								: basePath + File.separator)) {
					throw new IOException("Invalid file name: " + Filename);
				}
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(3000);
				// 获取到文件的大小
				pd.setMax(conn.getContentLength());
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Copies in 1 KB chunks and reports the running total, e.g. a 3000-byte body gives
				// progress 1024, 2048, 3000 when each read fills the buffer.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
				// false makes the file readable by everyone, not only its owner.
				file.setReadable(true, false); // the package installer reads it
			} catch (MalformedURLException e) {
				e.printStackTrace();
				file = null;
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}


	/**
	 * Fetches update info and loads accounts and the plate list from getFivePlateNum in the
	 * background, then runs checkVersion on the UI thread.
	 */
	class getServerCode extends AsyncTask<Integer, Integer, Boolean> {


		@Override
		protected Boolean doInBackground(Integer... params) {
			Downloader downloader = new Downloader(SplashActivity.this);
			update = downloader.checkUpdate();
			alist = new ArrayList<Account>();
			alist = DBInstance.getInstance(SplashActivity.this)
					.getAllAccountInfo();
			plateNumList = new ArrayList<PlateNum>();
			plateNumList = DBInstance.getInstance(SplashActivity.this)
					.getFivePlateNum();
			// Always reports success; a failed check shows up only as a null update.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			checkVersion();
			Log.v("===============", "==============");
		}

	}

}
