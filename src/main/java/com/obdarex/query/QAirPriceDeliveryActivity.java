/*
 * Lists the air prices received as the "airpricelist" extra, one row per record showing a
 * two-digit sequence number, product type, time, destination and public price. Tapping a row sends
 * that record to QAirPriceDel under the key "air". The adapter reads the airList field directly,
 * so the extra must be present before showListView binds the list.
 */
package com.obdarex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.Airprice;
import com.obdarex.puma.R;

import java.util.ArrayList;

/**
 * 空运价格列表
 */
public class QAirPriceDeliveryActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_air_pricedelails);
		// Unchecked cast of the Serializable extra; getCount calls size on this list, so a missing
		// extra fails once the list binds.
		airList = (ArrayList<Airprice>)getIntent().getSerializableExtra("airpricelist");
		initTop();
		showListView();
	}
	
	ArrayList<Airprice> airList;
	private ListView listview;
	private mListAdapter aListAdapter;
	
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
		((TextView) findViewById(R.id.title_name)).setText("空运价格");
	}
	
	/**
	 * The null checks make repeat calls reuse the same ListView and adapter instead of creating
	 * new ones.
	 */
	private void showListView(){
		if(listview==null){
			listview = (ListView)findViewById(R.id.airlv);
		}
		if(aListAdapter==null){
			aListAdapter = new mListAdapter();
		}
		listview.setAdapter(aListAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent qAir = new Intent(QAirPriceDeliveryActivity.this, QAirPriceDel.class);
				// The row position indexes airList directly, which holds because getItem and
				// getCount use the same list.
				qAir.putExtra("air", airList.get(position));
				// The detail screen is started with request code 1.
				startActivityForResult(qAir, 1);
			}
		});
		
	}
	private class mListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows airList, which is set once in onCreate and never changed.
			return airList.size();
		}

		@Override
		public Object getItem(int position) {
			return airList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; click handling uses the position, so it does not depend on
			// this value.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null||convertView.getTag()==null){
			holder =new Holder();
			convertView = LayoutInflater.from(QAirPriceDeliveryActivity.this).inflate(R.layout.q_air_price_details_lv, null);
			holder.serialnum = (TextView)convertView.findViewById(R.id.serialnum);
			holder.goodstype = (TextView)convertView.findViewById(R.id.goodstype);
			holder.timename = (TextView)convertView.findViewById(R.id.timename);
			holder.endaddrname = (TextView)convertView.findViewById(R.id.endaddrname);
			holder.outlay = (TextView)convertView.findViewById(R.id.outlay);
			Airprice airprice = airList.get(position);
			// Sequence numbers are 1-based and padded to two digits: position 0 shows "01",
			// position 9 shows "10", and rows from 100 on show three digits.
			holder.serialnum.setText(String.format("%02d",position+1));//需要显示两位
			holder.goodstype.setText(airprice.getProducttype());
			holder.timename.setText(airprice.getPropktime());
			holder.endaddrname.setText(airprice.getTarget());
			holder.outlay.setText(airprice.getPublucprice());
			}else {
				holder = (Holder)convertView.getTag();

			}
			return convertView;
		}
		/**
		 * Caches the five row TextViews so a view can be refilled without looking them up again.
		 */
		class Holder{
			TextView serialnum,goodstype,timename,endaddrname,outlay;
		}
	}
}
