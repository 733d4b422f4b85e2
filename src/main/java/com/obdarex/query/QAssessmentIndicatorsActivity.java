/*
 * Runs a query form for assessment indicators (date range, department and job number) and loads
 * the server's result page into a WebView that replaces the form as the screen content. The
 * department list comes from the shared static Constant.DEPT_INFO_LIST when it is filled;
 * otherwise a QDepartmentTask downloads it in the background, moves the account's own department
 * to the front and stores it back there. Radio buttons and date pickers set both the date fields
 * and mStartDate/mEndDate, which go into the URL. mCurViewFlag records which view is shown, so the
 * back key and the wait dialog's cancel can return from the results to the form.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.DeptInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class QAssessmentIndicatorsActivity extends Activity {

	/**
	 * Values for mCurViewFlag; the field defaults to 0, so the form counts as shown from the
	 * start.
	 */
	private static final int INPUT_VIEW = 0;
	private static final int RESULT_VIEW = 1;
	
	private View mQueryInputView;
	private WebView mQueryResultWebView;
	private int mCurViewFlag;
	private Account account;
	private RadioGroup mDateRadioGroup;
	private EditText mJobNumEditText;
	private EditText mStartEditText;
	private EditText mEndEditText;
	private Spinner mDepartmentSpinner;
	private DepartmentSpinnerAdapter mSpinnerAdapter;
	/**
	 * Taken once when the activity is created, so every date picker opens on that day rather than
	 * on the date already in the field.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Full timestamp strings sent in the query URL; the text fields show only their first 10
	 * characters. Both stay null until a radio button or picker sets them, and startQuery then
	 * falls back to yesterday, which matches the fields' initial text.
	 */
	private String mStartDate = null;
	private String mEndDate = null;
	/**
	 * Set from the tag of the selected spinner row; when it is still null at query time, the
	 * account's own department id is used.
	 */
	private String mDepartmentId = null;
	private String mJobNum = null;
	private ProgressDialog mQueryWaitdialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated once and kept, so setContentView can put the same form back after the result
		// WebView has replaced it.
		mQueryInputView = LayoutInflater.from(this).inflate(
				R.layout.q_royalty_income_new, null);
		setContentView(mQueryInputView);
		// Must be loaded before initView, which reads the account's department and job number.
		account = AccountManager.getInstance(this).getAccount();
		initTop();
		initView();
		// Runs after initView because fillSpinnerData needs mDepartmentSpinner. When the list is
		// empty, initView has already shown a one-entry list holding the account's own department,
		// so the form can be used while the download runs.
		if(Constant.DEPT_INFO_LIST!=null && Constant.DEPT_INFO_LIST.size()>0){
			fillSpinnerData(Constant.DEPT_INFO_LIST);
		}else{
			new QDepartmentTask(this).execute();	
		}
	}
	private void initTop() {
		Button button = (Button) findViewById(R.id.rt_iv_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView) findViewById(R.id.title_name);
		textView.setText("考核指标");
	}
	
	private void initView(){
		mDateRadioGroup = (RadioGroup) findViewById(R.id.date_radioGroup);
		mDateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				QAssessmentIndicatorsActivity.this.calculateQueryDate(checkedId);
			}
			
		});
		mDepartmentSpinner = (Spinner) findViewById(R.id.deptment_spinner);
		if(Constant.DEPT_INFO_LIST==null || Constant.DEPT_INFO_LIST.size()==0){
			ArrayList<DeptInfo> deptInfoList = new ArrayList<DeptInfo>();
			DeptInfo deptInfo = new DeptInfo();
			deptInfo.setDeptid(account.getDeptId());
			deptInfo.setDeptname(account.getDeptname());
			deptInfoList.add(deptInfo);
			fillSpinnerData(deptInfoList);
		}
		mDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the DeptInfo that DepartmentSpinnerAdapter.getView attached. If the
				// view or its tag is missing, mDepartmentId keeps its previous value.
				if(view!=null && view.getTag()!=null){
					DeptInfo deptInfo = (DeptInfo) view.getTag();
					mDepartmentId = String.valueOf(deptInfo.getDeptid());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mJobNumEditText = (EditText) findViewById(R.id.userid_edit);
		mJobNumEditText.setText(account.getJobNum());
		mJobNumEditText.requestFocus();
		mDepartmentSpinner = (Spinner) findViewById(R.id.deptment_spinner);
		Button queryBtn = (Button) findViewById(R.id.query);
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startQuery();
			}
		});
		mStartEditText = (EditText) findViewById(R.id.start_time);
		mEndEditText = (EditText) findViewById(R.id.end_time);
		
		// The form opens with yesterday as both start and end.
		mStartEditText.setText(DateUtil.getYesterdayDateStr().substring(0,10));
		mEndEditText.setText(DateUtil.getYesterdayDateMaxStr().substring(0,10));
		// Returning true consumes every touch, so the keyboard never opens and the field changes
		// only through the picker. Acting only on ACTION_UP opens one dialog per tap.
		mStartEditText.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					showDatePicker(mStartEditText);
				}
				return true;
			}
		});
		mEndEditText.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					showDatePicker(mEndEditText);
				}
				return true;
			}
		});
	}
	/**
	 * Sets both timestamps for the chosen range and shows their date part. An id not listed leaves
	 * both values as they were and writes them to the fields again.
	 */
	private void calculateQueryDate(int checkedId){
		switch(checkedId){
		case R.id.yesterday_radio:
			mStartDate = DateUtil.getYesterdayDateStr();
			mEndDate = DateUtil.getYesterdayDateMaxStr();
			break;
		case R.id.week_radio:
			mStartDate = DateUtil.getMondayDateStr();
			mEndDate = DateUtil.getSundayDateStr();
			break;
		case R.id.month_radio:
			mStartDate = DateUtil.getMonthFirstdayDateStr();
			mEndDate = DateUtil.getMonthLastdayDateStr();
			break;
		case R.id.premonth_radio:
			mStartDate = DateUtil.getPreMonthFirstdayDateStr();
			mEndDate = DateUtil.getPreMonthLastdayDateStr();
			break;
		default:
			break;
		}
		mStartEditText.setText(mStartDate.substring(0,10));
		mEndEditText.setText(mEndDate.substring(0,10));
	}
	private void startQuery(){
		if(mStartDate == null){
			mStartDate = DateUtil.getYesterdayDateStr();
		}
		if(mEndDate ==null){
			mEndDate = DateUtil.getYesterdayDateMaxStr();
		}
		String strStart = mStartEditText.getText().toString();
		String strEnd = mEndEditText.getText().toString();
		//首先进行判断，开始时间不能大于结束时间
		boolean flag = (strStart.equals(strEnd))?true:!DateUtil.isStartTimeAfterEndTime(strStart, strEnd);
		if(!flag){
			Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
		}else{
			if(mDepartmentId==null){
				mDepartmentId = AccountManager.getInstance(this).getAccount().getDeptId();
			}
			mJobNum = mJobNumEditText.getText().toString();
			Downloader downloader = new Downloader();
			// The account's job number is pre-filled, but whatever the user typed is sent.
			String qUrl = downloader.getAssessmentIndicatorsUrl(mStartDate, mEndDate, mDepartmentId, mJobNum);
			//粗糙做法，没有判网络和检查数据可用性
			
			if(mQueryWaitdialog==null){
				// Created once and reused for later queries.
				initQueryWaitdialog();
			}
			mQueryWaitdialog.show();
			if(mQueryResultWebView==null){
				initQueryResultWebView();
			}
			Log.d("QAssessmentIndicatorsActivity", qUrl);
			// The form stays on screen until onPageFinished swaps in the WebView.
			mQueryResultWebView.loadUrl(qUrl);
				
		}
	}
	/**
	 * The WebView sits in no layout while it loads. It becomes the content only in onPageFinished,
	 * and only if the wait dialog is still showing.
	 */
	private void initQueryResultWebView(){
		mQueryResultWebView = new WebView(this);
		mQueryResultWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A query the user cancelled with back is not shown.
				if (!mQueryWaitdialog.isShowing()) {
					return;
				}
				mQueryWaitdialog.dismiss();
				// Recording the result view lets the back key return to the form instead of
				// finishing.
				mCurViewFlag = RESULT_VIEW;
				setContentView(mQueryResultWebView);
				}
			});
	}
	@SuppressWarnings("deprecation")
	private void showDatePicker(final EditText et){  
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String strMonthOfYear = "";
                String dayofmonth = "";
                // monthOfYear is zero-based, hence the +1, and month and day are padded to two
                // digits. For example, monthOfYear 2 and dayOfMonth 5 give "-03" and "-05".
                if((monthOfYear+1)<10)
                    strMonthOfYear = "-0"+(monthOfYear+1);
                else
                    strMonthOfYear = "-"+(monthOfYear+1);
                if(dayOfMonth<10)
                    dayofmonth = "-0"+(dayOfMonth);
                else
                    dayofmonth = "-"+(dayOfMonth);
                et.setText(new StringBuilder().append(year).append(strMonthOfYear).append(dayofmonth));
                // A start date covers the day from 00:00:00 and an end date runs to 23:59:59, so
                // picking the same day for both queries that whole day.
                if(et.getId()==R.id.start_time){
                	mStartDate= new StringBuilder().append(year).append(strMonthOfYear).append(dayofmonth).append(" 00:00:00").toString();
                }
                if(et.getId()==R.id.end_time){
                	mEndDate = new StringBuilder().append(year).append(strMonthOfYear).append(dayofmonth).append(" 23:59:59").toString();
                }
                
			}
	},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();  
	}
	
	
	
	/**
	 * 查询等待对话框
	 */
	private void initQueryWaitdialog() {
		mQueryWaitdialog = new ProgressDialog(this);
		mQueryWaitdialog.setMessage("查询中...");
		// With outside touches ignored, back is the only way to cancel the dialog.
		mQueryWaitdialog.setCanceledOnTouchOutside(false);
		// Cancelling the wait dialog with back stops the loading and returns to the form.
		mQueryWaitdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// The dialog is shown only by startQuery, which creates the WebView in the same
				// call, so the WebView exists by the time this runs.
				mQueryResultWebView.stopLoading();
				mCurViewFlag = INPUT_VIEW;
				setContentView(mQueryInputView);
			}
		});
	}
	/**
	 * Downloads the department list off the UI thread and fills the spinner with it on completion.
	 */
	class QDepartmentTask extends NetTask {

		public QDepartmentTask(Activity activity) {
			super(activity);
			
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result doInBackground(Object... params) {

			Result result = null;
			try {
				String selfDepartmentId = AccountManager.getInstance(
						QAssessmentIndicatorsActivity.this).getAccount().getDeptId();
				// Writes the shared static list directly from the background thread, so later
				// screens reuse it without downloading again.
				Constant.DEPT_INFO_LIST = getDeptInfoData();
				if (Constant.DEPT_INFO_LIST != null && Constant.DEPT_INFO_LIST.size() > 0) {
					int size = Constant.DEPT_INFO_LIST.size();
					DeptInfo selfDeptInfo = null;
					// Finds the account's own department, removes it and reinserts it at index 0.
					// For example, [A, B, Self] becomes [Self, A, B].
					for (int i = 0; i < size; i++) {
						DeptInfo deptInfo = Constant.DEPT_INFO_LIST.get(i);
						if (deptInfo.getDeptid().equals(selfDepartmentId)) {
							selfDeptInfo = Constant.DEPT_INFO_LIST.remove(i);
							break;
						}
					}
					if (selfDeptInfo != null) {
						Constant.DEPT_INFO_LIST.add(0, selfDeptInfo);
					}	
					result = new Result();
					if (Constant.DEPT_INFO_LIST != null
						&& Constant.DEPT_INFO_LIST.size() > 0) {
						result.setObject(Constant.DEPT_INFO_LIST);
					} else {
						result.setException("获取部门列表失败");
					}
				}
				
			} catch (Exception e) {
				Log.e("QDepartmentTask", e.toString());
			}
			// Stays null when the download gives no list or throws; onPostExecute then leaves the
			// placeholder entry in place.
			return result;
		}
		//从数据库中获取部门信息
		@Deprecated
		private ArrayList<DeptInfo> getDeptInfoDataDeprecated() {
			// Reads from the local database first; only when its department table is empty does it
			// download the list and save it there. A failed download returns null or an empty
			// list.
			ArrayList<DeptInfo> deptInfoList = null;
			DBInstance db = DBInstance.getInstance(QAssessmentIndicatorsActivity.this);
			if(db.getDeptInfocount()==0){
				System.out.println("本地数据库没有，从服务器取");
				 Downloader downloader=new Downloader(QAssessmentIndicatorsActivity.this);
				   deptInfoList = downloader.getDeptinfos();
				    if(deptInfoList!=null&&deptInfoList.size()>0){	
				    	System.out.println("服务器取回来了，保持到本地数据库");
				    	db.createDeptInfo(deptInfoList);
				    	return deptInfoList;

				    }
			}else{
				System.out.println("本地有,从数据库取");
				deptInfoList = db.getDeptInfo(null,null,null);
				return deptInfoList;

			}
			return deptInfoList;

		}
		/**
		 * Downloads on every call, with no local cache.
		 */
		private ArrayList<DeptInfo> getDeptInfoData() {
			Downloader downloader=new Downloader(QAssessmentIndicatorsActivity.this);
			return downloader.getDeptinfos();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if(result.getObject() != null){
					@SuppressWarnings("unchecked")
					ArrayList<DeptInfo> deptInfoList = (ArrayList<DeptInfo>) result.getObject();
					fillSpinnerData(deptInfoList);
				}
			} 
		}
		@Override
		protected void onCancelled() {
			// Cancelling the task closes the whole activity.
			finish();
		}

	}
	/**
	 * Builds a new adapter on each call. Selection moves to the row matching the account's
	 * department; if several rows match, the last one wins, and with no match the spinner keeps
	 * its default row.
	 */
	private void fillSpinnerData(ArrayList<DeptInfo> deptInfoList) {
		mSpinnerAdapter = new DepartmentSpinnerAdapter(this, deptInfoList);
		mDepartmentSpinner.setAdapter(mSpinnerAdapter);
		for (int i = 0; i < deptInfoList.size(); i++) {
			if (deptInfoList.get(i).getDeptid().equals(account.getDeptId())) {
				mDepartmentSpinner.setSelection(i);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The result WebView holds this activity; destroyed, it calls back no more.
		if (mQueryResultWebView != null) {
			mQueryResultWebView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A held key repeats with a count above 0 and is ignored, so one press acts once. Keys
		// other than back go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mCurViewFlag == INPUT_VIEW) {
				finish();
			} else if (mCurViewFlag == RESULT_VIEW) {
				mCurViewFlag = INPUT_VIEW;
				setContentView(mQueryInputView);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Tags each row view with its DeptInfo, which the spinner's selection listener reads back to
	 * get the department id.
	 */
	public class DepartmentSpinnerAdapter extends BaseAdapter {

		private ArrayList<DeptInfo> mDeptInfoList;
		private LayoutInflater mLayoutInflater = null;

		public DepartmentSpinnerAdapter(Context context,
				ArrayList<DeptInfo> deptInfoList) {
			mDeptInfoList = deptInfoList;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDeptInfoList == null ? 0 : mDeptInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeptInfoList == null ? null : mDeptInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mDeptInfoList != null && mDeptInfoList.size() > 0) {

				DeptInfo deptInfo = mDeptInfoList.get(position);

				// simple_spinner_item is a single TextView, which is why the cast below works. A
				// recycled view is reused and gets a new tag.
				View view = convertView == null ? mLayoutInflater.inflate(
						android.R.layout.simple_spinner_item, null)
						: convertView;
				view.setTag(deptInfo);
				((TextView) view).setText(deptInfo.getDeptname());
					return view;
			}
			// Reached only when the list is null or empty, and then getCount is 0.
			return convertView;
		}
	}

}
