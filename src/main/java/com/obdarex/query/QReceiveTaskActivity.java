/*
 * Lets the user pick a start date, an end date and a task state, downloads the tasks in that span,
 * filters them by state and opens QReceiveTaskdeilActivity with the matches. The query button
 * checks the span through TimeUtil.getDate and then the network before starting a QDelAsy task.
 * QDelAsy reads the two date fields and the spinner, fills the shared taskList on a worker thread,
 * and on the UI thread either passes taskList on in an Intent extra or shows a toast. The date
 * fields change only through DatePickerDialogs built in onCreateDialog, which write the chosen
 * date back as year-month-day text.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.TimeUtil;
import com.obdarex.util.ToastManager;
import com.obdarex.util.isNetWorkConnect;

import java.util.ArrayList;
import java.util.Calendar;

public class QReceiveTaskActivity extends Activity {

	private EditText	startdate, enddate;
	private Spinner		tasktype;

	/**
	 * Spinner labels. doInBackground compares the selected item against these exact strings, so
	 * changing an entry here means changing the matching equals check there.
	 */
	private String[]	TASK_TYPE		= { "全部", "取消", "开始", "完成" };
	/**
	 * Filled by QDelAsy in the background and read in onPostExecute to build the Intent extra. It
	 * is cleared only when a download returns at least one task.
	 */
	private ArrayList<TaskDetailInfo>	taskList	= new ArrayList<TaskDetailInfo>();

	/**
	 * All nine date ints start at the date the activity was created. myear, mmonthofyear and
	 * mdayofmonth hold the last date picked in either dialog and seed the picker. Months are
	 * 0-based, as in Calendar.
	 */
	Calendar	calendar		= Calendar.getInstance();
	int			myear			= calendar.get(Calendar.YEAR);
	int			mmonthofyear	= calendar.get(Calendar.MONTH);
	int			mdayofmonth		= calendar.get(Calendar.DAY_OF_MONTH);

	int			startyear			= calendar.get(Calendar.YEAR);
	int			starmonthofyear		= calendar.get(Calendar.MONTH) ;
	int			stardayofmonth		= calendar.get(Calendar.DAY_OF_MONTH);

	int			endyear			= calendar.get(Calendar.YEAR);
	int			endmonthofyear	= calendar.get(Calendar.MONTH);
	int			enddayofmonth	= calendar.get(Calendar.DAY_OF_MONTH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_receive_task);
		initTop();
		init();
	}

	private void init() {
		startdate = (EditText) findViewById(R.id.startdate);
		enddate = (EditText) findViewById(R.id.enddate);
		tasktype = (Spinner) findViewById(R.id.sign);
		tasktype.setAdapter(TASK_TYPEAdapter);
		// The default span runs from the text TimeUtil.getYesterday gives to the text
		// TimeUtil.getNowTime gives.
		startdate.setText(TimeUtil.getYesterday());
		enddate.setText(TimeUtil.getNowTime());

		startdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The id tells onCreateDialog which field the picker writes: 0 is the start field
				// and 1 is the end field.
				showDialog(0);
			}
		});

		enddate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});

		Button query = (Button) findViewById(R.id.query);
		query.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The query runs only when TimeUtil.getDate returns 0, 1 or 2 for the two texts. A
				// result of 3 or more shows the range toast, and a negative result shows the order
				// toast. The network is checked only after both tests pass.
				if(TimeUtil.getDate(startdate.getText().toString(), enddate.getText().toString())<3){
					if(TimeUtil.getDate(startdate.getText().toString(), enddate.getText().toString())>=0){
						if(isNetWorkConnect.isNetworkConnected(QReceiveTaskActivity.this))
							new QDelAsy().execute();
						else 
							Toast.makeText(QReceiveTaskActivity.this, "请检查网络后重新查询", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeToast(QReceiveTaskActivity.this,"结束日期不能早于开始日期");
					}
				}else{
					ToastManager.makeToast(QReceiveTaskActivity.this,"查询范围不允许超过3天,请分次查询。");
				}
			}
		});
	}

	private void initTop() {
		Button mImageView = (Button) findViewById(R.id.rt_iv_back);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("接货扫货查询");
	}

	/**
	 * Activity's managed dialogs call this once per id and reuse that dialog afterwards. So the
	 * picker opens on myear, mmonthofyear and mdayofmonth as they stood at the first showDialog
	 * for that id.
	 */
	protected Dialog onCreateDialog(final int id) {
		return new DatePickerDialog(QReceiveTaskActivity.this, new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myear = year;
				mmonthofyear = monthOfYear;
				mdayofmonth = dayOfMonth;

				if (id == 0) {
					startyear = year;
					starmonthofyear = monthOfYear;
					stardayofmonth = dayOfMonth;
					// monthOfYear is 0-based, hence the +1. There is no zero padding, so a month
					// index of 2 and a day of 5 are written as "-3-5" after the year.
					startdate.setText(new StringBuilder().append(
							startyear).append("-").append(starmonthofyear + 1)
							.append("-").append(stardayofmonth));
				}

				if (id == 1) {
					endyear = year;
					endmonthofyear = monthOfYear;
					enddayofmonth = dayOfMonth;
					enddate.setText(new StringBuilder().append(endyear)
							.append("-").append(endmonthofyear + 1).append("-")
							.append(enddayofmonth));

				}

			}
		}, myear, mmonthofyear, mdayofmonth);
	}

	/**
	 * Supplies the TASK_TYPE labels to the spinner. Each label is drawn as a plain black 18sp
	 * TextView, and a recycled convertView is reused rather than a new one being made.
	 */
	private BaseAdapter	TASK_TYPEAdapter	= new BaseAdapter() {

											public View getView(int position,
													View convertView,
													ViewGroup parent) {
												TextView view;
												if (convertView == null) {
													view = new TextView(
															QReceiveTaskActivity.this);
												} else {
													view = (TextView) convertView;
												}
												view.setText(TASK_TYPE[position]);
												view
														.setTextColor(Color.BLACK);
												view
														.setTextSize(
																TypedValue.COMPLEX_UNIT_SP,
																18);
												view.setPadding(10, 20, 10, 20);
												return view;
											}

											public long getItemId(int position) {
												return 0;
											}

											public Object getItem(int position) {
												// Returns the label string itself, and that is what
												// tasktype.getSelectedItem hands to the equals
												// checks in doInBackground.
												return TASK_TYPE[position];
											}

											public int getCount() {
												return TASK_TYPE.length;
											}
										};

	/**
	 * 查询异步任务
	 */
	private class QDelAsy extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog	dialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = -1;
			Downloader dowLoader = new Downloader(QReceiveTaskActivity.this);
			// Adding a start time to the start date and an end time to the end date makes the span
			// cover both days in full.
			String mstartdate = startdate.getText().toString().trim()+" 00:00:00";
			String menddate = enddate.getText().toString().trim()+" 23:59:59";
			try {
				ArrayList<TaskDetailInfo> tempList = dowLoader
						.getTaskinfoByTime("6", mstartdate, menddate);
				if (tempList != null && tempList.size() > 0) {
					taskList.clear();
					for (int i = 0; i < tempList.size(); i++) {
						TaskDetailInfo taskDetailInfo = tempList.get(i);
						// With "全部" selected, every task is added here. That label matches none of
						// the branches below, so each task is still added only once. Each other
						// label keeps only the tasks whose getTaskState equals its paired state
						// text.
						if (tasktype.getSelectedItem().equals("全部")) {
							taskList.add(taskDetailInfo);
						}

						if (tasktype.getSelectedItem().equals("取消")) {
							if (taskDetailInfo.getTaskState().equals("任务取消"))
								taskList.add(taskDetailInfo);
						} else if (tasktype.getSelectedItem().equals("完成")) {
							if (taskDetailInfo.getTaskState().equals("已完成"))
								taskList.add(taskDetailInfo);
						} else if (tasktype.getSelectedItem().equals("开始")) {
							if (taskDetailInfo.getTaskState().equals("已开始"))
								taskList.add(taskDetailInfo);
						}
					}
					// result becomes 1 only when at least one task passes the filter. In every
					// other case it stays -1, including when an Exception or Error is caught
					// below.
					if (taskList != null && taskList.size() != 0) {
						result = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == 1) {
				Intent queryIntent = new Intent(QReceiveTaskActivity.this,
						QReceiveTaskdeilActivity.class);
				// The list goes as a Serializable extra under the key "taskList", which
				// QReceiveTaskdeilActivity reads back.
				queryIntent.putExtra("taskList", taskList);
				startActivity(queryIntent);
			} else if (result == -1) {
				ToastManager.makeToast(QReceiveTaskActivity.this, "未查询到您所需要的信息,请重新查询");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each click on the query button creates a new QDelAsy, so dialog is null here. The
			// progress dialog cannot be closed by tapping outside it.
			if (dialog == null) {
				dialog = new ProgressDialog(QReceiveTaskActivity.this);
				dialog.setMessage("正在获取数据,请稍后...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing())
				dialog.show();
		}

	}

}
