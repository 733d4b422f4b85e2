/*
 * Shows one delivery task received under "taskInfo" and moves it through its states with four
 * image buttons. The action button goes from "待开始" to "待到达" to "待签收". It then opens the signing
 * screen for type "3" or completes a transfer for type "4". The pause button saves the current
 * state in tempState and restores it on resume. Each change is made on mTask first and the button
 * image is switched; UpdateTaskStatusTask then sends it, reporting through mInterface or a one-off
 * callback. Each exit through the back button, the back key or a confirmed signing returns the
 * changed task in a result Intent.
 */
package com.obdarex.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.puma.DeliveryActivity;
import com.obdarex.puma.R;
import com.obdarex.puma.UpdateTaskStatusTask;
import com.obdarex.taskmanager.TaskStateManager;
import com.obdarex.util.GetDistance;
import com.obdarex.util.Navigation;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 任务详情界面
 * 
 */
public class DTaskdetailsActivity extends Activity {
	/**
	 * The task on show. It is set once in onCreate, changed in place by the click handlers, and
	 * put back into the result Intent when the screen closes.
	 */
	private TaskDetailInfo mTask;

	/** 取消订单 **/
	ImageView ivCancle;
	/** 导航 **/
	ImageView ivNavigation;
	/** 出发,到达,签收,任务完成 **/
	ImageView ivSetOut;
	/** 暂停，恢复 **/
	ImageView ivSuspende;
	/**
	 * Result Intent shared by the back button and the back key, so the caller gets the updated
	 * task with result code 0.
	 */
	private Intent data;
	/** 废止 **/
	private ProgressDialog dialogNavigation;
	private int Toastnum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_taskdetails);
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		data = new Intent();
		// Without a task the screen closes before any view lookup, because every later setup step
		// reads mTask.
		if (mTask == null) {
			finish();
		} else {
			getControls();
			mysetOnclickListen();
			initBtnStatus();
		}
	}

	/** 设置按钮状态 */
	private void initBtnStatus() {
		// While paused, the action image follows tempState, the state before pausing, so it
		// already matches what resume will restore. The pause button then shows the resume image.
		if ("暂停".equals(mTask.getTaskState())) {
			ivSuspende.setImageResource(R.drawable.recover);
			if (mTask.getTempState().equals(
					"待开始")) {
				ivSetOut.setImageResource(R.drawable.set_out_on);
			} else if (mTask.getTempState().equals(
					"待到达")) {
				ivSetOut.setImageResource(R.drawable.arrive);

			} else if (mTask.getTempState().equals(
					"待签收")) {
				// In "待签收", type "3" shows the signing image and type "4" the completion image.
				// Any other type keeps the layout's default image.
				if (mTask.getTasktype().equals("3")) {
					ivSetOut.setImageResource(R.drawable.sign_receive);
				} else if (mTask.getTasktype().equals("4")) {
					ivSetOut.setImageResource(R.drawable.task_complete);
				}
			} else if (mTask.getTempState().equals(
					"已签收")) {
				ivSetOut.setImageResource(R.drawable.task_complete);
			}
		} else {
			// No state counts as not yet started, as the action button treats it.
			if (StringUtil.isNullOrEmpty(mTask.getTaskState())
					|| mTask.getTaskState().equals(
							"待开始")) {
				ivSetOut.setImageResource(R.drawable.set_out_on);
			} else if (mTask.getTaskState().equals(
					"待到达")) {
				ivSetOut.setImageResource(R.drawable.arrive);

			} else if (mTask.getTaskState().equals(
					"待签收")) {
				if (mTask.getTasktype().equals("3")) {
					ivSetOut.setImageResource(R.drawable.sign_receive);
				} else if (mTask.getTasktype().equals("4")) {
					ivSetOut.setImageResource(R.drawable.task_complete);
				}
			} else if (mTask.getTaskState().equals(
					"已签收")) {
				ivSetOut.setImageResource(R.drawable.task_complete);
			}
		}
	}

	// initControl
	public void getControls() {
		ivCancle = (ImageView) findViewById(R.id.rt_cancle);
		ivNavigation = (ImageView) findViewById(R.id.rt_navigation);
		ivSetOut = (ImageView) findViewById(R.id.rt_setOut);
		ivSuspende = (ImageView) findViewById(R.id.rt_suspended);
		TextView totalPrice = (TextView) findViewById(R.id.total_price);
		TextView transCode = (TextView) findViewById(R.id.order_id);
		TextView taskId = (TextView) findViewById(R.id.task_id);
		TextView receiveAddress = (TextView) findViewById(R.id.receive_address);
		TextView contact = (TextView) findViewById(R.id.contact);
		TextView receiveTime = (TextView) findViewById(R.id.receive_time);
		TextView volume = (TextView) findViewById(R.id.volume);
		TextView weight = (TextView) findViewById(R.id.weight);
		TextView others = (TextView) findViewById(R.id.other_request);
		TextView count = (TextView) findViewById(R.id.count);

		totalPrice.setText(mTask.getTotalPrice() + "元");
		transCode.setText(mTask.getDdnum());
		taskId.setText(mTask.getTaskCode());
		receiveAddress.setText(mTask.getConsigneeaddr());
		contact.setText(mTask.getConsignee());
		Button call = (Button) findViewById(R.id.call);
		// Numbers from tel come first, then those from phone. Each field splits on the ASCII
		// comma, or else on the full-width comma. For example, tel "111,222" and phone "333" give
		// [111, 222, 333]. A field that mixes both commas is split only on the ASCII one.
		final List<String> phoneList = new ArrayList<String>();
		String tel = mTask.getConsigneetel();
		String phone = mTask.getConsigneephone();
		if (tel != null) {
			String[] tmpTel = new String[1];
			tmpTel[0] = tel;
			if (tel.contains(",")) {
				tmpTel = tel.split(",");
			} else if (tel.contains("，")) {
				tmpTel = tel.split("，");
			}
			for (String tmp : tmpTel) {
				phoneList.add(tmp);
			}
		}
		if (phone != null) {
			String[] tmpPhone = new String[1];
			tmpPhone[0] = phone;
			if (phone.contains(",")) {
				tmpPhone = phone.split(",");
			} else if (phone.contains("，")) {
				tmpPhone = phone.split("，");
			}
			for (String tmp : tmpPhone) {
				phoneList.add(tmp);
			}
		}
		// An empty list shows "没有联系电话", one entry shows the number, and more show the first number
		// followed by ",...".
		if (phoneList.size() == 0) {
			call.setText("没有联系电话");
		} else if (phoneList.size() == 1) {
			call.setText(phoneList.get(0));
		} else {
			call.setText(phoneList.get(0) + ",...");
		}
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get the first phone.
				String phone = ((Button) v).getText().toString();
				// The click reads the button label. Only an all-digit label is dialled at once.
				// Anything else opens a chooser over every entry of phoneList, including the
				// ",..." label or a single number with a dash or space.
				if (!"没有联系电话".equals(phone) && !TextUtils.isEmpty(phone)) {
					if (!Pattern.matches("^\\d+$", phone)) {
						final String[] codes = new String[phoneList.size()];
						for (int n = 0; n < phoneList.size(); n++) {
							codes[n] = phoneList.get(n);
						}
						new AlertDialog.Builder(DTaskdetailsActivity.this)
								.setTitle("选择客户号码")
								.setItems(codes,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												call(codes[which]);
											}
										}).show();
					} else {
						call(phone);
					}
				}
			}
		});
		// Characters 11 to 15 of each booking time are shown, so both values need at least 16
		// characters. For a "yyyy-MM-dd HH:mm:ss" value this is the HH:mm part.
		receiveTime.setText(mTask.getBookstarttime().substring(11, 16) + "-"
				+ mTask.getBookendtime().substring(11, 16));
		// A missing count or the literal text "null" becomes "1". It is written into mTask, so the
		// task returned to the caller carries it too.
		if (TextUtils.isEmpty(mTask.getCargocount())
				|| mTask.getCargocount().equals("null")) {
			mTask.setCargocount("1");
		}
		count.setText(mTask.getCargocount() + "件");
		weight.setText(mTask.getCargoweight());
		volume.setText(mTask.getCargovolume());
		others.setText(mTask.getOtherreq());
		Button button = (Button) findViewById(R.id.rt_iv_back);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same result as the back key, but the screen is closed here explicitly.
				data.putExtra("taskInfo", mTask);
				setResult(0, data);
				finish();
			}
		});
		Button btnFeekback = (Button) findViewById(R.id.btnFeekback);
		btnFeekback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Feedback is started without a result, so nothing it changes reaches this
				// screen's mTask.
				Intent intent = new Intent(DTaskdetailsActivity.this,
						DFeekback.class);
				intent.putExtra("taskInfo", mTask);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super handles the key, and super is what closes the
			// activity.
			data.putExtra("taskInfo", mTask);
			setResult(0, data);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only a confirmed signing marks the task signed and closes this screen. The Intent
			// filled here is the one returned by the signing (DSignPostActivity, forwarded through
			// DSignInActivity), not the field.
			if (resultCode == RESULT_OK) {
				mTask.setOrderStatus("已签收");
				mTask.setTaskState("已签收");
				data.putExtra("taskInfo", mTask);
				setResult(0, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_CALL starts the call directly rather than opening the dialler. An empty number shows
	 * a toast instead.
	 */
	private void call(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} else {
			ToastManager.makeToast(this, "没有该电话号码");
		}
	}

	public void mysetOnclickListen() {
		try {
			// Each button gets its own listener instance, and onClick tells them apart by view id.
			ivCancle.setOnClickListener(new MyonClickListen());
			ivNavigation.setOnClickListener(new MyonClickListen());
			ivSetOut.setOnClickListener(new MyonClickListen());
			ivSuspende.setOnClickListener(new MyonClickListen());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records arrival by setting orderStatus "到达". Types "3" and "4" move to "待签收" with their
	 * matching image. For any other type the state stays "待到达", but the update is still sent.
	 */
	private void daoDa() {
		mTask.setOrderStatus("到达");
		if (mTask.getTasktype().equals("3")) {
			mTask.setTaskState("待签收");
			ivSetOut.setImageResource(R.drawable.sign_receive);
		} else if (mTask.getTasktype().equals("4")) {
			mTask.setTaskState("待签收");
			ivSetOut.setImageResource(R.drawable.task_complete);
		}
		new UpdateTaskStatusTask(this, mTask, "送货到达", mInterface).execute();
	}

	/**
	 * Runs the two guards below, then dispatches on the clicked button's id.
	 */
	class MyonClickListen implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 如果已签收则直接返回
			if (!StringUtil.isNullOrEmpty(mTask.getOrderStatus())
					&& mTask.getOrderStatus().equals("已签收")) {
				return;
			}
			// 暂停之后只能进行暂停操作
			if (v.getId() == R.id.rt_setOut || v.getId() == R.id.rt_suspended) {
				// These checks run only when orderStatus is non-empty. A paused task blocks the
				// action button with a toast, and a signed task state ignores both buttons.
				if (!StringUtil.isNullOrEmpty(mTask.getOrderStatus())) {
					if (mTask.getTaskState().equals(
							"暂停")
							&& v.getId() != R.id.rt_suspended) {
						ToastManager.makeToast(DTaskdetailsActivity.this,
								"请先取消暂停");
						return;
					} else if (mTask.getTaskState().equals(
							"已签收")) {
						return;
					}
				}
			}
			switch (v.getId()) {
			case R.id.rt_cancle:
				// 取消任务
				Intent cancle = new Intent(DTaskdetailsActivity.this,
						DCancelActivity.class);
				cancle.putExtra("taskInfo", mTask);
				startActivity(cancle);
				break;

			case R.id.rt_navigation:
				// 导航
				new Navigation(DTaskdetailsActivity.this, mTask).execute();
				break;
			case R.id.rt_suspended:
				// 任务暂停，恢复功能
				if (StringUtil.isNullOrEmpty(mTask.getTaskState())
						|| mTask.getTaskState().equals(
						"待开始")) {
					ToastManager.makeToast(DTaskdetailsActivity.this,
							"任务没有进行，无需暂停");
				} else {
					// Example: state "待到达" becomes tempState "待到达" and state "暂停". Resume later
					// restores "待到达", or "待開始" if tempState is empty. Resume is refused while
					// TaskStateManager reports another task running.
					if (!mTask.getTaskState().equals(
							"暂停")) {// 点暂停之前先记录之前的状态
						mTask.setTempState(mTask.getTaskState());
						mTask.setOrderStatus("暂停");
						mTask.setTaskState("暂停");
						ivSuspende.setImageResource(R.drawable.recover);
						new UpdateTaskStatusTask(DTaskdetailsActivity.this,
								mTask, "正在暂停", mInterface).execute();
					} else if (mTask.getTaskState().equals(
							"暂停")) {
						if (TaskStateManager.getInstance().hasTaskRunning(mTask)) {
							ToastManager.makeToast(DTaskdetailsActivity.this,
									"请先暂停正在执行任务");
						} else {
							mTask.setOrderStatus("恢复");
							mTask.setTaskState(TextUtils.isEmpty(mTask
									.getTempState()) ? "待开始"
									: mTask.getTempState());
							ivSuspende.setImageResource(R.drawable.suspended_on);
							new UpdateTaskStatusTask(DTaskdetailsActivity.this,
									mTask, "正在恢复", mInterface).execute();
						}
					}
				}
				;
				break;

			case R.id.rt_setOut:
				// 如果有任务正在进行的话，必须先暂停才能出发
				if (TaskStateManager.getInstance().hasTaskRunning(mTask)) {
					ToastManager.makeToast(DTaskdetailsActivity.this,
							"请先暂停正在执行任务");
					break;
				} else {
					// 点出发,到达,签收,任务完成
					if (StringUtil.isNullOrEmpty(mTask.getTaskState())
							|| mTask.getTaskState().equals(
									"待开始")) {// 点出发
						// Departing: orderStatus "开始", state "待到达", and the image switches to
						// arrival.
						mTask.setOrderStatus("开始");
						mTask.setTaskState("待到达");
						ivSetOut.setImageResource(R.drawable.arrive);
						new UpdateTaskStatusTask(DTaskdetailsActivity.this,
								mTask, "出发！！", mInterface).execute();

					} else if (mTask.getTaskState().equals(
							"待到达")) {// 点到达
						MyLocation loc = MyLocation.getInstance();
						double lat1 = loc.getLatitude();
						double lng1 = loc.getLontitude();
						// Coordinates that are missing, empty or not numeric (such as the text
						// "null") count as none: arrival is then taken without a distance check.
						if (StringUtil.isNumber(mTask.getLatitude())
								&& StringUtil.isNumber(mTask.getLongitude())) {

							// Parsing happens only after both isNumber checks have passed.
							double lat2 = Double
									.parseDouble(mTask.getLatitude());
							double lng2 = Double.parseDouble(mTask
									.getLongitude());
							double distance = GetDistance.GetDistance(lat1, lng1,
									lat2, lng2);
							// The distance is compared in metres, matching the dialog text.
							if (distance > Constant.EXCEPTION_DISTANCE) {
								// Past the threshold, only the confirm button calls daoDa. Cancel
								// leaves the state at "待到达".
								AlertDialog.Builder builder = new AlertDialog.Builder(
										DTaskdetailsActivity.this);
								builder.setMessage(
										"您当前的位置与目的地位置距离超过"
												+ Constant.EXCEPTION_DISTANCE + "米，"
												+ "是否确认到达？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 本地修改状态并提交服务器
														daoDa();
													}
												}).setNegativeButton("取消", null)
										.create().show();

							} else {
								daoDa();
							}
						} else {
							daoDa();
						}
					} else if (mTask.getTaskState().equals(
							"待签收")) {// 点签收
						// Type "3" opens signing under request code 1, which onActivityResult
						// handles.
						if (mTask.getTasktype().equals("3")) {
							Intent intent = new Intent(
									DTaskdetailsActivity.this,
									DSignInActivity.class);
							intent.putExtra("taskInfo", mTask);
							startActivityForResult(intent, 1);
						} else if (mTask.getTasktype().equals("4")) {
							// 转货.
							mTask.setOrderStatus("已完成");
							mTask.setTaskState("已完成");
							// Only when the server took the transfer does the task leave the local
							// database and this screen close. Otherwise the task stays saved (an
							// unanswered request waits in the offline queue) and the screen stays.
							new UpdateTaskStatusTask(DTaskdetailsActivity.this,
									mTask, "正在转货", new UpdateTaskStatusTask.UpdateTaskStatusInterface() {

										@Override
										public void updateSuccess() {
											// 把任务信息从本地数据库删除
											DBInstance.getInstance(DTaskdetailsActivity.this)
													.deleteTask(mTask);
											Intent intent = new Intent(
													DTaskdetailsActivity.this,
													DeliveryActivity.class);
											// CLEAR_TOP returns to an existing DeliveryActivity in
											// the back stack and removes the screens above it. The
											// car number goes along as "platenum".
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("platenum", mTask.getCarnum());
											DTaskdetailsActivity.this.startActivity(intent);
											finish();
										}

										@Override
										public void updateFailed() {
											// A failed transfer shows the same toast as every
											// other failed update.
											mInterface.updateFailed();
										}
									}).execute();
						}

					} else if (mTask.getTaskState().equals(
							"已签收")) {// 点任务完成
					}
				}
				// Every action-button click that passes the guards reaches this line, even one
				// that only opened a dialog. TaskStateManager may therefore receive the state from
				// before confirmation.
				TaskStateManager.getInstance().setUpdateTaskList(mTask);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Callback shared by all status updates: success does nothing, and failure shows the "操作失败"
	 * toast. The local state and images changed before the request stay as they are.
	 */
	private UpdateTaskStatusTask.UpdateTaskStatusInterface mInterface = new UpdateTaskStatusTask.UpdateTaskStatusInterface() {

		@Override
		public void updateSuccess() {
		}

		@Override
		public void updateFailed() {
			ToastManager.makeToast(DTaskdetailsActivity.this, "操作失败");
		}
	};

}
