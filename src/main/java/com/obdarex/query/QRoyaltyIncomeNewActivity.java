/*
 * Lets the user pick a date range, a department and a job number, then shows commission income for
 * them in a WebView that replaces the input layout. The date range comes from radio presets or
 * from date pickers, which write both the visible text fields and the full timestamps sent in the
 * query. The department list is read from the shared Constant.DEPT_INFO_LIST, or fetched by
 * QDepartmentTask, which also stores it there. startQuery builds the request URL with Downloader
 * and loads it into a WebView created once and reused. A progress dialog, mCurViewFlag and
 * onKeyDown decide whether the input or the result layout is on screen and what Back does.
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
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class QRoyaltyIncomeNewActivity extends Activity {
	private RadioGroup mDateRadioGroup;
	private EditText mStartEditText;
	private EditText mEndEditText;
	private Spinner mDepartmentSpinner;
	private EditText mJobNumEditText;
	/**
	 * Set once when the activity is created; date pickers always open on this date, not on the
	 * date already in the field.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Full timestamps sent in the query; the edit fields hold only their first ten characters.
	 * null means that no preset or picker has set them yet.
	 */
	private String mStartDate = null;
	private String mEndDate = null;
	/**
	 * Set from the selected spinner row's tag; startQuery falls back to the account's department
	 * while it is null.
	 */
	private String mDepartmentId = null;
	private String mJobNum = null;// 工号
	private ProgressDialog mQueryWaitdialog;
	private DepartmentSpinnerAdapter mSpinnerAdapter;
	private View mQueryInputView;
	private WebView mQueryResultWebView;
	private static final int INPUT_VIEW = 0;// 查询条件输入界面标识
	private static final int RESULT_VIEW = 1;// 查询结果显示界面标识
	/**
	 * Starts at INPUT_VIEW, the default int 0, which matches the input layout set in onCreate.
	 */
	private int mCurViewFlag;// 当前显示的界面
	private Account account;// 当前的登录用户

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueryInputView = LayoutInflater.from(this).inflate(
				R.layout.q_royalty_income_new, null);// 查询条件输入布局
		setContentView(mQueryInputView);
		account = AccountManager.getInstance(this).getAccount();
		initTop();
		// initView must run before fillSpinnerData because it looks up mDepartmentSpinner. With no
		// cached list, initView first shows only the user's own department, and the task replaces
		// it once the fetch succeeds.
		initView();
		if (Constant.DEPT_INFO_LIST != null
				&& Constant.DEPT_INFO_LIST.size() > 0) {
			fillSpinnerData(Constant.DEPT_INFO_LIST);
		} else {
			new QDepartmentTask(this).execute();
		}
	}

	private void initTop() {
		Button back = (Button) findViewById(R.id.rt_iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("提成收入");

	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		mDateRadioGroup = (RadioGroup) findViewById(R.id.date_radioGroup);
		mDateRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						calculateQueryDate(checkedId);
					}

				});

		mDepartmentSpinner = (Spinner) findViewById(R.id.deptment_spinner);
		// A one-entry placeholder from the account, so the spinner has the user's department to
		// pick before any list arrives.
		if (Constant.DEPT_INFO_LIST == null
				|| Constant.DEPT_INFO_LIST.size() == 0) {
			ArrayList<DeptInfo> deptInfoList = new ArrayList<DeptInfo>();
			DeptInfo deptInfo = new DeptInfo();
			deptInfo.setDeptid(account.getDeptId());
			deptInfo.setDeptname(account.getDeptname());
			deptInfoList.add(deptInfo);
			fillSpinnerData(deptInfoList);
		}

		mDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// The tag is the DeptInfo set in DepartmentSpinnerAdapter.getView. A view without
				// a tag leaves mDepartmentId unchanged.
				if (view != null && view.getTag() != null) {
					DeptInfo deptInfo = (DeptInfo) view.getTag();
					mDepartmentId = deptInfo.getDeptid() + "";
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
			public void onClick(View view) {
				startQuery();
			}
		});
		mStartEditText = (EditText) findViewById(R.id.start_time);
		mEndEditText = (EditText) findViewById(R.id.end_time);

		// The initial text matches the defaults startQuery uses when mStartDate and mEndDate are
		// still null.
		mStartEditText.setText(DateUtil.getYesterdayDateStr().substring(0, 10));
		mEndEditText.setText(DateUtil.getYesterdayDateMaxStr().substring(0, 10));

		mStartEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch events are always consumed, so the fields cannot be typed into; the picker
				// opens on finger release.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDatePicker(mStartEditText);
				}
				return true;
			}
		});

		mEndEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showDatePicker(mEndEditText);
				}
				return true;
			}
		});
	}

	/**
	 * 根据选中的日期选项计算查询的起止时间
	 * 
	 * @param checkedId 选中的日期选项
	 */
	private void calculateQueryDate(int checkedId) {
		// Each preset sets a start and an end timestamp from DateUtil. An id outside these four
		// cases leaves both values as they were.
		switch (checkedId) {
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
		}

		// Only the first ten characters are shown, the same date part that showDatePicker writes
		// before adding its time.
		mStartEditText.setText(mStartDate.substring(0, 10));
		mEndEditText.setText(mEndDate.substring(0, 10));

	}

	/**
	 * 开始查询
	 */
	private void startQuery() {
		if (mStartDate == null) {
			mStartDate = DateUtil.getYesterdayDateStr();
		}

		if (mEndDate == null) {
			mEndDate = DateUtil.getYesterdayDateMaxStr();
		}

		String strStart = mStartEditText.getText().toString();
		String strEnd = mEndEditText.getText().toString();
		// The check compares the date text in the fields, while the URL uses mStartDate and
		// mEndDate. Equal dates skip the comparison, so a single day is always accepted.
		if (!strStart.equals(strEnd)
				&& DateUtil.isStartTimeAfterEndTime(strStart, strEnd)) {
			Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
			return;
		}

		if (mDepartmentId == null) {
			mDepartmentId = AccountManager.getInstance(this).getAccount()
					.getDeptId();
		}
		mJobNum = mJobNumEditText.getText().toString();
		Downloader downloader = new Downloader();
		String qUrl = downloader.getRoyaltyIncomeRequestUrl(mStartDate,
				mEndDate, mDepartmentId, mJobNum);
		if (mQueryWaitdialog == null) {
			initQueryWaitdialog();
		}
		// The dialog is shown before loading because onPageFinished uses isShowing to tell a live
		// query from one cancelled with Back.
		mQueryWaitdialog.show();
		if (mQueryResultWebView == null) {
			// The WebView is created lazily and reused, so later queries keep the same client and
			// the same view that onDestroy releases.
			initQueryResultWebView();
		}
		Log.d("QRoyaltyIncomeNewActivity", qUrl);
		mQueryResultWebView.loadUrl(qUrl);
	}

	/**
	 * 初始化查询结果webview
	 */
	private void initQueryResultWebView() {
		mQueryResultWebView = new WebView(this);
		mQueryResultWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// A query the user cancelled with back is not shown.
				if (!mQueryWaitdialog.isShowing()) {
					return;
				}
				mQueryWaitdialog.dismiss();
				// Marking the result view lets onKeyDown send Back to the input layout instead of
				// finishing.
				mCurViewFlag = RESULT_VIEW;
				setContentView(mQueryResultWebView);
			}

		});
	}

	/**
	 * 显示日期选择对话框
	 * 
	 * @param et 显示所选日期的输入框
	 */
	private void showDatePicker(final EditText et) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				String strMonthOfYear;
				// monthOfYear is zero-based, so it is shifted by one and zero-padded. For example,
				// month index 2 and day 5 give -03-05.
				if (monthOfYear + 1 < 10) {
					strMonthOfYear = "-0" + (monthOfYear + 1);
				} else {
					strMonthOfYear = "-" + (monthOfYear + 1);
				}
				String dayString;
				if (dayOfMonth < 10) {
					dayString = "-0" + dayOfMonth;
				} else {
					dayString = "-" + dayOfMonth;
				}
				et.setText(year + strMonthOfYear + dayString);
				if (et.getId() == R.id.start_time) {
					// The start time is the first second of the day and the end time is the last
					// second, so the chosen end date is counted in full.
					mStartDate = year + strMonthOfYear + dayString + " 00:00:00";
				}
				if (et.getId() == R.id.end_time) {
					mEndDate = year + strMonthOfYear + dayString + " 23:59:59";
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * 初始化查询等待窗口
	 */
	private void initQueryWaitdialog() {
		mQueryWaitdialog = new ProgressDialog(this);
		mQueryWaitdialog.setMessage("查询中...");
		// Only the Back key can cancel the dialog. Cancelling stops the loading and puts the input
		// layout back.
		mQueryWaitdialog.setCanceledOnTouchOutside(false);
		mQueryWaitdialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Stopping the load as well as switching layouts keeps a late page from
						// being shown, together with the isShowing check in onPageFinished.
						mQueryResultWebView.stopLoading();
						mCurViewFlag = INPUT_VIEW;
						setContentView(mQueryInputView);
					}
				});
	}

	/**
	 * 填充部门下拉列表，并选中当前用户所在部门
	 * 
	 * @param deptInfoList 部门列表
	 */
	private void fillSpinnerData(ArrayList<DeptInfo> deptInfoList) {
		mSpinnerAdapter = new DepartmentSpinnerAdapter(this, deptInfoList);
		mDepartmentSpinner.setAdapter(mSpinnerAdapter);
		// There is no break in the loop, so if several entries match the account's department, the
		// last one is selected. Selecting a row fires onItemSelected, which sets mDepartmentId.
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
		boolean result = false;
		// Only the first Back press is handled here; repeats from a held key fall through to
		// nothing and return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mCurViewFlag == INPUT_VIEW) {
				finish();
			} else if (mCurViewFlag == RESULT_VIEW) {
				mCurViewFlag = INPUT_VIEW;
				// Going back from the result view keeps the WebView and its page, so the next
				// query reuses it.
				setContentView(mQueryInputView);// 切换视图
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Backs the department spinner and tags each row view with its DeptInfo, which is how the
	 * selection listener learns the department id.
	 */
	public class DepartmentSpinnerAdapter extends BaseAdapter {

		private ArrayList<DeptInfo> mDeptInfoList;// 部门列表
		private LayoutInflater mLayoutInflater = null;// 布局加载器

		/**
		 * @param context    上下文对象
		 * @param deptInfoList 部门列表
		 */
		public DepartmentSpinnerAdapter(Context context, ArrayList<DeptInfo> deptInfoList) {
			this.mDeptInfoList = deptInfoList;
			this.mLayoutInflater = LayoutInflater.from(context);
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
		public View getView(int position, View view, ViewGroup parent) {

			TextView textView = null;
			// With a null or empty list, the incoming view is returned untouched.
			if (mDeptInfoList != null && mDeptInfoList.size() > 0) {
				DeptInfo deptInfo = mDeptInfoList.get(position);
				// 如果缓存convertView为空，则需要创建View
				if (view == null) {
					textView = (TextView) mLayoutInflater.inflate(
							android.R.layout.simple_spinner_item, null);
					view = textView;
					// The tag is reset on reused views too, so a recycled row never carries the
					// previous department.
					view.setTag(deptInfo);
				} else {
					textView = (TextView) view;
					view.setTag(deptInfo);
				}
				textView.setText(deptInfo.getDeptname());
			}
			return view;
		}
	}

	/**
	 * 获取部门列表的任务
	 */
	class QDepartmentTask extends NetTask {
		public QDepartmentTask(Activity act) {
			super(act);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected com.obdarex.net.Result doInBackground(Object... params) {
			com.obdarex.net.Result result = null;
			try {
				String selfDepartmentId = AccountManager.getInstance(
						QRoyaltyIncomeNewActivity.this).getAccount().getDeptId();
				Constant.DEPT_INFO_LIST = getDeptInfoData();
				if (Constant.DEPT_INFO_LIST != null && Constant.DEPT_INFO_LIST.size() > 0) {
					int size = Constant.DEPT_INFO_LIST.size();
					DeptInfo deptInfo = null;
					DeptInfo selfDeptInfo = null;
					for (int i = 0; i < size; i++) {
						deptInfo = Constant.DEPT_INFO_LIST.get(i);
						// Only the first match is moved; break stops the loop before remove would
						// shift the later indices.
						if (deptInfo.getDeptid().equals(selfDepartmentId)) {
							selfDeptInfo = Constant.DEPT_INFO_LIST.remove(i);
							break;
						}
					}
					if (selfDeptInfo != null) {
						Constant.DEPT_INFO_LIST.add(0, selfDeptInfo);
					}
					result = new com.obdarex.net.Result<Object>();
					if (Constant.DEPT_INFO_LIST != null && Constant.DEPT_INFO_LIST.size() > 0) {
						result.setObject(Constant.DEPT_INFO_LIST);
					} else {
						result.setException("获取部门列表失败");
					}
				}
			} catch (Exception e) {
				Log.e("QDepartmentTask", e.toString());
			}
			return result;
		}

		/**
		 * 先从本地数据库取，如果没有就从服务器取
		 */
		@Deprecated
		private ArrayList<DeptInfo> getDeptInfoDataDeprecated() {
			// With no rows stored locally, the list is fetched from the server and saved if it is
			// non-empty. Otherwise it is read from the database.
			DBInstance db = DBInstance.getInstance(QRoyaltyIncomeNewActivity.this);
			ArrayList<DeptInfo> deptInfoList = null;
			if (db.getDeptInfocount() == 0) {
				System.out.println("本地数据库没有，从服务器取");
				Downloader downloader = new Downloader(
						QRoyaltyIncomeNewActivity.this);
				deptInfoList = downloader.getDeptinfos();
				if (deptInfoList != null && deptInfoList.size() > 0) {
					System.out.println("服务器取回来了，保持到本地数据库");
					db.createDeptInfo(deptInfoList);
				}
			} else {
				System.out.println("本地有,从数据库取");
				deptInfoList = db.getDeptInfo(null, null, null);
			}
			return deptInfoList;
		}

		private ArrayList<DeptInfo> getDeptInfoData() {
			// Always asks the server; the local database is neither read nor written here.
			Downloader downloader = new Downloader(
					QRoyaltyIncomeNewActivity.this);
			return downloader.getDeptinfos();
		}

		@Override
		protected void onPostExecute(com.obdarex.net.Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getObject() != null) {
					// The list is the same object stored in Constant.DEPT_INFO_LIST, already
					// reordered with the user's department first.
					ArrayList<DeptInfo> deptInfoList = (ArrayList<DeptInfo>) result.getObject();
					fillSpinnerData(deptInfoList);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancelling the fetch closes the whole screen, not just the department loading.
			QRoyaltyIncomeNewActivity.this.finish();
		}
	}
}
