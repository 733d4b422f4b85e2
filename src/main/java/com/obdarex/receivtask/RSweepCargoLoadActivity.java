/*
 * Loads the relay bills for a receiving task, lets the user check some of them and submits those
 * as a cargo load. The task and plate number come from the intent. GetRSwepCargoLoad downloads the
 * bills in the background, and showList binds them through mListAdapter, whose position-to-boolean
 * map records each row's check. Save copies the checked bills into selectList, then
 * RSweepCargoLoad saves the task locally, marks it complete, posts the selection with the plate
 * number and, on success, returns to the receiving task screen.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.Prompt;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.Transferno;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：  收货任务------》扫货装车
 */
public class RSweepCargoLoadActivity extends Activity implements AdapterView.OnItemClickListener{
	private TextView tvTaskCode,tvdept ;
	private mListAdapter mAdapter;
	private ListView lvTransfers;
	private Button btSave;
	private ArrayList<Transferno> transferList = new ArrayList<Transferno>();
	/**
	 * Bills queued for the next submit; the background submit clears it once scanTask has been
	 * called.
	 */
	private ArrayList<Transferno> selectList = new ArrayList<Transferno>();
	private TaskDetailInfo mTask;
	/**
	 * Server reply from the last submit; it is written on the background thread and read in
	 * onPostExecute.
	 */
	private Prompt prompt;
	private String mPlateNum;
	/**
	 * Row views kept as each row's tag, so onItemClick can reach the row's checkbox.
	 */
	private class Holder{
		TextView taskcode,
		weight,
		number,
		volume;
	    CheckBox isCheck;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_sweep_cargo_load);
		// The extras are read before init, because init shows the task code and consigner of
		// mTask.
		mPlateNum = getIntent().getStringExtra("platenum");
		mTask = (TaskDetailInfo)getIntent().getSerializableExtra("taskInfo");
		initTop();
		init();
		//获取交接单号
		new GetRSwepCargoLoad().execute();
	}
	
	private class GetRSwepCargoLoad extends AsyncTask<Integer, Integer, Boolean> {

		private ProgressDialog dialog;

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				showList();
			} else {
				ToastManager.makeToast(RSweepCargoLoadActivity.this, "未查询到交接单号");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(RSweepCargoLoadActivity.this);
			dialog.setMessage("获取扫货任务,请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result = false;
			Downloader downloader = new Downloader(RSweepCargoLoadActivity.this);
			// Runs off the UI thread; the fields touched here are read again only after
			// onPostExecute calls showList.
			ArrayList<Transferno> tasks = downloader.getTransferNo(mTask);
			// transferList is replaced only on a non-empty result, so a null or empty reply keeps the
			// previous list and shows the toast instead of the list.
			if (tasks != null && tasks.size() > 0) {
				transferList = tasks;
				result = true;
			}
			return result;
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tvTaskCode = (TextView) findViewById(R.id.rscl_tv_tasknumber);
		tvdept = (TextView) findViewById(R.id.rscl_et_sweepGoodsDepartment);
		tvTaskCode.setText(mTask.getTaskCode());
		tvdept.setText(mTask.getConsigner());
		btSave = (Button) findViewById(R.id.rscl_bt_save);
		btSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 如果selectlist没有数据，则直接添加一条数据
				for (int i = 0; i < transferList.size(); i++) {
					if (mAdapter.getIsSelected().get(i)) {
						if (selectList != null && selectList.size() > 0) {
							boolean found = false;
							for (int j = 0; j < selectList.size(); j++) {
								if (selectList.get(j).getRELAYBILLID()
										.equals(transferList.get(i).getRELAYBILLID())) {
									found = true;
									break;
								}
							}
							if (!found) {
								selectList.add(transferList.get(i));
							}
						} else {
							selectList.add(transferList.get(i));
						}
					}
				}
				// The submit runs even when nothing is checked; its background step then returns
				// -1 and a toast is shown.
				new RSweepCargoLoad().execute();
			}
		});
	}
	private void initTop() {
		Button button = (Button) this.findViewById(R.id.rt_iv_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.title_name)).setText("扫货装车");
	}
	//显示所有交接单号
	private void showList() {
		if (lvTransfers == null) {
			lvTransfers = (ListView) findViewById(R.id.rs_listview);
		}
		// The adapter is built once, and its selection map gets one false entry per transferList
		// position at construction, so it must be built after transferList is filled.
		if (mAdapter == null) {
			mAdapter = new mListAdapter(this);
		}
		lvTransfers.setAdapter(mAdapter);
		lvTransfers.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// The tag was set in getView. The box is toggled first, and its new state is written into
		// the map so the row draws the same way when getView builds it again.
		Holder holder = (Holder)view.getTag();
		holder.isCheck.toggle();
		mAdapter.getIsSelected().put(position,holder.isCheck.isChecked());
	}
	class mListAdapter extends BaseAdapter{
		Context context;
		private LayoutInflater inflater = null;
		/**
		 * Keys are list positions from 0 to size-1, and each starts as false in initDate.
		 */
		private HashMap<Integer,Boolean> isSelected;
		
		public mListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer,Boolean>();
			initDate();
		}
		private void initDate() {
			for(int i=0;i<transferList.size();i++) {
				getIsSelected().put(i,false);
			}
		}
		public HashMap<Integer,Boolean> getIsSelected() {
			return isSelected;
		}
		public void setIsSelected(HashMap<Integer,Boolean> isSelected) {
			mAdapter.isSelected = isSelected;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so check state
			// lives only in isSelected.
			Holder holder = new Holder();
			View view = inflater.inflate(R.layout.r_sweep_cargo_load_lv, null);
			holder.taskcode = (TextView) view.findViewById(R.id.rs_deliveryTime);
			holder.weight = (TextView) view.findViewById(R.id.rs_weight);
			holder.number = (TextView) view.findViewById(R.id.rs_number);
			holder.volume = (TextView) view.findViewById(R.id.rs_volume);
			holder.isCheck = (CheckBox) view.findViewById(R.id.rs_select);
			Transferno item = transferList.get(position);
			holder.taskcode.setText(item.getRELAYBILLID());
			holder.weight.setText(item.getWEIGHTSUM());
			holder.number.setText(item.getPKGCOUNTSUM());
			holder.volume.setText(item.getVOLUMESUM());
			// The map value is unboxed here, so every position needs an entry from initDate.
			holder.isCheck.setChecked(getIsSelected().get(position));
			
			view.setTag(holder);
			return view;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return transferList.get(position);
		}

		@Override
		public int getCount() {
			return transferList.size();
		}
	}
	class RSweepCargoLoad extends AsyncTask<Integer, Integer, Integer> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each save press builds a new instance of this task, so the dialog is created on
			// every run.
			if(dialog==null){
				dialog = new ProgressDialog(RSweepCargoLoadActivity.this);
				dialog.setMessage("正在保存");
				dialog.setCanceledOnTouchOutside(false);
			}
			if(!dialog.isShowing()){
				dialog.show();	
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = null;
			// The result is -1 when nothing is queued, 1 on success and 0 on failure.
			if (selectList.size() == 0) {
				result = -1;
			} else if (selectList.size() > 0) {
				Downloader downloader = new Downloader(RSweepCargoLoadActivity.this);
				// The local save happens before the state is changed, and its outcome is kept as
				// the fallback result.
				boolean status = DBInstance.getInstance(RSweepCargoLoadActivity.this)
						.createOrUpdateTaskDetailInfo(mTask); //任务数据保存到本地数据库
				// Both states are set in memory before scanTask, so the posted task already reads
				// "已完成".
				mTask.setTaskState("已完成");  //状态改为“已完成”
				mTask.setOrderStatus("已完成");
				prompt = downloader.scanTask(selectList, mTask, mPlateNum);
				// The checks stay in the adapter's map, so pressing save again queues the same
				// bills again.
				selectList.clear();  //提交后清空selectList，以便下一次重新提交
				// With no server reply, the outcome follows the local save. An "OK" reply also
				// pushes the task status to the server, and any other reply counts as failure.
				if (prompt != null) {
					if (prompt.getStatus().equals("OK")) { 
						downloader.updateTaskStatus(mTask); //提交服务器修改任务状态
						result = 1;
					} else { 
						result = 0; 
					}
				} else {
					if(status){
						result = 1;
					}else {
						result = 0;
					}
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == 1) {
				//保存成功 跳回接单界面
				final Intent intent = new Intent(RSweepCargoLoadActivity.this,ReceivingTaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("platenum",mTask.getCarnum());
				// The server's repeat message is shown even when the save succeeded, and the task
				// list opens once the message is closed.
				if (prompt != null && prompt.getStatus().equals("OK") && prompt.getRepeat() != null) {
					dialog(prompt.getRepeat()).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface alert) {
							startActivity(intent);
							finish();
						}
					});
				} else {
					startActivity(intent);
					finish();
				}
			} else if(result == -1){
				ToastManager.makeToast(RSweepCargoLoadActivity.this, "没有选择交接单号");
			}else {
				// On failure, the server's repeat message is preferred over the generic toast.
				if(prompt != null && prompt.getRepeat() != null){
					dialog(prompt.getRepeat());
				}else {
					ToastManager.makeToast(RSweepCargoLoadActivity.this, "保存失败");
				}
			}
		}
	}
	/**
	 * Returns the alert it has already shown so a caller can attach a dismiss listener; the single
	 * button only closes it.
	 */
	private AlertDialog dialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNegativeButton("确定", null);                 
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}
}
