/*
 * Shows the details of one air price record that the price list sends as the Serializable extra
 * "air": destination, time, public price and minimum price. onCreate reads the extra before
 * calling init, because init reads the record's fields.
 */
package com.obdarex.query;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obdarex.data.Airprice;
import com.obdarex.puma.R;

/**
 * 空运细节
 */
public class QAirPriceDel extends Activity{
	Airprice airprice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_air_pricedel);
		// The key must match the one QAirPriceDeliveryActivity uses; init dereferences the record
		// without a null check.
		airprice = (Airprice)getIntent().getSerializableExtra("air");
		initTop();
		init();
	}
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
	private void init(){
		TextView endaddr = (TextView) findViewById(R.id.endaddr);
		TextView time = (TextView) findViewById(R.id.time);
		TextView outlay = (TextView) findViewById(R.id.outlay);
		TextView minprice = (TextView) findViewById(R.id.minprice);
		
		// Each getter feeds one label, in the same order as the layout ids looked up above.
		endaddr.setText(airprice.getTarget());
		time.setText(airprice.getPropktime());
		outlay.setText(airprice.getPublucprice());
		minprice.setText(airprice.getMinprice());
	}
}
