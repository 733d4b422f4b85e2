/*
 * Shows the task records handed over by QDeliveryTaskActivity as a list, one row per record.
 * onCreate reads the list from the Intent before showListView attaches mListAdapter, and every
 * adapter method indexes into that same taskList.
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

public class QDeliveryTaskdeilActivity extends Activity{
	private String startdate;
	private String enddate;
	private String tasktype;
	private ArrayList<TaskDetailInfo> taskList;
	private mListAdapter aListAdapter;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.q_deli_detail);
		// The extra must be present, because getCount calls size() on this list when the list is
		// first laid out.
		taskList = (ArrayList<TaskDetailInfo>) getIntent().getSerializableExtra("taskList");
		initTop();
		showListView();
	}
	
	private void initTop() {
		Button left = (Button) findViewById(R.id.rt_iv_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("送货转货查询");
	}
	
	private void showListView() {
		// The view and the adapter are looked up and created only once, so calling this again
		// reuses them.
		if (listview == null) {
			listview = (ListView) findViewById(R.id.qd_list);
		}
		if (aListAdapter == null) {
			aListAdapter = new mListAdapter();
		}
		listview.setAdapter(aListAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
			}
		});
	}
	
	private class mListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return taskList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return taskList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A row is built and filled only when no reusable view with a tag is offered;
			// otherwise the Holder is read back from the view's tag.
			if (convertView == null || convertView.getTag() == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(QDeliveryTaskdeilActivity.this).inflate(R.layout.q_deli_detail_lv, null);
				holder.serialnum = (TextView) convertView.findViewById(R.id.number);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.ddnum = (TextView) convertView.findViewById(R.id.ddnum);
				holder.number = (TextView) convertView.findViewById(R.id.num);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.tasktype = (TextView) convertView.findViewById(R.id.post);
				TaskDetailInfo task = taskList.get(position);
				// Serial numbers are 1-based and padded to two digits: position 0 shows 01 and
				// position 11 shows 12.
				holder.serialnum.setText(String.format("%02d",position + 1));
				// Send time is shown unless it is null or the literal text null, in which case the
				// update time is shown instead.
				if (task.getSendtime() !=null && !task.getSendtime().equals("null")) {
					holder.date.setText(task.getSendtime());
				}else {
					holder.date.setText(task.getUpdatetime());
				}
				
				holder.ddnum.setText(task.getDdnum());
				holder.number.setText(task.getCargocount());
				holder.money.setText(task.getTotalPrice());
				// A record with no sign state is shown as 未签收.
				if (task.getSignstate() != null) {
					holder.tasktype.setText(task.getSignstate());
				}else {
					holder.tasktype.setText("未签收");
				}
			}else {
				holder = (Holder)convertView.getTag();
			}
			return convertView;
		}
		/**
		 * Holds the six text views of one row.
		 */
		class Holder{
			TextView serialnum;
			TextView date;
			TextView ddnum;
			TextView number;
			TextView money;
			TextView tasktype;
		}
	}
}
