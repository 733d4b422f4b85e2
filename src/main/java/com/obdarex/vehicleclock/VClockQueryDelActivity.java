/*
 * Fetches the punch records between the start and end timestamps from its intent and lists them.
 * onCreate reads the two strings and starts VehidleClodk. That task shows a progress dialog and
 * loads the list through Downloader on a background thread into the shared carList. Back on the UI
 * thread it either binds ListAdapter to the list view or shows a failure toast. ListAdapter reads
 * carList directly and is attached only after a non-empty list arrives.
 */
package com.obdarex.vehicleclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.Carpunch;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

public class VClockQueryDelActivity extends Activity {
	private String startdate;
	private String enddate;

	private ListView listview;
	private ListAdapter listAdapter;
	private ArrayList<Carpunch> carList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_clock_querydelais);
		
		initTop();
		// The query screen puts plain Strings, and these come back through the Serializable extra
		// because String is Serializable; a missing extra gives null.
		startdate = (String) getIntent().getSerializableExtra("startdate");
		enddate = (String) getIntent().getSerializableExtra("enddate");

		new VehidleClodk().execute();

	}

	/**
	 * Runs only after a successful load. The list view and adapter are each looked up or created
	 * once and then reused.
	 */
	private void showView() {
		if (listview == null) {
			listview = (ListView) findViewById(R.id.v_clock_queryList);
		}

		if (listAdapter == null) {
			listAdapter = new ListAdapter();
		}

		listview.setAdapter(listAdapter);

	}

	private void initTop() {
		Button rt_iv_back = (Button) findViewById(R.id.rt_iv_back);
		rt_iv_back.setVisibility(View.VISIBLE);
		rt_iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView top_title = (TextView) findViewById(R.id.title_name);
		top_title.setText("打卡查询");
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// carList is non-null here because showView runs only when the task got a non-empty
			// list.
			return carList.size();
		}

		@Override
		public Object getItem(int i) {
			return carList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// Each call inflates a new row and does not use the view passed in.
			Holder holder = new Holder();
			View v = LayoutInflater.from(VClockQueryDelActivity.this).inflate(
					R.layout.v_clock_querydetails_lv, null);

			holder.serialnum = (TextView) v.findViewById(R.id.serialnum);
			holder.v_name = (TextView) v.findViewById(R.id.v_name);
			holder.v_type = (TextView) v.findViewById(R.id.v_type);
			holder.v_state = (TextView) v.findViewById(R.id.v_state);
			holder.v_time = (TextView) v.findViewById(R.id.v_time);

			Carpunch carpunch = carList.get(position);

			// One-based, zero-padded row number: position 0 shows 01 and position 11 shows 12;
			// from position 99 the number has three digits.
			holder.serialnum
					.setText(String.format("%02d", position + 1));
			holder.v_name.setText(carpunch.getServicename());

			// State codes 1 to 5 each set one type label; a null or any other code leaves the
			// layout's own text.
			if (carpunch.getCarstate() != null) {
				if (carpunch.getCarstate().equals("1")) {
					holder.v_type.setText("故障");
				}
				if (carpunch.getCarstate().equals("2")) {
					holder.v_type.setText("事故");
				}
				if (carpunch.getCarstate().equals("3")) {
					holder.v_type.setText("交通阻塞");
				}
				if (carpunch.getCarstate().equals("4")) {
					holder.v_type.setText("禁行时段");
				}
				if (carpunch.getCarstate().equals("5")) {
					holder.v_type.setText("加油");
				}
			}

			// Punch state 1 marks a start and 2 an end; any other value keeps the layout's text.
			if (carpunch.getPunchstate() != null
					&& carpunch.getPunchstate().equals("1")) {
				holder.v_state.setText("开始");
			}

			if (carpunch.getPunchstate() != null
					&& carpunch.getPunchstate().equals("2")) {
				holder.v_state.setText("结束");
			}
			
			holder.v_time.setText(carpunch.getPunchtime());
			
			
			v.setTag(holder);
			return v;
		}

		class Holder {
			private TextView serialnum;
			private TextView v_name;
			private TextView v_type;
			private TextView v_state;
			private TextView v_time;

		}
	}

	class VehidleClodk extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog dialog;

		// 任务执行前要做的事
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == dialog) {
				dialog = new ProgressDialog(VClockQueryDelActivity.this);
				dialog.setMessage("正在获取数据...");
				dialog.setCanceledOnTouchOutside(false);
			}
			// 显示Dialog
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		// 执行异步操作
		@Override
		protected Boolean doInBackground(Integer... params) {
			Downloader downloader = new Downloader(VClockQueryDelActivity.this);
			// Runs off the UI thread and writes the activity's carList, which onPostExecute and
			// the adapter later read on the UI thread.
			carList = downloader.carPunchQuery(startdate, enddate);

			// A null result and an empty list both count as failure and lead to the same toast.
			if (carList != null && carList.size() != 0) {
				return true;
			}
			return false;
		}

		// 任务执行完后更新UI
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed before either outcome, so the progress dialog does not stay over the list
			// or the toast.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result) {
				showView();
			} else {
				ToastManager.makeToast(VClockQueryDelActivity.this, "获取数据失败");
			}

		}
	}

}
