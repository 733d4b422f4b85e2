/*
 * Lets the user pick a date range and a sign state, checks the range, then downloads matching task
 * records in the background and opens QDeliveryTaskdeilActivity with them. Tapping a date field
 * opens a DatePickerDialog from onCreateDialog, which writes the chosen date back into that field.
 * The query button starts QDelAsy, which reads both fields and the spinner choice, fills the
 * shared taskList, and on success hands it on in an Intent.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.DatePickerDialog;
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

public class QDeliveryTaskActivity extends Activity{
	private EditText startdate;
	private EditText enddate;
	private Spinner tasktype;
	/**
	 * Spinner labels; the selected label is also the value compared with each record's sign state
	 * in QDelAsy.
	 */
	private String[] TASK_TYPE = new String[] { "全部", "正常签收", "异常签收", "未签收"};
	private ArrayList<TaskDetailInfo> taskList = new ArrayList<TaskDetailInfo>();
	
	/**
	 * The my* fields hold the date picked last in either picker and seed the picker's initial
	 * date, while the start* and end* fields keep each field's own pick; all start at today, with
	 * months counted from 0 as Calendar does.
	 */
	Calendar calendar = Calendar.getInstance();
	int myear = calendar.get(Calendar.YEAR);
	int mmonthofyear = calendar.get(Calendar.MONTH);
	int mdayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
	int startyear = calendar.get(Calendar.YEAR);
	int starmonthofyear = calendar.get(Calendar.MONTH);
	int stardayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
	int endyear = calendar.get(Calendar.YEAR);
	int endmonthofyear = calendar.get(Calendar.MONTH);
	int enddayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_delivery_task);
		initTop();
		init();
	}
	
	private void initTop() {
		Button left = (Button) findViewById(R.id.rt_iv_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("送货转货查询");
	}
	
	private void init() {
		startdate = (EditText) findViewById(R.id.startdate);
		enddate = (EditText) findViewById(R.id.enddate);
		tasktype = (Spinner) findViewById(R.id.sign);
		tasktype.setAdapter(TASK_TYPEAdapter);
		startdate.setText(TimeUtil.getYesterday());
		enddate.setText(TimeUtil.getNowTime());
		
		startdate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Id 0 marks the start field and 1 the end field; onCreateDialog branches on it.
				showDialog(0);
			}
		});
		
		enddate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showDialog(1);
			}
		});
		
		Button query = (Button) findViewById(R.id.query);
		query.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//开始与结束日期相差须少于3天
				if (TimeUtil.getDate(startdate.getText().toString(), enddate.getText().toString()) <3) {
					
					if (TimeUtil.getDate(startdate.getText().toString(), enddate.getText().toString()) >=0) {
						
						if(isNetWorkConnect.isNetworkConnected(QDeliveryTaskActivity.this)){
							new QDelAsy().execute();
						}else{
							Toast.makeText(QDeliveryTaskActivity.this, "请检查网络后重新查询", Toast.LENGTH_SHORT).show();
						}
					}else{
						ToastManager.makeToast(QDeliveryTaskActivity.this, "结束日期不能早于开始日期");
					}
					
				}else{
					ToastManager.makeToast(QDeliveryTaskActivity.this, "查询范围不允许超过3天,请分次查询。");
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myear = year;
				mmonthofyear = monthOfYear;
				mdayofmonth = dayOfMonth;
				if (id == 0) {
					startyear = year;
					starmonthofyear = monthOfYear;
					stardayofmonth = dayOfMonth;
					// DatePicker months start at 0, so 1 is added; picking month index 0 and day 5
					// writes year-1-5, with no zero padding.
					startdate.setText(startyear + "-" + (starmonthofyear + 1) + "-" + stardayofmonth);
				}
				if (id == 1) {
					endyear = year;
					endmonthofyear = monthOfYear;
					enddayofmonth = dayOfMonth;
					enddate.setText(endyear + "-" + (endmonthofyear + 1) + "-" + enddayofmonth);
				}
			}

		}, myear, mmonthofyear, mdayofmonth);
	}
	
	private BaseAdapter TASK_TYPEAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are made in code and recycled through convertView; every call resets text and
			// style, so a reused view shows the right label.
			TextView view = null;
			if (convertView == null) {
				view = new TextView(QDeliveryTaskActivity.this);
			} else {
				view = (TextView) convertView;
			}
			view.setText(TASK_TYPE[position]);
			view.setTextColor(Color.BLACK);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setPadding(10, 20, 10, 20);
			return view;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public Object getItem(int id) {
			return TASK_TYPE[id];
		}
		@Override
		public int getCount() {
			return TASK_TYPE.length;
		}
	};
	
	/**
	 * Runs the query off the UI thread; result 1 means taskList holds at least one record, and -1
	 * means nothing was found or the download failed.
	 */
	private class QDelAsy extends AsyncTask<Integer, Integer, Integer>{
		private ProgressDialog dialog;
		@Override
		protected Integer doInBackground(Integer... arg0) {
			
			// taskList is shared with onPostExecute, so records left from an earlier query are
			// cleared first.
			taskList.clear();
			Downloader downloader = new Downloader(QDeliveryTaskActivity.this);
			// Time-of-day suffixes widen the dates to cover the whole first and last day.
			String mstartdate = startdate.getText().toString().trim() + " 00:00:00";
			String menddate = enddate.getText().toString().trim() + " 23:59:59";
			
			try {
				ArrayList<TaskDetailInfo> taskListtemp = downloader.getTaskinfoByTime("5", mstartdate, menddate); 
				if (taskListtemp != null && taskListtemp.size()>0) {
					// For the 全部 label the whole download becomes taskList; the loop below then
					// appends only records whose sign state equals the selected label.
					if(tasktype.getSelectedItem().equals("全部")){
						taskList = taskListtemp;
					}
					for (TaskDetailInfo taskDetailInfo : taskListtemp) {
						if(taskDetailInfo.getSignstate() != null && taskDetailInfo.getSignstate().equals(tasktype.getSelectedItem().toString()) && 
								taskDetailInfo.getSignstate().equals(tasktype.getSelectedItem())){
							taskList.add(taskDetailInfo);
						}
					}
					return (taskList != null && taskList.size() != 0) ? 1 : -1;
				}	
			} catch (Exception e) {
				// Exceptions and Errors alike fall through to -1, so the user sees the no-data
				// toast.
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			return -1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == 1) {
				Intent queryIntent = new Intent(QDeliveryTaskActivity.this,QDeliveryTaskdeilActivity.class);
				// The list goes to the detail screen as a serializable extra under the key that
				// screen reads.
				queryIntent.putExtra("taskList", taskList);
				QDeliveryTaskActivity.this.startActivity(queryIntent);
			}else {
				ToastManager.makeToast(QDeliveryTaskActivity.this, "未查询到数据,请重新查询");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(QDeliveryTaskActivity.this);
				dialog.setMessage("正在获取数据,请稍后...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
}
