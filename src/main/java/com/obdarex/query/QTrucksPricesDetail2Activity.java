package com.obdarex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdarex.data.Carprice;
import com.obdarex.puma.R;

/**
 * Shows one Carprice passed in under "ca" and hands it, with the province name, to the freight
 * calculation screen.
 */
public class QTrucksPricesDetail2Activity extends Activity {
    private Carprice carprice;
    String cprovince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_trucks_pricesdelais2);

        // The keys "ca" and "cprovince" must match the ones QTrucksPricesDetailsActivity puts in
        // the intent.
        carprice = (Carprice) getIntent().getSerializableExtra("ca");
        cprovince = (String) getIntent().getSerializableExtra("cprovince");
        initTop();

		init();
	}

    private void initTop() {
        Button button = (Button) findViewById(R.id.rt_iv_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	QTrucksPricesDetail2Activity.this.finish();

            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("汽运详情");

        // The layout's cancel button is reused here as the freight calculation button.
        Button calculate_freight = (Button) findViewById(R.id.cancel);
        calculate_freight.setText("算运费");
        calculate_freight.setVisibility(View.VISIBLE);

        calculate_freight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FreightCalculationActivity comes into the build with the other menu (issue 8): named by
                // its class name until then, to be put back as FreightCalculationActivity.class
                Intent intent = new Intent().setClassName(QTrucksPricesDetail2Activity.this,
                        "com.obdarex.other.FreightCalculationActivity");
                intent.putExtra("carprice", carprice);
                intent.putExtra("cprovince", cprovince);
                QTrucksPricesDetail2Activity.this.startActivity(intent);
            }
        });

    }

    /**
     * Relies on carprice having already been read from the intent in onCreate.
     */
    private void init() {
		TextView v_initstat=(TextView) findViewById(R.id.v_initstat);
		v_initstat.setText(carprice.getTarget());
		TextView v_weightrate=(TextView) findViewById(R.id.v_weightrate);
		v_weightrate.setText(carprice.getWeightrate());
		TextView v_volumerate=(TextView) findViewById(R.id.v_volumerate);
		v_volumerate.setText(carprice.getVolumerate());
		TextView v_minapack=(TextView) findViewById(R.id.v_minapack);
		v_minapack.setText(carprice.getMinapack());
		TextView v_signoff=(TextView) findViewById(R.id.v_signoff);
		v_signoff.setText(carprice.getSignoff());
		// v_runeff shows the relay city, the same value the list shows as the transfer station.
		TextView v_runeff=(TextView) findViewById(R.id.v_runeff);
		v_runeff.setText(carprice.getRelaycity());
		TextView v_instlimit=(TextView) findViewById(R.id.v_instlimit);
		v_instlimit.setText(carprice.getInstlimit());
		TextView v_paylimit=(TextView) findViewById(R.id.v_paylimit);
		v_paylimit.setText(carprice.getPaylimit());
		TextView linetype=(TextView) findViewById(R.id.linetype);
		linetype.setText(carprice.getLinetype());
	}

}
