/*
 * Lets the user pick a destination province and city, then looks up truck freight prices from the
 * current location's city to that city and opens a list screen with the results. Provinces are
 * read from the local database through DBInstance. If the database has none, GetCity downloads the
 * area data, stores it, and reads the provinces back. Choosing a province refills mCityList, which
 * the city spinner's adapter shares, with that province's child areas. The query button runs
 * GetQTrucksPrices, which passes the price list and the chosen province name on to
 * QTrucksPricesDetailsActivity.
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
import android.widget.Toast;

import com.obdarex.data.AreaInfo;
import com.obdarex.data.Carprice;
import com.obdarex.data.MyLocation;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.receivtask.AreaInfoSpinnerAdapter;
import com.obdarex.util.ToastManager;
import com.obdarex.util.isNetWorkConnect;

import java.util.ArrayList;

/**
 * 汽车运价查询
 */
public class QTrucksPricesActivity extends Activity{
	private Spinner spendaddr,spendaddrcity;//目的地省份,城市
	/**
	 * Replaced wholesale by getArea or GetCity, and the province adapter wraps whichever list
	 * instance exists when it is first built; spinner positions index into this list.
	 */
	private ArrayList<AreaInfo> mProvinceList=new ArrayList<AreaInfo>();// 省份集合

	/**
	 * The city adapter holds this exact list instance, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<AreaInfo> mCityList=new ArrayList<AreaInfo>();// 城市集合

    private AreaInfoSpinnerAdapter provinceSpinnerAdapter;
    private AreaInfoSpinnerAdapter citySpinnerAdapter;

    /**
     * Filled on the background thread by GetQTrucksPrices and read afterwards in its
     * onPostExecute.
     */
    private ArrayList<Carprice> cArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_trucks_prices);
        initTop();

        Button buquery = (Button) this.findViewById(R.id.query);
        buquery.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network connection no task starts and only a toast is shown.
                if (isNetWorkConnect.isNetworkConnected(QTrucksPricesActivity.this)) {
                    new GetQTrucksPrices().execute();
                } else {
                    Toast.makeText(QTrucksPricesActivity.this, "无网络信号",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });	
		
		// init must run before getArea, because getArea sets the adapter on spendaddr, which init
		// looks up, and because the city adapter must exist before the first province selection
		// calls notifyDataSetChanged.
		init();
        getArea();
	}

    private void initTop() {
        Button button = (Button) findViewById(R.id.rt_iv_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QTrucksPricesActivity.this.finish();

            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("汽运查询");
    }

    private void init() {
		spendaddr=(Spinner) findViewById(R.id.endaddr);
        spendaddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes mProvinceList because the province spinner's
                // adapter was built from that list; the province's place id selects its child
                // areas.
                ArrayList<AreaInfo> list = DBInstance.getInstance(QTrucksPricesActivity.this).getAreaInfoByParentId(mProvinceList.get(position).getPlaceId());
                // A null result is treated like an empty one, so the province itself becomes the
                // single city entry.
                if (list == null) {
                    list = new ArrayList<AreaInfo>();
                }
                if (list.size() == 0) {
                    // 没有下级城市时添加当前地区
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

		spendaddrcity=(Spinner) findViewById(R.id.endaddrcity);
        // The adapter is attached before any province list is loaded, so the city spinner starts
        // empty and fills once a province is selected.
        citySpinnerAdapter = new AreaInfoSpinnerAdapter(mCityList, this);
        spendaddrcity.setAdapter(citySpinnerAdapter);
	}

    private void getArea() {
        mProvinceList = DBInstance.getInstance(QTrucksPricesActivity.this).getAllProvinceAreaInfo();
        // Only a non-empty province list from the database is shown directly; otherwise the areas
        // are fetched over the network.
        if (mProvinceList != null && !mProvinceList.isEmpty() && mProvinceList.size() != 0) {
            if (provinceSpinnerAdapter == null) {
                provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, QTrucksPricesActivity.this);
            }

            spendaddr.setAdapter(provinceSpinnerAdapter);
        } else {
            new GetCity().execute();
        }
    }

    class GetCity extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The list is checked again on the worker thread. The downloaded data is written with
            // createAreaInfo, and mProvinceList is then replaced by the provinces read back from
            // the database rather than kept as the raw download.
            if (mProvinceList == null || mProvinceList.isEmpty() || mProvinceList.size() == 0) {
                Downloader download = new Downloader(QTrucksPricesActivity.this);
                mProvinceList = download.getAreaInfo();

                DBInstance.getInstance(QTrucksPricesActivity.this).createAreaInfo(mProvinceList);
                mProvinceList = DBInstance.getInstance(QTrucksPricesActivity.this).getAllProvinceAreaInfo();
            }

            // True only when at least one province is available after the download.
            return mProvinceList != null && !mProvinceList.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The adapter is built even when loading failed, but it is attached to the spinner
            // only on success.
            if (provinceSpinnerAdapter == null) {
                provinceSpinnerAdapter = new AreaInfoSpinnerAdapter(mProvinceList, QTrucksPricesActivity.this);
            }

            if (result) {
                spendaddr.setAdapter(provinceSpinnerAdapter);
            }
        }

    }

	class GetQTrucksPrices extends AsyncTask<Integer, Integer, Boolean>{
        private ProgressDialog dialog;

        @Override
		protected Boolean doInBackground(Integer... params) {
            String city = "";
            // With no city selected, an empty destination name is sent.
            if (spendaddrcity.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                city = "";
            } else {
                city = mCityList.get(spendaddrcity.getSelectedItemPosition()).getPlaceName();
            }

			Downloader downloader = new Downloader(QTrucksPricesActivity.this);
            // The origin is the city held by the MyLocation singleton; if there is none, no
            // request is made and the result is false.
            MyLocation loc = MyLocation.getInstance();
            if(loc == null) {
				return false;
            }

            // Any Exception or Error from the request is logged and turned into a false result,
            // which leads to the "no data" toast.
            try {
                cArrayList = downloader.getCarprice(loc.getCity(), city);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } catch (Error e) {
                e.printStackTrace();
                return false;
            }
			
			// Both a null list and an empty list count as failure.
			return cArrayList == null || cArrayList.size() <= 0 ? false : true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            // The progress dialog is closed before either outcome is handled.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

			if (result) {
				Intent queryIntent = new Intent(QTrucksPricesActivity.this, QTrucksPricesDetailsActivity.class);
				// The whole ArrayList is sent as a Serializable extra, so each Carprice element
				// must itself be serializable for the intent to be delivered.
				queryIntent.putExtra("cArrayList", cArrayList);
                // The province name goes along with the prices and is later handed to the freight
                // calculation screen. With no province selected (position -1), an empty name goes.
                queryIntent.putExtra("cprovince",spendaddr.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? ""
                        : mProvinceList.get(spendaddr.getSelectedItemPosition()).getPlaceName());
				startActivity(queryIntent);
			} else {
				ToastManager.makeToast(QTrucksPricesActivity.this, "未查询到您要的数据,请重新查询");
			}
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each click creates a new task instance, so each query builds and shows its own
            // dialog.
            if (dialog == null) {
                dialog = new ProgressDialog(QTrucksPricesActivity.this);
                dialog.setMessage("正在获取数据,请稍后...");
                dialog.setCanceledOnTouchOutside(false);
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

	}

}
