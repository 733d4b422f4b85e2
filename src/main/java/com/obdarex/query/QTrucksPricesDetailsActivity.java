/*
 * Shows the truck price list received from QTrucksPricesActivity in a ListView and opens a detail
 * screen for a tapped row. The extras "cArrayList" and "cprovince" are read in onCreate. The inner
 * adapter reads cArrayList directly, so row positions match list indexes one to one. A tap sends
 * that row's Carprice and the province name to QTrucksPricesDetail2Activity.
 */
package com.obdarex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.Carprice;
import com.obdarex.puma.R;

import java.util.ArrayList;

public class QTrucksPricesDetailsActivity extends Activity {
    ListView listView;
    ArrayList<Carprice> cArrayList;
    QtrucksAdapter mqQtrucksAdapter;
    String cprovince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_trucks_pricesdelais);
        initTop();

        // An unchecked cast of the Serializable extra. It must be read before showListView,
        // because the adapter's getCount dereferences cArrayList.
        cArrayList = (ArrayList<Carprice>) getIntent().getSerializableExtra("cArrayList");
        cprovince = (String) getIntent().getSerializableExtra("cprovince");

        showListView();
	}

    private void initTop() {
        Button button = (Button) findViewById(R.id.rt_iv_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	QTrucksPricesDetailsActivity.this.finish();

            }
        });
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("汽运价格");
    }

    /**
     * The view and adapter are looked up or created only once, so calling this again reuses them.
     */
    private void showListView() {
        if (listView == null) {
            listView = (ListView) findViewById(R.id.truckslv);
        }

        if (mqQtrucksAdapter == null) {
            mqQtrucksAdapter = new QtrucksAdapter();
        }

        listView.setAdapter(mqQtrucksAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent QT2 = new Intent(QTrucksPricesDetailsActivity.this, QTrucksPricesDetail2Activity.class);
                // The clicked position indexes cArrayList directly, because the adapter exposes
                // that list in its own order.
                QT2.putExtra("ca", cArrayList.get(arg2));
                QT2.putExtra("cprovince",cprovince);
                // Launched with request code 1.
                startActivityForResult(QT2, 1);
            }
        });

    }

    private class QtrucksAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count is the size of the received list.
            return cArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return cArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers can tell rows apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row view is inflated when there is nothing to recycle or the recycled view has
            // no tag, and row text is filled only inside this branch.
            if (convertView == null || convertView.getTag() == null) {
                holder = new Holder();
                // Inflated with a null parent, so the row layout's own root layout parameters are
                // not applied against the list.
                convertView = LayoutInflater.from(QTrucksPricesDetailsActivity.this).inflate(R.layout.q_trucks_price_details_lv, null);
                holder.serialnum = (TextView) convertView.findViewById(R.id.serialnum);
                holder.linetype = (TextView) convertView.findViewById(R.id.linetype);
                holder.transfer_station = (TextView) convertView.findViewById(R.id.transfer_station);
                holder.endaddrname = (TextView) convertView.findViewById(R.id.endaddrname);
                holder.weightoutlay = (TextView) convertView.findViewById(R.id.weightoutlay);
                holder.volumesoutlay = (TextView) convertView.findViewById(R.id.volumesoutlay);

                Carprice ca = cArrayList.get(position);
                // The serial number is 1-based and padded to at least two digits: position 0 shows
                // "01", position 11 shows "12", position 99 shows "100".
                holder.serialnum.setText(String.format("%02d", position + 1));
                holder.linetype.setText(ca.getLinetype());
                // The transfer station column shows the Carprice relay city.
                holder.transfer_station.setText(ca.getRelaycity());

                holder.endaddrname.setText(ca.getTarget());
                holder.weightoutlay.setText(ca.getWeightrate());
                holder.volumesoutlay.setText(ca.getVolumerate());

            } else {
                holder = (Holder)convertView.getTag();
            }
            return convertView;
        }
        class Holder{
            TextView serialnum, linetype, transfer_station, volumesoutlay, weightoutlay, endaddrname;
        }
    }



}
