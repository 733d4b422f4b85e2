/*
 * Lets the user cancel the task passed in as the "taskInfo" extra by picking a reason from a
 * spinner. On creation the reason list is loaded on a background thread. It comes from the local
 * database first, or from the server when the local list is empty, and a blank entry is put at its
 * head before the adapter is attached. Submitting a non-blank reason marks the task cancelled and
 * runs UpdateTaskStatusTask. A cancel feedback is sent only when that update succeeds, and the
 * screen returns to the receiving or delivery list only when the feedback succeeds.
 */
package com.obdarex.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.CancelReason;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.DeliveryActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.puma.UpdateTaskStatusTask;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class DCancelActivity extends Activity {

	private TaskDetailInfo mTask;// 当前任务
	private Spinner mCancelReasonView;
	/**
	 * Filled by GetCancelReasonTask on a background thread and read only by the adapter, which is
	 * attached after that task finishes; once loaded, index 0 holds the blank placeholder.
	 */
	private ArrayList<CancelReason> mCancelReasons;
	/**
	 * Its label text is read back by DFeekbackTask to choose which task number to report, so the
	 * labels set in initView also act as the task-type key there.
	 */
	private TextView taskType;// 当前任务类型
	private RelativeLayout rcancel;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_cancel);
		// Expected to be a TaskDetailInfo put in by the caller; initView dereferences it right
		// away.
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		initView();
        // 加载原因数据
		new GetCancelReasonTask().execute();
	}

	private void initView() {
		
		Button goback = (Button) findViewById(R.id.rt_iv_back);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				finish();
			}
		});
		
		TextView tName = (TextView) findViewById(R.id.title_name);
		tName.setText("取消任务");

		rcancel = (RelativeLayout) findViewById(R.id.rcancel);
		view=findViewById(R.id.view);
		mCancelReasonView = (Spinner) findViewById(R.id.cancel_reason);

		TextView transCode = (TextView) findViewById(R.id.transcode);
		taskType = (TextView) findViewById(R.id.tasktype);
		// Types 1 and 2 hide the rcancel row and view, while 3 and 4 show the ddnum in transCode;
		// any other type leaves the label and transcode as the layout defines them.
		if (mTask.getTasktype().equals("1")) {
			taskType.setText("接货");
            view.setVisibility(View.GONE);
            rcancel.setVisibility(View.GONE);
		} else if (mTask.getTasktype().equals("2")) {
			taskType.setText("扫货");
            rcancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
		} else if (mTask.getTasktype().equals("3")) {
			taskType.setText("送货");
			transCode.setText(mTask.getDdnum());
		} else if (mTask.getTasktype().equals("4")) {
			taskType.setText("转货");
			transCode.setText(mTask.getDdnum());
		}
		TextView startTime = (TextView) findViewById(R.id.starttime);// 开始时间
		startTime.setText(mTask.getBookstarttime());
		TextView endTime = (TextView) findViewById(R.id.endtime);// 结束时间
		endTime.setText(mTask.getBookendtime());
		Button button =(Button) findViewById(R.id.commit);
		button.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {

				// Until the reasons have loaded the spinner has nothing selected.
				if (mCancelReasonView.getSelectedItem() == null) {
					ToastManager.makeToast(DCancelActivity.this, "请选择取消原因");
					return;
				}
				Log.v("==========",((CancelReason)mCancelReasonView.getSelectedItem()).getReason().toString()+"123456");
				// The placeholder at index 0 has an empty reason, so leaving the spinner on it
				// falls through to the prompt in the else branch.
				if(!((CancelReason)mCancelReasonView.getSelectedItem()).getReason().equals("")){
				// These fields are set on mTask before the update task runs so it carries the
				// cancelled state; the remark is later sent by DFeekbackTask as the cancel reason.
				mTask.setOrderStatus("取消");
				mTask.setTaskState("任务取消");
				mTask.setRemark( ((CancelReason)mCancelReasonView.getSelectedItem()).getReason());
				new UpdateTaskStatusTask(DCancelActivity.this, mTask,
						"正在取消任务，请稍候",
						new UpdateTaskStatusTask.UpdateTaskStatusInterface() {

							public void updateFailed() {
								ToastManager.makeToast(DCancelActivity.this,
										"任务取消失败");

							}

							public void updateSuccess() {
								ToastManager.makeToast(DCancelActivity.this,
										"任务取消成功");
								// Feedback is sent only after the status update has succeeded; a
								// failed update stops at the failure toast.
								new DFeekbackTask(DCancelActivity.this)
										.execute();
							}
						}).execute();
				}else{
					ToastManager.makeToast(DCancelActivity.this,
					"请选择取消原因");
				}
			}
		});
	}

	// 使用AsyncTask加载取消原因
		class GetCancelReasonTask extends AsyncTask<Integer, Integer, Integer> {

			@Override
			protected Integer doInBackground(Integer... params) {
				// 载入当前任务的所有现存的取消原因
				mCancelReasons = DBInstance.getInstance(DCancelActivity.this).getOneTypeCancelReasons(mTask.getTasktype());
				// 本地没有时从服务器下载取消原因并保存
				if (mCancelReasons != null && mCancelReasons.isEmpty()) {
					// The download takes no task type, so after storing the result the list is
					// queried again by type and only this task's reasons remain; a null download
					// keeps the empty list.
					ArrayList<CancelReason> reasons = new Downloader(DCancelActivity.this).getCancelReasons();
					if (reasons != null) {
						DBInstance.getInstance(DCancelActivity.this).createCancelReasons(reasons);
						mCancelReasons = DBInstance.getInstance(DCancelActivity.this).getOneTypeCancelReasons(mTask.getTasktype());
					}
				}
				// 加一条空记录
				CancelReason ca = new CancelReason();
				ca.setReason("");
				ca.setId(-1);
				mCancelReasons.add(0, ca);
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// doInBackground returns 1 unconditionally, so the adapter is attached whenever
				// loading finishes without an exception.
				if (result == 1) {
					mCancelReasonView.setAdapter(adapter);
				}
			}

		}
		
		/**
		 * Every method here reads mCancelReasons, so the adapter must not be attached before that
		 * list is filled; it is set on the spinner only in onPostExecute.
		 */
		BaseAdapter adapter = new BaseAdapter() {

			// Reuses convertView when given, otherwise builds a plain TextView, and styles it as
			// 18sp black text with 10px horizontal and 20px vertical padding.
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view;
				if (convertView == null) {
					view = new TextView(DCancelActivity.this);
				} else {
					view = (TextView) convertView;
				}
				view.setText(mCancelReasons.get(position).getReason());
				view.setTextColor(Color.BLACK);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				view.setPadding(10, 20, 10, 20);
				return view;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return mCancelReasons.get(position);
			}

			public int getCount() {
				return mCancelReasons.size();
			}
		};
		
		/**
		 * 异常反馈异步任务
		 */
		class DFeekbackTask extends NetTask{
			/**
			 * 构造函数
			 */
			public DFeekbackTask(Activity activity) {
				super(activity);
			}

			@Override
			protected Result<List<String>> doInBackground(Object... params) {

				Downloader downloader = new Downloader(DCancelActivity.this);

				// The number sent depends on the label set in initView: ddnum by default, orderId
				// for 接货 and taskCode for 扫货; e.g. a type "1" task was labelled 接货, so its orderId
				// is sent.
				String taskNum = mTask.getDdnum();
				if (taskType.getText().toString().equals("接货")) {
					taskNum = mTask.getOrderId();
				}
				if (taskType.getText().toString().equals("扫货")) {
					taskNum = mTask.getTaskCode();
				}
				Account account = AccountManager.getInstance(DCancelActivity.this).getAccount();
				return downloader.sendFeekback(taskNum, mTask.getTaskCode(), mTask.getTasktype(), "任务取消", "任务取消", mTask.getRemark(), account.getDeptId(), account.getJobNum(), account.getPsnName());
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				// The null checks guard the comparison with Constant.RESULTCODE_SUCC; any other
				// outcome only shows a toast and keeps this screen open.
				if (result != null && result.getResultCode()!=null && result.getResultCode().equals(Constant.RESULTCODE_SUCC)) {

					Intent intent;
					// Types 1 and 2 return to ReceivingTaskActivity and all others to
					// DeliveryActivity; with FLAG_ACTIVITY_CLEAR_TOP, if that activity is already
					// in the task, the screens above it, this one included, are closed, and the
					// plate number goes along as "platenum".
					if(mTask.getTasktype().equals("1")||mTask.getTasktype().equals("2")){
						intent = new Intent(DCancelActivity.this,
								ReceivingTaskActivity.class);
					}else{
						intent = new Intent(DCancelActivity.this,
								DeliveryActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("platenum", mTask.getCarnum());
					startActivity(intent);
				} else {
					Toast.makeText(DCancelActivity.this,
							"发送反馈异常！", Toast.LENGTH_LONG).show();
				}
			}
		}
}
