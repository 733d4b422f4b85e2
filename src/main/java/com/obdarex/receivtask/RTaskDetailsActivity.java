/*
 * Shows one receiving task passed in by intent and lets the driver move it through its states.
 * onCreate reads the task, fills the views in getControls, attaches the action-button listeners,
 * then sets the button images from the current state. Each action changes the shared mTask in
 * place, shows the image for the next action, and hands the task to UpdateTaskStatusTask. When the
 * screen is left with the back button or back key, the changed task goes back to the caller as the
 * result.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.delivery.DCancelActivity;
import com.obdarex.delivery.DFeekback;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.puma.UpdateTaskStatusTask;
import com.obdarex.taskmanager.TaskStateManager;
import com.obdarex.util.GetDistance;
import com.obdarex.util.Navigation;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class RTaskDetailsActivity extends Activity {
	/**
	 * Task from the "taskInfo" extra; the buttons change it in place and it is returned to the
	 * caller, so the caller sees the latest state.
	 */
	private TaskDetailInfo mTask;
	ImageView ivCancle;
	ImageView ivNavigation;
	ImageView ivSetOut;
	ImageView ivSuspende;
	/**
	 * Plate number from the "platenum" extra; only forwarded to the scan screen when an arrived
	 * task of type 2 is scanned.
	 */
	String mPlateNum;
	/**
	 * Result intent created once in onCreate and filled with mTask just before setResult, on both
	 * the back button and the back key.
	 */
	protected Intent data;
	Button rt_bt_Ok;
	int Toastnum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_taskdetails);
		mPlateNum = getIntent().getStringExtra("platenum");
		// 任务信息
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		// Created before the null check so that it exists whenever any listener later calls
		// setResult.
		data = new Intent();
		// Without a task every view and listener would dereference null, so the screen closes at
		// once.
		if (null == mTask) {
			finish();
			return;
		} else {
			// Must run before mysetOnclickListen and initBtnStatus, because it assigns the image
			// fields that both of them use.
			getControls();
			mysetOnclickListen();
			initBtnStatus();
		}
	}

	/**
	 * 初始化按钮的状态
	 */
	private void initBtnStatus() {
		// Chooses the image of ivSetOut as the next action for the current state: 待回复 shows
		// receive, 待开始 shows set out, 已开始 shows arrive, 已到达 shows scan for task type "2" or make
		// order for type "1", and 已完成 shows complete. Any other state keeps the layout's default
		// image. In the 已到达 branches getTasktype() must not be null.
		if(TextUtils.isEmpty(mTask.getTaskState())){
			// 没有任务状态时不改变按钮
		}else if(mTask.getTaskState().equals("待回复")){
			ivSetOut.setImageResource(R.drawable.receive_btn);
		}else if(mTask.getTaskState().equals("待开始")){
			ivSetOut.setImageResource(R.drawable.set_out_on);
		}else if(mTask.getTaskState().equals("已开始")){
			ivSetOut.setImageResource(R.drawable.arrive);
		}else if(mTask.getTaskState().equals("已到达") && mTask.getTasktype().equals("2")){
			ivSetOut.setImageResource(R.drawable.scan_task);
		}else if(mTask.getTaskState().equals("已到达") && mTask.getTasktype().equals("1")){
			ivSetOut.setImageResource(R.drawable.make_order_background);
		}else if(mTask.getTaskState().equals("已完成")){
			ivSetOut.setImageResource(R.drawable.task_complete);
		}
		else if (mTask.getTaskState().equals("任务取消")){
			// 任务取消时不改变按钮
		}else if (mTask.getTaskState().equals("待回复")){
			ivSetOut.setImageResource(R.drawable.receive_btn);
		}else if(mTask.getTaskState().equals("暂停")){
			// In a paused task the pause button becomes "recover", and the set-out image follows
			// the state saved before pausing (tempState) with the same mapping as above.
			ivSuspende.setImageResource(R.drawable.recover);
			if(TextUtils.isEmpty(mTask.getTempState())){
				// 没有保存暂停前的状态时不改变按钮
			} else if(mTask.getTempState().equals("待回复")){
				ivSetOut.setImageResource(R.drawable.receive_btn);
			} else if(mTask.getTempState().equals("待开始")){
				ivSetOut.setImageResource(R.drawable.set_out_on);
			}else if(mTask.getTempState().equals("已开始")){
				ivSetOut.setImageResource(R.drawable.arrive);
			}else if(mTask.getTempState().equals("已到达") && mTask.getTasktype().equals("2")){
				ivSetOut.setImageResource(R.drawable.scan_task);
			}else if(mTask.getTempState().equals("已到达") && mTask.getTasktype().equals("1")){
				ivSetOut.setImageResource(R.drawable.make_order_background);
			}else if(mTask.getTempState().equals("已完成")){
				ivSetOut.setImageResource(R.drawable.task_complete);
			}
		}
		
	

	}

	/**
	 * 初始化控件
	 */
	public void getControls() {
		// Keeps references to the action buttons so that the listeners and initBtnStatus can swap
		// their images later.
		ivCancle = (ImageView) findViewById(R.id.rt_cancle);
		ivNavigation = (ImageView) findViewById(R.id.rt_navigation);
		ivSetOut = (ImageView) findViewById(R.id.rt_setOut);
		ivSuspende = (ImageView) findViewById(R.id.rt_suspended);
		rt_bt_Ok = (Button) findViewById(R.id.rt_bt_Ok);
		
		TextView paymentType = (TextView) findViewById(R.id.payment_type);
		paymentType.setText(mTask.getPayment());
		TextView totalPrice = (TextView) findViewById(R.id.total_price);
		totalPrice.setText(mTask.getTotalPrice()+"元");
		TextView orderId = (TextView) findViewById(R.id.order_id);
		orderId.setText(mTask.getOrderId());
		TextView taskId = (TextView) findViewById(R.id.task_id);
		taskId.setText(mTask.getTaskCode());
		TextView source = (TextView) findViewById(R.id.order_source);
		String orderType = mTask.getOrderType();
		// Only the first two characters of the order type are shown, so "ABCD" becomes "AB"; null
		// or shorter values are shown unchanged.
		if (orderType != null && orderType.length() > 2) {
			source.setText(mTask.getOrderType().substring(0, 2));
		} else {
			source.setText(mTask.getOrderType());
		}
		TextView consignee = (TextView) findViewById(R.id.consignee);
		consignee.setText(mTask.getDesProvince() + "-" + mTask.getDesCity());
		TextView receiveAddress = (TextView) findViewById(R.id.receive_address);
		receiveAddress.setText(mTask.getReceaddr());
		TextView contact = (TextView) findViewById(R.id.contact);
		ImageView callPhone = (ImageView) findViewById(R.id.call_phone);
		ImageView callTel = (ImageView) findViewById(R.id.call_tel);
		TextView txtTel = (TextView) findViewById(R.id.tel);
		txtTel.setText(mTask.getConsignerTel());

		TextView receiveTime = (TextView) findViewById(R.id.receive_time);
		// Takes characters 11 to 15 of each booking time, so a value shaped like "yyyy-MM-dd
		// HH:mm:ss" becomes "HH:mm" and the range reads "HH:mm-HH:mm". A time shorter than 16
		// characters throws StringIndexOutOfBoundsException.
		receiveTime.setText(mTask.getBookstarttime().substring(11, 16)+"-" +mTask.getBookendtime().substring(11, 16));
		TextView count = (TextView) findViewById(R.id.count);
		count.setText(mTask.getCargocount() + "件");
		TextView weight = (TextView) findViewById(R.id.weight);
		weight.setText(mTask.getCargoweight());
		TextView volume = (TextView) findViewById(R.id.volume);
		volume.setText(mTask.getCargovolume());
		TextView others = (TextView) findViewById(R.id.other_request);
		others.setText(mTask.getOtherreq());
		TextView applydeptment = (TextView) findViewById(R.id.applydeptment);
		applydeptment.setText(mTask.getApplydeptName());
		contact.setText(mTask.getConsigner());
		Button call = (Button) findViewById(R.id.call);
		// All numbers of the consignor: telephone entries come first, then mobile entries. The
		// list is final so that the click listener below can read it.
		final List<String> phoneList = new ArrayList<String>();
		String tel = mTask.getConsignerTel();
		String phone = mTask.getConsignerPhone();
		if (tel != null) {
			String tmpTel[] = new String[] { tel };
			// Splits on either an ASCII comma or a full-width comma, but only one kind per string;
			// the ASCII comma is checked first. For example "A,B" gives two entries, while a mix
			// such as "A,B，C" gives "A" and "B，C".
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
			String tmpPhone[] = new String[] { phone };
			if (phone.contains(",")) {
				tmpPhone = phone.split(",");
			} else if (phone.contains("，")) {
				tmpPhone = phone.split("，");
			}
			for (String tmp : tmpPhone) {
				phoneList.add(tmp);
			}
		}

		// Button label: empty for no numbers, the number itself for one, and the first number
		// followed by ",..." for two or more.
		if (phoneList.size() == 0) {
			call.setText("");
		} else if (phoneList.size() == 1) {
			call.setText(phoneList.get(0));
		} else {
			call.setText(phoneList.get(0) + ",...");
		}
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One number is dialled directly; with several, a chooser dialog lists them all
				// and dials the one picked.
				if (phoneList.size() != 0) {
					if (phoneList.size() == 1) {
						call(phoneList.get(0));
					} else {
						final String[] codes = new String[phoneList.size()];
						for (int n = 0; n < phoneList.size(); n++) {
							codes[n] = phoneList.get(n);
						}
						new AlertDialog.Builder(RTaskDetailsActivity.this)
								.setTitle("选择客户号码")
								.setItems(codes,new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												call(codes[which]);
											}
										}).show();
					}
				}
			}
		});
		Button button = (Button) findViewById(R.id.rt_iv_back);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the possibly changed task to the caller with result code 0 before
				// closing.
				data.putExtra("taskInfo", mTask);
				setResult(0, data);
				finish();
			}
		});
		
		Button btnFeekback = (Button)findViewById(R.id.btnFeekback);
		btnFeekback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RTaskDetailsActivity.this, DFeekback.class);
				intent.putExtra("taskInfo", mTask);
				startActivity(intent);
			}
		});
		// The finish button only becomes visible when the local database has a make-order record
		// for this task id.
		if(DBInstance.getInstance(this).getIsMakeOrder(mTask.getId()+"")!=null){
			rt_bt_Ok.setVisibility(View.VISIBLE);
		}
		rt_bt_Ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks both the task state and the order status as 已完成 before the update is sent.
				mTask.setTaskState("已完成");
				mTask.setOrderStatus("已完成");
				new UpdateTaskStatusTask(RTaskDetailsActivity.this, mTask,
						"正在完成", new UpdateTaskStatusTask.UpdateTaskStatusInterface() {
							
							@Override
							public void updateSuccess() {
								// Success and failure do the same thing here: the task is deleted
								// locally and the receiving-task list is reopened.
								DBInstance.getInstance(RTaskDetailsActivity.this).deleteTask(mTask);
								//回到“接收任务”层
								Intent intent = new Intent(RTaskDetailsActivity.this,
										ReceivingTaskActivity.class); 
								// FLAG_ACTIVITY_CLEAR_TOP brings back the existing list activity
								// if it is in the stack and removes the screens above it,
								// including this one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("platenum",
										mTask.getCarnum());
								startActivity(intent);
								RTaskDetailsActivity.this.finish();
							}
							
							@Override
							public void updateFailed() {
								DBInstance.getInstance(RTaskDetailsActivity.this).deleteTask(mTask);
								//回到“接收任务”层
								Intent intent = new Intent(RTaskDetailsActivity.this,
										ReceivingTaskActivity.class); 
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("platenum",
										mTask.getCarnum());
								startActivity(intent);
								RTaskDetailsActivity.this.finish();
							}
						}).execute();
			}
		});
	}

	/*
	 * 按键触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key fills the result; super still handles the key, so the default finish
		// follows with the task set as the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			data.putExtra("taskInfo", mTask);
			setResult(0, data);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void call(String phone) {
		// An empty or null number gives a toast instead of an intent with a bare "tel:" URI.
		if (TextUtils.isEmpty(phone)) {
			ToastManager.makeToast(RTaskDetailsActivity.this, "没有该电话号码");
		} else {
			// 用intent启动拨打电话
			Uri uri = Uri.parse("tel:" + phone);
			// ACTION_CALL places the call without a dialer confirmation, so the app needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}

	}

	/* 事件响应 */
	public void mysetOnclickListen() {
		// Each button gets its own listener instance; they share no state except the activity's
		// mTask.
		ivCancle.setOnClickListener(new MyonClickListen());
		ivNavigation.setOnClickListener(new MyonClickListen());
		ivSetOut.setOnClickListener(new MyonClickListen());
		ivSuspende.setOnClickListener(new MyonClickListen());

	}

	// 点击事件
	class MyonClickListen implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Once the order status is 已完成, no action button does anything, because the whole
			// switch sits inside this check.
			if(StringUtil.isNullOrEmpty(mTask.getOrderStatus()) || !mTask.getOrderStatus().equals("已完成")){
				// 暂停状态下只有暂停按钮能被点击
				if(v.getId() == R.id.rt_setOut || v.getId() == R.id.rt_suspended ){

					if(!StringUtil.isNullOrEmpty(mTask.getOrderStatus())){
						// While paused, the set-out button is blocked with a prompt to resume
						// first; only the pause button can act.
						if(mTask.getOrderStatus().equals("暂停") && v.getId() != R.id.rt_suspended ){
							ToastManager.makeToast(RTaskDetailsActivity.this, "请先取消暂停");
							return;
						}
						if(mTask.getOrderStatus().equals("已完成")){
							return;
						}
					}

				}

				switch (v.getId()) {
				case R.id.rt_cancle:
					Intent it = new Intent(RTaskDetailsActivity.this, DCancelActivity.class);
					it.putExtra("taskInfo", mTask);
					startActivity(it);
					break;

				// Set-out drives the main sequence 待回复 → 待开始 → 已开始 → 已到达, and from 已到达 it opens
				// the scan or make-order screen.
				case R.id.rt_setOut:
					if(TextUtils.isEmpty(mTask.getTaskState())){
						ToastManager.makeToast(RTaskDetailsActivity.this, "任务信息不完整");
						return;
					} else if (!mTask.getTaskState().equals("待回复")) {
						ArrayList<TaskDetailInfo> linfo = TaskStateManager
								.getInstance().hasZhidanTask(mTask);
						if (linfo != null) {
							for (int i = 0; i < linfo.size(); i++) {
								new UpdateTaskStatusTask(RTaskDetailsActivity.this, linfo.get(i), "", null).execute();
								DBInstance.getInstance(RTaskDetailsActivity.this).deleteTask(linfo.get(i));
							}
						}

					}

					// 检查是否有正在执行的任务
					if(TaskStateManager.getInstance().hasTaskRunning(mTask)){
						ToastManager.makeToast(RTaskDetailsActivity.this, "请先暂停正在执行任务");
						return;
					}
					if(TaskStateManager.getInstance().hasTaskRunning(mTask)){
						ToastManager.makeToast(RTaskDetailsActivity.this, "请先暂停正在执行任务");
						return;
					}else{
						// 回复任务
						if (mTask.getTaskState().equals("待回复")) {
							// Each step sets the order status sent to the server, the new local
							// state and the image for the next action, then starts the update
							// without a callback, so the screen does not wait for the result.
							mTask.setOrderStatus("受理");
							mTask.setTaskState("待开始");

							// 开始任务
							ivSetOut.setImageResource(R.drawable.set_out_on);

							new UpdateTaskStatusTask(RTaskDetailsActivity.this,
									mTask, "已回复", null)
									.execute();

						} else if (mTask.getTaskState().equals("待开始")) {
							mTask.setOrderStatus("开始");
							mTask.setTaskState("已开始");//任务状态为“已开始”

							// 到达
							ivSetOut.setImageResource(R.drawable.arrive);

							new UpdateTaskStatusTask(RTaskDetailsActivity.this,
									mTask, "已开始", null)
									.execute();
						} else if (mTask.getTaskState().equals("已开始")) {//“已开始”
							// 点击到达
							MyLocation loc = MyLocation.getInstance();
							double lat1 = loc.getLatitude();
							double lng1 = loc.getLontitude();
							// The distance check only runs when the task has both coordinates;
							// they are parsed with Double.parseDouble, so a non-numeric value
							// throws NumberFormatException. Without coordinates the task arrives
							// at once.
							if (mTask.getLatitude() != null && mTask.getLongitude() != null) {
								double lat2 = Double.parseDouble(mTask.getLatitude());
								double lng2 = Double.parseDouble(mTask.getLongitude());
								double distance = GetDistance.GetDistance(lat1, lng1, lat2, lng2);
								// The distance is compared with Constant.EXCEPTION_DISTANCE, which
								// the prompt gives in metres. Beyond it, arrival needs
								// confirmation in a dialog; at or within it, the task arrives
								// directly.
								if (distance > Constant.EXCEPTION_DISTANCE) {
									AlertDialog.Builder builder = new AlertDialog.Builder(RTaskDetailsActivity.this);
									builder.setMessage("您当前的位置与目的地位置距离超过"+ Constant.EXCEPTION_DISTANCE + "米，是否确认到达？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {
															// Runs only when the driver confirms, so the state
															// change happens after setUpdateTaskList below has
															// already been called with the task still in 已开始.
															mTask.setOrderStatus("到达");
															//任务状态设为“已到达”
															mTask.setTaskState("已到达");
									
                                                             //任务类型为2时显示扫码按钮
                                                             if(mTask.getTasktype().equals("2")){
                                                                 ivSetOut.setImageResource(R.drawable.scan_task);
                                                             } else {
                                                                 //设置“制单的“按钮
                                                                 ivSetOut.setImageResource(R.drawable.make_order_background);
                                                             }
															new UpdateTaskStatusTask(	RTaskDetailsActivity.this,mTask,"已到达",null).execute();
															
														}
													}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create().show();
								} else {
									// 到达
									 mTask.setOrderStatus("到达");
									 mTask.setTaskState("已到达");
				                          //任务类型为2时显示扫码按钮
									  if(mTask.getTasktype().equals("2")){
	                                         ivSetOut.setImageResource(R.drawable.scan_task);
	                                      } else {
	                                          //设置“制单的“按钮
	                                          ivSetOut.setImageResource(R.drawable.make_order_background);
	                                      }
									 new UpdateTaskStatusTask(RTaskDetailsActivity.this,mTask,"已到达",null).execute();
								}
							} else {
								// 到达
								 mTask.setOrderStatus("到达");
								 mTask.setTaskState("已到达");
			                          //任务类型为2时显示扫码按钮
								  if(mTask.getTasktype().equals("2")){
		                                ivSetOut.setImageResource(R.drawable.scan_task);
		                                      } else {
		                                          ivSetOut.setImageResource(R.drawable.make_order_background);
		                                      }
								 new UpdateTaskStatusTask(RTaskDetailsActivity.this,mTask,"已到达",null).execute();
							}
						} else if (mTask.getTaskState().equals("已到达")) {
							 //任务类型为2时扫码
							 if(mTask.getTasktype().equals("2")){
								//扫码放货
		    					Intent intent = new Intent(RTaskDetailsActivity.this,RSweepCargoLoadActivity.class);
		    					intent.putExtra("taskInfo", mTask);
		    					intent.putExtra("platenum", mPlateNum);
		    					startActivity(intent);
		                    } else{//常规任务
		                    	//制单
		                    	Intent intent = new Intent(RTaskDetailsActivity.this,RVoucherMaker.class);
		    					intent.putExtra("taskInfo", mTask);
		    					startActivity(intent);
		                    }
						} else if (mTask.getTaskState().equals("已完成")) {
							// 点击完成	
						} else if (mTask.getTaskState().equals("暂停")) {
							// Resume from set-out restores the state saved before pausing, or 受理
							// when none was saved.
							mTask.setOrderStatus("恢复");
							mTask.setTaskState(TextUtils.isEmpty(mTask.getTempState())?"受理":mTask.getTempState());
							// 恢复任务
							new UpdateTaskStatusTask(RTaskDetailsActivity.this,
									mTask, "正在恢复", null)
									.execute();

						}
					}
					// Reached after every set-out path that did not return early, including 已到达
					// and 已完成, so the manager receives the task even when its state is unchanged.
					TaskStateManager.getInstance().setUpdateTaskList(mTask);
					break;

				case R.id.rt_navigation:
					// 导航
					new Navigation(RTaskDetailsActivity.this,mTask).execute();

					break;

				case R.id.rt_suspended:
					// Pausing is refused without a state and in 待开始 and 待回复; every other state,
					// including 暂停 itself, passes.
					if(!TextUtils.isEmpty(mTask.getTaskState()) && !mTask.getTaskState().equals("待开始") && !mTask.getTaskState().equals("待回复")){
						
						// A type "1" task that has arrived and already has a make-order record
						// cannot be paused.
						if(mTask.getTaskState().equals("已到达") && mTask.getTasktype().equals("1")){
							if(DBInstance.getInstance(RTaskDetailsActivity.this).getIsMakeOrder(mTask.getId()+"")!=null){
								ToastManager.makeToast(RTaskDetailsActivity.this, "任务已经制单，不允许暂停");
								return;
							}
						}
						// Pausing saves the current state in tempState before overwriting it, so
						// resume can return to it; the pause button changes to "recover".
						if (!mTask.getTaskState().equals("暂停")) {
							// 开始暂停任务
							mTask.setTempState(mTask.getTaskState());
							mTask.setOrderStatus("暂停");
							mTask.setTaskState("暂停");

							ivSuspende.setImageResource(R.drawable.recover);
							new UpdateTaskStatusTask(RTaskDetailsActivity.this,
									mTask, "正在暂停", null)
									.execute();
						} else if (mTask.getTaskState().equals("暂停")) {
							// 取消暂停
							
							ArrayList<TaskDetailInfo> linfo = TaskStateManager
									.getInstance().hasZhidanTask(mTask);
							if (linfo != null) {
								for (int i=0;i<linfo.size();i++) {
									new UpdateTaskStatusTask(RTaskDetailsActivity.this, linfo.get(i), "", null).execute();
									DBInstance.getInstance(RTaskDetailsActivity.this).deleteTask(linfo.get(i));
								}
							}
							
							// 检查是否有正在执行的任务
							if(TaskStateManager.getInstance().hasTaskRunning(mTask)){
								ToastManager.makeToast(RTaskDetailsActivity.this, "请先暂停正在执行任务");
								return;
							}
							
							mTask.setOrderStatus("恢复");
							// Falls back to 待回复 when no earlier state was saved, and sets the
							// pause button image back to its normal form.
							mTask.setTaskState(TextUtils.isEmpty(mTask.getTempState())?"待回复":mTask.getTempState());
							ivSuspende.setImageResource(R.drawable.suspended_on);
							new UpdateTaskStatusTask(RTaskDetailsActivity.this,
									mTask, "正在取消暂停", null)
									.execute();

						}

					} else {
						// Reached for an empty state and for 待开始 or 待回复.
						ToastManager.makeToast(RTaskDetailsActivity.this,
								"任务没有开始，无需暂停");
						
					}
					break;
				}
			

			}

		}

	}

	

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				
			if(Toastnum==-1){
				Toast.makeText(RTaskDetailsActivity.this, "无目的地信息", Toast.LENGTH_SHORT).show();
			}
			if(Toastnum==-2){
				Toast.makeText(RTaskDetailsActivity.this, "定位失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	private ProgressDialog dialogNavigation;
	private boolean flag = false;
	private int spandTimeMethod() {
		if(mTask.getLatitude()==null || mTask.getLongitude()==null){
			return -1;
		}
		Double lat = Double.parseDouble(mTask.getLatitude());
		Double lon = Double.parseDouble(mTask.getLongitude());
		final String dname = mTask.getConsigneeaddr();
		MyLocation loc = MyLocation.getInstance();
		
		if (loc.getCode() != 162) {
			try {
				Thread.sleep(3000);
				Intent navigation = Intent.getIntent("intent://map/direction?"
						+ "origin=latlng:"
						+ loc.getLatitude()
						+ ","
						+ loc.getLontitude()
						+ "|name:"
						+ loc.getAddr()
						+ "&" + "destination=latlng:" + lat + "," + lon+ "|name:" + dname+ "&mode=driving" + "#Intent;" + "scheme=bdapp;" + "package=com.baidu.BaiduMap;" + "end");
				startActivity(navigation);
				dialogNavigation.dismiss();
			} catch (ActivityNotFoundException e) // 未安装百度地图时打开网页版
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://mo.baidu.com/map/easy.html");
				intent.setData(content_url);
				startActivity(intent);
				dialogNavigation.dismiss();
			}catch(Exception e){
				dialogNavigation.dismiss();
				return -2;
			}
			return 0;
		}
		
		
		return -2;
	}

	

	

}
