/*
 * Extends ListView with a pull-to-refresh header and a tap-to-load-more footer, and reports both
 * to a MyListViewListener. A drag that starts at the top and goes down more than 60dp calls
 * onRefresh on release. Tapping the footer calls onLoadMoreData with the current page count,
 * unless a load is already pending. After each load the owner must call onLoadDataComplete, which
 * advances the count only after a load-more. After a refresh it must call onRefreshComplete, which
 * resets the count to 1 unless a load-more is still pending.
 */
package com.obdarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarex.puma.R;

/**
 * 下拉刷新、加载更多的列表: 第一行是下拉刷新的提示(所以列表项的位置要减1)，最后一行是"加载更多"。
 * pageIndex 是已显示的页数: 刷新完为1，每加载完一页加1。
 */
public class MyListView extends ListView {
	private MyListViewListener listener;
	private TextView tips;
	private View headProgress, more, moreProgress;
	private int pageIndex = 1;
	private boolean loading;
	// 在列表顶部按下时的位置，-1 表示没有在下拉
	private float downY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View head = LayoutInflater.from(context).inflate(R.layout.mylistview_head, this, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.mylistview_footer, this, false);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		headProgress = head.findViewById(R.id.head_progressBar);
		more = footer.findViewById(R.id.load_more_data);
		moreProgress = footer.findViewById(R.id.load_data_progress);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag stops a second tap from requesting the same page while the
				// first request is still pending.
				if (!loading && listener != null) {
					loading = true;
					moreProgress.setVisibility(VISIBLE);
					listener.onLoadMoreData(pageIndex);
				}
			}
		});
		// Passing false makes the header and footer unselectable, but they still take up
		// positions, so adapter items start at position 1.
		addHeaderView(head, null, false);
		addFooterView(footer, null, false);
	}

	public void setMyListViewListener(MyListViewListener listener) {
		this.listener = listener;
	}

	/** 在列表顶部下拉超过60dp后松开就刷新 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Worked out before the switch, from the earlier press. On a density-2 screen the finger
		// must move more than 120 px below the press point. A press made away from the top leaves
		// downY at -1, so that gesture never counts as pulled.
		boolean pulled = downY >= 0 && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			tips.setText(pulled ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (pulled && listener != null) {
				tips.setText("正在刷新...");
				headProgress.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 一次加载结束(刷新或重新加载第一页): 页数回到1 */
	public void onRefreshComplete() {
		if (!loading) {
			pageIndex = 1;
		}
		tips.setText("下拉刷新");
		headProgress.setVisibility(GONE);
	}

	/** 一次加载结束: 加载更多时页数加1 */
	public void onLoadDataComplete() {
		if (loading) {
			pageIndex++;
		}
		loading = false;
		moreProgress.setVisibility(GONE);
	}

	/** 还有没有下一页: 没有时不显示"加载更多" */
	public void setHasMore(boolean hasMore) {
		more.setVisibility(hasMore ? VISIBLE : GONE);
	}

	public interface MyListViewListener {
		void onRefresh();

		void onLoadMoreData(int pageIndex);
	}
}
