/*
 * Lets the user pick a start and end date for a punch-record query, then opens the results screen
 * with them. Both fields start from TimeUtil's yesterday and now texts. Tapping either field opens
 * a date picker dialog (id 0 or 1) whose callback rewrites that field. The query button checks the
 * value TimeUtil.getDate returns for the two texts. Only a value from 0 to 14 sends them to
 * VClockQueryDelActivity as full-day bounds; any other value shows a toast.
 */
package com.obdarex.vehicleclock;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarex.puma.R;
import com.obdarex.util.TimeUtil;
import com.obdarex.util.ToastManager;

import java.util.Calendar;

public class VClockQueryActivity extends Activity {
	private EditText startdate;
	private EditText enddate;

	/**
	 * Read once when the activity object is built, so every date field below starts at that day.
	 * The m fields also keep the last picked date and seed each picker.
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
		setContentView(R.layout.v_clock_query);
		initTop();
		init();
	}

	private void init() {
		startdate = (EditText) findViewById(R.id.starttime);
		enddate = (EditText) findViewById(R.id.endtime);

		startdate.setText(TimeUtil.getYesterday());
		enddate.setText(TimeUtil.getNowTime());

		startdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(0);
			}
		});

		enddate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(1);
			}
		});

		Button query = (Button) findViewById(R.id.query);
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A result of 15 or more shows the range toast; 14 passes to the order check
				// below, where -1 would show the order toast instead.
				if (TimeUtil.getDate(startdate.getText().toString(), enddate
						.getText().toString()) < 15) {
					if (TimeUtil.getDate(startdate.getText().toString(), enddate
							.getText().toString()) >= 0) {
						Intent intent = new Intent(VClockQueryActivity.this,
								VClockQueryDelActivity.class);
						// Adding the first and last second of the day makes the query cover both
						// whole days, so equal start and end dates still span one full day.
						intent.putExtra("startdate",
								startdate.getText().toString().trim() + " 00:00:00");
						intent.putExtra("enddate", enddate.getText().toString().trim() + " 23:59:59");

						startActivity(intent);
					} else {
						ToastManager.makeToast(VClockQueryActivity.this, "结束日期不能早于开始日期");
					}
				} else {
					ToastManager.makeToast(VClockQueryActivity.this, "查询范围不允许超过15天。");
				}

			}
		});

	}

	private void initTop() {

		Button back = (Button) findViewById(R.id.rt_iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView top_title = (TextView) findViewById(R.id.title_name);
		top_title.setText("打卡查询");

	}

	// Dialog id 0 sets the start date, id 1 the end date
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android builds a managed dialog once per id and reuses it, so each picker opens on the m
		// fields as they were the first time it was shown.
		return new DatePickerDialog(VClockQueryActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int year,
							int monthOfYear, int dayOfMonth) {
						myear = year;
						mmonthofyear = monthOfYear;
						mdayofmonth = dayOfMonth;

						if (id == 0) {
							startyear = year;
							starmonthofyear = monthOfYear;
							stardayofmonth = dayOfMonth;
							// monthOfYear is zero-based, hence the +1: month index 2 and day 5
							// give text ending in -3-5, with no zero padding.
							startdate.setText(startyear + "-"
									+ (starmonthofyear + 1) + "-"
									+ stardayofmonth);
						}

						if (id == 1) {
							endyear = year;
							endmonthofyear = monthOfYear;
							enddayofmonth = dayOfMonth;
							enddate.setText(endyear + "-"
									+ (endmonthofyear + 1) + "-" + enddayofmonth);
						}
					}
				},

				myear, mmonthofyear, mdayofmonth);

	}
}
