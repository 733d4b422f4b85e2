/*
 * Shows the pickup tasks for the driver's plate number and lets the driver move each task through
 * its states from a list row. In onCreate the plate number is read, then GetReceiversTask fetches
 * tasks through Downloader, falling back to the locally stored copy from DBInstance. It then puts
 * the result in mTasks and builds the list through ReceiverListAdapter. Each row's status button
 * advances its TaskDetailInfo from "待回复" to "待开始", "已开始" and "已到达", reports each step through
 * UpdateTaskStatusTask, and then opens a follow-up screen. After every change, mTasks is handed
 * back to TaskStateManager under "6". Tapping a row opens the details screen with request code 1,
 * and onActivityResult writes the returned states into the entry at mPosition.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarex.common.Constant;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.receivtask.RSweepCargoLoadActivity;
import com.obdarex.receivtask.RTaskDetailsActivity;
import com.obdarex.receivtask.RVoucherMaker;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.taskmanager.TaskStateManager;
import com.obdarex.util.GetDistance;
import com.obdarex.util.StringUtil;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ReceivingTaskActivity extends Activity {
	private ListView mListView;
	private Button mBack;
	private ReceiverListAdapter mAdapter;
	private ArrayList<TaskDetailInfo> mTasks;
	/**
	 * Index of the row last opened for details; onActivityResult writes the returned states into
	 * this entry, so it is set before startActivityForResult.
	 */
	private int mPosition; 
	/**
	 * Read once in onCreate and used for fetching, for local storage and as an extra for the
	 * details and scan screens.
	 */
	String mPlateNum;
	/**
	 * Task whose status button was last tapped; kept as a field so the distance dialog's confirm
	 * listener can still update it after the click handler has returned.
	 */
	TaskDetailInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_task);
		// Must be set before GetReceiversTask runs, because doInBackground reads it on the
		// background thread.
		mPlateNum = AccountManager.getInstance(this).getAccount().getPlateNum();
		initTop();
		// Until a fetch succeeds, mTasks, mListView and mAdapter stay null and no list is shown.
		new GetReceiversTask().execute();
		
	}
	private void initTop(){
		Button back=(Button)findViewById(R.id.rt_iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title=(TextView)findViewById(R.id.title_name);
		title.setText("接货任务");
		
		//设置刷新
		Button reflush=(Button)findViewById(R.id.cancel);
		reflush.setVisibility(View.VISIBLE);
		reflush.setText("刷新");
		reflush.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each refresh builds a new GetReceiversTask, because an AsyncTask instance can
				// only be executed once.
				new GetReceiversTask().execute();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the current list with TaskStateManager and redraws, so rows show the
		// present state of the shared TaskDetailInfo objects when the screen returns.
		TaskStateManager.getInstance().setTaskList(mTasks,"6");
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Called after each successful fetch; the view and adapter are created once and reused, and
	 * since the adapter reads mTasks directly, setting the adapter again shows whatever list
	 * mTasks now references.
	 */
	private void showListView(){
		if(mListView == null){
			mListView = (ListView)findViewById(R.id.receiver_list);
		}
		if(mAdapter == null){
			mAdapter = new ReceiverListAdapter();
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(ReceivingTaskActivity.this,RTaskDetailsActivity.class);
				intent.putExtra("taskInfo", mTasks.get(position));
				intent.putExtra("platenum", mPlateNum);
				mPosition = position;
				startActivityForResult(intent, 1);
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the order status, temporary state and task state are copied from the returned task;
		// the object in mTasks keeps all its other fields.
		if(requestCode == 1){
			if(data != null){
				TaskDetailInfo task = (TaskDetailInfo) data.getSerializableExtra("taskInfo");
						
				if(task != null){ 
					mTasks.get(mPosition).setOrderStatus(task.getOrderStatus());
					mTasks.get(mPosition).setTempState(task.getTempState());
					mTasks.get(mPosition).setTaskState(task.getTaskState());
					TaskStateManager.getInstance().setTaskList(mTasks,"6");
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private class GetReceiversTask extends AsyncTask<Integer, Integer, Boolean>{
		private ProgressDialog dialog;
		// The fetched tasks. They become mTasks only in onPostExecute, on the main thread, so the
		// list never changes under the shown adapter.
		private ArrayList<TaskDetailInfo> list;
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			boolean isSuccess = false;
			Downloader download = new Downloader(ReceivingTaskActivity.this);
			ArrayList<TaskDetailInfo> tasks = download.getTaskInfos(mPlateNum,"6");
			 
			if(tasks == null){
				list = DBInstance.getInstance(ReceivingTaskActivity.this).getAllTaskInfos(mPlateNum,"6");
				if(list != null && !list.isEmpty()){
					isSuccess = true;
					TaskStateManager.getInstance().setTaskList(list,"6");
				}
			}else{
				list = tasks;
				DBInstance.getInstance(ReceivingTaskActivity.this).updateTaskList(list,"6",mPlateNum);
				TaskStateManager.getInstance().setTaskList(list,"6");
				isSuccess = true;
			}
		
			return isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed before the result is checked, so it goes away on both success
			// and failure.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// On failure mTasks and any list already shown stay unchanged; only a toast appears.
			if(result){
				mTasks = list;
				showListView();
			}else{ 
				ToastManager.makeToast(ReceivingTaskActivity.this,"没有接货任务");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// Each execution is a fresh instance, so a new dialog is built on every fetch.
			if(dialog == null){
				dialog = new ProgressDialog(ReceivingTaskActivity.this);
				dialog.setMessage("正在获取数据，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Holds no copy of the data: count, items and rows all read mTasks, so mTasks must be non-null
	 * once this adapter is attached.
	 */
	private class ReceiverListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public Object getItem(int postion) {
			return mTasks.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Empty or null numbers only show a toast; otherwise ACTION_CALL starts dialing directly
		 * instead of opening the dialer.
		 */
		private void call(String num){
			if(TextUtils.isEmpty(num)){
				ToastManager.makeToast(ReceivingTaskActivity.this,"没有该电话号码");
			}else{
				Uri uri = Uri.parse("tel:"+ num);
				Intent it = new Intent(Intent.ACTION_CALL,uri);
				ReceivingTaskActivity.this.startActivity(it);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused; the Holder only
			// groups the views found in this row.
			Holder holder = new Holder();
			convertView = LayoutInflater.from(ReceivingTaskActivity.this).inflate(R.layout.receive_task_item,null);
			
			holder.rLayout=(RelativeLayout)convertView.findViewById(R.id.setcolor);
			holder.address = (TextView)convertView.findViewById(R.id.receive_address);
			holder.listId = (TextView)convertView.findViewById(R.id.list_id);
			holder.name = (TextView)convertView.findViewById(R.id.receive_name);
			
			holder.receiveTime = (TextView)convertView.findViewById(R.id.receive_time);
			holder.receive_type=(TextView)convertView.findViewById(R.id.receive_type);
			holder.receiveStatus = (Button)convertView.findViewById(R.id.receive_status);
			// After this the address view no longer has the R.id.receive_address id, so looking it
			// up by that id in this row would fail.
			holder.address.setId(R.string.address);
			holder.phoneCall = (Button)convertView.findViewById(R.id.call);
			// Numbers from the tel field come first, then the phone field; final so the click
			// listener below can read it.
			final List<String> phoneList = new ArrayList<String>();
			TaskDetailInfo task = mTasks.get(position);
			String consignerTel = task.getConsignerTel();
			String consignerPhone = task.getConsignerPhone();
			
			// Splits on the ASCII comma if present, otherwise on the full-width comma, never both:
			// "123,456" and "123，456" each give two numbers, but "123,456，789" gives "123" and
			// "456，789".
			if(consignerTel != null){
				String[] tel = new String[]{consignerTel};
				if(consignerTel.contains(",")){
					tel = consignerTel.split(",");
				}else if(consignerTel.contains("，")){
					tel = consignerTel.split("，");
				}
				int len = tel.length;
				 for(int i =0;i< len;i++){
					 phoneList.add(tel[i]);
				 }
			}
			if(consignerPhone != null){
				String[] phone = new String[]{consignerPhone};
				if(consignerPhone.contains(",")){
					 phone = consignerPhone.split(",");
				}else if(consignerPhone.contains("，")){
					phone = consignerPhone.split("，");
				}
				int len = phone.length;
				for(int i =0;i< len;i++){
					 phoneList.add(phone[i]);
				 }
			}
			// The button label encodes the count: no numbers gives "没有联系电话", one gives that
			// number, and more give the first plus ",..."; for example "111" and "222" show
			// "111,...".
			if(phoneList.size() == 0){
				holder.phoneCall.setText("没有联系电话");
			}else if(phoneList.size() == 1){
				holder.phoneCall.setText(phoneList.get(0));
			}else{
				holder.phoneCall.setText(phoneList.get(0)+",...");
			}

			// Type "2" shows "扫" in red and type "1" shows "接"; any other type leaves the layout's
			// default text.
			if(mTasks.get(position).getTasktype().equals("2")){
            	holder.receive_type.setText("扫");
            	holder.receive_type.setTextColor(Color.RED);
            }else if(mTasks.get(position).getTasktype().equals("1")){
            	holder.receive_type.setText("接");
            }
			holder.phoneCall.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					String num = ((Button)arg0).getText().toString();
					if("没有联系电话".equals(num) || TextUtils.isEmpty(num)){
						return;
					}
					// Only a label made entirely of digits is dialed directly; a ",..." label or a
					// single number containing a dash or plus fails the pattern and opens the
					// chooser with all collected numbers.
					boolean isNum = Pattern.matches("^\\d+$", num);
					if(isNum){
						call(num);
					}else{
						final String[] codes = new String[phoneList.size()];
						for(int i =0;i<phoneList.size();i++){
							codes[i] = phoneList.get(i);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingTaskActivity.this);
						builder.setTitle("选择客户号码")
						.setItems(codes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								call(codes[which]);
							}
						}).show();
					}
				}
			
			});
			holder.receiveStatus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) { 
					// The tag is the row's TaskDetailInfo set in getView, so every change below is
					// made on the shared object in mTasks.
					info = (TaskDetailInfo) arg0.getTag();
				
					// For any state except "待回复", each task returned by hasZhidanTask is reported
					// with an empty status, deleted locally and removed from mTasks before the
					// running check.
					if(!info.getTaskState().equals("待回复")){
						ArrayList<TaskDetailInfo> linfo = TaskStateManager.getInstance().hasZhidanTask(info);
						if(linfo != null){
							for(int i =0;i<linfo.size();i++){
								new UpdateTaskStatusTask(ReceivingTaskActivity.this,linfo.get(i),"",null).execute();
								DBInstance.getInstance(ReceivingTaskActivity.this).deleteTask(linfo.get(i));
								mTasks.remove(linfo.get(i));
							}
						}
					}
					// A running task blocks every state change here; returning early also skips
					// the re-registration and redraw at the end.
					if(TaskStateManager.getInstance().hasTaskRunning(info)){
						ToastManager.makeToast(ReceivingTaskActivity.this,"请先暂停正在执行任务");
						 
						return;
					}
					// Each forward step updates the local fields first and then reports them:
					// "待回复" goes to "待开始" with order "受理", and "待开始" goes to "已开始" with order
					// "开始".
					if(info.getTaskState().equals("待回复")){
						info.setOrderStatus("受理");
						info.setTaskState("待开始");
						new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"已回复",null).execute();
					}else if(info.getTaskState().equals("待开始")){
						info.setOrderStatus("开始");
						info.setTaskState("已开始");
						new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"已开始",null).execute();
						
					}else if(info.getTaskState().equals("已开始")){
						//判断当前的位置与目的地的距离是否超过异常距离
						MyLocation location = MyLocation.getInstance();
						double currentLat = location.getLatitude();
						double currentLon = location.getLontitude();
						if(StringUtil.isNumber(info.getLatitude()) && StringUtil.isNumber(info.getLongitude())){
							// Missing, empty or non-numeric coordinates skip the distance check.
							double destLat = Double.parseDouble(info.getLatitude());
							double destLon = Double.parseDouble(info.getLongitude());
							double distance = GetDistance.GetDistance(currentLat, currentLon, destLat, destLon);
							// If the distance is beyond Constant.EXCEPTION_DISTANCE, the task
							// reaches "已到达" only when the user confirms; cancelling leaves it in
							// "已开始".
							if(distance > Constant.EXCEPTION_DISTANCE){
								AlertDialog.Builder dialog = new AlertDialog.Builder(ReceivingTaskActivity.this);
								
								dialog.setMessage("您当前的位置与目的地位置距离超过"+Constant.EXCEPTION_DISTANCE +"米，是否确认到达？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										info.setOrderStatus("到达");
										info.setTaskState("已到达");
										new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"已到达",null).execute();
										// Confirmation happens after the click handler has already
										// redrawn the list, so the list is redrawn here again to
										// show the new state.
										if(mAdapter != null){
											mAdapter.notifyDataSetChanged();
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
								.create().show();
							}else{
								info.setOrderStatus("到达");
								info.setTaskState("已到达");
								new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"已到达",null).execute();
							}
						}else{
							info.setOrderStatus("到达");
							info.setTaskState("已到达");
							new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"已到达",null).execute();
						}
					}else if(info.getTaskState().equals("已到达")){
						// Arrival changes no state here: type "2" opens the scan-load screen with
						// the plate number, and any other type opens the voucher screen without
						// it.
						if(info.getTasktype().equals("2")){
							Intent intent = new Intent(ReceivingTaskActivity.this,RSweepCargoLoadActivity.class);
							intent.putExtra("taskInfo", info);
							intent.putExtra("platenum", mPlateNum);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ReceivingTaskActivity.this,RVoucherMaker.class);
							intent.putExtra("taskInfo", info);
							startActivity(intent);
						}
					}else if(!info.getTaskState().equals("已完成")){
						if(info.getTaskState().equals("暂停")){
							info.setOrderStatus("恢复");
							info.setTaskState(TextUtils.isEmpty(info.getTempState()) ? "受理" : info.getTempState());
							new UpdateTaskStatusTask(ReceivingTaskActivity.this,info,"正在恢复",null).execute();
						}
					}
					// Runs after every branch that did not return, so TaskStateManager and the
					// list reflect the change right away.
					TaskStateManager.getInstance().setTaskList(mTasks,"6");
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}
				
			});
			convertView.setTag(holder);
			
			//根据任务状态设置行背景
			if(TextUtils.isEmpty(mTasks.get(position).getTaskState())||
					mTasks.get(position).getTaskState().equals("待回复")||
					mTasks.get(position).getTaskState().equals("待开始")||
					mTasks.get(position).getTaskState().equals("暂停")){
				
				holder.rLayout.setBackgroundResource(0);
			}else{
				holder.rLayout.setBackgroundResource(R.drawable.bg);
			}
			
			// One-based, padded to two digits: position 0 shows "01" and position 11 shows "12".
			holder.listId.setText(String.format("%02d", position+1));
			 
			TaskDetailInfo info = mTasks.get(position);
			holder.address.setText(info.getReceaddr());
			
			holder.address.setTag(Integer.valueOf(position));
			holder.name.setText(info.getConsigner());
			//预约时间只显示时分，如【3:00-8:00】
			holder.receiveTime.setText(info.getBookstarttime().substring(11, 16)
					+ "-" + info.getBookendtime().substring(11, 16));
			// The status listener reads this tag back, which ties the button to this row's task
			// object.
			holder.receiveStatus.setTag(info);
			// Picks the button image by state, and for "已到达" also by type; a state matching none
			// of these branches keeps the layout's default background.
			if(TextUtils.isEmpty(info.getTaskState()) || info.getTaskState().equals("待回复")){
				holder.receiveStatus.setBackgroundResource(R.drawable.receive_btn);
			}else if(info.getTaskState().equals("待开始")){
				holder.receiveStatus.setBackgroundResource(R.drawable.set_out_on);
			}else if(info.getTaskState().equals("已开始")){
				holder.receiveStatus.setBackgroundResource(R.drawable.arrive);
			}else if(info.getTaskState().equals("已到达") && info.getTasktype().equals("2")){
				holder.receiveStatus.setBackgroundResource(R.drawable.scan_task);
			}else if(info.getTaskState().equals("已到达")&& info.getTasktype().equals("1")){
				holder.receiveStatus.setBackgroundResource(R.drawable.make_order_background);
			}else if(info.getTaskState().equals("已完成")){
				holder.receiveStatus.setBackgroundResource(R.drawable.task_complete);
			}else if(info.getTaskState().equals("任务取消")){
				holder.receiveStatus.setBackgroundResource(R.drawable.navigation);
			}else if(info.getTaskState().equals("暂停")){
				holder.receiveStatus.setBackgroundResource(R.drawable.recover);
			}

			return convertView;
		}
		/**
		 * Bundles one row's views; a new Holder is made for every row and stored as the row's tag.
		 */
		class Holder{
			private TextView listId;
			private TextView address;
			private TextView name;
			private TextView receiveTime;
			private Button receiveStatus;
			private Button phoneCall;
			private TextView receive_type;
			private RelativeLayout rLayout;
		}
	}
}
