/*
 * Loads the storage tasks for the plate number passed in the launching Intent, shows them in a
 * list and lets the user submit them all at once. onCreate binds views and wires the buttons, then
 * starts GetWTTask, which fetches a GetStorageNum through Downloader on a background thread, keeps
 * its task list in getStList and calls listView only when that list is non-empty. The storage
 * button checks connectivity and, when tasks are loaded, runs PostStorage, which sends getStList
 * and reads back a Prompt whose status "OK" means success. Both tasks and the adapter share the
 * activity fields getStList, tasknum and prompt, so getStList must be set before the adapter
 * exists.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.data.GetStorage;
import com.obdarex.data.GetStorageNum;
import com.obdarex.data.Prompt;
import com.obdarex.net.Downloader;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

public class WarehouseTransitionActivity extends Activity {

	/**
	 * Read from the "platenum" extra; null when the extra is absent, and passed unchanged to
	 * getStorage.
	 */
	private String mPlateNum;
	private Button btback;
	private Button btstorage;
	
	private TextView tv_allnum;
	private TextView tv_money;
	private TextView tv_signingnum;
	LinearLayout layout_wt;
	private ListView  w_listView1;
	
	private int mPosition;
	/**
	 * Written by GetWTTask on the worker thread and read by listView for the summary texts.
	 */
	GetStorageNum tasknum;
	/**
	 * Stays null until a fetch returns a non-empty list; shared by the adapter and PostStorage and
	 * emptied after a successful submit.
	 */
	private ArrayList<GetStorage> getStList;
	private WarehouseAdapter waAdapter;
	/**
	 * Last response from Downloader.Storage; onPostExecute reads its reason for the toast.
	 */
	private Prompt prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warehouse_transition);
		mPlateNum = getIntent().getStringExtra("platenum");
		// init must come before mOnclickListener, because the listeners attach to the buttons that
		// init looks up.
		init();
		mOnclickListener();
		new GetWTTask().execute();
	}

	public void mOnclickListener() {
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btstorage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckNetwork()) {
					// getStList is null when the fetch failed or found no tasks, so no submit
					// request is sent in that case.
					if (getStList != null && getStList.size() > 0) {
						new PostStorage().execute();
					} else {
						Toast.makeText(WarehouseTransitionActivity.this,
								"没有需要入库的任务", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * The adapter and summary row are set up only on the first call; later calls change nothing,
	 * so row updates depend on notifyDataSetChanged.
	 */
	public void listView(){
		if(w_listView1 == null){
			w_listView1 = (ListView) findViewById(R.id.wh_listView1);
		}
		if(waAdapter ==null){
			waAdapter= new WarehouseAdapter();
			w_listView1.setAdapter(waAdapter);
			layout_wt.setVisibility(View.VISIBLE);
			// tasknum is non-null here, because the only ways to reach this method start from a
			// GetWTTask result of 1.
			tv_allnum.setText(tasknum.getAmount());
			tv_money.setText(tasknum.getCount());
			tv_signingnum.setVisibility(View.GONE);
			w_listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first successful load, so a resume before that skips the
		// refresh.
		if (waAdapter != null) {
			waAdapter.notifyDataSetChanged();
		}
	}

	public void init() {
		layout_wt = (LinearLayout) findViewById(R.id.layout_wt);
		btback = (Button) findViewById(R.id.wh_goback);
		btstorage = (Button) findViewById(R.id.wh_storage);
		tv_allnum = (TextView) findViewById(R.id.wh_totalnum);
		tv_signingnum= (TextView) findViewById(R.id.wh_signingnum);
		tv_money= (TextView) findViewById(R.id.wh_money);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps the fetch outcome to 1, 0 or -1 so that onPostExecute, on the UI thread, picks between
	 * filling the list and one of two toasts.
	 */
	class GetWTTask extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == 1) {
				listView();
			}else if(result == 0){
				ToastManager.makeToast(WarehouseTransitionActivity.this,"没有需要入库任务");
			} else {
				ToastManager.makeToast(WarehouseTransitionActivity.this,"请检查网络后再查询");
			}
		}

		@Override
		protected void onPreExecute() {
			// Reuses the dialog if one is already built, and only shows it when it isn't already
			// showing.
			if (dialog == null) {
				dialog = new ProgressDialog(WarehouseTransitionActivity.this);
				dialog.setMessage("正在获取数据，请稍后...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		/** 1: tasks loaded, 0: no tasks, -1: request failed */
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = null;
			Downloader downloader = new Downloader(
					WarehouseTransitionActivity.this);
			try {
				tasknum = downloader
						.getStorage(mPlateNum);
				// A null response counts as failure (-1, network toast), while an empty list gives
				// 0 (no-tasks toast); in both cases getStList keeps its earlier value.
				if (tasknum != null) {
					ArrayList<GetStorage> tasks = tasknum.getListStorage();
					if (tasks != null && tasks.size() != 0) {
						getStList = tasks;
						result = 1;
					} else {
						result = 0;
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {

				e.printStackTrace();
				result = -1;
			} catch (Error e) {
				e.printStackTrace();
				result = -1;
			}
			return result;
		}
	}

	/**
	 * Returns a Boolean that can be null, so onPostExecute can tell a missing response apart from
	 * a false status.
	 */
	class PostStorage extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(WarehouseTransitionActivity.this);
			dialog.setMessage("正在入库");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean bool = null;
			Downloader downloader = new Downloader(
					WarehouseTransitionActivity.this);
			try {
				prompt = downloader
						.Storage(getStList);
				if (prompt != null) {
					// The status must equal "OK" exactly (case-sensitive); a null or any other
					// status gives false, and a null prompt leaves bool null.
					bool = prompt.getStatus() != null&& prompt.getStatus().equals("OK")
							? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The result is null when the request threw or returned no Prompt, and that counts as
			// failure. The server's reason is shown when it sent one, else the local message.
			if (result != null && result) {
				if (prompt != null && prompt.getReason() != null) {
					ToastManager.makeToast(
							WarehouseTransitionActivity.this, prompt.getReason());
				} else {
					ToastManager.makeToast(WarehouseTransitionActivity.this,
							"入库成功");
				}
				// Emptying the shared list makes the adapter report zero rows, and a later tap on
				// the storage button then shows the no-tasks toast.
				getStList.clear();
				if (waAdapter != null) {
					waAdapter.notifyDataSetChanged();
				}
				listView();
				layout_wt.setVisibility(View.GONE);
			} else {
				if (prompt != null && prompt.getReason() != null) {
					ToastManager.makeToast(
							WarehouseTransitionActivity.this, prompt.getReason());
				} else {
					ToastManager
							.makeToast(WarehouseTransitionActivity.this, "入库失败");
				}
			}
		}
	}

	/**
	 * Reads getStList directly. getCount would fail on a null list, which can't happen here
	 * because the adapter is created only after a successful load.
	 */
	class WarehouseAdapter extends BaseAdapter {
		
		class Holder {
			TextView tv_totalNum;
			TextView tv_time;
			TextView tv_code;
			TextView tv_num;
			TextView tv_volume;
			TextView tv_signing;
			TextView tv_scan;
			TextView tv_paymet;
		}
		@Override
		public int getCount() {

			return getStList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return getStList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so every field starts empty
			// and unset fields need no clearing.
			Holder holder = new Holder();
			View view = LayoutInflater.from(WarehouseTransitionActivity.this)
					.inflate(R.layout.warehouse_transition_l, null);
			holder.tv_totalNum = (TextView) view.findViewById(R.id.wl_totalnum);
			holder.tv_time = (TextView) view.findViewById(R.id.wl_time);
			holder.tv_code = (TextView) view.findViewById(R.id.wl_code);
			holder.tv_num = (TextView) view.findViewById(R.id.wl_num);
			holder.tv_volume = (TextView) view.findViewById(R.id.wl_volume);
			holder.tv_signing = (TextView) view.findViewById(R.id.wl_signing);
			holder.tv_scan = (TextView) view.findViewById(R.id.wl_scan);
			holder.tv_paymet = (TextView) view.findViewById(R.id.wl_payment);
			view.setBackgroundResource(0);
			view.setTag(holder);
			
			GetStorage tInfo = getStList.get(position);
			// Shows the 1-based index padded to two digits, for example position 0 as "01" and
			// position 11 as "12".
			holder.tv_totalNum.setText(String.format("%02d", position +1 ));
			holder.tv_time.setText("");
			if(tInfo.getCargoCount() != null ){
				holder.tv_num.setText(tInfo.getCargoCount()+"件");
			}else{
				holder.tv_num.setText("");
			}
			if(tInfo.getCargoVolume() != null){
				holder.tv_volume.setText(tInfo.getCargoVolume()+"m³");
			}
			if(tInfo.getSignbilltype() != null){
				holder.tv_signing.setText("签单: "+tInfo.getSignbilltype());
			}else{
				holder.tv_signing.setText("");
			}
			// Task types "1", "2" and "3" each set their own marker character and payment text;
			// "2" always shows the fixed unpaid text, "3" shows it only when the pay amount is
			// null, and any other type leaves the code, marker and payment fields empty.
			if (tInfo.getTaskType().equals("1")) {
				holder.tv_scan.setText("接");
				if (tInfo.getDdmun() != null)
					holder.tv_code.setText("运单号: " + tInfo.getDdmun().toString());
				holder.tv_paymet.setText(tInfo.getPayAmount());
			} else if (tInfo.getTaskType().equals("2")) {
				holder.tv_scan.setText("扫"); 
				if (tInfo.getDdmun() != null)
					holder.tv_code.setText("运单号: " + tInfo.getDdmun().toString());
				holder.tv_paymet.setText("暂未缴款");
			} else  if (tInfo.getTaskType().equals("3")) {
				if (tInfo.getDdmun() != null)
					holder.tv_code.setText("运单号: " +tInfo.getDdmun().toString());
				holder.tv_scan.setText("送");
				if (tInfo.getPayAmount() == null){
					holder.tv_paymet.setText("暂未缴款");
				}else{
				holder.tv_paymet.setText(tInfo.getPayAmount());
				}
			}

			return view;
		}

	}
	/**
	 * Returns whether the active network is available. When it isn't, the method shows a dialog
	 * that can open the wireless settings but returns false at once, so the user has to tap
	 * storage again after connecting.
	 */
	public  boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cManager.getActiveNetworkInfo() != null) {
			flag = cManager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("没有可用网络").setMessage("请打开GPRS或WIFI连接");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Intent("/");
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			b.show();
		}
		return flag;
	}

}
