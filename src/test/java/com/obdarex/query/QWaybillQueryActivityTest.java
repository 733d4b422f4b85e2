/*
 * Searches first for a waybill number that is not in the server's table, which toasts and keeps
 * the detail panel hidden. Then it takes a number from the scanner, shows the added waybill's
 * fields and calls the receiver's landline.
 */
package com.obdarex.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 运单查询: a typed or scanned waybill number. */
public class QWaybillQueryActivityTest extends QueryTestCase {

	@Test
	public void aScannedNumberShowsTheWaybillWhoseReceiverIsCalled() throws Exception {
		server.table("waybills").add(JsonParser.parseString("{'waybill': 'W20260202', 'orderId': 'DD20260202', "
				+ "'taskcode': 'PS20260202', 'pkgcount': '1', 'operdeptid': 'D001', 'aimdeptid': 'D001'}"));
		QWaybillQueryActivity query = fromQueryMenu(R.id.q_waybill_query, QWaybillQueryActivity.class);
		type(query, R.id.q_taskid, "W20269999");
		click(query, R.id.search);
		assertEquals("没有该运单信息", ShadowToast.getTextOfLatestToast());
		// On a failed search, the layout holding the waybill's details stays GONE.
		assertEquals(View.GONE, query.findViewById(R.id.linearLayout1).getVisibility());

		click(query, R.id.scan);
		// The search after the scan shows W20260202 although W20269999 was typed, so the scanned
		// number replaces the field's text.
		deliver(query, scanner(query, "W20260202"));
		click(query, R.id.search);
		assertEquals(View.VISIBLE, query.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals("W20260202 月结 广州市 广州市 吴女士 13500135000 020-83334444 1 已开单",
				texts(query.getWindow().getDecorView(), R.id.ddum, R.id.tvpayment, R.id.start_addr, R.id.end_addr,
						R.id.phonename, R.id.phone, R.id.tel, R.id.count, R.id.ww_payment));
		// Activities started earlier, such as by the scan click, are cleared, so the next one read
		// is the call.
		shadowOf(query).clearNextStartedActivities();
		click(query, R.id.call_tel);
		Intent call = shadowOf(query).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses the number shown in the tel field, 020-83334444, not the mobile number in
		// phone.
		assertEquals("tel:020-83334444", call.getDataString());
	}
}
