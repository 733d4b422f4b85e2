/*
 * Lets the user report an exception against the task passed as the "taskInfo" extra by choosing a
 * feedback type and then a feedback name from two spinners. On creation the first spinner is bound
 * to an empty array while ExceptionTypeTask fetches the exception type list from the server. That
 * list is narrowed to entries for this task's label plus general ones and rebuilt into the first
 * spinner. Selecting a type rebuilds the second spinner from the matching entries and shows or
 * hides its container. The OK button sends the chosen type and name through DFeekbackTask, which
 * closes the screen on success.
 */
package com.obdarex.delivery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.ExceptionType;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.R;
import com.obdarex.taskmanager.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class DFeekback extends Activity implements View.OnClickListener {

	// 简单数据填充适配器
	private ArrayAdapter<String> adapter;
	/**
	 * Rebuilt on each first-spinner selection to hold the names of the chosen type.
	 */
	private ArrayAdapter<String> adapter2;

	// 传递过来的任务信息
	private TaskDetailInfo mTask;

	/**
	 * 任务id
	 */
	private EditText txtTaskId;

	/**
	 * 任务类型
	 */
	private EditText txtTaskType;

	/**
	 * 反馈类型option
	 */
	private Spinner spnExceptionType;

	/**
	 * 反馈类型option2
	 */
	private Spinner spnExceptionType2;

	/**
	 * Container of the second spinner, shown only when the chosen type has at least one matching
	 * name.
	 */
	private View spinner2;

	/**
	 * 提交
	 */
	private Button btnOk;

	/**
	 * 获取异常类型消息结果集
	 */
	private ArrayList<ExceptionType> exceptionTypes;

	/**
	 * 异常类型
	 */
	private String exceType;
	/**
	 * Distinct types for this task's label plus general entries, in first-seen order; built in
	 * ExceptionTypeTask.
	 */
	private ArrayList<String> exceTypes;
	/**
	 * Starts empty so the first spinner lists nothing until types load; the listeners index into
	 * it by position, so it must be replaced before a matching adapter is set, as
	 * ExceptionTypeTask does.
	 */
	private String[] strArr = new String[] {};;

	/**
	 * 异常名称
	 */
	private String exceName;
	/**
	 * Holds the names behind the second spinner; exceName is read from it by position.
	 */
	private String[] strArr2 = new String[] {};

	private Account account;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_feekback);
		// Read once here and used by DFeekbackTask for the department id, job number and person
		// name.
		account = AccountManager.getInstance(this).getAccount();
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		initView();
		new ExceptionTypeTask(this).execute();

	}

	private void initView() {

		TextView tvTitleName = (TextView) findViewById(R.id.title_name);
		tvTitleName.setText("异常反馈");

		Button btnBack = (Button) findViewById(R.id.rt_iv_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		// 任务类型
		txtTaskType = (EditText) findViewById(R.id.txtTaskType);

		// 任务id
		txtTaskId = (EditText) findViewById(R.id.txtTaskId);

		// Constant.TASK_TYPE maps the task type code to its label, and an unknown code is shown as
		// empty; the same label is the filter key in ExceptionTypeTask.
		txtTaskType
				.setText(Constant.TASK_TYPE.get(mTask.getTasktype()) == null ? ""
						: (String) Constant.TASK_TYPE.get(mTask.getTasktype()));
		txtTaskId.setText(mTask.getTaskCode());

		// 反馈类型:
		spnExceptionType = (Spinner) findViewById(R.id.spnExceptionType);
		// 反馈类型:
		spnExceptionType2 = (Spinner) findViewById(R.id.spnExceptionType2);

		spinner2 = findViewById(R.id.spinner2);
		// Bound to the empty strArr for now; ExceptionTypeTask later replaces this adapter, while
		// the listener set below stays in place.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, strArr);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spnExceptionType.setAdapter(adapter);

		// 添加事件Spinner事件监听
		spnExceptionType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions match strArr because each adapter set on this spinner wraps
						// the strArr that was current at that time.
						exceType = strArr[position];
						// findByExceType returns null when no types were loaded and an empty list
						// when nothing matches; both cases hide the second spinner.
						ArrayList<ExceptionType> exceNames = findByExceType(
								exceptionTypes, exceType);
						if (exceNames != null && exceNames.size() != 0) {
							strArr2 = new String[exceNames.size()];
							for (int i = 0; i < exceNames.size(); i++) {
								strArr2[i] = exceNames.get(i)
										.getExecName();
							}
							// A fresh adapter and listener are set on each selection; exceName is
							// not cleared here, so it keeps its earlier value until the second
							// spinner reports a selection.
							adapter2 = new ArrayAdapter<String>(
									DFeekback.this,
									android.R.layout.simple_spinner_dropdown_item,
									strArr2);
							// 设置下拉列表的风格
							adapter2.setDropDownViewResource(
									android.R.layout.simple_spinner_dropdown_item);

							// 将adapter 添加到spinner中
							spnExceptionType2.setAdapter(adapter2);

							// 添加事件Spinner事件监听
							spnExceptionType2
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id) {
											exceName = strArr2[position];
										}

										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							spinner2.setVisibility(View.VISIBLE);
						} else {
							spinner2.setVisibility(View.GONE);
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Does the same binding as initView, but uses simple_spinner_item for both the spinners and
	 * their drop-downs, and wraps whatever strArr holds at call time.
	 */
	private void loadData() {
		adapter = new ArrayAdapter<String>(DFeekback.this,
				android.R.layout.simple_spinner_item, strArr);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_item);

		// 将adapter 添加到spinner中
		spnExceptionType.setAdapter(adapter);

		// 添加事件Spinner事件监听
		spnExceptionType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						exceType = strArr[position];
						ArrayList<ExceptionType> exceNames = findByExceType(
								exceptionTypes, exceType);
						if (exceNames != null && exceNames.size() != 0) {
							strArr2 = new String[exceNames.size()];
							for (int i = 0; i < exceNames.size(); i++) {
								strArr2[i] = exceNames.get(i)
										.getExecName();
							}
							adapter2 = new ArrayAdapter<String>(
									DFeekback.this,
									android.R.layout.simple_spinner_item,
									strArr2);
							// 设置下拉列表的风格
							adapter2.setDropDownViewResource(
									android.R.layout.simple_spinner_item);

							// 将adapter 添加到spinner中
							spnExceptionType2.setAdapter(adapter2);

							// 添加事件Spinner事件监听
							spnExceptionType2
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id) {
											exceName = strArr2[position];
										}

										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							spinner2.setVisibility(View.VISIBLE);
						} else {
							spinner2.setVisibility(View.GONE);
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// Sends whatever exceType and exceName hold at this moment; no check is made here, so
			// values not yet chosen are sent as they stand, which is null at first.
			new DFeekbackTask(this).execute();
			break;
		case R.id.rt_iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 根据任务类型反馈类型
	 * 
	 * @return ArrayList<String>
	 */
	private ArrayList<String> findByTaskType(
			List<ExceptionType> exceptionTypes, String taskType) {
		ArrayList<String> exceTypes = new ArrayList<String>();

		// Keeps an exec type when the entry's taskType equals the given label or 通用, skipping null
		// task types and duplicates and keeping first-seen order; e.g. entries (送货,A), (通用,B),
		// (送货,A), (接货,C) with label 送货 give [A, B].
		for (ExceptionType exceptionType : exceptionTypes) {
			if (exceptionType.getTaskType() != null
					&& exceptionType.getTaskType().equals(taskType)) {
				if (!exceTypes.contains(exceptionType.getExecType())) {
					exceTypes.add(exceptionType.getExecType());
				}
			}

			if (exceptionType.getTaskType() != null
					&& exceptionType.getTaskType().equals("通用")) {
				if (!exceTypes.contains(exceptionType.getExecType())) {
					exceTypes.add(exceptionType.getExecType());
				}
			}

		}

		return exceTypes;
	}

	/**
	 * 二级根据反馈类型查出名称
	 * 
	 * @return ArrayList<ExceptionType>
	 */
	private ArrayList<ExceptionType> findByExceType(
			List<ExceptionType> exceptionTypes, String exceType) {
		// Returns null for a null or empty input. Entries are matched on exec type alone, so names
		// with that type from any task type are included, and an entry with a null taskType is
		// skipped.
		ArrayList<ExceptionType> exceTypes = null;

		if (exceptionTypes != null && exceptionTypes.size() != 0) {
			exceTypes = new ArrayList<ExceptionType>();
			for (ExceptionType exceptionType : exceptionTypes) {
				if (exceptionType.getTaskType() != null
						&& exceptionType.getExecType().equals(exceType)) {
					exceTypes.add(exceptionType);
				}
			}
		}

		return exceTypes;
	}

	/**
	 * 异常反馈异步任务
	 */
	class DFeekbackTask extends NetTask {
		/**
		 * 构造函数
		 */
		public DFeekbackTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {

			Downloader downloader = new Downloader(DFeekback.this);

			// ddnum is the default, and for the 接货 and 扫货 labels the orderId is sent instead; the
			// remark argument is always empty here.
			String taskNum = mTask.getDdnum();
			if (txtTaskType.getText().toString().equals("接货")
					|| txtTaskType.getText().toString().equals("扫货")) {
				taskNum = mTask.getOrderId();
			}

			return downloader
					.sendFeekback(taskNum, mTask.getTaskCode(),
							mTask.getTasktype(), exceType, exceName, "",
							account.getDeptId(),
							account.getJobNum(),
							account.getPsnName());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// On success the screen closes; on any other result it stays open with a toast so the
			// user can send again.
			if (result != null && result.getResultCode()!=null && result.getResultCode().equals(Constant.RESULTCODE_SUCC)) {
				// 回到当前任务
				Toast.makeText(DFeekback.this, "发送成功！", Toast.LENGTH_LONG)
				.show();
				finish();
			} else {
				Toast.makeText(DFeekback.this, "失败！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 异常类型异步任务
	 */
	class ExceptionTypeTask extends NetTask {
		/**
		 * 构造函数
		 */
		public ExceptionTypeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<ExceptionType>> doInBackground(Object... params) {

			Downloader downloader = new Downloader(DFeekback.this);

			// Fetches the whole exception type list; filtering for this task happens in
			// onPostExecute on the UI thread.
			return downloader.getExceptionType();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.getResultCode()!=null && result.getResultCode().equals(Constant.RESULTCODE_SUCC)) {
				// A successful result without an object leaves the first spinner as it was and
				// shows no toast.
				if (result.getObject() != null) {
					exceptionTypes = (ArrayList<ExceptionType>) result
							.getObject();
					exceTypes = findByTaskType(
							exceptionTypes,
							Constant.TASK_TYPE.get(mTask
									.getTasktype()) == null ? ""
									: (String) Constant.TASK_TYPE.get(mTask
											.getTasktype()));
					// strArr is replaced before the new adapter is set, so the selection listener
					// from initView indexes the same array the spinner shows.
					strArr = new String[exceTypes.size()];
					exceTypes.toArray(strArr);
					adapter = new ArrayAdapter<String>(DFeekback.this,
							android.R.layout.simple_spinner_dropdown_item,
							strArr);
					// 设置下拉列表的风格
					adapter.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);

					// 将adapter 添加到spinner中
					spnExceptionType.setAdapter(adapter);
				}
			} else {
				Toast.makeText(DFeekback.this, "失败！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
