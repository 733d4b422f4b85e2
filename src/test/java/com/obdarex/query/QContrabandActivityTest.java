package com.obdarex.query;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 违禁品查询: names searched in the list the screen fetched once. */
public class QContrabandActivityTest extends QueryTestCase {

	@Test
	public void namesAreSearchedInTheListFetchedOnce() {
		QContrabandActivity search = fromQueryMenu(R.id.q_contraband, QContrabandActivity.class);
		assertEquals(8, rows(search, R.id.con_searchlistView1));
		server.table("contrabands").remove(0); // 汽油, no longer on the server
		type(search, R.id.edit_goods, "油");
		click(search, R.id.btn_search);
		assertEquals(3, rows(search, R.id.con_searchlistView1));
		assertEquals("01 汽油", texts(row(search, R.id.con_searchlistView1, 0), R.id.con_serialnum, R.id.con_goodsname));
		type(search, R.id.edit_goods, "香水");
		click(search, R.id.btn_search);
		assertEquals("未查询到您要的违禁品信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whileASearchRunsTheListAndItsAdapterAgreeOnTheCount() {
		QContrabandActivity search = fromQueryMenu(R.id.q_contraband, QContrabandActivity.class);
		ListView list = search.findViewById(R.id.con_searchlistView1);
		type(search, R.id.edit_goods, "油");
		search.findViewById(R.id.btn_search).performClick();
		background.runAll(); // the search is done, its result not yet shown
		assertEquals(list.getCount(), list.getAdapter().getCount()); // as the list's next layout checks
		settle();
		assertEquals(3, rows(search, R.id.con_searchlistView1));
	}
}
