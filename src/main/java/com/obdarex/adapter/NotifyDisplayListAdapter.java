/*
 * Binds a list of MessageInfo records to notification rows in a ListView. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, fills in the title, time, HTML-rendered content
 * and a mail icon, and sets up two click handlers on each bind. Icon clicks go to the listener
 * passed to the constructor. Switch clicks flip the message's expand flag and call
 * notifyDataSetChanged, so the next bind applies the new line limit.
 */
package com.obdarex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.data.MessageInfo;
import com.obdarex.puma.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyDisplayListAdapter extends BaseAdapter {
	private List<MessageInfo> mData;
	private LayoutInflater mInflater;
	private OnItemButtonClickListener listener;
	/**
	 * Adapter-wide flag that sets every row's icon; it must be non-null because getView unboxes
	 * it.
	 */
	private Boolean isRead;

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and has its child views looked up; a recycled row reuses the
		// holder from its tag and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.notification_display_item, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			holder.txtSwitch = (TextView) convertView.findViewById(R.id.txtSwitch);
			holder.state_imageview = ((ImageView) convertView.findViewById(R.id.state_imageview));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageInfo messageinfo = mData.get(position);
		if(messageinfo.getState()!=null){
			if(messageinfo.getState().equals("0")){
				holder.state_imageview.setImageResource(R.drawable.mail);
			}else{
				holder.state_imageview.setImageResource(R.drawable.mail_read);	
			}
		}else{
			holder.state_imageview.setImageResource(R.drawable.mail_read);
		}
		final View item = convertView;
		// Both listeners are reassigned on every bind, so a recycled row reports its current
		// position and message rather than the ones it first showed.
		holder.state_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onItemButtonClickListener(v, item, position);
			}
		});
		holder.txtTitle.setText(messageinfo.getMsgCaption());
		holder.txtTime.setText(messageinfo.getSendTime());
		holder.txtContent.setText(Html.fromHtml(messageinfo.getMsgContent()));
		final boolean isExpand = messageinfo.isExpand();
		// Collapsed rows show at most two lines; expanded rows have no limit.
		holder.txtContent.setMaxLines(isExpand ? Integer.MAX_VALUE : 2);
		holder.txtSwitch.setText(isExpand ? "(收缩)" : "(展开)");

		// 展开收缩按钮
		final ViewHolder clickHolder = holder;
		holder.txtSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decides from the line count currently laid out: more than two lines collapses
				// the text to two, otherwise the limit is lifted. The choice is saved on the
				// message so it survives rebinds.
				if (clickHolder.txtContent.getLineCount() > 2) {
					clickHolder.txtContent.setMaxLines(2);
					clickHolder.txtSwitch.setText("(收缩)");
					messageinfo.setExpand(false);
				} else {
					clickHolder.txtContent.setMaxLines(Integer.MAX_VALUE);
					clickHolder.txtSwitch.setText("(展开)");
					messageinfo.setExpand(true);
				}
				notifyDataSetChanged();
			}
		});
		// Runs after the state-based choice above, so this flag sets the final icon for every row.
		if(!isRead){
			holder.state_imageview.setImageResource(R.drawable.mail);
		}else{
			holder.state_imageview.setImageResource(R.drawable.mail_read);
		}
		return convertView;
	}

	public List<MessageInfo> getData() {
		return mData;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and does not refresh the view; call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<MessageInfo> mData) {
		this.mData = mData;
	}

	public NotifyDisplayListAdapter(Boolean isRead,Context context,
			OnItemButtonClickListener listener) {
		this.isRead = isRead;
		this.listener = listener;
		mData = new ArrayList<MessageInfo>();
		mInflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		TextView txtTitle;
		TextView txtTime;
		TextView txtContent;
		TextView txtSwitch;
		ImageView state_imageview;
	}

	/**
	 * 列表项里面Button按钮回调方法
	 */
	public interface OnItemButtonClickListener {
		void onItemButtonClickListener(View v, View item, int position);
	}
}
