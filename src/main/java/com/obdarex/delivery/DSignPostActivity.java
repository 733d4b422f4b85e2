/*
 * Lets a courier confirm delivery of one task, either as a normal sign-off or as an abnormal one
 * with a reason and a cargo count. onCreate reads the task and signer from the intent and sets up
 * the form. It then starts GetPaymentTypeTask, which fills paymentList from the local database or
 * the server. The commit button fills mSignState and runs CommitSignTask, which saves and uploads
 * the sign-off. On success, checkException compares the current position with the recipient's, and
 * SingPositionExceptionTask reports a distant sign-off before returning to DeliveryActivity. The
 * fields mTask, paymentList, prompt and distance are written on background threads and read later
 * on the UI thread.
 */
package com.obdarex.delivery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.MyLocation;
import com.obdarex.data.PaymentType;
import com.obdarex.data.Prompt;
import com.obdarex.data.SignState;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.puma.DeliveryActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.UpdateTaskStatusTask;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.GetDistance;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class DSignPostActivity extends Activity {
	private EditText count;
	/**
	 * Taken from the "normal" extra, defaulting to true. count and abnormalSpinner are only
	 * assigned when this is false, so any code that touches them must check it first.
	 */
	private boolean normal;
	private Spinner abnormalSpinner;
	/**
	 * The selected label's own text goes into SignState as the exception description, so editing
	 * these strings changes the value that is submitted.
	 */
	private static final String[] ABNORMAL_REASON = { "货物破损", "时效不符", "收费纠纷",
			"包装破损", "退货", "货差", "客户不收货", "其他" };
	private TaskDetailInfo mTask;
	private SignState mSignState;
	/** 付款方式相关 */
	private PaymentAdapter mPaymentAdapter;
	/**
	 * Null until GetPaymentTypeTask finishes. Its order is the spinner's order, so a spinner
	 * position is used directly as a list index.
	 */
	private ArrayList<PaymentType> paymentList;
	private Spinner paymentTypeSpinner;
	/**
	 * The last server reply from CommitSignTask. It is null when no reply was received, and
	 * onPostExecute tells that case apart.
	 */
	private Prompt prompt;
	/**
	 * Zero until checkException computes it for a task that has numeric coordinates.
	 */
	private double distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_sign_post);

		// 返回
		Button back = (Button) findViewById(R.id.rt_iv_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 是否正常签收，true为正常，false为异常
		Intent intent = getIntent();
		normal = intent.getBooleanExtra("normal", true);

		// 获取传递过来的订单信息
		mTask = (TaskDetailInfo) intent.getSerializableExtra("taskInfo");
		// 新建签收状态并设置签收人
		mSignState = new SignState();
		String receiver = getIntent().getStringExtra("receiver");
		mSignState.setSigner(receiver);

		// 异常相关layout
		LinearLayout abnomalLayout = (LinearLayout) findViewById(R.id.abnormal_layout);

		// 付款方式
		paymentTypeSpinner = (Spinner) findViewById(R.id.payment_type);

		// 代收款
		final EditText price = (EditText) findViewById(R.id.fee_charging);
		// Whatever this field holds at commit time becomes the real price, so in abnormal mode the
		// courier's edit is what gets sent.
		price.setText(mTask.getTotalPrice());
		// 如果代收款为空或者为0，则不显示付款方式，改为显示“无款收”
		if (TextUtils.isEmpty(mTask.getTotalPrice())
				|| mTask.getTotalPrice().equals("0")) {
			paymentTypeSpinner.setVisibility(View.GONE);
			TextView tv_payment_type = (TextView) findViewById(R.id.tv_paymenttype);
			tv_payment_type.setVisibility(View.VISIBLE);
			tv_payment_type.setText("无款收");
		}

		// The literal text "null" is treated as missing. This makes the abnormal count field show
		// 1 rather than that text.
		if (TextUtils.isEmpty(mTask.getCargocount())
				|| mTask.getCargocount().equals("null")) {
			mTask.setCargocount("1");
		}

		if (normal) {
			// 正常时隐藏异常部分
			abnomalLayout.setVisibility(View.GONE);
			// 正常状态下代收款不可编辑
			price.setFocusable(false);
			// Making the field unfocusable and clearing its background leaves it looking like
			// plain text in normal mode.
			price.setBackgroundColor(Color.TRANSPARENT);
		} else {

			// 大货数量
			count = (EditText) findViewById(R.id.abnormal_amount);
			count.setText(mTask.getCargocount());
			// 获取异常spinner
			abnormalSpinner = (Spinner) findViewById(R.id.abnormal_reason);
			abnormalSpinner.setAdapter(abnormalAdapter);
			// Preselecting the first reason means getSelectedItem is never empty when commit reads
			// the exception description.
			abnormalSpinner.setSelection(0);
		}

		// 异步从数据库或从服务器中获取付款方式
		new GetPaymentTypeTask().execute();

		Button commit = (Button) findViewById(R.id.dsp_ib_post);
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 封装SignState类
				mSignState.setSignState(normal ? "正常签收" : "异常签收");
				mSignState.setIsScan("0");
				mSignState.setRealPrice(price.getText().toString());
				mSignState.setDelbillId(mTask.gettCode());
				// 证件号和证件类型设为空字符串
				mSignState.setCertificatesNo("");
				mSignState.setCertificatesType("");
				if (!normal) {
					// 封装异常原因
					mSignState.setExceptiondes(abnormalSpinner
							.getSelectedItem().toString());
					mSignState.setNumber(count.getText().toString());

				}
				// 付款方式(有代收款时选择)
				if (paymentTypeSpinner.getVisibility() == View.VISIBLE && mPaymentAdapter != null) {
					mTask.setPayment(paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName());
				}

				// 进行签收操作
				new CommitSignTask().execute();
			}
		});
	}

	/**
	 * A field initializer, so it exists before onCreate assigns it to the spinner. It reuses
	 * convertView when one is passed in, to avoid making a new TextView per row.
	 */
	BaseAdapter abnormalAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			if (convertView == null) {
				label = new TextView(DSignPostActivity.this);

			} else {
				label = (TextView) convertView;
			}
			label.setText(ABNORMAL_REASON[position]);
			label.setTextColor(Color.BLACK);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			label.setPadding(10, 20, 10, 20);
			return label;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return ABNORMAL_REASON[position];
		}

		@Override
		public int getCount() {
			return ABNORMAL_REASON.length;
		}
	};

	class CommitSignTask extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(DSignPostActivity.this);
			dialog.setMessage("正在签收");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs off the UI thread. The local save must come before the upload, because
			// deleteTask afterwards assumes the row exists.
			Downloader downloader = new Downloader(DSignPostActivity.this);
			// The task is marked signed and saved locally before the upload, so the local record
			// says signed even when the server call fails. The result is true only when the server
			// answered "OK", which also deletes the local row.
			mTask.setOrderStatus("已签收");
			mTask.setTaskState("已签收");
			boolean result = false;
			DBInstance.getInstance(DSignPostActivity.this)
					.createOrUpdateTaskDetailInfo(mTask);
			prompt = downloader.signAfterReceiver(mTask, mSignState);
			if (prompt != null) {
				// Only an exact "OK" status counts as success. Any other status leaves the task
				// saved locally and result false.
				if (prompt.getStatus().equals("OK")) {
					result = true;
					/** 签收成功后删除该数据表的记录 */
					DBInstance.getInstance(DSignPostActivity.this).deleteTask(
							mTask);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// 签收成功，任务详情(DTaskdetailsActivity)据此结束
				setResult(RESULT_OK, new Intent());
				// 判断是否签收位置异常，以及跳转
				if (checkException()) {
					ToastManager.makeToast(DSignPostActivity.this, "签收位置异常");
					new SingPositionExceptionTask(DSignPostActivity.this).execute();

				} else {
					// 跳转页面
					Intent intent = new Intent(DSignPostActivity.this,
							DeliveryActivity.class);
					// CLEAR_TOP finishes every activity above an existing DeliveryActivity,
					// including this one. The task's car number is passed as "platenum".
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("platenum", mTask.getCarnum());
					startActivity(intent);
				}
			} else {
				// 进行提示
				if (prompt != null) {
					String status = prompt.getStatus();
					// Only BAD_REQUEST replies show the server's reason. Other statuses show
					// nothing, and a missing reply shows a generic failure toast.
					if (status.equals("BAD_REQUEST")) {
						ToastManager.makeToast(DSignPostActivity.this,
								prompt.getReason());
					}
				} else {
					ToastManager.makeToast(DSignPostActivity.this, "签收失败");
				}

			}

		}

		/**
		 * Returns false when the task has no coordinates, counting empty or non-numeric ones (such
		 * as the text "null") as none. Stores the distance in the field that SingPositionExceptionTask
		 * later sends.
		 */
		public Boolean checkException() {
			// 获取当前位置信息和距离
			MyLocation location = MyLocation.getInstance();
			double currentLatitude = location.getLatitude();
			double currentLongitude = location.getLontitude();
			// This check stops parseDouble from throwing on bad coordinate text.
			if(!StringUtil.isNumber(mTask.getLatitude())|| !StringUtil.isNumber(mTask.getLongitude())){
				return false;
			}
			
			double receiverLatitude = Double.parseDouble(mTask.getLatitude());
			double receiverLongitude = Double.parseDouble(mTask.getLongitude());
			distance = GetDistance.GetDistance(currentLatitude, currentLongitude,
					receiverLatitude, receiverLongitude);
			// A distance exactly equal to the limit counts as normal. Only a strictly larger value
			// flags the sign-off position as abnormal.
			if (distance > Constant.EXCEPTION_DISTANCE) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Only created once paymentList is non-null and non-empty, so getCount and getView can read it
	 * without a null check.
	 */
	class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paymentList.size();
		}

		@Override
		public Object getItem(int position) {
			return paymentList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			if (convertView == null) {
				label = new TextView(DSignPostActivity.this);

			} else {
				label = (TextView) convertView;
			}
			label.setText(paymentList.get(position).getName());
			label.setTextColor(Color.BLACK);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			label.setPadding(10, 20, 10, 20);
			return label;
		}

	}

	/**
	 * @Description:异步获取付款方式
	 */
	class GetPaymentTypeTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// The result is 1 when a non-empty list was found in either source, and 0 when both
			// the database and the server gave nothing.
			int result = 1;
			/** 先从数据库中获取信息 */
			paymentList = DBInstance.getInstance(DSignPostActivity.this)
					.getAllPaymentType();
			/** 数据库中没有，将从服务器上获取 */
			if (paymentList == null || paymentList.isEmpty()) {
				Downloader downloader = new Downloader(DSignPostActivity.this);
				// The server list is used only for this screen and is not stored in the database
				// by this task.
				paymentList = downloader.getPaymentType();
				if (paymentList == null || paymentList.isEmpty()) {
					result = 0;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// The null check on mPaymentAdapter makes sure the adapter is attached only once,
				// with the first entry selected.
				if (paymentTypeSpinner != null && mPaymentAdapter == null) {
					mPaymentAdapter = new PaymentAdapter();
					paymentTypeSpinner.setAdapter(mPaymentAdapter);
					paymentTypeSpinner.setSelection(0);
				}
			}

		}
	}

	private UpdateTaskStatusTask.UpdateTaskStatusInterface mInterface = new UpdateTaskStatusTask.UpdateTaskStatusInterface() {

		@Override
		public void updateSuccess() {

		}

		@Override
		public void updateFailed() {

		}

	};

	/**
	 * 
	 * 签收位置异常提交.
	 */
	class SingPositionExceptionTask extends NetTask {

		public SingPositionExceptionTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {
			Downloader downloader = new Downloader(DSignPostActivity.this);
			Account account = AccountManager.getInstance(
					DSignPostActivity.this).getAccount();
			// distance is converted through its string form, e.g. 1234.5 becomes "1234.5" and then
			// 1234.5f. It is only set by checkException, which always runs before this task.
			return downloader.singPositionException(mTask.getDdnum().toString(),
					mTask.getTaskCode(), Float.valueOf(distance + ""),
					account.getDeptId(), account.getJobNum());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.d("DSignPostActivity", "签收位置异常 result=" + result.toString());
			} else {
				Log.d("DSignPostActivity", "签收位置异常 result=null");
			}

			// 跳转页面
			Intent intent = new Intent(DSignPostActivity.this,
					DeliveryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("platenum", mTask.getCarnum());
			startActivity(intent);
		}

	}
}
