/*
 * Follows the truck line query from a chosen destination to the list of lines from the located
 * city. It goes on into one line's detail screen and then to FreightCalculationActivity, whose
 * spinners are preset from the line and province extras. Other tests check two cases. Without a
 * located city, or from a city with no line to the destination, the query only toasts. When the
 * area list fails, a line with an empty target is still listed, with an empty cprovince extra.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.Carprice;
import com.obdarex.data.TransType;
import com.obdarex.other.FreightCalculationActivity;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 汽运查询: the truck lines from the phone's city to the destination, and their prices. */
public class QTrucksPricesActivityTest extends QueryTestCase {

	@Test
	public void theLinesToTheDestinationAreListedAndOneGoesToTheFreightCalculation() throws Exception {
		QTrucksPricesActivity query = fromQueryMenu(R.id.q_trucks_prices, QTrucksPricesActivity.class);
		// The city must be located before the query click, since the lines are looked up from the
		// phone's city.
		inCity("广州市");
		choose(query, R.id.endaddr, "广东省");
		choose(query, R.id.endaddrcity, "深圳市");
		click(query, R.id.query);
		QTrucksPricesDetailsActivity list = next(query, QTrucksPricesDetailsActivity.class);
		assertEquals(2, rows(list, R.id.truckslv));
		assertEquals("01 城际快线 深圳市 东莞 0.80 160", texts(row(list, R.id.truckslv, 0), R.id.serialnum, R.id.linetype,
				R.id.endaddrname, R.id.transfer_station, R.id.weightoutlay, R.id.volumesoutlay));

		ListView lines = list.findViewById(R.id.truckslv);
		// Clicking position 0 starts the detail screen for a result, and its recorded intent
		// builds QTrucksPricesDetail2Activity.
		lines.performItemClick(row(list, R.id.truckslv, 0), 0, 0);
		QTrucksPricesDetail2Activity line = Robolectric.buildActivity(QTrucksPricesDetail2Activity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("深圳市 城际快线 0.80 160 30 原件返回 东莞 5000 3000", texts(line.getWindow().getDecorView(),
				R.id.v_initstat, R.id.linetype, R.id.v_weightrate, R.id.v_volumerate, R.id.v_minapack, R.id.v_signoff,
				R.id.v_runeff, R.id.v_instlimit, R.id.v_paylimit));
		assertEquals("算运费", text(line, R.id.cancel));
		// The view with id cancel is labelled 算运费 here and starts the freight calculation.
		click(line, R.id.cancel);
		Intent freight = shadowOf(line).getNextStartedActivity();
		assertEquals("com.obdarex.other.FreightCalculationActivity", freight.getComponent().getClassName());
		assertEquals("城际快线", ((Carprice) freight.getSerializableExtra("carprice")).getLinetype());
		// The province chosen on the query screen travels through the list and detail screens as
		// the cprovince extra.
		assertEquals("广东省", freight.getStringExtra("cprovince"));

		FreightCalculationActivity calculation = Robolectric.buildActivity(FreightCalculationActivity.class, freight)
				.setup().get();
		// settle lets the calculation screen finish loading its spinners before their selected
		// entries are read.
		settle();
		assertEquals("广东省 深圳市 城际快线", ((AreaInfo) selected(calculation, R.id.endaddr)).getPlaceName() + " "
				+ ((AreaInfo) selected(calculation, R.id.endAddr2)).getPlaceName() + " "
				+ ((TransType) selected(calculation, R.id.trantype)).getName());
		type(calculation, R.id.weight, "100");
		type(calculation, R.id.volume, "0.3");
		click(calculation, R.id.query);
		// 100 times the line's weight rate of 0.80 is 80.00, the amount expected here.
		assertEquals("80.00", text(calculation, R.id.freightcal));
	}

	@Test
	public void withoutALocatedCityOrALineFromItThereIsNoPrice() throws Exception {
		QTrucksPricesActivity query = fromQueryMenu(R.id.q_trucks_prices, QTrucksPricesActivity.class);
		// inCity has not been called, so the phone has no city and the query finds nothing.
		choose(query, R.id.endaddrcity, "深圳市");
		click(query, R.id.query);
		assertEquals("未查询到您要的数据,请重新查询", ShadowToast.getTextOfLatestToast());
		// 长沙市 has no line to 深圳市 in the data, so this query is refused as well.
		inCity("长沙市");
		// The toast is reset so the next assertion can only pass on a toast from the second click.
		ShadowToast.reset();
		click(query, R.id.query);
		assertEquals("未查询到您要的数据,请重新查询", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void withTheAreaListFailingALineWithNoDestinationCityIsStillListed() throws Exception {
		server.data.add("areas", JsonNull.INSTANCE); // the server fails to answer the area list
		// A line with an empty TARGET is added, so that a line can match although no destination
		// can be chosen.
		server.table("carprices").add(JsonParser.parseString("{'INITSTAT': '广州', 'TARGET': '', 'LINETYPE': '城际快线', "
				+ "'RELAYCITY': '无', 'WEIGHTRATE': '0.80', 'VOLUMERATE': '160'}"));
		QTrucksPricesActivity query = fromQueryMenu(R.id.q_trucks_prices, QTrucksPricesActivity.class);
		assertEquals(0, ((Spinner) query.findViewById(R.id.endaddr)).getCount());
		inCity("广州市");
		click(query, R.id.query);
		QTrucksPricesDetailsActivity list = next(query, QTrucksPricesDetailsActivity.class);
		assertEquals(1, rows(list, R.id.truckslv));
		// With no province chosen, the list screen receives an empty cprovince extra, not a
		// missing one.
		assertEquals("", list.getIntent().getStringExtra("cprovince"));
	}
}
