/*
 * Lists the delivery tasks (task type "5" in every fetch, store and monitor call) for the plate
 * number passed in the "platenum" extra, and lets the driver move each task forward.
 * GetDeliveryTask downloads the tasks, falling back to the local database copy when the download
 * returns null, then stores them in mTasks and binds DeliveryListAdapter. Each row's status button
 * moves its task through 待开始, 待到达 and 待签收, and resumes paused tasks, sending every change through
 * UpdateTaskStatusTask. After such changes, on resume and on return from the detail screen, mTasks
 * is handed to TaskStateManager again.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.delivery.DSignInActivity;
import com.obdarex.delivery.DTaskdetailsActivity;
import com.obdarex.net.Downloader;
import com.obdarex.taskmanager.TaskStateManager;
import com.obdarex.util.GetDistance;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DeliveryActivity extends Activity{

	private ListView mListView ;
	/**
	 * Used for both the server query and the database read or write, so both sources are keyed by
	 * the same plate.
	 */
	private String mPlateNum;
	/**
	 * Null until the first successful fetch; the adapter reads it directly, so getCount and
	 * getView follow whatever list is assigned here.
	 */
	private ArrayList<TaskDetailInfo> mTasks;
	private DeliveryListAdapter mAdapter;
	/**
	 * Row index that opened the detail screen; onActivityResult writes into this index, so it
	 * relies on mTasks keeping the same order until the result arrives.
	 */
	private int mPosition;
	/**
	 * Task of the last status button pressed, kept in a field so the arrival confirmation dialog
	 * can still reach it when its button is clicked.
	 */
	TaskDetailInfo info ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery);
		mPlateNum = getIntent().getStringExtra("platenum");
		mListView = (ListView) findViewById(R.id.listView1);
		initTop();
		// The list is bound only when this fetch finishes; until then the screen shows no rows.
		new GetDeliveryTask().execute();
		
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
		title.setText("送货任务");
		// The title bar's cancel button is reused as refresh; each press starts a new
		// GetDeliveryTask with its own progress dialog.
		Button fresh = (Button) findViewById(R.id.cancel);
		fresh.setVisibility(View.VISIBLE);
		fresh.setText("刷新");
		fresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetDeliveryTask().execute();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		String taskType = "5";
		//每当显示任务界面时，加入监控
		TaskStateManager.getInstance().setTaskList(mTasks,taskType);
		// The adapter exists only once a fetch has succeeded, hence the null check.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * One adapter is kept across refreshes; setting it again after mTasks is replaced makes the
	 * list redraw from the new list.
	 */
	private void showListView() {
		if (mAdapter ==null) {
			mAdapter = new DeliveryListAdapter();
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Saved for onActivityResult, which copies the returned states back into this row.
				mPosition = position;
				Intent intent = new Intent(DeliveryActivity.this, DTaskdetailsActivity.class);
				intent.putExtra("taskInfo", mTasks.get(position));
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(intent, 1);
			}

		});
	}
	
	/**
	 * Loads the task list off the main thread; the Integer parameters are not used. It returns
	 * false only when the download gives null and the database also has nothing (null or empty).
	 */
	class GetDeliveryTask extends AsyncTask<Integer,Integer,Boolean>{
		private ProgressDialog dialog;
		// The fetched tasks. They become mTasks only in onPostExecute, on the main thread, so the
		// list never changes under the shown adapter.
		private ArrayList<TaskDetailInfo> list;

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean isSuccess = true;
			Downloader download = new Downloader(DeliveryActivity.this);
			String taskType = "5";
			// A null result is treated as a failed download; an empty but non-null list still
			// counts as success and shows an empty list.
			ArrayList<TaskDetailInfo> tasks =  download.getTaskInfos(mPlateNum,taskType);
			if (tasks == null) {
				// Database fallback; the cached list is registered with TaskStateManager but not
				// written back.
				list = DBInstance.getInstance(DeliveryActivity.this).getAllTaskInfos(mPlateNum,taskType);
				if (list == null || list.isEmpty()) {
					isSuccess = false;
				}else {
					TaskStateManager.getInstance().setTaskList(list,taskType);
				}
			}else {
				list = tasks;
				// A successful download replaces the stored list for this plate and type, so a
				// later failed download falls back to it.
				DBInstance.getInstance(DeliveryActivity.this).updateTaskList(list,taskType,mPlateNum);
				TaskStateManager.getInstance().setTaskList(list,taskType);
			}
			return isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog was created and shown in onPreExecute on the same task instance.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// Assigned on the main thread so the adapter never sees the list change while it
				// is drawing.
				mTasks = list;
				showListView();
			}else {
				// On failure the previous mTasks and list stay as they were.
				ToastManager.makeToast(DeliveryActivity.this, "没有送货任务");
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(DeliveryActivity.this);
				dialog.setMessage("正在获取数据，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the order status, temporary state and task state are copied back into the entry at
		// mPosition; other fields of the returned task are not taken over.
		if (requestCode == 1) {
			TaskDetailInfo info = (TaskDetailInfo) data.getSerializableExtra("taskInfo");
			if (info != null) {
				mTasks.get(mPosition).setOrderStatus(info.getOrderStatus());
				mTasks.get(mPosition).setTempState(info.getTempState());
				mTasks.get(mPosition).setTaskState(info.getTaskState());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			String taskType = "5";
			//每当显示任务界面时，加入监控
			TaskStateManager.getInstance().setTaskList(mTasks,taskType);
		}
	}
	
	/* 送货任务列表 */
	class DeliveryListAdapter extends BaseAdapter {

		/**
		 * Reads mTasks live, so rows removed from it vanish on the next notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mTasks.size();
		}
		@Override
		public Object getItem(int position) {
			return mTasks.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * ACTION_CALL dials straight away rather than opening the dialer, which Android allows
		 * only with the CALL_PHONE permission.
		 */
		private void call(String phone) {
			if (TextUtils.isEmpty(phone)) {
				ToastManager.makeToast(DeliveryActivity.this, "没有该电话号码");
			}else {
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent(Intent.ACTION_CALL,uri); 
				startActivity(intent);

			}	
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new Holder and view are built for every row and convertView is ignored; the holder
			// stored as the view's tag is not read back here.
			final Holder holder= new Holder();
			final View view = LayoutInflater.from(DeliveryActivity.this).inflate(R.layout.delivery_list_item, null);	
			holder.rLayout = (RelativeLayout)view.findViewById(R.id.setcolor2);
			holder.orderCode = (TextView) view.findViewById(R.id.order_code);
			holder.totalPrice = (TextView) view.findViewById(R.id.total_price);
			holder.receiveName = (TextView) view.findViewById(R.id.receive_name);
			holder.receiveAddress = (TextView) view.findViewById(R.id.receive_address);
			holder.call = (Button) view.findViewById(R.id.call);
			holder.status = (Button) view.findViewById(R.id.receive_status);
			holder.receive_type = (TextView) view.findViewById(R.id.receive_type);

			//转货或送货
			if (mTasks.get(position).getTasktype().equals("4")) {
				holder.receive_type.setText("转");
				holder.receive_type.setTextColor(Color.RED);
			}else{
				holder.receive_type.setText("送");
			}

			//联系人
			final List<String> phoneList = new ArrayList<String>();
			TaskDetailInfo taskDetail = mTasks.get(position);
			String tel = taskDetail.getConsigneetel();
			String phone = taskDetail.getConsigneephone();
			if (tel != null) {
				String[] tmpTel = {tel};
				if (tel.contains(",")) {
					tmpTel = tel.split(",");
				}else if(tel.contains("，")){
					tmpTel = tel.split("，");
				}
				for (String tmp :tmpTel) {
					phoneList.add(tmp);
				}
			}
			if (phone != null) {
				String[] tmpPhone = {phone};
				if (phone.contains(",")) {
					tmpPhone = phone.split(",");
				}else if(phone.contains("，")){
					tmpPhone = phone.split("，");
				}
				for (String tmp :tmpPhone) {
					phoneList.add(tmp);
				}
			}
			//显示第一个号码，多个号码时加省略
			if (phoneList.size() == 0) {
				holder.call.setText("没有联系电话");
			}else if (phoneList.size() == 1) {
				holder.call.setText(phoneList.get(0));
			}else {
				holder.call.setText(phoneList.get(0)+",...");
			}
			
			//扫描
			if (mTasks.get(position).getTasktype().equals("2")) {
				holder.receive_type.setText("扫");
				holder.receive_type.setTextColor(Color.RED);
			}else if (mTasks.get(position).getTasktype().equals("1")) {
				holder.receive_type.setText("接");
			}
			
			holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number comes from the button's text: a digits-only text is dialled
					// directly, anything else, such as "123,..." or a number with dashes, opens a
					// chooser listing all of phoneList.
					String phone = ((Button)v).getText().toString();
					if ("没有联系电话".equals(phone)||TextUtils.isEmpty(phone)) {
						return;
					}
					if (!Pattern.matches("^\\d+$", phone)) {
						String[] codes = new String[phoneList.size()];
						for (int i = 0;i<phoneList.size();i++) {
							codes[i] = phoneList.get(i);
						}
						new AlertDialog.Builder(DeliveryActivity.this).setTitle("选择客户号码").setItems(codes, new DialogInterface.OnClickListener() {
	                          public void onClick(DialogInterface dialog, int which) {
	                              call(codes[which]);
	                          }
	                      }).show();
						return;
					}
					call(phone);
				}
			});

			//按任务当前状态推进到下一状态
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the row's TaskDetailInfo, set further down in getView.
					info	 = (TaskDetailInfo) v.getTag();
					// Only one task may run at a time; while another runs, a press only shows a
					// toast and nothing else happens.
					if (TaskStateManager.getInstance().hasTaskRunning(info)) {
						ToastManager.makeToast(DeliveryActivity.this, "请先暂停正在执行任务");
					}else {
						//开始
						if (StringUtil.isNullOrEmpty(info.getTaskState())||info.getTaskState().equals("待开始")) {
							info.setOrderStatus("开始");	
							info.setTaskState("待到达");
							new UpdateTaskStatusTask(DeliveryActivity.this,info, "出发！！",null).execute();
						}else if(info.getTaskState().equals("待到达")){//待到达（出发）
							MyLocation myLocation = MyLocation.getInstance();
							double latitudeStart = myLocation.getLatitude();
							double longitudeStart = myLocation.getLontitude();
							// Without destination coordinates (missing, empty or not numeric),
							// arrival is accepted without a distance check.
							if (!StringUtil.isNumber(info.getLatitude())||!StringUtil.isNumber(info.getLongitude())) {
								info.setOrderStatus("到达");
								info.setTaskState("待签收");
								new UpdateTaskStatusTask(DeliveryActivity.this,info, "送货到达",null).execute();
							}else {
								double latitudeEnd = Double.parseDouble(info.getLatitude());
								double longitudeEnd = Double.parseDouble(info.getLongitude());
								double distance = GetDistance.GetDistance(latitudeStart, longitudeStart, latitudeEnd, longitudeEnd);
								// Beyond Constant.EXCEPTION_DISTANCE, which the message presents
								// in metres, arrival needs confirmation; cancelling leaves the
								// task in 待到达. The dialog does not block, so the registration and
								// refresh after this branch run before the driver answers.
								if (distance > Constant.EXCEPTION_DISTANCE) {
									AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryActivity.this);
									builder.setMessage("您当前的位置与目的地位置距离超过" + Constant.EXCEPTION_DISTANCE + "米，是否确认到达？")
									
									.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											info.setOrderStatus("到达");
											info.setTaskState("待签收");
											new UpdateTaskStatusTask(DeliveryActivity.this,info, "送货到达",null).execute();
											
											if (mAdapter != null) {
												mAdapter.notifyDataSetChanged();
											}
										}
									})
									
									.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).create().show();
								}else {
									info.setOrderStatus("到达");
									info.setTaskState("待签收");
									new UpdateTaskStatusTask(DeliveryActivity.this,info, "送货到达",null).execute();
								}
								
							}
						}else if(info.getTaskState().equals("待签收")){
							// A transfer task finishes right here and, once the server took it,
							// leaves both the database and the list. Other types go through the
							// sign-in screen instead.
							if (info.getTasktype().equals("4")) {
								// Captured in a final local because the shared info field may
								// point to another task by the time the callback runs.
								final TaskDetailInfo transfer = info;
								info.setOrderStatus("已完成");
								info.setTaskState("已完成");
								new UpdateTaskStatusTask(DeliveryActivity.this,info, "正在转货",new UpdateTaskStatusTask.UpdateTaskStatusInterface() {
									@Override
									public void updateSuccess() {
										// The task is removed locally only after the server
										// accepted the update; on failure it stays in the list.
										DBInstance.getInstance(DeliveryActivity.this).deleteTask(transfer);
										mTasks.remove(transfer);
										mAdapter.notifyDataSetChanged();
									}

									@Override
									public void updateFailed() {
										ToastManager.makeToast(DeliveryActivity.this, "操作失败");
									}
								}).execute();
							}else {
								// Started without a request code, so the sign-in result does not
								// come back through onActivityResult.
								Intent intent = new Intent(DeliveryActivity.this,DSignInActivity.class);
								intent.putExtra("taskInfo", info);
								startActivity(intent);
							}
						}else if(info.getTaskState().equals("已签收")){
						}else if(info.getTaskState().equals("暂停")){//恢复
							info.setOrderStatus("恢复");	
							// The temporary state holds where the task was before pausing; an
							// empty value or the text "null" restarts it at 待开始.
							if (TextUtils.isEmpty(info.getTempState())||info.getTempState().equals("null")) {
								info.setTaskState("待开始");
							}else {
								info.setTaskState(info.getTempState());
							}
							new UpdateTaskStatusTask(DeliveryActivity.this,info, "恢复",null).execute();
						}
						
						// Registered again so the monitor sees the state just changed.
						TaskStateManager.getInstance().setTaskList(mTasks,"5");
						if (mAdapter != null ) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			
			view.setTag(holder);
			// Started tasks get the bg highlight; tasks not yet started or paused keep no
			// background.
			if (StringUtil.isNullOrEmpty(mTasks.get(position).getTaskState())||mTasks.get(position).getTaskState().equals("待开始")||mTasks.get(position).getTaskState().equals("暂停")) {
				holder.rLayout.setBackgroundResource(0);
			}else {
				holder.rLayout.setBackgroundResource(R.drawable.bg);
			}
			
			TaskDetailInfo infoDeli = mTasks.get(position);
			holder.orderCode.setText("运单号"+infoDeli.getDdnum());
			holder.totalPrice.setText("应收金额:￥"+infoDeli.getTotalPrice());
			holder.receiveName.setText(infoDeli.getConsignee());//姓名
			holder.receiveAddress.setText(infoDeli.getConsigneeaddr());
			//电话号码
			if (!StringUtil.isNullOrEmpty(infoDeli.getConsigneetel())) {
				String[] spPhone = infoDeli.getConsigneetel().split(",");
				holder.call.setTag(spPhone[0]);
			}

			holder.status.setTag(infoDeli);
			// Picks the status icon by state; a 待签收 task whose type is neither "4" nor "3", and
			// any state not listed, keeps the layout's default background.
			if (StringUtil.isNullOrEmpty(infoDeli.getTaskState())||infoDeli.getTaskState().equals("待开始")) {
				holder.status.setBackgroundResource(R.drawable.set_out_on);
			}else if (infoDeli.getTaskState().equals("暂停")) {
				holder.status.setBackgroundResource(R.drawable.recover);
			}else if (infoDeli.getTaskState().equals("待到达")) {
				holder.status.setBackgroundResource(R.drawable.arrive);
			}else if (infoDeli.getTaskState().equals("待签收")) {
				if (infoDeli.getTasktype().equals("4")) {
					holder.status.setBackgroundResource(R.drawable.task_complete);
				}else if(infoDeli.getTasktype().equals("3")){
					holder.status.setBackgroundResource(R.drawable.sign_receive);
				}
			}else if (infoDeli.getTaskState().equals("已签收")) {
				holder.status.setBackgroundResource(R.drawable.task_complete);
			}else if (infoDeli.getTaskState().equals("任务取消")) {
				holder.status.setBackgroundResource(R.drawable.cancle);
			}
			return view;
		}
		class Holder{
			RelativeLayout rLayout;
			TextView orderCode;//货单编号
			TextView totalPrice;//货单金额
			TextView receiveName;//接货
			TextView receiveAddress;//接货地址
			Button call;//呼叫
			Button status;
			TextView receive_type;
		}
	}
}
