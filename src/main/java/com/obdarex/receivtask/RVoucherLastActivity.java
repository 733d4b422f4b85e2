/*
 * Lets the user review a received task's fees, pick a payment type and a destination department,
 * and submit the order to the server. On creation it fills the form from the task in the intent,
 * derives the insurance premium and the collection service fee, and starts two background loads:
 * payment types and departments for the destination. The submit button copies every field back
 * into the shared task object, checks the totals for some payment types, and runs MakeOrderTask.
 * That task saves the task locally and, on an OK reply, records the order as made and shows dialog
 * 0. Dialog 0 builds a waybill and prints it on a paired Bluetooth printer, and each of its button
 * paths returns to ReceivingTaskActivity with the plate number.
 */
package com.obdarex.receivtask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarex.data.Account;
import com.obdarex.data.BusinessDept;
import com.obdarex.data.IsMakeOrder;
import com.obdarex.data.PaymentType;
import com.obdarex.data.Prompt;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.Waybill;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.other.PrintActionTask;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;
import com.obdarex.puma.UpdateTaskStatusTask;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.ToastManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class RVoucherLastActivity extends Activity {
	private Waybill waybill;
	/**
	 * Task passed in under "taskInfo"; edits are written back into this same object, which is then
	 * sent to the server, saved locally and used to build the waybill.
	 */
	private TaskDetailInfo mTask;
	/**
	 * Null until GetPaymentTypeTask finishes; spinner positions index straight into it.
	 */
	private ArrayList<PaymentType> paymentList;
	private Spinner paymentTypeSpinner;
	private PaymentAdapter mPaymentAdapter;
	Spinner netshopSpinner;
	/**
	 * Server reply to the last submit, written in MakeOrderTask's background step and read in its
	 * post step.
	 */
	private Prompt prompt;
	private DeptAdapter mDeptAdapter;
	/**
	 * Rows the net shop spinner shows; submit and print read the selected position from it, so it
	 * must line up with the spinner's adapter.
	 */
	private ArrayList<BusinessDept> mDeptList = new ArrayList<BusinessDept>();
	/**
	 * Read from the intent extra of the same name and used only as the first filter of the net
	 * shop download.
	 */
	String SendType = null;
	Account account;
	/**
	 * Needs a "taskInfo" extra, since nearly every listener below reads mTask.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_voucher_last);
		// Its department seeds the department list in SearchNetShopTask.
		account = AccountManager.getInstance(this).getAccount();
		mTask = (TaskDetailInfo) getIntent().getSerializableExtra("taskInfo");
		SendType = (String)getIntent().getSerializableExtra("SendType");
		Button goback = (Button) findViewById(R.id.rt_iv_back);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}	
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("制单");
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RVoucherLastActivity.this,ReceivingTaskActivity.class);
				// CLEAR_TOP returns to an existing ReceivingTaskActivity below this one and drops
				// the screens above it; the plate number is passed along.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("platenum", mTask.getCarnum());
				startActivity(intent);
				finish();
			}	
		});
		
		
		// Started before the fields are filled; paymentTypeSpinner is assigned below, before
		// onPostExecute can run on the main thread, so the adapter can still be attached.
		new GetPaymentTypeTask().execute();
		
		// 收件人手机 	
		final EditText phone = (EditText) findViewById(R.id.receiver_phone);
		phone.setText(mTask.getConsignerPhone());
		// 付款方式
		paymentTypeSpinner = (Spinner) findViewById(R.id.payment_type);
		// 金额合计
		final EditText totalPrice = (EditText) findViewById(R.id.total_price);
		totalPrice.setText(mTask.getTotalPrice());
		// 运费
		final EditText transPrice = (EditText) findViewById(R.id.trans_price);
		transPrice.setText(mTask.getFreightcost());
		// 送货费
		final EditText deliverPrice = (EditText) findViewById(R.id.deliver_price);
		deliverPrice.setText(mTask.getDeliveryprice());
		// 保价金额
		final EditText insurePrice = (EditText) findViewById(R.id.insure_price);
		insurePrice.setText(mTask.getInsuredamount());
		final EditText insurance_price = (EditText) findViewById(R.id.insurance_price);
	
		//自动计算
				if (insurePrice.getText() != null && !insurePrice.getText().equals("") && !insurePrice.getText().toString().isEmpty()) {
					if (getSum(insurePrice.getText().toString(), 1000.0)>0) {
						double insuranceFee=getSum(insurePrice.getText().toString().trim(), 3.0);
						
							if(mTask.getTransType()!=null)
							{
								if (mTask.getTransType().equals("")||mTask.getTransType().equals("城际快线")||mTask.getTransType().equals("城际专线")) {
									if (insuranceFee<6) {
										insurance_price.setText("6.0");
									}else {
										
										insurance_price.setText(insuranceFee+"");
									}
								}else {
									if (insuranceFee<8) {
										insurance_price.setText("8.0");
									}else {
										
										insurance_price.setText(insuranceFee+"");
									}
								}
								
							}
					}
					
				
				}
		// Recomputes the premium with the same rule when focus leaves the insured amount, and also
		// stores it in the task; a zero, empty or non-numeric amount clears the premium field.
		insurePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (!hasFocus) {
					try {
					if (insurePrice.getText() != null && !insurePrice.getText().equals("")&& !insurePrice.getText().toString().isEmpty()
							&& getSum(insurePrice.getText().toString(), 1000.0)>0) {
						
							double insuranceFee=getSum(insurePrice.getText().toString().trim(), 3.0);
								if(mTask.getTransType()!=null)
	    						{
	    							if (mTask.getTransType().equals("")||mTask.getTransType().equals("城际快线")||mTask.getTransType().equals("城际专线")) {
	    								if (insuranceFee<6) {
	    									insurance_price.setText("6.0");
	    								}else {
	    									
	    									insurance_price.setText(insuranceFee+"");
	    								}
	    							}else {
	    								if (insuranceFee<8) {
	    									insurance_price.setText("8.0");
	    								}else {
	    									
	    									insurance_price.setText(insuranceFee+"");
	    								}
	    							}
	    							// Stored only when a fee was computed; the submit step
	    							// overwrites it from the field anyway.
	    							mTask.setPremiums(insurance_price.getText().toString().trim());
	    						}
						
					
					}else {
						insurance_price.setText("");
					}
					} catch (NumberFormatException e) {
						// 保价金额不是数字时按空值处理
						insurance_price.setText("");
					}
				}
			}
		});
		
		
		final EditText collectionPrice = (EditText) findViewById(R.id.collection_price);
		collectionPrice.setText(mTask.getCollctmoney());
		final EditText processing_price = (EditText) findViewById(R.id.processing_price);
		// Service fee is 0.4% of the collection amount, clamped to 10..100. For example, 1000
		// gives 4.0, raised to 10; 5000 gives 20.0; and 30000 gives 120.0, cut to 100. Clamped
		// values are written as "10" or "100", computed ones as double text such as "20.0".
		if (collectionPrice.getText() != null && !collectionPrice.getText().equals("") && !collectionPrice.getText().toString().isEmpty()) {
			if (getSum(collectionPrice.getText().toString(), 1000.0)>0) {
				double serviceFee=getSum(collectionPrice.getText().toString().trim(), 4.0);
					if (serviceFee<10) {
						processing_price.setText(String.valueOf(10));
					}else if (serviceFee>100) {
						processing_price.setText(String.valueOf(100));
					}else {
						
						processing_price.setText(String.valueOf(serviceFee));
					}
			}
		}
		// Same service fee rule when focus leaves the field, also storing the fee in the task;
		// zero, empty or non-numeric input clears the fee.
		collectionPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasfocuse) {
				if (!hasfocuse) {
					try {
					if (collectionPrice.getText() != null&& !collectionPrice.getText().equals("")&& !collectionPrice.getText().toString().isEmpty()
							&& getSum(collectionPrice.getText().toString(), 1000.0)>0) {
							
							double serviceFee=getSum(collectionPrice.getText().toString().trim(), 4.0);
							if (serviceFee<10) {
								processing_price.setText(String.valueOf(10));
							}else if (serviceFee>100) {
								processing_price.setText(String.valueOf(100));
							}else {
								
								processing_price.setText(String.valueOf(serviceFee));
							}
							mTask.setServicefee(processing_price.getText().toString().trim());
					}else {
						processing_price.setText("");
					}
					} catch (NumberFormatException e) {
						// 代收货款不是数字时按空值处理
						processing_price.setText("");
					}
				}
			}
		});
		// 其他费用
		final EditText otherPrice = (EditText) findViewById(R.id.other_price);
		otherPrice.setText(mTask.getOthercost());
		// 事业部网点选择
		netshopSpinner = (Spinner) findViewById(R.id.net_shop_spinner);


		Button next = (Button) findViewById(R.id.next_step);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception in the submit path, such as an unparsable total, is only printed,
				// and nothing is submitted.
				try {
				// 提交时取界面上的费用
				mTask.setOthercost(otherPrice.getText().toString().trim());
				mTask.setCollctmoney(collectionPrice.getText().toString().trim());
				mTask.setServicefee(processing_price.getText().toString().trim());
				mTask.setPremiums(insurance_price.getText().toString().trim());
				mTask.setInsuredamount(insurePrice.getText().toString().trim());
				mTask.setDeliveryprice(deliverPrice.getText().toString().trim());
				mTask.setFreightcost(transPrice.getText().toString().trim());
				mTask.setTotalPrice(totalPrice.getText().toString().trim());
				mTask.setPayment(paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName());
				// An empty name is the placeholder row GetPaymentTypeTask adds when the task had
				// no payment, so submitting with it selected is refused.
				if(!paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName().equals("")){

					mTask.setConsignerPhone(phone.getText().toString());
					
					// Department id of the row selected in the net shop spinner, stored as text.
					mTask.setDeptid(mDeptList.get(netshopSpinner.getSelectedItemPosition()).getDeptid()+"");//部门编号
					// Only the three listed payment names need a positive total, and only the
					// first of them also needs the total to match the sum of fees; other payment
					// names submit without checks.
					if(paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName().equals("现金") || paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName().equals("POS") || paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName().equals("支票")){//做价格检测
						// Double.parseDouble throws on an empty total, which the outer catch
						// absorbs.
						if(Double.parseDouble(totalPrice.getText().toString().trim())>0){
							if(paymentList.get(paymentTypeSpinner.getSelectedItemPosition()).getName().equals("现金")){
							// Each empty fee is taken as "0" so getSum can parse it.
							String stransPrice;
							if(transPrice.getText().toString().trim().isEmpty()){
								stransPrice="0";
							}else{
								stransPrice=transPrice.getText().toString().trim();
							}
							String sdeliverPrice;
							if(deliverPrice.getText().toString().trim().isEmpty()){
								sdeliverPrice="0";
							}else{
								sdeliverPrice=deliverPrice.getText().toString().trim();
							}
							String sinsurance_price;
							if(insurance_price.getText().toString().trim().isEmpty()){
								sinsurance_price="0";
							}else{
								sinsurance_price=insurance_price.getText().toString().trim();
							}
							String sprocessing_price;
							if(processing_price.getText().toString().trim().isEmpty()){
								sprocessing_price="0";
							}else{
								sprocessing_price=processing_price.getText().toString().trim();
							}
							String sotherPrice;
							if(otherPrice.getText().toString().trim().isEmpty()){
								sotherPrice="0";
							}else{
								sotherPrice=otherPrice.getText().toString().trim();
							}
							
							// Each term is rounded to two decimals, and empty fee fields count as 0.
							// Amounts equal to the cent then differ by less than half a cent, however
							// the doubles add up: 30.3 matches freight 10.1 plus delivery 20.2.
							if(Math.abs(getSum(totalPrice.getText().toString().trim(),1000.0)-(getSum(stransPrice,1000.0)+getSum(sdeliverPrice,1000.0)+getSum(sinsurance_price,1000.0)+getSum(sprocessing_price,1000.0)+getSum(sotherPrice,1000.0)))<0.005){
								new MakeOrderTask().execute();
							}else{
								Toast.makeText(RVoucherLastActivity.this, "金额应=运费+送货费+投保保费+手续费+其他费用", Toast.LENGTH_SHORT).show();
							}
							}else{
								new MakeOrderTask().execute();
							}
						}else{
							Toast.makeText(RVoucherLastActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
						}
					}else
					{
						new MakeOrderTask().execute();
					}
					
				}else{
					ToastManager.makeToast(RVoucherLastActivity.this, "请选择付款方式");
				}} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		new SearchNetShopTask().execute();
	}
	
	/**
	 * Parses the amount and scales it by rate per mille, then rounds half up to two decimals: rate
	 * 1000.0 only rounds, 3.0 takes 0.3%, 4.0 takes 0.4%. For example "2500" with 3.0 gives 7.5.
	 * Empty or non-numeric text throws NumberFormatException.
	 */
	private double getSum(String amount, Double rate) {
		Double v=Double.parseDouble(amount)*(rate/1000);
		// new BigDecimal(double) keeps the exact binary value, so a product such as 2.675, stored
		// just below that, rounds to 2.67 rather than 2.68.
		return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Loads payment types, trying the local store before the network, and picks the position to
	 * preselect.
	 */
	class GetPaymentTypeTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Spinner position to preselect; stays 0 when the task's payment is not in the list.
		 */
		int dangqian = 0;
		@Override
		protected Integer doInBackground(Integer... params) {
			paymentList = DBInstance.getInstance(RVoucherLastActivity.this).getAllPaymentType();
			if (paymentList == null || paymentList.isEmpty()) {
				Downloader download = new Downloader(RVoucherLastActivity.this);
				paymentList = download.getPaymentType();
			}
			if (null != paymentList) {
				// A task that already has a payment keeps the list unchanged and selects that
				// name.
				if (!(mTask.getPayment()==null||mTask.getPayment().equals(""))) {
					for (int i = 0; i < paymentList.size(); i++) {
						if (paymentList.get(i).getName().equals(mTask.getPayment())) {
							dangqian = i;
							break;
						}
					}
					return 1;
				}else {
					// Without a payment, a blank row with id -1 goes first and is selected, so the
					// user must choose before submit.
					PaymentType paymentType = new PaymentType();
					paymentType.setId(-1);
					paymentType.setName("");
					paymentList .add(0, paymentType);
					dangqian=0;
					return 1;
				}
			}
			// 0 means neither source gave a list, and the spinner is left without an adapter.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The adapter is attached at most once per activity.
			if (result == 1 && paymentTypeSpinner != null
					&& mPaymentAdapter == null) {
				mPaymentAdapter = new PaymentAdapter();
				paymentTypeSpinner.setAdapter(mPaymentAdapter);
				paymentTypeSpinner.setSelection(dangqian);
			}
		}
	}

	/**
	 * Shows paymentList names as plain black 18sp text rows; BaseAdapter uses this same getView
	 * for the drop-down rows.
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mtextView = null;
			// Recycled rows are the TextViews this method creates, so the cast holds.
			if (convertView == null) {
				mtextView = new TextView(RVoucherLastActivity.this);
			} else {
				mtextView = (TextView) convertView;
			}
			mtextView.setText(paymentList.get(position).getName());
			mtextView.setTextColor(Color.BLACK);
			mtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			mtextView.setPadding(10, 20, 10, 20);
			return mtextView;
		}
	}

	
	/**
	 * Submits the task behind a progress dialog and handles the reply.
	 */
	class MakeOrderTask extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each submit makes a new task instance, so the dialog is built once per submit.
			if (dialog == null) {
				dialog = new ProgressDialog(RVoucherLastActivity.this);
				dialog.setMessage("正在制单，请稍候");
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Downloader download = new Downloader(RVoucherLastActivity.this);
			// The reply goes to the prompt field so onPostExecute can read its status and reason.
			prompt = download.makeOrder(mTask);
			// The task is saved locally whatever the server replies, including when no reply came.
			DBInstance.getInstance(RVoucherLastActivity.this).createOrUpdateTaskDetailInfo(mTask);
			// Success means a non-null reply whose status is exactly "OK".
			if (prompt != null) {
				if (prompt.getStatus().equals("OK")) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		
		
		if (result) {
			// Marks the task id as ordered in the local store.
			IsMakeOrder ismake=new IsMakeOrder();
			ismake.setID(mTask.getId()+"");
			ismake.setIsorder("YES");
			DBInstance.getInstance(RVoucherLastActivity.this).createIsMakeOrder(ismake);
			if (prompt != null) {
				if (prompt.getStatus().equals("OK")) {
					ToastManager.makeToast(RVoucherLastActivity.this, "制单成功");
					
				}
			}else {
				ToastManager.makeToast(RVoucherLastActivity.this, "制单成功");
			}
			
			String ordertype=mTask.getOrderType();//运单类型
			String listedTypes ="阿里诚信通、阿里普通客、E网普通客、淘宝会员、金碟客户";
			// The order type must be one of the listed names. Matching orders are marked done on
			// the server and removed from the local store.
			if (Arrays.asList(listedTypes.split("、")).contains(ordertype)) {
				// Both statuses are set before the update task is started, and the local delete
				// runs right after starting it, without waiting for it to finish.
				mTask.setOrderStatus("已完成");
				mTask.setTaskState("已完成");
				new UpdateTaskStatusTask(RVoucherLastActivity.this,mTask,"",null).execute();
//				执行删除task
				DBInstance.getInstance(RVoucherLastActivity.this).deleteTask(mTask);
			}
			// Dialog 0, built in onCreateDialog, asks whether to print the label now; Activity
			// keeps the built dialog for later shows.
			showDialog(0);
			
			
		}else {
			// A non-null reply with any status other than BAD_REQUEST shows no message.
			if (prompt != null) {
				if (prompt.getStatus().equals("BAD_REQUEST")) {
					ToastManager.makeToast(RVoucherLastActivity.this, prompt.getReason());
				}
			}else {
				ToastManager.makeToast(RVoucherLastActivity.this, "制单失败");
			}
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
		dialog = new AlertDialog.Builder(RVoucherLastActivity.this)
		.setMessage("是否立即打印标签")
		.setPositiveButton("是",
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,
			int which) {
			// Waybill fields come from the task as last edited and submitted on this screen.
			waybill = new Waybill();
			waybill.setWaybillid(mTask.getDdnum());
			waybill.setReceiver(mTask.getConsigner());
			waybill.setReceivetel(mTask.getConsigneetel());
			waybill.setReceivemobile(mTask.getConsigneephone());
			waybill.setPkgcount(mTask.getCargocount());
			waybill.setVolume(mTask.getCargovolume());
			waybill.setAccountweight(mTask.getCargoweight());
			waybill.setPaymentway(mTask.getPayment());
			waybill.setSummoney(mTask.getTotalPrice());
			// Cargo count must be integer text here; Integer.parseInt throws otherwise.
			waybill.setCount(Integer.parseInt(mTask.getCargocount()));
			// Label name and origin both come from the logged-in account's department.
			Account account = AccountManager.getInstance(RVoucherLastActivity.this).getAccount();
			waybill.setLabelname(account.getDeptname());
			waybill.setInitstat(account.getDeptname());// 由哪个事业部发出
			// Trans types containing either listed substring use the selected department's name as
			// destination; the others use destination province followed by city.
			if (mTask.getTransType().contains("快线") || mTask.getTransType().contains("专线")) {
				waybill.setDestination(mDeptList.get(netshopSpinner.getSelectedItemPosition()).getDeptname());//		要查网点选择
			}else {
				waybill.setDestination(mTask.getDesProvince() + mTask.getDesCity());
			}
			waybill.setPickupway(mTask.getSendType());//运单类型：自提、送货等
			waybill.setTsptway(mTask.getTransType());//运输方式：城际快线等
			
			
			waybill.setGetgnet(mDeptList.get(netshopSpinner.getSelectedItemPosition()).getDeptname());
			
			
			// initBlue sets mdevice only when Bluetooth is present and on and a matching bonded
			// device exists; otherwise mdevice keeps its earlier value.
			initBlue();
			// With no printer the label is skipped and the user goes straight back to
			// ReceivingTaskActivity.
			if (mdevice == null) {
				Intent intent = new Intent(RVoucherLastActivity.this, ReceivingTaskActivity.class);
				intent.putExtra("platenum", mTask.getCarnum());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				
					// Success and failure of the print both navigate back the same way.
					new PrintActionTask(RVoucherLastActivity.this, waybill, 1, mdevice,new PrintActionTask.PrintActionTaskInterface() {
						@Override
						public void printSuccess() {
							Intent intent = new Intent(RVoucherLastActivity.this, ReceivingTaskActivity.class);
							intent.putExtra("platenum", mTask.getCarnum());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						@Override
						public void printFailed() {

							Intent intent = new Intent(RVoucherLastActivity.this, ReceivingTaskActivity.class);
							intent.putExtra("platenum", mTask.getCarnum());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					},true).execute();
			}
			
			
			
			
		}
		})
		.setNegativeButton("否",
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,
		int which) {
			// Declining the print returns to ReceivingTaskActivity without a label.
			Intent intent = new Intent(RVoucherLastActivity.this, ReceivingTaskActivity.class);
			intent.putExtra("platenum", mTask.getCarnum());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		})
		.create();
		break;
		
		}
		return dialog;
		}
	class PrintTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... arg0) {
			
			return null;
		}
		
	}
	/**
	 * Builds the department list: the account's own department first, replaced wholesale by the
	 * downloaded net shops when any come back.
	 */
	private class SearchNetShopTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			ArrayList<BusinessDept> list = new ArrayList<BusinessDept>();
			BusinessDept temp = new BusinessDept();
			temp.setDeptid(account.getDeptId());
			temp.setDeptname(account.getDeptname());
			list.add(temp);
			mDeptList.clear();
			mDeptList.addAll(list);
			Downloader download = new Downloader(RVoucherLastActivity.this);
			// Net shops are queried by send type and the task's destination province, city, area
			// and address.
			ArrayList<BusinessDept> netShops = download.getNetShop(SendType, mTask.getDesProvince(),
					mTask.getDesCity(), mTask.getDescArea(), mTask.getReceaddr());
			// With no result only the account's department remains, so after this task the list
			// has at least one row.
			if(netShops ==null || netShops.size()==0)
			{
				return null;
			}
			else {

				mDeptList.clear();
				mDeptList.addAll(netShops);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Setting a new adapter moves the spinner back to its first row.
			if (mDeptList != null) {
				mDeptAdapter = new DeptAdapter();
				netshopSpinner.setAdapter(mDeptAdapter);
			}
		}
	}
	/**
	 * Same row look as PaymentAdapter, showing department names.
	 */
	private class DeptAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDeptList.size();
		}
		@Override
		public Object getItem(int position) {
			return mDeptList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mtextView=null;
			if (convertView == null) {
				mtextView = new TextView(RVoucherLastActivity.this);
			} else {
				mtextView = (TextView) convertView;
			}
			mtextView.setText(mDeptList.get(position).getDeptname());
			mtextView.setTextColor(Color.BLACK);
			mtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			mtextView.setPadding(10, 20, 10, 20);
			return mtextView;
		}
	}
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Chosen printer; once found it is kept across prints until getAllBluetooth picks another.
	 */
	BluetoothDevice mdevice;
	/**
	 * Looks up a printer only when the device has Bluetooth and it is on; each failure shows a
	 * toast and leaves mdevice unchanged.
	 */
	protected void initBlue() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			ToastManager.makeToast(this, "该机器不支持蓝牙设备");
		}else {
			if (!mBluetoothAdapter.isEnabled()) {
				ToastManager.makeToast(this, "蓝牙设备未开打,请先开启打印机后再补打标签");
			}else {
				getAllBluetooth();
			}
		}
	}
	protected void getAllBluetooth() {
		// Only already bonded devices are searched; no discovery is run.
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		
		if (devices.size() > 0) {
		    for (BluetoothDevice device : devices) {
		        // 选用名称含 XT 的已配对打印机
		        if (device.getName() != null && (device.getName().contains("XT")||device.getName().contains("xt"))) {
		        	// A match equal to the held device is skipped so the loop moves on to the next
		        	// match; with no other match the held device stays.
		        	if (mdevice==device) {
						continue;
					}
					mdevice = device;
					break;
				}
		    }
		}
		
	}
}
