/*
 * Lets the user pick a province, city and district from three linked spinners and then look up
 * service outlets in that place. The province list comes from the local database; when the
 * database has none, GetAreaTask downloads and stores the area data. Picking a province fills the
 * city and district lists, and picking a city refills the district list. The listeners refill
 * mCityList and mAreaList in place and then notify the adapters built over them. Pressing query
 * runs selectDeptInfo, which reads the selected names, loads matching outlets and opens
 * QNetworkQueryDetailsActivity with them.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.data.AreaInfo;
import com.obdarex.data.DeptInfo;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.receivtask.AreaInfoSpinnerAdapter;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

// 网点查询页面
public class QNetworkQueryActivity extends Activity implements
		View.OnClickListener {
	Button query, button;
	private Spinner descAreaSpinner, descCitySpinner, descProvinceSpinner;
	/**
	 * Each list is indexed by its spinner's position, so an entry's index must match the row the
	 * adapter shows for it.
	 */
	private ArrayList<AreaInfo> mProvinceList= new ArrayList<AreaInfo>();
	private ArrayList<AreaInfo> mCityList= new ArrayList<AreaInfo>();
	private ArrayList<AreaInfo> mAreaList= new ArrayList<AreaInfo>();
	private AreaInfoSpinnerAdapter mAreaAdapter, mCityAdapter,
			mProvinceAdapter;
	/**
	 * Written by selectDeptInfo on its background thread and read in its onPostExecute, which runs
	 * after doInBackground returns.
	 */
	private ArrayList<DeptInfo> deptInfoList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.q_network_query);
		button = (Button) findViewById(R.id.rt_iv_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("网点查询");
		query = (Button) findViewById(R.id.query);
		query.setOnClickListener(this);
		// initView must run first, because GetArea sets the adapter on descProvinceSpinner, which
		// initView looks up.
		initView();
		GetArea();
	}

	private void initView() {
		descProvinceSpinner = (Spinner) findViewById(R.id.province);
		descProvinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Cities are the areas whose parent is the selected province. When that list
					// is empty, the province itself becomes the single city entry.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						ArrayList<AreaInfo> areaInfos;
						areaInfos = DBInstance.getInstance(
								QNetworkQueryActivity.this)
								.getAreaInfoByParentId(
										mProvinceList.get(position)
												.getPlaceId());
						if (areaInfos == null || areaInfos.size() == 0) {
							areaInfos.add(0, mProvinceList.get(position));
						}
						mCityList.clear();
						mCityList.addAll(areaInfos);
						
						// Districts are loaded for the first city, because the city list has just
						// been replaced. When there are districts, a "全部" entry with place id -1
						// goes first, so position 0 means all districts. When there are none, the
						// first city becomes the only district entry.
						areaInfos = DBInstance.getInstance(QNetworkQueryActivity.this).getAreaInfoByParentId(areaInfos.get(0).getPlaceId());
						if (areaInfos == null || areaInfos.size() == 0) {
							areaInfos.add(0,mCityList.get(0));						
						}else {
							AreaInfo areaTemp=new AreaInfo();
							areaTemp.setParentId(-1);
							areaTemp.setPlaceId(-1);
							areaTemp.setPlaceName("全部");
							areaInfos.add(0,areaTemp);						
						}
						
						mAreaList.clear();
						mAreaList.addAll(areaInfos);
						mAreaAdapter.notifyDataSetChanged();
						mCityAdapter.notifyDataSetChanged();			
					}
					

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Both lists are cleared but no adapter is notified here.
						mCityList.clear();
						mAreaList.clear();
							
					}
					
				});

		descCitySpinner = (Spinner) findViewById(R.id.city);
		mCityAdapter = new AreaInfoSpinnerAdapter(mCityList,
				this);
		descCitySpinner.setAdapter(mCityAdapter);
		descCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Unlike the province listener, this always puts the "全部" placeholder with ids -1 at
			// position 0 of the districts.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				descCitySpinner.setSelection(position);
				ArrayList<AreaInfo> areaInfoList = DBInstance.getInstance(
						QNetworkQueryActivity.this).getAreaInfoByParentId(
						mCityList.get(position).getPlaceId());
				AreaInfo areaInfo=new AreaInfo();
				areaInfo.setParentId(-1);
				areaInfo.setPlaceId(-1);
				areaInfo.setPlaceName("全部");
				areaInfoList.add(0, areaInfo);
				mAreaList.clear();
				mAreaList.addAll(areaInfoList);
				mAreaAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				mAreaList.clear();
			}

		});
		// The district spinner has no listener; its selection is read only when the query runs.
		descAreaSpinner = (Spinner) findViewById(R.id.area);
		mAreaAdapter = new AreaInfoSpinnerAdapter(mAreaList,
				this);
		descAreaSpinner.setAdapter(mAreaAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rt_iv_back:
			finish();
			break;
		case R.id.query://查询
			// A new task is made on each tap, since an AsyncTask instance can be executed only
			// once.
			new selectDeptInfo().execute();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取指定省市区的 网点信息
	 * 
	 */
	class selectDeptInfo extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * Created on the first onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog dialog;
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean bl=false;
			try {
				String cityName = "";
				String areaName = "";
				AreaInfo areaInfoTemp = null;
				areaInfoTemp = mProvinceList.get(descProvinceSpinner
						.getSelectedItemPosition());
				String provinceName = areaInfoTemp.getPlaceName();// 网点省中文名字

				if (descCitySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
				} else {
					cityName = mCityList.get(descCitySpinner
							.getSelectedItemPosition()).getPlaceName();// 网点市中文名字
				}

				if (descAreaSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
				} else {
					areaName = mAreaList.get(descAreaSpinner
							.getSelectedItemPosition()).getPlaceName();// 网点区中文名字
				}
				/*查询所有地区网点信息 供应用到的地方使用*/
				if(DBInstance.getInstance(QNetworkQueryActivity.this).getDeptInfocount()==0){
					// The outlet table is downloaded only when the local one is empty. The whole
					// download is stored and then filtered by the three names. An empty or null
					// download gives false without a lookup.
					Downloader get = new Downloader(QNetworkQueryActivity.this);
					ArrayList<DeptInfo> deptInfolistt = get.getDeptinfos();
					if(deptInfolistt!=null&&deptInfolistt.size()>0){
						DBInstance.getInstance(QNetworkQueryActivity.this).createDeptInfo(deptInfolistt);
						deptInfoList = DBInstance.getInstance(
								QNetworkQueryActivity.this).getDeptInfo(provinceName,
								cityName, areaName);
						if(deptInfoList!=null&&deptInfoList.size()>0){
							bl = true;
						}else{
							bl = false;
						}
					}else{
						bl = false;
					}
				}else {
					// The table already has rows, so the lookup runs on local data alone.
					deptInfoList = DBInstance.getInstance(
							QNetworkQueryActivity.this).getDeptInfo(provinceName,
								cityName, areaName);
					if(deptInfoList!=null&&deptInfoList.size()>0){
						bl = true;
					}else{
						bl = false;
					}
				}
				
			} catch (Exception e) {
				bl = false;
				e.printStackTrace();
			}catch(Error e){
				bl = false;
				e.printStackTrace();
			}
			return bl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new ProgressDialog(QNetworkQueryActivity.this);
				dialog.setMessage("正在获取数据，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// On success the list goes to the details screen as the "deptInfoList" extra, which
			// that screen reads with getSerializableExtra.
			if (result) {
				Intent qnetIntent = new Intent(QNetworkQueryActivity.this,
						QNetworkQueryDetailsActivity.class);		
				qnetIntent.putExtra("deptInfoList", deptInfoList);
				QNetworkQueryActivity.this.startActivity(qnetIntent);
			}else{
				ToastManager.makeToast(QNetworkQueryActivity.this,
						"没有部门信息");
			}
		}
	}
	
	
	
	private void GetArea() {

		// When the database has no provinces, the adapter is still set over the current list, and
		// GetAreaTask later replaces it.
		mProvinceList = DBInstance.getInstance(QNetworkQueryActivity.this)
				.getAllProvinceAreaInfo();
		if (mProvinceList == null || mProvinceList.isEmpty()
				|| mProvinceList.size()==0) {
			new GetAreaTask().execute();
		}
		if (mProvinceAdapter == null) {
			mProvinceAdapter = new AreaInfoSpinnerAdapter(mProvinceList,
					QNetworkQueryActivity.this);
		}
		descProvinceSpinner.setAdapter(mProvinceAdapter);

	}
	/**
	 * 获取地区信息的异步方法
	 * 
	 * 
	 */
	private class GetAreaTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The downloaded areas are stored and then read back as provinces only, so
			// mProvinceList ends up holding just the top level.
			if (mProvinceList == null || mProvinceList.isEmpty()
					|| mProvinceList.size() == 0) {
				Downloader download = new Downloader(QNetworkQueryActivity.this);
				mProvinceList = download.getAreaInfo();
				DBInstance.getInstance(QNetworkQueryActivity.this)
						.createAreaInfo(mProvinceList);
				mProvinceList = DBInstance.getInstance(
						QNetworkQueryActivity.this).getAllProvinceAreaInfo();
			}
			if (mProvinceList == null || mProvinceList.isEmpty()) {
				return false;
			} else {
				
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// mProvinceList is a new list now, so the adapter is made again for it.
			mProvinceAdapter = new AreaInfoSpinnerAdapter(mProvinceList,
					QNetworkQueryActivity.this);
			// The new adapter is attached only when provinces were loaded, so a failed download
			// leaves the spinner with its first adapter.
			if (result) {
				descProvinceSpinner.setAdapter(mProvinceAdapter);
			}
		}
	}

}
