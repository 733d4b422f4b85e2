/*
 * Shows the task list handed over by QReceiveTaskActivity as rows of a ListView. onCreate reads
 * the ArrayList from the "taskList" Intent extra before showListView attaches mListAdapter. All of
 * the adapter's methods read that field, so the extra must be read first. Each row is inflated
 * from q_rece_detail_lv and filled with one task's serial number, time, order id, cargo count,
 * price, state, task code, weight and volume.
 */
package com.obdarex.query;

import android.app.Activity;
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

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.puma.R;

import java.util.ArrayList;

public class QReceiveTaskdeilActivity extends Activity {

	private ArrayList<TaskDetailInfo> taskList;
	private ListView listview;
	private mListAdapter aListAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_deli_detail);
		initTop();
		// This must run before showListView, because the adapter's getCount and getView read
		// taskList.
		taskList = (ArrayList<TaskDetailInfo>) getIntent().getSerializableExtra(
				"taskList");
		showListView();
	}

	private void initTop() {
		Button mImageView = (Button) findViewById(R.id.rt_iv_back);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("接货扫货查询");
	}

	private void showListView() {
		// The ListView and the adapter are created lazily, so calling showListView again reuses
		// the same instances.
		if (listview == null) {
			listview = (ListView) findViewById(R.id.qd_list);
		}
		if (aListAdapter == null) {
			aListAdapter = new mListAdapter();
		}
		listview.setAdapter(aListAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

			}

		});
	}

	private class mListAdapter extends BaseAdapter {

		public int getCount() {
			return taskList.size();
		}

		public Object getItem(int position) {
			return taskList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated and filled whenever no view, or a view without a tag, is
			// passed in.
			if (convertView == null || convertView.getTag() == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(
						QReceiveTaskdeilActivity.this).inflate(
						R.layout.q_rece_detail_lv, null);
				holder.serialnum = (TextView) convertView.findViewById(R.id.number);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.ddnum = (TextView) convertView.findViewById(R.id.ddnum);
				holder.number = (TextView) convertView.findViewById(R.id.num);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.tasktype = (TextView) convertView.findViewById(R.id.post);
				holder.taskcode = (TextView) convertView.findViewById(R.id.taskcode);
				holder.weight = (TextView) convertView.findViewById(R.id.weight);
				holder.volume = (TextView) convertView.findViewById(R.id.volume);
				TaskDetailInfo task = taskList.get(position);
				// Serial numbers are 1-based with at least two digits. Position 0 gives "01" and
				// position 11 gives "12", and from position 99 onward the number widens to "100"
				// and beyond.
				holder.serialnum.setText(String.format("%02d", position+1));
				// Falls back to the update time when the send time is null or is the literal text
				// "null".
				if(task.getSendtime()!=null&&!task.getSendtime().equals("null"))
					holder.date.setText(task.getSendtime());
				else
					holder.date.setText(task.getUpdatetime());
				holder.ddnum.setText(task.getOrderId());
				holder.number.setText(task.getCargocount());
				holder.money.setText(task.getTotalPrice());
				holder.tasktype.setText(task.getTaskState());
				holder.taskcode.setText(task.getTaskCode());
				holder.weight.setText(task.getCargoweight());
				holder.volume.setText(task.getCargovolume());

			} else {
				holder = (Holder) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Holds the nine TextViews of one row, so getView fills the fields through these
		 * references.
		 */
		class Holder {
			TextView serialnum;
			TextView date;
			TextView ddnum;
			TextView number;
			TextView money;
			TextView tasktype;
			TextView taskcode;
			TextView weight,volume;
			
		}
	}

}
