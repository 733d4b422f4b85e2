/*
 * Shows a fixed list of four placeholder rows for loading tasks under the title "出入车位任务列表"; no
 * data is fetched or stored. Each row sets only its type label to "装车", and its other views keep
 * what the layout gives them. The back button closes the screen, while the refresh button and row
 * clicks have empty handlers.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class LoadingCarActivity extends Activity{
	private  ListView mListView;
	private LoadingListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingcar);
		initTop();
		showListView();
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
		title.setText("出入车位任务列表");
		Button fresh = (Button) findViewById(R.id.cancel);
		fresh.setVisibility(View.VISIBLE);
		fresh.setText("刷新");
		// The refresh handler is empty, so pressing it does nothing.
		fresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	private void showListView(){
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.loading_list);
		}
		if (mAdapter==null) {
			mAdapter = new LoadingListAdapter();
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
	}
	
	/**
	 * Has no data source: the count is always 4 and each item is just its position.
	 */
	private class LoadingListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			  return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView; the holder is stored as
			// the tag but not read back here.
			Holder holder =new Holder();
			View view = LayoutInflater.from(LoadingCarActivity.this).inflate(R.layout.loading_list_item, null);
			holder.tasknum = (TextView) view.findViewById(R.id.loading_tasknum);
			holder.platenum = (TextView) view.findViewById(R.id.loading_platenum);
			holder.type = (TextView) view.findViewById(R.id.loading_type);
			holder.status = (TextView) view.findViewById(R.id.loading_status);
			holder.destination = (TextView) view.findViewById(R.id.loading_destination);
			holder.datetime = (TextView) view.findViewById(R.id.loading_datetime);
			holder.action = (Button) view.findViewById(R.id.loading_action);
			// Only the type text is filled in; the task number, plate, status, destination, time
			// and action button keep their layout defaults.
			holder.type.setText("装车");
			view.setTag(holder);
			return view;
		}
	}
	/**
	 * Declared on the activity rather than inside the adapter, and used only by getView to hold
	 * the row's views.
	 */
	class Holder{
		private TextView tasknum;
		private TextView platenum;
		private TextView type;
		private TextView status;
		private TextView destination;
		private TextView datetime;
		private Button action;
	}
}
