/*
 * Looks up a waybill by a number that is typed in or scanned, shows its details, and lets the user
 * call the receiver. The scan button opens CaptureActivity with request code 1, and the "result"
 * extra it returns is placed in the input field. The search button picks a query type from the
 * length of the number and runs GetYundan, which stores the downloaded Waybill in info. The result
 * panel is then filled or hidden. The call icons read numbers from info, so they depend on an
 * earlier successful query.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarex.Zxing.CaptureActivity;
import com.obdarex.data.Waybill;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

/**
 * 运单查询
 */
public class QWaybillQueryActivity extends Activity {
	EditText taskcode;
	LinearLayout linearLayout1;
	/**
	 * Captured from the input field at click time, so the background task uses that value even if
	 * the field is edited while it runs.
	 */
	String waybillid;
	TextView pament, paytotal, startaddr, endaddr, phone, count, weight,
			volume, goodsstate, state, otherquest, ddnum, tel, phonename;
	ImageView ivphone, ivcel;
	Button search;
	Waybill info;
	/**
	 * Recomputed on every search from the number length.
	 */
	String in_n_type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_waybill_query);
		init();
		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button scan = (Button) findViewById(R.id.scan);
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QWaybillQueryActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	public void init() {
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		pament = (TextView) findViewById(R.id.tvpayment);
		paytotal = (TextView) findViewById(R.id.tvtotalMoney);
		startaddr = (TextView) findViewById(R.id.start_addr);
		endaddr = (TextView) findViewById(R.id.end_addr);
		phone = (TextView) findViewById(R.id.phone);
		tel = (TextView) findViewById(R.id.tel);
		count = (TextView) findViewById(R.id.count);
		weight = (TextView) findViewById(R.id.weight);
		volume = (TextView) findViewById(R.id.volume);
		goodsstate = (TextView) findViewById(R.id.wworder);
		state = (TextView) findViewById(R.id.ww_payment);
		otherquest = (TextView) findViewById(R.id.other_request);
		taskcode = (EditText) findViewById(R.id.q_taskid);
		ivphone = (ImageView) findViewById(R.id.call_phone);
		ivcel = (ImageView) findViewById(R.id.call_tel);
		ddnum = (TextView) findViewById(R.id.ddum);
		phonename = (TextView) findViewById(R.id.phonename);

		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is ignored without any message.
				if (!taskcode.getText().toString().equals("")) {
					waybillid = taskcode.getText().toString();
					// 单号长度超过8位时按类型2查询
					if (waybillid.length() > 8) {
						in_n_type = "2";
					} else {
						in_n_type = "1";
					}
					new GetYundan().execute();
				}
			}
		});
		ivphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the receiver's mobile number, while the other icon uses the fixed-line
				// number.
				call(info.getReceivemobile());
			}
		});
		ivcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(info.getReceivetel());
			}
		});
	}

	private void call(String phone) {
		// A null or empty number only shows a toast and dials nothing.
		if (TextUtils.isEmpty(phone)) {
			ToastManager.makeToast(this, "没有该电话号码");
		} else {
			Uri uri = Uri.parse("tel:" + phone);
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the input field unchanged.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// Only the scanner request is handled; the scanned text is put in the field, and
				// the user still has to press search.
				taskcode.setText(data.getStringExtra("result"));
				break;
			}
		}
	}

	class GetYundan extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(Integer... params) {
			Downloader download = new Downloader(QWaybillQueryActivity.this);
			// The downloader receives the number and type saved by the search click.
			info = download.getWaybill(waybillid, in_n_type);
			// Only a null Waybill counts as failure.
			return info != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result) {
				// The panel is shown only after a successful lookup and hidden on failure, so
				// details from an earlier waybill do not stay on screen.
				linearLayout1.setVisibility(View.VISIBLE);
				pament.setText(info.getPaymentway());
				ddnum.setText(info.getWaybillid());
				paytotal.setText(info.getSummoney());
				tel.setText(info.getReceivetel());
				count.setText(info.getPkgcount());
				weight.setText(info.getAccountweight());
				volume.setText(info.getVolume());
				state.setText(info.getGoodstate());
				startaddr.setText(info.getInitstat());
				endaddr.setText(info.getDestination());
				otherquest.setText(info.getRequirement());
				phonename.setText(info.getReceiver());
				phone.setText(info.getReceivemobile());
			} else {
				linearLayout1.setVisibility(View.GONE);
				ToastManager.makeToast(QWaybillQueryActivity.this,
						"没有该运单信息");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each search creates a new task, so each one builds and shows its own progress
			// dialog.
			if (dialog == null) {
				dialog = new ProgressDialog(QWaybillQueryActivity.this);
				dialog.setMessage("正在查询运单信息，请稍候");
				dialog.setCanceledOnTouchOutside(false);
			}

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

	}

}
