/*
 * Looks up contraband items by name in a local database, filling that database from the server the
 * first time it is empty, and lists the matches in a ListView. Each search click, and once
 * onCreate, starts a new GetQContraband, which reads the name field at that moment. The task runs
 * the lookup in the background and keeps the matches in its own field. On the UI thread it copies
 * them into contraband and attaches the adapter, which reads that list.
 */
package com.obdarex.query;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.data.Contraband;
import com.obdarex.db.DBInstance;
import com.obdarex.net.Downloader;
import com.obdarex.puma.R;
import com.obdarex.util.ToastManager;

import java.util.ArrayList;

public class QContrabandActivity extends Activity {
	ListView listview;
	EditText name;
	Button btquery;
	/**
	 * This is read by the adapter. It is replaced on the UI thread, when a lookup succeeds.
	 */
	ArrayList<Contraband> contraband;
	/**
	 * Created once and reused; it reads the contraband field, so a new list needs only setAdapter
	 * again.
	 */
	QContrabandAdapter qcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_contraband);

		Button  cancel = (Button) findViewById(R.id.rt_iv_back);
		cancel.setVisibility(View.VISIBLE);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText("违禁品查询");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview = (ListView) findViewById(R.id.con_searchlistView1);
		name = (EditText) findViewById(R.id.edit_goods);
		btquery = (Button) findViewById(R.id.btn_search);
		btquery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click starts a separate task with its own wait dialog.
				new GetQContraband().execute();
			}
		});
		new GetQContraband().execute();
	}

	/**
	 * Setting the adapter again makes the list re-read its count and rows from the newly assigned
	 * contraband.
	 */
	public void showListview() {
		if (listview == null) {
			listview = (ListView) findViewById(R.id.con_searchlistView1);
		}
		if (qcAdapter == null) {
			qcAdapter = new QContrabandAdapter();
		}
		listview.setAdapter(qcAdapter);
	}

	/**
	 * Caches a row's two TextViews in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder {
		private TextView serialnum;
		private TextView goodsname;
	}

	public class QContrabandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is attached only after a successful lookup has assigned contraband, so
			// the list is not null here.
			return contraband.size();
		}

		@Override
		public Object getItem(int position) {
			return contraband.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.getTag() == null) {
				// 获取item布局
				Holder holder = new Holder();
				convertView = LayoutInflater.from(QContrabandActivity.this)
						.inflate(R.layout.q_contraband_lv, null);
				// 初始化holder内部的布局组件
				holder.serialnum = (TextView) convertView.findViewById(R.id.con_serialnum);
				holder.goodsname = (TextView) convertView.findViewById(R.id.con_goodsname);
				Contraband con = contraband.get(position);
				// Serial numbers are 1-based with two digits: position 0 shows "01" and position
				// 11 shows "12".
				holder.serialnum.setText(String.format("%02d", position + 1));
				holder.goodsname.setText(con.getContraband());
				convertView.setTag(holder);
			} else {
				// 获取holder
				Holder holder = (Holder) convertView.getTag();
				Contraband con = contraband.get(position);
				holder.serialnum.setText(String.format("%02d", position + 1));
				holder.goodsname.setText(con.getContraband());
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

	public class GetQContraband extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, so there is one per
		 * task instance.
		 */
		private ProgressDialog dialog;
		/** What the lookup found; it goes into contraband when the task finishes. */
		private ArrayList<Contraband> found;

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// On success the list is replaced and shown again; on failure a toast appears and the
			// previous list stays.
			if (result) {
				contraband = found;
				showListview();
			} else {
				ToastManager.makeToast(QContrabandActivity.this, "未查询到您要的违禁品信息!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new ProgressDialog(QContrabandActivity.this);
				dialog.setMessage("正在获取数据，请稍候");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean flag;
			ArrayList<Contraband> datas = DBInstance.getInstance(
					QContrabandActivity.this)
					.getContraband(name.getText().toString());
			// Downloads only when the name matched nothing and the local table is empty. A search
			// that finds nothing in a filled table fails without going to the network.
			if (((datas == null || datas.size() == 0) && DBInstance
					.getInstance(QContrabandActivity.this)
					.getContrabandCount() == 0)) {
				Downloader downloader = new Downloader(
						QContrabandActivity.this);
				datas = downloader.getContraband();
				// size() is never negative, so any non-null download is stored and the name is
				// looked up again. The lookup then counts as a success even when that second query
				// finds no rows.
				if (datas != null && datas.size() >= 0) {
					DBInstance.getInstance(QContrabandActivity.this)
							.createContraband(datas);
					datas = DBInstance.getInstance(QContrabandActivity.this)
							.getContraband(name.getText().toString());
					found = datas;
					flag = true;
				} else {
					flag = false;
				}

			} else {
				// Without a download, success requires at least one match.
				if (datas != null && datas.size() > 0) {
					found = datas;
					flag = true;
				} else {
					flag = false;
				}

			}
			return flag;
		}

	}
}
