/*
 * Walks the messages screen reached from the main menu's message button. The unread tab "0" and
 * the read tab "1" are each built from the tab host's content intent, paged with a load-more
 * footer and reloaded by a pull-down gesture. A row's mark icon moves its message between the
 * tabs. Expectations are checked against the stub server's messages table and against the msgIds
 * each list adapter holds, joined into a space-separated string by ids.
 */
package com.obdarex.puma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarex.AppTestCase;
import com.obdarex.common.Constant;
import com.obdarex.data.MessageInfo;
import com.obdarex.receivtask.RVoucherRepay;
import com.obdarex.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PumaServer;

/** 消息: the unread and the read messages, a page at a time; opening one leads to its photo re-take. */
public class NotifycationDisplayActivityTest extends AppTestCase {

	@Test
	public void openingAnUnreadMessageMarksItReadAndOpensItsPhotoRetake() {
		// The menu's badge shows this static as text, so the value set here must appear on it.
		Constant.UNREAD_COUNT = 5; // as the message reminder finds
		MainMenuActivity menu = loginToMenu();
		assertEquals("5", ((TextView) menu.findViewById(R.id.txtMsgCount)).getText().toString());
		menu.findViewById(R.id.m_iv_promptinformation).performClick();
		NotifycationDisplayActivity messages = next(menu, NotifycationDisplayActivity.class);

		NotifyDisplayReaded unread = tab(messages, "0");
		MyListView list = unread.findViewById(R.id.notify_display_listview);
		assertEquals("501 502 503 504", ids(list));
		// An unread row's mark is the mail icon; read rows show mail_read instead.
		assertEquals(R.drawable.mail, mark(list, 1));
		// The first page holds four rows, so 505 only appears after the footer click, and the
		// footer is then hidden because nothing is left to load.
		click(list, R.id.load_more_data);
		assertEquals("501 502 503 504 505", ids(list));
		assertEquals(View.GONE, list.findViewById(R.id.load_more_data).getVisibility());

		// The pull from the top reloads the list back to its first page of four.
		pull(list);
		assertEquals("501 502 503 504", ids(list));
		// Position 1 opens message 501. Afterwards the server row with id 1 has state "1", the
		// re-take screen got the message's waybill id, and 501 has left the unread list, which now
		// shows 505 as its fourth row.
		list.performItemClick(null, 1, 0);
		settle();
		assertEquals("1", PumaServer.str(server.find("messages", "id", "1"), "state"));
		assertEquals("W20260105001", started(unread, RVoucherRepay.class).getStringExtra("id"));
		assertEquals("502 503 504 505", ids(list));

		// 501 now heads the read tab, before the messages that were read already.
		MyListView read = tab(messages, "1").findViewById(R.id.notify_display_listview);
		assertEquals("501 506 507", ids(read));
		assertEquals(R.drawable.mail_read, mark(read, 1));
	}

	@Test
	public void aMarkSwitchesItsMessageAndTheNextPageFollowsTheReloadedList() {
		// Four copies of message 505 get msgIds 608 to 611 and send hours 08 to 11 (id - 600) of
		// one day. This makes a second unread page, which lists them newest first: 611 610 609
		// after 505, with 608 left for a third load.
		for (int id = 608; id < 612; id++) {
			JsonObject message = server.find("messages", "msgId", "505").deepCopy();
			message.addProperty("msgId", id);
			message.addProperty("sendTime", String.format("2026-01-03 %02d:00:00", id - 600));
			server.table("messages").add(message);
		}
		MainMenuActivity menu = loginToMenu();
		menu.findViewById(R.id.m_iv_promptinformation).performClick();
		NotifycationDisplayActivity messages = next(menu, NotifycationDisplayActivity.class);
		MyListView unread = tab(messages, "0").findViewById(R.id.notify_display_listview);
		click(unread, R.id.load_more_data);
		assertEquals("501 502 503 504 505 611 610 609", ids(unread));

		// Clicking the mark of row 1 moves 501 out of the unread tab and reloads from the first
		// page. The next load-more then starts after 505, and 608 now fits on the second page.
		click(unread.getAdapter().getView(1, null, unread), R.id.state_imageview);
		assertEquals("502 503 504 505", ids(unread));
		click(unread, R.id.load_more_data);
		assertEquals("502 503 504 505 611 610 609 608", ids(unread));

		MyListView read = tab(messages, "1").findViewById(R.id.notify_display_listview);
		assertEquals("501 506 507", ids(read));
		// Marking 501 in the read tab sends it back to unread, so its server state returns to "0".
		click(read.getAdapter().getView(1, null, read), R.id.state_imageview);
		assertEquals("506 507", ids(read));
		assertEquals("0", PumaServer.str(server.find("messages", "msgId", "501"), "state"));
	}

	/** The list of the messages screen's tab, shown. */
	private NotifyDisplayReaded tab(NotifycationDisplayActivity messages, String tag) {
		// The tab's content intent is built and set up as an activity of its own, then settled so
		// its first page has loaded.
		NotifyDisplayReaded list = Robolectric.buildActivity(NotifyDisplayReaded.class,
				shadowOf(shadowOf(messages.getTabHost()).getSpecByTag(tag)).getContentAsIntent()).setup().get();
		settle();
		return list;
	}

	/** The msgIds of the messages listed. */
	private static String ids(MyListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null)
				ids.add(String.valueOf(((MessageInfo) adapter.getItem(i)).getMsgId()));
		return String.join(" ", ids);
	}

	/** The picture that marks the message at the list position. */
	private static int mark(MyListView list, int position) {
		ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.state_imageview);
		// Compares the drawable by the resource id it was created from, to be matched against
		// R.drawable values.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Pulls the list down from its top and lets go. */
	private void pull(MyListView list) {
		// All three events share one down time. Moving from y 10 to 400 at x 10 gives the list a
		// 390-pixel downward drag from near its top before the release.
		long now = SystemClock.uptimeMillis();
		float[] ys = { 10, 200, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
		settle();
	}
}
