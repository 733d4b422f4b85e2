/*
 * Drives the freight calculation screen reached through the 其他 sub-menu. With the phone placed in
 * 广州市, it picks a destination, types weight and volume, and checks either the computed freight or
 * the toast that refuses it. With the server stopped, it checks the timeout toast.
 */
package com.obdarex.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.widget.Spinner;

import com.obdarex.data.AreaInfo;
import com.obdarex.data.MyLocation;
import com.obdarex.data.TransType;
import com.obdarex.puma.MainMenuActivity;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/** 运费计算: the freight from where the phone is to the chosen city. */
public class FreightCalculationActivityTest extends OtherTestCase {

	@Test
	public void theFreightOfTheLineIsComputedFromWeightAndVolume() throws Exception {
		FreightCalculationActivity freight = inGuangzhou();
		select(freight, R.id.endAddr2, 1);
		assertEquals("深圳市", ((AreaInfo) selected(freight, R.id.endAddr2)).getPlaceName());
		assertEquals("城际快线", ((TransType) selected(freight, R.id.trantype)).getName());
		type(freight, R.id.weight, "100");
		type(freight, R.id.volume, "0.3");
		click(freight, R.id.query);
		assertEquals("80.00", text(freight, R.id.freightcal));
	}

	@Test
	public void aLineWithoutPriceOrANumberMissingGivesNoFreight() throws Exception {
		FreightCalculationActivity freight = inGuangzhou();
		// Position 2 of the destination spinner is a destination for which the screen finds no
		// line price, so the result field stays empty.
		select(freight, R.id.endAddr2, 2);
		type(freight, R.id.weight, "100");
		type(freight, R.id.volume, "0.3");
		click(freight, R.id.query);
		assertEquals("找不到线路价格，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(freight, R.id.freightcal));

		select(freight, R.id.endAddr2, 1);
		// Clearing only the weight is enough to be refused; the volume still holds 0.3.
		type(freight, R.id.weight, "");
		click(freight, R.id.query);
		assertEquals("重量和体积必须为数字", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(freight, R.id.freightcal));
	}

	@Test
	public void withoutTheServerTheScreenOpensAndItsQueryFails() throws Exception {
		MainMenuActivity menu = loginToMenu();
		// Stopping the server after login lets the login succeed, while every request the freight
		// screen makes afterwards gets no reply.
		server.stop();
		FreightCalculationActivity freight = other(menu, R.id.o_freight_calculated, FreightCalculationActivity.class);
		type(freight, R.id.weight, "100");
		type(freight, R.id.volume, "0.3");
		click(freight, R.id.query);
		assertEquals("网络连接超时，请重新查询", ShadowToast.getTextOfLatestToast());
	}

	/** The freight screen opened while the phone is in Guangzhou. */
	private FreightCalculationActivity inGuangzhou() throws Exception {
		FreightCalculationActivity freight = other(R.id.o_freight_calculated, FreightCalculationActivity.class);
		Address address = new Address(Locale.CHINA);
		address.setLocality("广州市");
		// Gives the geocoder held in MyLocation's mGeocoder field a fixed answer, read through
		// reflection, so the GPS fix below resolves to 广州市.
		shadowOf((Geocoder) get(MyLocation.getInstance(), "mGeocoder")).setFromLocation(Collections.singletonList(address));
		// locate settles the looper and the background work, so the city is already set when it is
		// checked.
		locate(23.13, 113.26);
		assertEquals("广州市", MyLocation.getInstance().getCity());
		return freight;
	}

	private void select(FreightCalculationActivity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// Settles so the spinner's selection listener, and any work it starts, finish before the
		// next step.
		settle();
	}
}
