/*
 * Walks the branch query from the province, city and district spinners to the branch list, then
 * clicks a branch's call button. A second query changes only the province, keeps the district name
 * 南山区, and must list just that province's branch of the same name. The last test opens the screen
 * with the area list failing.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonNull;
import com.obdarex.puma.R;

import org.junit.Test;

/** 网点查询: the branches of a province, city and district. */
public class QNetworkQueryActivityTest extends QueryTestCase {

	@Test
	public void theBranchesOfTheChosenDistrictAreListedAndOneIsCalled() {
		QNetworkQueryActivity query = fromQueryMenu(R.id.q_network_query, QNetworkQueryActivity.class);
		choose(query, R.id.province, "广东省");
		choose(query, R.id.city, "深圳市");
		choose(query, R.id.area, "南山区");
		click(query, R.id.query);
		QNetworkQueryDetailsActivity list = next(query, QNetworkQueryDetailsActivity.class);
		// Both provinces have a district named 南山区, so the branch list must filter by province and
		// city as well as the district name.
		assertEquals(1, rows(list, R.id.q_listview)); // not also 鹤岗市's 南山区
		View branch = row(list, R.id.q_listview, 0);
		assertEquals("01    部门名称:深圳南山营业部 联系电话:0755-86543210、0755-86543211 提货地址:科技园路8号",
				texts(branch, R.id.title_name, R.id.pickupcall, R.id.pickupaddr));
		branch.findViewById(R.id.q_call).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The row shows two numbers joined by 、, and only the first goes into the tel: URI.
		assertEquals("tel:0755-86543210", call.getDataString());

		choose(query, R.id.province, "黑龙江省"); // then from the branches stored by the first query
		click(query, R.id.query);
		list = next(query, QNetworkQueryDetailsActivity.class);
		assertEquals(1, rows(list, R.id.q_listview));
		assertEquals("01    部门名称:鹤岗南山营业部", text(row(list, R.id.q_listview, 0), R.id.title_name));
	}

	@Test
	public void withTheAreaListFailingTheScreenOpensWithNoProvince() {
		server.data.add("areas", JsonNull.INSTANCE); // the server fails to answer the area list
		QNetworkQueryActivity query = fromQueryMenu(R.id.q_network_query, QNetworkQueryActivity.class);
		assertEquals(0, ((Spinner) query.findViewById(R.id.province)).getCount());
	}
}
