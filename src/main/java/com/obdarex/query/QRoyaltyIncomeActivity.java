/*
 * Lets the user pick a date span, downloads the royalty records in that span, and opens
 * QRoyaltyIncomeDetailActivity with them. Both date fields start at yesterday and change only
 * through DatePickerDialogs built in onCreateDialog. The query button checks the span with
 * TimeUtil.getDate and, if it passes, runs QRoyaltyIncomeDe. That task stores the download in the
 * shared derList field on a worker thread, then on the UI thread either passes the list on in an
 * Intent or shows a toast.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarex.data.DeriverPercent;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.TimeUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.Calendar;

public class QRoyaltyIncomeActivity extends Activity {

	private EditText		startdate, enddate;
	Calendar				calendar		= Calendar.getInstance();
	int						myear			= calendar.get(Calendar.YEAR);
	int						mmonthofyear	= calendar.get(Calendar.MONTH);
	int						mdayofmonth		= calendar.get(Calendar.DAY_OF_MONTH);

	int						startyear		= calendar.get(Calendar.YEAR);
	int						starmonthofyear	= calendar.get(Calendar.MONTH) ;
	int						stardayofmonth	= calendar.get(Calendar.DAY_OF_MONTH);

	int						endyear			= calendar.get(Calendar.YEAR);
	int						endmonthofyear	= calendar.get(Calendar.MONTH);
	int						enddayofmonth	= calendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
	 */
	private ArrayList<DeriverPercent>	derList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_royalty_income);
		initTop();
		init();
	}

	private void init() {
		startdate = (EditText) findViewById(R.id.startdate);
		enddate = (EditText) findViewById(R.id.enddate);
		startdate.setText(TimeUtil.getYesterday());
		// Both fields default to yesterday, so a query run without changes covers that single day.
		enddate.setText(TimeUtil.getYesterday());

		startdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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
				// The same rule as the task query applies: only a TimeUtil.getDate result of 0, 1
				// or 2 starts the download. A result of 3 or more shows the range toast, and a
				// negative result shows the order toast.
				if (TimeUtil.getDate(startdate.getText().toString(),
						enddate.getText().toString()) < 3) {
					if (TimeUtil.getDate(startdate.getText().toString(),
							enddate.getText().toString()) >= 0)
						new QRoyaltyIncomeDe().execute();
					else
						ToastManager.makeToast(QRoyaltyIncomeActivity.this,
								"结束日期不能早于开始日期");
				} else {
					ToastManager.makeToast(QRoyaltyIncomeActivity.this,
							"查询范围不允许超过3天,请分次查询。");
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
		title.setText("提成收入");
	}

	/**
	 * Activity's managed dialogs build this once per id and reuse it afterwards, so the picker's
	 * starting date is taken from myear, mmonthofyear and mdayofmonth only when the dialog is
	 * first created.
	 */
	protected Dialog onCreateDialog(final int id) {
		return new DatePickerDialog(QRoyaltyIncomeActivity.this,
				new OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						myear = year;
						mmonthofyear = monthOfYear;
						mdayofmonth = dayOfMonth;

						if (id == 0) {
							startyear = year;
							starmonthofyear = monthOfYear;
							stardayofmonth = dayOfMonth;
							// The month is stored 0-based, so 1 is added for display. There is no
							// zero padding, so a month index of 0 and a day of 7 are written as
							// "-1-7" after the year.
							startdate.setText(new StringBuilder().append(
									startyear).append("-").append(
									starmonthofyear + 1).append("-").append(
									stardayofmonth));
						}

						if (id == 1) {
							endyear = year;
							endmonthofyear = monthOfYear;
							enddayofmonth = dayOfMonth;
							enddate.setText(new StringBuilder()
									.append(endyear).append("-").append(
											endmonthofyear + 1).append("-")
									.append(enddayofmonth));

						}

					}
				}, myear, mmonthofyear, mdayofmonth);
	}

	class QRoyaltyIncomeDe extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog	dialog;

		@Override
		protected Boolean doInBackground(Integer... params) {
			Downloader dowLoader = new Downloader(QRoyaltyIncomeActivity.this);
			// The dates are sent as the trimmed field texts, with no time of day added.
			derList = dowLoader.getDeriverPercent(startdate.getText().toString().trim(), 
		enddate.getText().toString().trim());
			// The result is true only for a non-empty list. A null or empty download returns
			// false, and onPostExecute then shows the not-found toast.
			if (derList != null && derList.size() > 0)
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (result) {
				Intent queryIntent = new Intent(QRoyaltyIncomeActivity.this,
						QRoyaltyIncomeDetailActivity.class);
				// The list goes as a Serializable extra under the key "derList", which the detail
				// activity reads.
				queryIntent.putExtra("derList", derList);
				startActivity(queryIntent);
			} else {
				ToastManager.makeToast(QRoyaltyIncomeActivity.this, "未查询到您要的数据,请重新查询");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each query creates a new task object, so dialog is null here. The progress dialog
			// cannot be closed by tapping outside it.
			if (dialog == null) {
				dialog = new ProgressDialog(QRoyaltyIncomeActivity.this);
				dialog.setMessage("正在获取数据,请稍后...");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing())
				dialog.show();
		}

	}
}
