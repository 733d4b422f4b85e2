/*
 * Shows the current user's messages of one state in a paged list, read ("1") by default or the
 * state passed as the "state" extra. The list reloads page 1 on resume and on pull-to-refresh, and
 * appends the next page on load-more. GetMessageTask fetches a page for the job number held by
 * AccountManager and either replaces or extends the adapter's data. Tapping a row marks its
 * message read and opens the repayment screen for its bill, and tapping a row's state icon flips
 * the message between the two states. Each UpdateMessageTask reloads page 1 once it finishes.
 */
package com.obdarex.puma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obdarex.adapter.NotifyDisplayListAdapter;
import com.obdarex.data.MessageInfo;
import com.obdarex.data.Page;
import com.obdarex.net.Downloader;
import com.obdarex.net.NetTask;
import com.obdarex.net.Result;
import com.obdarex.receivtask.RVoucherRepay;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyDisplayReaded extends Activity implements AdapterView.OnItemClickListener, MyListView.MyListViewListener, NotifyDisplayListAdapter.OnItemButtonClickListener {

	private MyListView listview;

	private NotifyDisplayListAdapter mAdapter;

	private static final String tag = NotifyDisplayReaded.class.getSimpleName();

	// 列出的消息状态: "0" 未读(未受理)，"1" 已读(默认)
	private String state = "1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifydisplayunread);
		if (getIntent().hasExtra("state")) {
			state = getIntent().getStringExtra("state");
		}


		// The adapter receives whether this list holds read messages, plus this activity, which
		// also implements its row-button listener.
		mAdapter = new NotifyDisplayListAdapter(state.equals("1"), this,this);

		listview = (MyListView) this.findViewById(R.id.notify_display_listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(mAdapter);
		listview.setMyListViewListener(this);
	}

	@Override
	public void onRefresh() {

		new GetMessageTask(this).execute("1", state);
	}

	@Override
	public void onLoadMoreData(int pageIndex) {

		// The requested page is one past the index the list reports, so an index of 1 asks for
		// page 2.
		new GetMessageTask(this).execute(String.valueOf(pageIndex + 1), state);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row position is shifted down by one before indexing the adapter's data, so row 1
		// opens data item 0.
		goToRepay(position - 1);
	}

	@Override
	public void onItemButtonClickListener(View v, View item, int position) {

		switch (v.getId()) {
		case R.id.state_imageview:
			// Sends the opposite of this list's state for the message: in the unread list ("0") it
			// marks the message "1", and in the read list it marks it "0".
			new UpdateMessageTask(this).execute(Integer.valueOf(mAdapter.getData().get(position).getMsgId()), state.equals("0") ? "1" : "0");
			break;

		default:
			break;
		}

	}

	private void goToRepay(int position) {
		// The message is marked read and the repayment screen opens at once, without waiting for
		// the update to finish. The bill id goes under the extra "id".
		new UpdateMessageTask(this).execute(Integer.valueOf(mAdapter.getData().get(position).getMsgId()), "1");
		Intent intent = new Intent(this, RVoucherRepay.class);
		List<MessageInfo> data = mAdapter.getData();
		intent.putExtra("id", data.get(position).getBillid());
		startActivity(intent);

	}


	class UpdateMessageTask extends NetTask {

		public UpdateMessageTask(Activity activity) {
			super(activity);

		}

		@Override
		protected Result<List<String>> doInBackground(Object... params) {

			Downloader downloader = new Downloader(NotifyDisplayReaded.this);
			return	downloader.updateMessage((Integer)params[0], (String)params[1]);
			
		}

		@Override
		protected void onPostExecute(Result result) {

			super.onPostExecute(result);
			Log.d(tag, "result==" + result.getObject());

			// After the server's answer is logged, page 1 is reloaded so the list reflects the
			// changed state.
			new GetMessageTask(NotifyDisplayReaded.this).execute("1", state);
		}
	}

	class GetMessageTask extends NetTask {

		public GetMessageTask(Activity activity) {
			super(activity);

		}

		@Override
		protected Result<Page> doInBackground(Object... params) {


			Result<Page> message = null;
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


				df.format(new Date());
				Downloader downloader = new Downloader(NotifyDisplayReaded.this);


				// Page number and state arrive as the two string parameters, and the user id is
				// the job number of the account AccountManager holds. Any exception is logged and
				// leaves the result null.
				String userId = AccountManager.getInstance(NotifyDisplayReaded.this).getAccount().getJobNum();

				message = downloader.getMessage((String)params[0], (String)params[1], userId);


			} catch (Exception e) {
				Log.e(tag, e.toString());
			}

			return message;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {

			// Both the refresh and load-more indicators are stopped before the result is checked,
			// so a failed request does not leave them running.
			listview.onRefreshComplete();
			listview.onLoadDataComplete();

			if (result != null) {
				super.onPostExecute(result);

				Page page = result.getObject() == null ? null : (Page) result.getObject();

				if (page != null) {
					listview.setHasMore(page.isHasNext());

					// Page 1 replaces the adapter data, as on refresh or resume; later pages are
					// appended to the rows already shown.
					if (page.getPageNumber() == 1) {
						mAdapter.setData(page.getList());


					} else {
						mAdapter.getData().addAll(page.getList());

					}
					mAdapter.notifyDataSetChanged();
				}
			}

		}

	}

	@Override
	protected void onResume() {

		// Each return to this screen fetches page 1 again.
		new GetMessageTask(this).execute("1", state);
		super.onResume();
	}
}
