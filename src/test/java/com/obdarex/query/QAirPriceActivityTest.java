/*
 * Drives the air price query from the query menu to its price list, then to one price's detail
 * screen. The phone is placed in a city with inCity, and the flight date is set with pick. The
 * second test makes the area list fail before the screen opens, and checks that the destination
 * province spinner then has no entries.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonNull;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 空运查询: the air price from the phone's city on the flight date, for a destination and product. */
public class QAirPriceActivityTest extends QueryTestCase {

	@Test
	public void thePriceInEffectOnTheFlightDateIsListedAndDetailed() throws Exception {
		QAirPriceActivity query = fromQueryMenu(R.id.q_air_price, QAirPriceActivity.class);
		inCity("广州市");
		// A flight date 3 days before today is out of range, so the query click only shows the
		// refusal toast.
		pick(query, R.id.airTime, 3);
		click(query, R.id.query);
		assertEquals("航班日期必须是当天前后３天内", ShadowToast.getTextOfLatestToast());
		pick(query, R.id.airTime, 0);
		choose(query, R.id.endaddr, "湖南省");
		choose(query, R.id.endAddr2, "长沙市");
		choose(query, R.id.producttype, "定时达");
		click(query, R.id.query);
		QAirPriceDeliveryActivity list = next(query, QAirPriceDeliveryActivity.class);
		assertEquals(1, rows(list, R.id.airlv));
		assertEquals("01 定时达 长沙 次日09:00 8.50", texts(row(list, R.id.airlv, 0), R.id.serialnum, R.id.goodstype,
				R.id.endaddrname, R.id.timename, R.id.outlay));

		ListView prices = list.findViewById(R.id.airlv);
		// Clicking the row starts the detail screen for a result, and that recorded intent is used
		// to build QAirPriceDel.
		prices.performItemClick(row(list, R.id.airlv, 0), 0, 0);
		QAirPriceDel price = Robolectric.buildActivity(QAirPriceDel.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("长沙 次日09:00 8.50 70", texts(price.getWindow().getDecorView(), R.id.endaddr, R.id.time,
				R.id.outlay, R.id.minprice));
	}

	@Test
	public void withTheAreaListFailingTheScreenOpensWithNoProvince() {
		server.data.add("areas", JsonNull.INSTANCE); // the server fails to answer the area list
		QAirPriceActivity query = fromQueryMenu(R.id.q_air_price, QAirPriceActivity.class);
		// With a null area list, the screen still opens, and the spinner's adapter counts zero
		// entries.
		assertEquals(0, ((Spinner) query.findViewById(R.id.endaddr)).getCount());
	}
}
