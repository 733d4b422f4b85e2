/*
 * Adapts a list of AreaInfo to a spinner and shows each entry's place name as a plain black text
 * row. It keeps a reference to the caller's list, not a copy, so changes made to that list show up
 * after notifyDataSetChanged.
 */
package com.obdarex.receivtask;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdarex.data.AreaInfo;

import java.util.ArrayList;

/**
 * 地区下拉列表适配器: shows the caller's own list, which the caller changes in place and then
 * calls notifyDataSetChanged.
 */
public class AreaInfoSpinnerAdapter extends BaseAdapter {
	private ArrayList<AreaInfo> mList;
	private Context mContext;

	public AreaInfoSpinnerAdapter(ArrayList<AreaInfo> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the spinner shows no rows instead of failing; getItem
		// and getView assume a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// Reuses the recycled row when the spinner offers one; every row this adapter makes is a
		// bare TextView, so the cast holds.
		if (convertView == null) {
			textView = new TextView(mContext);
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(mList.get(position).getPlaceName());
		textView.setTextColor(Color.BLACK);
		// Text size is in scaled pixels and follows the user's font setting, but the padding below
		// is in raw pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setPadding(10, 20, 10, 20);
		return textView;
	}
}
