/*
 * Shows the commission-income records passed in by the launching intent as a list, and works out
 * their totals. onCreate reads the list and sets up the back button and title. It then finds the
 * total views, attaches the list adapter, and adds up weight, count and commission over every
 * record. The adapter reads the same list field for each row, and nothing changes that list after
 * onCreate, so the rows and the totals always describe the same records.
 */
package com.obdarex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarex.data.DeriverPercent;
import com.obdarex.puma.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QRoyaltyIncomeDetailActivity extends Activity {
	private LinearLayout ll;
	private TextView tvweight, tvtotalnum, tvmoney;
	Spinner sptasktype;
	EditText etstartdate, etenddate;
	private ListView wh_listView1;
	private ArrayList<DeriverPercent> derList;
	private mListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_royalty_incomelist);
		Intent inte = getIntent();
		// The intent must carry a list under the key derList; the size() calls below and in the
		// adapter use it directly.
		derList = (ArrayList<DeriverPercent>) inte
				.getSerializableExtra("derList");
		initTop();
		init();
		showListView();
		Double weiget = 0.0, money = 0.00;
		int totalnum = 0;
		// Every record's weight and commission must parse as a double and its count as an int, or
		// parsing throws out of onCreate. An empty list leaves all three totals at zero.
		for (int i = 0; i < derList.size(); i++) {
			weiget += Double.parseDouble(derList.get(i).getCargoweight());
			money += Double.parseDouble(derList.get(i).getCommision());
			totalnum += Integer.parseInt(derList.get(i).getCargocount());
		}
		// 汇总的重量和收入保留两位小数
		ll.setVisibility(View.GONE);
		// Totals go through getSum and then string concatenation of a double, so trailing zeros
		// are dropped: a sum of 3.5 shows as 3.5, not 3.50.
		tvweight.setText(getSum(weiget) + "");
		tvtotalnum.setText(totalnum + "");
		tvmoney.setText(getSum(money) + "");
	}

	/**
	 * The BigDecimal is built from the exact binary value of the double before half-up rounding to
	 * two places. For example, 3.456 is stored as slightly less than 3.456 and still rounds to
	 * 3.46.
	 */
	private double getSum(Double result) {
		BigDecimal bd = new BigDecimal(result);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private void initTop() {
		Button back = (Button) findViewById(R.id.rt_iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("提成收入");
	}

	private void init() {
		ll = (LinearLayout) findViewById(R.id.q_ll);
		tvweight = (TextView) findViewById(R.id.q_weight);
		tvtotalnum = (TextView) findViewById(R.id.q_totalnum);
		tvmoney = (TextView) findViewById(R.id.q_money);
	}

	/**
	 * 现将资源列表ListView显示出来
	 */
	private void showListView() {

		if (wh_listView1 == null) {
			wh_listView1 = (ListView) this.findViewById(R.id.airlv);
		}

		if (mAdapter == null) {
			mAdapter = new mListAdapter();
		}
		// The list view and adapter are created only once; a second call would just attach the
		// same adapter again.
		wh_listView1.setAdapter(mAdapter);
	}

	/**
	 * 
	 * ListView的适配器，负责将提成明细加载到列表页面
	 * 
	 */
	class mListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return derList.size();
		}

		@Override
		public Object getItem(int position) {
			return derList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null || convertView.getTag() == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(
						QRoyaltyIncomeDetailActivity.this).inflate(
						R.layout.q_royalty_incomelist_lv, null);
				holder.serialnum = (TextView) convertView
						.findViewById(R.id.serialnum);
				holder.goodstype = (TextView) convertView
						.findViewById(R.id.goodstype);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.weight = (TextView) convertView.findViewById(R.id.weight);
				holder.money = (TextView) convertView.findViewById(R.id.money);

			} else {

				holder = (Holder) convertView.getTag();
			}
			DeriverPercent derPercent = derList.get(position);
			// Row numbers are 1-based and padded to two digits: position 0 shows 01, position 8
			// shows 09, and position 99 shows 100.
			holder.serialnum.setText(String.format("%02d", position + 1));
			holder.goodstype.setText("任务类型:" + derPercent.getTasktype());
			holder.time.setText(derPercent.getTaskdate());
			// The row count shows getDdnumcount, while the total in onCreate adds up
			// getCargocount.
			holder.number.setText("件数:" + derPercent.getDdnumcount());
			holder.weight.setText("重量:" + derPercent.getCargoweight() + "斤");
			holder.money.setText("收入:" + derPercent.getCommision() + "元");

			return convertView;
		}

		class Holder {
			TextView serialnum, goodstype, time, number, weight, money;
		}

	}
}
