/*
 * Runs the air freight price query screen. The user picks a flight date, a product type and a
 * destination province and city, then a background task downloads matching prices and opens the
 * result list. Provinces come from the local database, or are downloaded, stored and re-read when
 * the database has none. Picking a province refills the city spinner from its children. The
 * province, city and result lists are fields shared between the UI thread and the two AsyncTask
 * subclasses.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.data.Airprice;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.MyLocation;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.receivtask.AreaInfoSpinnerAdapter;
import com.obdarex.util.TimeUtil;
import com.obdarex.util.ToastManager;
import com.obdarex.util.isNetWorkConnect;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 查询：————空运查询界面
 */
public class QAirPriceActivity extends Activity{
	
	/**
	 * The province spinner listener indexes this list by position, so it must be the same list, in
	 * the same order, as the one inside provinceSpinnerAdapter.
	 */
	private ArrayList<AreaInfo> mProvinceList = new ArrayList<AreaInfo>();
	/**
	 * citySpinnerAdapter keeps this exact instance, so it is cleared and refilled in place;
	 * assigning a new list would leave the spinner showing stale data.
	 */
	private ArrayList<AreaInfo> mCityList = new ArrayList<AreaInfo>();
	private AreaInfoSpinnerAdapter provinceSpinnerAdapter;
	private AreaInfoSpinnerAdapter citySpinnerAdapter;
	private Spinner spendaddr,spendaddrcity;
	/**
	 * Written by GetQAirPrices on its worker thread, then read in onPostExecute and sent on as the
	 * "airpricelist" extra.
	 */
	ArrayList<Airprice> airList;
	private Spinner producttypeSpinner;
	private EditText airTime;

	/**
	 * The selected label's text is sent unchanged as the product type argument of the price
	 * download.
	 */
	private String[] producttype = {"定时达", "新邦空运", "合大票","单独开单"};
	
	/**
	 * Each row is a bare TextView; a recycled convertView is assumed to be one of these and is
	 * only re-texted and restyled.
	 */
	private BaseAdapter producttypeAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return producttype.length;
		}

		@Override
		public Object getItem(int position) {
			return producttype[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v;
			if (convertView == null) {
				v = new TextView(QAirPriceActivity.this);
			} else {
				v = (TextView) convertView;
			}
			v.setText(producttype[position]);
			v.setTextColor(Color.BLACK);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			v.setPadding(10, 20, 10, 20);
			return v;
		}
	};


	// 用当前日期初始化DatePicker的参数
	Calendar   calendar            =   Calendar.getInstance();
	/**
	 * Calendar months are zero-based; onDateSet writes these fields back and they seed the date
	 * picker dialog.
	 */
	int myear=calendar.get(Calendar.YEAR);
	int mmonthofyear = calendar.get(Calendar.MONTH);
	int mdayofmonth=calendar.get(Calendar.DAY_OF_MONTH);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_air_price);
		initTop();//初始化标题栏
		airTime = (EditText) findViewById(R.id.airTime);
		// The field starts with yesterday's date text from TimeUtil, so a query can run without
		// opening the picker.
		airTime.setText(TimeUtil.getYesterday());
		airTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog caches the dialog per id, so onCreateDialog builds the
				// DatePickerDialog only on the first tap and later taps reuse it.
				QAirPriceActivity.this.showDialog(0);
			}
		});
		producttypeSpinner = (Spinner) findViewById(R.id.producttype);
		producttypeSpinner.setAdapter(producttypeAdapter);
		
		Button buquery = (Button) findViewById(R.id.query);
		buquery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Text shorter than 7 characters is ignored with no message; the year-m-d form
				// written by onDateSet is at least 8 characters long.
				if(airTime.getText()!=null&&airTime.getText().toString().trim().length()>=7){
					// The result must lie strictly between -3 and 3, otherwise the out-of-range
					// toast is shown.
					if(TimeUtil.getDate(airTime.getText().toString(), TimeUtil.getNowTime())<3&&
							TimeUtil.getDate(airTime.getText().toString(), TimeUtil.getNowTime())> -3){
						if(isNetWorkConnect.isNetworkConnected(QAirPriceActivity.this)){
							// A fresh task is created on each click because an AsyncTask instance
							// can run execute only once.
							new GetQAirPrices().execute();
						}else{
							ToastManager.makeToast(QAirPriceActivity.this,"请检查网络后重新查询");
						}
						
					}else{
						ToastManager.makeToast(QAirPriceActivity.this, "航班日期必须是当天前后３天内");
					}
				}
				
				
			}
		});
		// init must come before getAreainfo, since getAreainfo calls setAdapter on spendaddr,
		// which init assigns.
		init();
		getAreainfo();
	}
	
	//初始化标题栏
		private void initTop() {
			Button btn = (Button) findViewById(R.id.rt_iv_back);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.title_name)).setText("空运查询");
		}
		
		private void init(){
			spendaddr = (Spinner) findViewById(R.id.endaddr);
			spendaddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ArrayList<AreaInfo> list = DBInstance.getInstance(QAirPriceActivity.this).getAreaInfoByParentId(mProvinceList.get(position).getPlaceId());
					
					// When the province has no child areas, the province itself becomes the only
					// city, so its name is what the query sends as the city.
					if(list == null || list.size() == 0){
						if(list == null){
							list = new ArrayList<AreaInfo>();
						}
						list.add(0, mProvinceList.get(position));
					}
					mCityList.clear();
					mCityList.addAll(list);
					citySpinnerAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					mCityList.clear();
				}
			});
			
			spendaddrcity = (Spinner) findViewById(R.id.endAddr2);
			citySpinnerAdapter = new AreaInfoSpinnerAdapter(mCityList, this);
			spendaddrcity.setAdapter(citySpinnerAdapter);
		}
		/**
		 * 取出本地省份数据或重新去网络获取
		 */
		private void getAreainfo(){
			// Whatever this returns is bound to the spinner right away; when it is empty, GetCity
			// later rebinds the spinner to the downloaded list.
			mProvinceList = DBInstance.getInstance(QAirPriceActivity.this).getAllProvinceAreaInfo();
			
			if(mProvinceList == null || mProvinceList.isEmpty() || mProvinceList.size() == 0){
				new GetCity().execute();
			}
			
			// getAreainfo runs only from onCreate, so this branch creates the adapter on that one
			// call.
			if(provinceSpinnerAdapter == null){
				provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, this);
			}
			spendaddr.setAdapter(provinceSpinnerAdapter);
		}
		

		/**
		 * 获取城市数据
		 *
		 */
		class GetCity extends AsyncTask<Integer, Integer, Boolean>{
			@Override
			protected Boolean doInBackground(Integer... params) {
				if(mProvinceList == null || mProvinceList.isEmpty() || mProvinceList.size() == 0){
					Downloader download = new Downloader(QAirPriceActivity.this);
					// The downloaded list is stored first and then the provinces are re-read, so
					// the list handed to the spinner comes from the database, the same as in the
					// normal path.
					mProvinceList = download.getAreaInfo();
					
					DBInstance.getInstance(QAirPriceActivity.this).createAreaInfo(mProvinceList);
					
					mProvinceList = DBInstance.getInstance(QAirPriceActivity.this).getAllProvinceAreaInfo();
				}
				
				if(mProvinceList != null && mProvinceList.size() > 0){
					for (int i = 0; i < mProvinceList.size(); i++) {
					}
				}
				
				// True only for a non-null, non-empty list; onPostExecute attaches the new adapter
				// only then.
				return mProvinceList != null && !mProvinceList.isEmpty() ? true : false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// mProvinceList is a new list now, so the adapter is made again for it.
				provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, QAirPriceActivity.this);
				if(result){
					spendaddr.setAdapter(provinceSpinnerAdapter);
				}
			}
		}
		

		/**
		 * 空运价格
		 */
		class GetQAirPrices extends AsyncTask<Integer, Integer, Boolean>{
			private ProgressDialog dialog;
			@Override
			protected Boolean doInBackground(Integer... params) {
				Downloader downloader = new Downloader(QAirPriceActivity.this);
				MyLocation loc = MyLocation.getInstance();
				try {
					// With no selected city, an empty city name is sent; otherwise the name is
					// taken from mCityList at the spinner's position.
					String city = spendaddrcity.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? "" 
							: mCityList.get(spendaddrcity.getSelectedItemPosition())
							.getPlaceName();
					
					// Arguments, in order: the date text, the current location's city from
					// MyLocation, the destination city and the product type label.
					airList = downloader.getAirprice(airTime.getText().toString(),loc.getCity() , city, producttypeSpinner.getSelectedItem().toString());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}catch(Error e){
					Log.v("======", "出错了");
					e.printStackTrace();
					return false;
				}
				return airList != null && airList.size() > 0 ? true : false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Dismissed before branching, so the progress dialog closes on both success and
				// failure.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(result){
					Intent queryIntent = new Intent(QAirPriceActivity.this,QAirPriceDeliveryActivity.class);
					queryIntent.putExtra("airpricelist", airList);
					QAirPriceActivity.this.startActivity(queryIntent);
				}else{
					ToastManager.makeToast(QAirPriceActivity.this,"未查询到您要的数据");
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Each click runs a new task, so each query gets its own dialog; touches outside
				// it do not close it.
				if(dialog == null){
					dialog = new ProgressDialog(QAirPriceActivity.this);
					dialog.setMessage("正在获取数据,请稍后...");
					dialog.setCanceledOnTouchOutside(false);
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
			}		
		}

		@Override
		protected Dialog onCreateDialog(int id) {

		    // Only id 0 is handled; any other id falls through to the superclass result.
		    switch (id) {
		        case 0:
		        	
		    		
		            return new DatePickerDialog(this,new DatePickerDialog. OnDateSetListener() {		        	
				        @Override
						public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				        	myear = year;//保存日期
				        	mmonthofyear = monthOfYear;
				        	mdayofmonth = dayOfMonth;
				        	// The month is shifted back to 1-based and nothing is zero-padded, so
				        	// the 7th of March is written as YYYY-3-7.
				        	airTime.setText(myear+"-"+(mmonthofyear+1)+"-"+mdayofmonth);
				        }
				    }, myear, mmonthofyear, mdayofmonth);
		    }
		    return super.onCreateDialog(id);
		}
		
		
		
}
