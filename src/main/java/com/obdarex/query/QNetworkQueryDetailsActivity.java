/*
 * Shows the outlets passed in the "deptInfoList" intent extra as a list and lets the user phone
 * one of them. onCreate reads the extra and attaches QNetworkListAdapter, which builds one row per
 * DeptInfo with its name, business type, phone, address and kind. The call icon on each row
 * carries that row's phone string as its tag. Tapping the icon keeps the first of several numbers
 * and dials it.
 */
package com.obdarex.query;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.DeptInfo;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

public class QNetworkQueryDetailsActivity extends Activity implements
		View.OnClickListener {
	Button query, button;
	/**
	 * getCount calls size() on this list. QNetworkQueryActivity starts this screen after its
	 * lookup returns a non-empty list.
	 */
	private ArrayList<DeptInfo> deptInfoList;
	private QNetworkListAdapter mAdapter;
	ListView listview;
	/**
	 * One field shared by all rows; each tap on a call icon overwrites it.
	 */
	String[] phoneNumbers;// 电话号码
	String province, city, area;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.q_network_querydetails);
		button = (Button) findViewById(R.id.rt_iv_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("网点查询");
		listview = (ListView) findViewById(R.id.q_listview);
		deptInfoList = (ArrayList<DeptInfo>) getIntent().getSerializableExtra(
				"deptInfoList");
		// 显示listview
		showListView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rt_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * listview 适配器 显示网点列表
	 * 
	 */
	private class QNetworkListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deptInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return deptInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		/**
		 * An empty or null number only shows a toast. Otherwise ACTION_CALL dials it at once.
		 */
		private void call(String phone) {
			if (TextUtils.isEmpty(phone)) {
				ToastManager.makeToast(QNetworkQueryDetailsActivity.this,
						"没有该电话号码");
			} else {
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}

		}

		/**
		 * A new row is inflated on every call and convertView is ignored, so the holder set as the
		 * tag is never read back. The row number is padded to two digits: position 0 shows "01"
		 * and position 11 shows "12".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			View view = LayoutInflater.from(QNetworkQueryDetailsActivity.this)
					.inflate(R.layout.q_network_querydetails_item, null);
			holder.deptname = (TextView) view.findViewById(R.id.title_name);
			holder.deptkind = (TextView) view.findViewById(R.id.deptkind);
			holder.pickupcall = (TextView) view.findViewById(R.id.pickupcall);
			holder.Pickupaddr = (TextView) view.findViewById(R.id.pickupaddr);
			holder.phoneCall = (ImageView) view.findViewById(R.id.q_call);
			holder.type = (TextView) view.findViewById(R.id.type);
			final DeptInfo deptInfo = deptInfoList.get(position);

			holder.deptname.setText(String.format("%02d", (position + 1))
					+ "    部门名称:" + deptInfo.getDeptname());
			// The business type text is set only when there is a value. The other three fields
			// show their bare label when the value is null.
			if (deptInfo.getBnestype() != null) {
				holder.type.setText("业务类型:" + deptInfo.getBnestype());
			}

			// 联系电话不为null
			if (deptInfo.getPickupcall() != null) {
				holder.pickupcall.setText("联系电话:" + deptInfo.getPickupcall());
			} else {
				holder.pickupcall.setText("联系电话:");
			}

			// 提货地址不为null
			if (deptInfo.getPickupaddr() != null) {
				holder.Pickupaddr.setText("提货地址:" + deptInfo.getPickupaddr());
			} else {
				holder.Pickupaddr.setText("提货地址:");
			}

			// 部门类别 不为null
			if (deptInfo.getDeptkind() != null) {
				holder.deptkind.setText("部门类别:" + deptInfo.getDeptkind());
			} else {
				holder.deptkind.setText("部门类别:");
			}
			// 点击事件 打电话
			holder.phoneCall.setTag(deptInfo.getPickupcall());
			// The click handler reads the number back from the icon's tag. This keeps each row's
			// number tied to its own icon.
			holder.phoneCall.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone_number = (String) v.getTag();
					if (phone_number != null && phone_number.length() > 0) {
						// Numbers are separated by "、". For example "111、222" splits into two
						// parts, which are logged, and the first one is called.
						phoneNumbers = phone_number.split("、");
						if (phoneNumbers.length > 1) {
							phone_number = phoneNumbers[0];// 拨第一个电话号码
							String secondNumber = phoneNumbers[1];// 电话号码
							Log.v("--------", "电话号码" + phoneNumbers[0] + "===="
									+ phoneNumbers[1]);
						}
					}
					call(phone_number);
				}
			});

			// Resource id 0 clears the row's background.
			view.setBackgroundResource(0);
			// 设置tag
			view.setTag(holder);
			return view;
		}

	}

	class Holder {
		private TextView deptname, deptkind, pickupcall, Pickupaddr,
				type;
		private ImageView phoneCall;
	}

	// 显示listView
	private void showListView() {
		// The list view is looked up again only if it is null, and the adapter is created once.
		if (listview == null) {
			listview = (ListView) findViewById(R.id.q_listview);
		}
		if (mAdapter == null) {
			mAdapter = new QNetworkListAdapter();
		}
		listview.setAdapter(mAdapter);
	}
}
