/*
 * Shows a task list screen with a back button, a fixed title and a refresh button, and fills the
 * list with four rows from a row layout, setting only each row's type text; the refresh button and
 * row taps have empty handlers.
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

public class UnLoadingCarActivity extends Activity{
	private LoadingListAdapter mAdapter;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingcar);
		initTop();
		showListView();
	}
	private void initTop(){
		Button button = (Button) findViewById(R.id.rt_iv_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_name)).setText("出入车位任务列表");
		// The layout's cancel button is shown and relabelled as the refresh button.
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setText("刷新");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	private void showListView(){
		// The list view and adapter are looked up or built once and reused if this runs again.
		if(mListView==null){
			mListView = (ListView)findViewById(R.id.loading_list);
		}
		if(mAdapter==null){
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
	 * Holds one row's views and is attached to that row as its tag.
	 */
	class Holder {
		private TextView tasknum,platenum,type,status,destination,datetime;
		private Button action;
	}
	private class LoadingListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Fixed row count; rows carry no data, so getItem and getItemId both return the
			// position.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and the passed convertView is never reused, so
			// the holder tag is set but never read back.
			Holder holder = new Holder();
			convertView = LayoutInflater.from(UnLoadingCarActivity.this).inflate(R.layout.loading_list_item, null);
			holder.tasknum = (TextView) convertView.findViewById(R.id.loading_tasknum);
			holder.platenum = (TextView) convertView.findViewById(R.id.loading_platenum);
			holder.type = (TextView) convertView.findViewById(R.id.loading_type);
			holder.status = (TextView) convertView.findViewById(R.id.loading_status);
			holder.destination = (TextView) convertView.findViewById(R.id.loading_destination);
			holder.datetime = (TextView)convertView.findViewById(R.id.loading_datetime);
			holder.action = (Button) convertView.findViewById(R.id.loading_action);
			holder.type.setText("卸车");

			convertView.setTag(holder);
			return convertView;
		}
		
	}
}
