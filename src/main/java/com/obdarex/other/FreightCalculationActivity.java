/*
 * A freight-cost screen for a destination province and city, a transport type, a weight and a
 * volume. onCreate reads an optional "carprice" extra and a "cprovince" extra, then fills three
 * spinners. Each spinner list is read from the local database first, and downloaded in an
 * AsyncTask only when the database is empty. Choosing a province reloads the city list from the
 * database. The query button starts carpriceCount, which sends the form to Downloader and shows
 * either the returned price text or a toast. The list fields are shared with the adapters, which
 * read them at draw time, so the lists must be filled before the adapters are attached.
 */
package com.obdarex.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.data.AreaInfo;
import com.obdarex.data.Carprice;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TransType;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.receivtask.AreaInfoSpinnerAdapter;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

/**
 * 运费计算
 */
public class FreightCalculationActivity extends Activity {
	private EditText etWeight, etVolume;
	private TextView freightcal;
	private Spinner spendprovince, spendaddrcity, trantsSpinner;
	private AreaInfoSpinnerAdapter provinceSpinnerAdapter, citySpinnerAdapter; // 省和城市
	private ArrayList<AreaInfo> mProvinceList = new ArrayList<AreaInfo>();
	private ArrayList<AreaInfo> mCityList = new ArrayList<AreaInfo>();

	private ArrayList<TransType> mTransTypeList;
	private Carprice mcarprice;
	private Carprice getcarprice;
	String cprovince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.o_freightcalculation);
		super.onCreate(savedInstanceState);
		// Null when the screen is opened without this extra; only a non-null value turns on the
		// preselection of province, city and transport type below.
		getcarprice = (Carprice) getIntent().getSerializableExtra("carprice");
		cprovince = (String) getIntent().getSerializableExtra("cprovince");
		trantsSpinner = (Spinner) findViewById(R.id.trantype);
		etVolume = (EditText) findViewById(R.id.volume);
		etWeight = (EditText) findViewById(R.id.weight);
		freightcal = (TextView) findViewById(R.id.freightcal);
		Button buquery;
		buquery = (Button) findViewById(R.id.query);
		buquery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new task, because an AsyncTask instance can only be executed
				// once.
				new carpriceCount().execute();
			}
		});
		this.initTop();
		// init must run before getArea, because getArea sets the adapter and selection on
		// spendprovince, which init assigns.
		this.init();
		this.getArea();
		this.getTransType();
	}

	private void initTop() {
		Button btnClose = (Button) this.findViewById(R.id.rt_iv_back);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreightCalculationActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) this.findViewById(R.id.title_name);
		tvTitle.setText("运费计算");
	}

	private void init() {

		spendprovince = (Spinner) this.findViewById(R.id.endaddr);
		spendprovince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The cities are the database children of the selected province, looked up by its
				// placeId.
				ArrayList<AreaInfo> arealist = DBInstance.getInstance(FreightCalculationActivity.this).getAreaInfoByParentId(
						mProvinceList.get(position).getPlaceId());

				if (arealist != null && arealist.size() != 0) {
					// Index of the city whose name equals the carprice target, defaulting to 0;
					// for example, children [A, B, C] with target B give 1.
					int dangqian = 0;
					if (getcarprice != null) {
						for (int i = 0; i < arealist.size(); i++) {
							if (arealist.get(i).getPlaceName().equals(getcarprice.getTarget())) {
								dangqian = i;
								break;
							}
						}
					}
					mCityList.clear();
					mCityList.addAll(arealist);
					spendaddrcity.setSelection(dangqian);
				} else {
					// A province without child areas is inserted as its own only city, so the city
					// spinner still has one selectable entry.
					arealist.add(0,mProvinceList.get(position));
					mCityList.clear();
					mCityList.addAll(arealist);
				}
				// Both adapters read the shared lists directly, so they must be notified after the
				// lists are refilled in place.
				citySpinnerAdapter.notifyDataSetChanged();
				provinceSpinnerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mCityList.clear();
			}
		});

		spendaddrcity = (Spinner) this.findViewById(R.id.endAddr2);
		citySpinnerAdapter = new AreaInfoSpinnerAdapter(mCityList, FreightCalculationActivity.this);
		spendaddrcity.setAdapter(citySpinnerAdapter);
		spendaddrcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spendaddrcity.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	/**
	 * Downloads the areas only when the province list is still empty, stores them, then rereads
	 * only the province-level rows from the database into mProvinceList.
	 */
	class GetCity extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			if (mProvinceList == null || mProvinceList.isEmpty() || mProvinceList.size() == 0) {
				Downloader download = new Downloader(FreightCalculationActivity.this);
				mProvinceList = download.getAreaInfo();
				DBInstance.getInstance(FreightCalculationActivity.this).createAreaInfo(mProvinceList);
				mProvinceList = DBInstance.getInstance(FreightCalculationActivity.this).getAllProvinceAreaInfo();
			}
			// Success requires a non-empty list; the adapter is then attached only in that case.
			return mProvinceList != null && !mProvinceList.isEmpty();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The adapter is created even when loading failed, but it is not attached to the
			// spinner until a load succeeds.
			if (provinceSpinnerAdapter == null) {
				provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, FreightCalculationActivity.this);
			}
			if (result) {
				int dangqian = 0;
				if (getcarprice != null) {
					// The province is matched against the cprovince extra, but only when a
					// carprice extra was also passed; otherwise the first province is selected.
					for (int i = 0; i < mProvinceList.size(); i++) {
						if (mProvinceList.get(i).getPlaceName().equals(cprovince)) {
							dangqian = i;
							break;
						}
					}
				}
				spendprovince.setAdapter(provinceSpinnerAdapter);
				spendprovince.setSelection(dangqian);
			}
		}
	}

	private void getArea() {
		// Database first; the network is used, asynchronously, only when no provinces are stored
		// yet.
		mProvinceList = DBInstance.getInstance(FreightCalculationActivity.this).getAllProvinceAreaInfo();
		if (mProvinceList == null || mProvinceList.isEmpty() || mProvinceList.size() == 0) {
			new GetCity().execute();
		} else {
			if (provinceSpinnerAdapter == null) {
				provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, FreightCalculationActivity.this);
			}
			int dangqian = 0;
			if (getcarprice != null) {
				for (int i = 0; i < mProvinceList.size(); i++) {
					if (mProvinceList.get(i).getPlaceName().equals(cprovince)) {
						dangqian = i;
						break;
					}
				}
			}
			spendprovince.setAdapter(provinceSpinnerAdapter);
			spendprovince.setSelection(dangqian);
		}
	}

	/**
	 * Reads mTransTypeList on every call, so replacing that field is seen the next time the
	 * spinner draws; it is attached only after the list has been filled.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mTransTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTransTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView text;
			if (convertView == null) {
				text = new TextView(FreightCalculationActivity.this);
			} else {
				text = (TextView) convertView;
			}
			text.setText(mTransTypeList.get(position).getName());
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setPadding(10, 20, 10, 20);
			return text;
		}
	};

	/**
	 * Selects the transport type whose trimmed name equals the carprice line type. If none
	 * matches, a placeholder with id -1 is inserted at the front and selected. For example, [Road,
	 * Air] with "Air" selects 1, while "Rail" gives [Rail, Road, Air] and selects 0.
	 */
	public void getTransType() {
		boolean isHave = false;
		int mTransNow = 0;
		mTransTypeList = DBInstance.getInstance(FreightCalculationActivity.this).getAllTransType();
		if (mTransTypeList == null || mTransTypeList.isEmpty()) {
			new GetTransTypeTask().execute();
		} else {
			if (getcarprice != null) {
				for (int i = 0; i < mTransTypeList.size(); i++) {
					// 传输过来的单子线路查找到 跟装载的一样 刷新对应下标的显示
					if (mTransTypeList.get(i).getName().trim().equals(getcarprice.getLinetype().trim())) {
						mTransNow = i;
						isHave = true;
						break;
					} else {
						isHave = false;
						mTransNow = 0;
					}
				}
				if (!isHave) {
					TransType trasi = new TransType();
					trasi.setId(-1);
					trasi.setName(getcarprice.getLinetype());
					mTransTypeList.add(0, trasi);
				}
			}
			if (mAdapter != null) {
				trantsSpinner.setAdapter(mAdapter);
				trantsSpinner.setSelection(mTransNow);
			}
		}
	}

	/**
	 * The downloaded list is not written to the database here.
	 */
	class GetTransTypeTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Unlike getTransType, a missing line type is appended at the end and selected there; for
		 * example, [Road, Air] plus "Rail" selects index 2.
		 */
		int mTransNow = 0;

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (mTransTypeList == null || mTransTypeList.isEmpty()) {
				Downloader download = new Downloader(FreightCalculationActivity.this);
				mTransTypeList = download.getTransType();
				if (mTransTypeList != null && !mTransTypeList.isEmpty()) {
					if (getcarprice != null) {
						boolean isHave = false;
						for (int i = 0; i < mTransTypeList.size(); i++) {
							// 传输过来的单子线路查找到跟装载的一样 刷新对应下标的显示
							if (mTransTypeList.get(i).getName().trim().equals(getcarprice.getLinetype().trim())) {
								mTransNow = i;
								isHave = true;
								break;
							}
						}
						if (!isHave) {
							TransType trasi = new TransType();
							trasi.setId(-1);
							trasi.setName(getcarprice.getLinetype());
							mTransTypeList.add(trasi);
							mTransNow = mTransTypeList.size() - 1;
						}
					}
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && mAdapter != null) {
				trantsSpinner.setAdapter(mAdapter);
				trantsSpinner.setSelection(mTransNow);
			}
		}
	}

	/**
	 * The result code drives onPostExecute: 1 means a price was found, 0 means the server returned
	 * none, -2 means the weight or volume is not a number, and -1 means any other failure.
	 */
	class carpriceCount extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog dialog;
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = 0;
			try {
				MyLocation loc = MyLocation.getInstance();
				Downloader downloader = new Downloader(FreightCalculationActivity.this);
				String addr = "";
				// An empty city spinner reports INVALID_POSITION, and an empty destination is then
				// sent.
				if (spendaddrcity.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					addr = "";
				} else {
					addr = mCityList.get(spendaddrcity.getSelectedItemPosition()).getPlaceName();
				}

				// The origin is the device's current city from MyLocation. An empty or non-numeric
				// weight such as "" or "12kg" throws NumberFormatException and yields -2, while
				// "12.5" parses.
				mcarprice = downloader.getCarpriceCount(loc.getCity(), addr, Double.parseDouble(etWeight.getText().toString()), Double
						.parseDouble(etVolume.getText().toString()), mTransTypeList.get(trantsSpinner.getSelectedItemPosition()).getName());
				if (mcarprice != null) {
					result = 1;
				} else {
					result = 0;
				}
			} catch (NumberFormatException e) {
				// 重量或体积不是数字
				result = -2;
			} catch (Error e) {
				e.printStackTrace();
				result = -1;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
				// The progress dialog is closed before any outcome is shown, including failures.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				
			if (result == 1) {
				// Shows the server's result string as it was returned, without formatting it.
				freightcal.setText(mcarprice.getResult());
			} else if (result == 0) {
				ToastManager.makeToast(FreightCalculationActivity.this, "找不到线路价格，请重新输入");
			} else if (result == -2) {
				ToastManager.makeToast(FreightCalculationActivity.this, "重量和体积必须为数字");
			} else {
				ToastManager.makeToast(FreightCalculationActivity.this, "网络连接超时，请重新查询");
			}
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog belongs to this task instance, and since each click creates a new task,
			// each query gets a new dialog.
			if(dialog == null){
				dialog = new ProgressDialog(FreightCalculationActivity.this);
				dialog.setMessage("正在计算运费，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
}
