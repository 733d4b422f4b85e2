/*
 * Runs as an AsyncTask that shows a progress dialog and, in the background, checks the task's
 * coordinates and the shared MyLocation fix to build a driving-directions intent. onPostExecute
 * turns the result code into a launched activity or a toast, then dismisses the dialog. The intent
 * is held in a field between the background and UI steps and is launched only for result 1000.
 */
package com.obdarex.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;

/**
 * Class: Navigation
 * 功能：调用百度地图从当前位置导航到任务位置
 */
public class Navigation extends AsyncTask<Integer, Integer, Integer> {

	private TaskDetailInfo mtask;

	private ProgressDialog dialog;
	private Context context;

	Double lat, lon;
	Intent navigation;

	public Navigation(Context context,TaskDetailInfo task) {

		this.mtask = task;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在为您导航，请稍候");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {

		// 1000 launches the map intent, 1001 means the task has no coordinates, 1002 means no
		// usable location and 1003 means the coordinates could not be parsed. Any code other than
		// 1000–1002 gets the generic failure toast.
		int result = 1000;

		if (mtask.getLatitude() == null || mtask.getLongitude() == null) {
			return 1001; // 任务无经纬度
		}

		try {
			// parseDouble throws on malformed text, which ends as 1003.
			lat = Double.parseDouble(mtask.getLatitude());
			lon = Double.parseDouble(mtask.getLongitude());
			
			MyLocation loc = MyLocation.getInstance();

			// Only these four location codes count as a usable fix; any other code gives 1002.
			if (loc.getCode() == 161 
					|| loc.getCode() == 61 
					|| loc.getCode() == 65
					|| loc.getCode() == 66) {

				String geoHost = "intent://map/direction"; 
				// Builds an intent: URI for directions from the current fix to the task point.
				// Intent.getIntent parses the #Intent;...;end suffix into the scheme and target
				// package.
				geoHost += "?origin=latlng:" + loc.getLatitude()
						+ "," + loc.getLontitude() + "|name:我的位置";
				geoHost += "&destination=latlng:" + lat + "," + lon
						+ "|name:目的位置";
				geoHost += "&mode=driving";
				geoHost += "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
				navigation = Intent.getIntent(geoHost);
			} else {
				result = 1002; // 定位失败
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = 1003; // 经纬度解析失败
		}

		try {
			// The result is held back one second, so the dialog stays visible at least that long.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (result == 1001) {
			Toast.makeText(this.context, "任务无经纬度信息！", Toast.LENGTH_SHORT)
					.show();
		} else if (result == 1002) {
			Toast.makeText(this.context, "定位信息错误,请检查网络！", Toast.LENGTH_SHORT)
					.show();
		} else if (result == 1000) {

			try {
				context.startActivity(navigation); // 启动百度地图导航

			}catch (ActivityNotFoundException   e) {
				// 手机未安装百度地图app时，打开网页版地图

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://mo.baidu.com/map/easy.html");
				intent.setData(content_url);
				context.startActivity(intent);
				
			}catch (Exception e) {

				Toast.makeText(this.context, "定位失败，请稍后再试！", Toast.LENGTH_SHORT)
				.show();
			}
		} else {

			Toast.makeText(this.context, "导航失败，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
		}
		

		if (dialog !=null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPostExecute(result);
	}
}
