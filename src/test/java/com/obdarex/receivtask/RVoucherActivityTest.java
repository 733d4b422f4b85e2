/*
 * Drives the waybill form for the first pickup task, its volume calculator and its fees page. It
 * then checks what lands in the server's waybills, tasks and storage tables and what
 * zpSDK_2.PRINTED records. Spinners are set by position through select, which settles afterwards
 * so their listeners and loads finish. Each fees page is built from the intent the form started.
 * Other tests cover the form's refusals in order, a premium with decimal fees, and both screens
 * opening when the server is stopped or the area list fails.
 */
package com.obdarex.receivtask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.BusinessDept;
import com.obdarex.data.PaymentType;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.TransType;
import com.obdarex.db.DBInstance;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PumaServer;
import zpSDK.zpSDK.zpSDK_2;

/** 制单: the waybill form, its volume calculator and its second page with the fees. */
public class RVoucherActivityTest extends WaybillTestCase {

	@Test
	public void theFormMakesTheWaybillCompletesThePickupAndPrintsItsLabels() throws Exception {
		devices();
		// A listed order type lets the pickup be marked 已完成 once the waybill is made. The 3000
		// collection leads to the servicefee of 12.0 checked below.
		server.find("tasks", "taskcode", "JH20260101").addProperty("ordertype", "淘宝会员");
		server.find("tasks", "taskcode", "JH20260101").addProperty("collctmoney", "3000");
		RVoucherActivity form = open(RVoucherActivity.class, task(pickups(), 0));
		settle();
		select(form, R.id.trans_type_spinner, 1);
		assertEquals("城际快线", ((TransType) selected(form, R.id.trans_type_spinner)).getName());
		select(form, R.id.sendtype_spinner, 1);
		select(form, R.id.order_num, 1);
		type(form, R.id.trans_id, "W20260108005");
		// The destination province and city come preset from the task, so only the district is
		// picked.
		assertEquals("广东省", ((AreaInfo) selected(form, R.id.desc_province)).getPlaceName());
		assertEquals("深圳市", ((AreaInfo) selected(form, R.id.desc_city)).getPlaceName());
		select(form, R.id.desc_area, 1);
		assertEquals("南山区", ((AreaInfo) selected(form, R.id.desc_area)).getPlaceName());

		click(form, R.id.counter);
		Intent calculate = shadowOf(form).getNextStartedActivityForResult().intent;
		RVolumeCalculationActivity calculator = Robolectric.buildActivity(RVolumeCalculationActivity.class,
				calculate).setup().get();
		type(calculator, R.id.length, "50");
		type(calculator, R.id.width, "40");
		type(calculator, R.id.count, "2");
		click(calculator, R.id.getSum); // no height: this piece is not counted
		for (String[] piece : new String[][] { { "50", "40", "30", "2" }, { "100", "50", "40", "1" } }) {
			type(calculator, R.id.length, piece[0]);
			type(calculator, R.id.width, piece[1]);
			type(calculator, R.id.height, piece[2]);
			type(calculator, R.id.count, piece[3]);
			click(calculator, R.id.getSum);
		}
		// 50*40*30*2 = 120000, plus 100*50*40*1 = 200000, gives 320000, shown as 0.32. The piece
		// with no height adds nothing.
		assertEquals("0.32", text(calculator, R.id.all_volume));
		click(calculator, R.id.rvt_bt_sure);
		// The calculator was built separately, so its result is passed back to the form by hand
		// with receiveResult.
		shadowOf(form).receiveResult(calculate, shadowOf(calculator).getResultCode(),
				shadowOf(calculator).getResultIntent());
		// Only the two counted pieces make up the count, 2 + 1 = 3. The height-less piece's count
		// of 2 is left out.
		assertEquals("3", text(form, R.id.cargocount));
		assertEquals("0.32", text(form, R.id.cargo_volume));

		click(form, R.id.next_step);
		Intent next = shadowOf(form).getNextStartedActivity();
		// The send type at position 1 reaches the fees page as 派送, and the stored waybill has
		// deliverymode 送货.
		assertEquals("派送", next.getStringExtra("SendType"));
		RVoucherLastActivity fees = Robolectric.buildActivity(RVoucherLastActivity.class, next).setup().get();
		settle();
		assertEquals("现付", ((PaymentType) selected(fees, R.id.payment_type)).getName());
		assertEquals("深圳南山营业部", ((BusinessDept) selected(fees, R.id.net_shop_spinner)).getDeptname());
		type(fees, R.id.total_price, "150");
		type(fees, R.id.trans_price, "130");
		type(fees, R.id.deliver_price, "20");
		click(fees, R.id.next_step);

		JsonObject waybill = server.find("waybills", "waybill", "W20260108005");
		// The weight 45.5 is never typed in this test. aimdeptid D002 goes with the department the
		// fees page selects by default, 深圳南山营业部.
		String[][] expected = { { "taskcode", "JH20260101" }, { "conveyance", "城际快线" }, { "deliverymode", "送货" },
				{ "billtype", "原件签单" }, { "desprovince", "广东省" }, { "descity", "深圳市" }, { "desarea", "南山区" },
				{ "pkgcount", "3" }, { "volume", "0.32" }, { "weight", "45.5" }, { "payment", "现付" },
				{ "totalprice", "150" }, { "freightcost", "130" }, { "deliveryprice", "20" }, { "aimdeptid", "D002" },
				{ "servicefee", "12.0" } };
		for (String[] field : expected)
			assertEquals(field[0], field[1], PumaServer.str(waybill, field[0]));
		assertEquals("制单成功", ShadowToast.getTextOfLatestToast());
		// Making the waybill also completes the pickup task and records the order in the storage
		// table under this task code.
		assertEquals("已完成", PumaServer.str(server.find("tasks", "taskcode", "JH20260101"), "taskstate"));
		assertEquals("JH20260101", PumaServer.str(server.find("storage", "ddmun", "DD20260101"), "taskCode"));

		AlertDialog print = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立即打印标签", shadowOf(print).getMessage());
		// Confirming the print dialog prints three labels. The last label carries the waybill
		// number as its only barcode, and the fees page then starts ReceivingTaskActivity.
		print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(3, zpSDK_2.PRINTED.size());
		assertEquals("[W20260108005]", zpSDK_2.PRINTED.get(2).barcodes.toString());
		assertEquals(ReceivingTaskActivity.class.getName(),
				shadowOf(fees).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFormRefusesMissingChoicesAUsedNumberAndACashTotalThatIsNotTheFees() {
		RVoucherActivity form = open(RVoucherActivity.class, task(pickups(), 0));
		settle();
		type(form, R.id.trans_id, "W20260108006");
		// Each click is refused for the first missing choice only, so the three refusals come in
		// this order, and each choice is set before the next click.
		String[] refusals = { "请先选择运输方式", "请先选择提货方式", "请先选择目的县" };
		int[] choices = { R.id.trans_type_spinner, R.id.sendtype_spinner, R.id.desc_area };
		for (int i = 0; i < 3; i++) {
			click(form, R.id.next_step);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			select(form, choices[i], 1);
		}
		// W20260105001 already exists in the server's data, so the form shows an alert and starts
		// no fees page.
		type(form, R.id.trans_id, "W20260105001");
		click(form, R.id.next_step);
		assertEquals("输入的运单号已使用，请重新输入可用的运单号!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(form).getNextStartedActivity());

		type(form, R.id.trans_id, "W20260108006");
		click(form, R.id.next_step);
		RVoucherLastActivity fees = Robolectric.buildActivity(RVoucherLastActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		settle();
		// For 现金, the total must equal the sum of the fees. A transport fee of 100 alone against
		// 150 is refused, and no waybill is stored.
		select(fees, R.id.payment_type, 0);
		assertEquals("现金", ((PaymentType) selected(fees, R.id.payment_type)).getName());
		type(fees, R.id.total_price, "150");
		type(fees, R.id.trans_price, "100");
		click(fees, R.id.next_step);
		assertEquals("金额应=运费+送货费+投保保费+手续费+其他费用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.find("waybills", "waybill", "W20260108006"));
		type(fees, R.id.deliver_price, "50");
		EditText collection = fees.findViewById(R.id.collection_price);
		collection.setText("5000");
		// Losing focus after the 5000 collection fills in a handling fee of 20.0, stored as
		// servicefee, so 100 + 50 + 20 = 170 passes the sum check.
		collection.getOnFocusChangeListener().onFocusChange(collection, false);
		type(fees, R.id.total_price, "170");
		click(fees, R.id.next_step);
		JsonObject waybill = server.find("waybills", "waybill", "W20260108006");
		assertEquals("现金 20.0", PumaServer.str(waybill, "payment") + " " + PumaServer.str(waybill, "servicefee"));
	}

	@Test
	public void theFeesPageKeepsItsPremiumAddsCentsExactlyAndBearsAPartlyTypedAmount() {
		JsonObject row = server.find("tasks", "taskcode", "JH20260101");
		// An insured amount of 2000 yields the 6.0 premium shown on the fees page. The empty order
		// type keeps the pickup open after the waybill is made.
		row.addProperty("insuredamount", "2000");
		row.addProperty("ordertype", "");
		RVoucherActivity form = open(RVoucherActivity.class, task(pickups(), 0));
		settle();
		select(form, R.id.trans_type_spinner, 1);
		select(form, R.id.sendtype_spinner, 1);
		select(form, R.id.desc_area, 1);
		type(form, R.id.trans_id, "W20260108007");
		click(form, R.id.next_step);
		RVoucherLastActivity fees = Robolectric.buildActivity(RVoucherLastActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("6.0", text(fees, R.id.insurance_price));
		EditText collection = fees.findViewById(R.id.collection_price);
		collection.setText("."); // left while typing 0.5
		collection.getOnFocusChangeListener().onFocusChange(collection, false);
		// A lone dot gives no amount, so the handling fee stays empty and the page keeps running.
		assertEquals("", text(fees, R.id.processing_price));

		select(fees, R.id.payment_type, 0);
		// 100.1 + 20.3 + the 6.0 premium is 126.4, and this total must pass the sum check with
		// decimal fees and be stored as typed.
		type(fees, R.id.total_price, "126.4");
		type(fees, R.id.trans_price, "100.1");
		type(fees, R.id.deliver_price, "20.3");
		click(fees, R.id.next_step);
		assertEquals("126.4", PumaServer.str(server.find("waybills", "waybill", "W20260108007"), "totalprice"));
		assertEquals("待回复", PumaServer.str(row, "taskstate")); // no listed order type: the pickup stays open
		String premium = null;
		// The premium is read back from the local database's task rows for this car, where it must
		// still be 6.0 after the waybill was made.
		for (TaskDetailInfo kept : DBInstance.getInstance(fees).getAllTaskInfos("粤A12345", "6"))
			if ("JH20260101".equals(kept.getTaskCode()))
				premium = kept.getPremiums();
		assertEquals("6.0", premium);
	}

	@Test
	public void theFormAndItsFeesPageOpenWhenTheirChoicesCannotBeLoaded() throws Exception {
		TaskDetailInfo task = task(pickups(), 0);
		JsonObject data = server.data;
		// With the server stopped, both screens open with nothing selected. The saved data then
		// goes into a restarted server, so next step runs against the usual data.
		server.stop();
		RVoucherActivity form = open(RVoucherActivity.class, task);
		RVoucherLastActivity fees = open(RVoucherLastActivity.class, task);
		settle();
		assertEquals(null, selected(form, R.id.trans_type_spinner));
		assertEquals(null, selected(fees, R.id.payment_type));

		server = PumaServer.start(HOST);
		server.data = data;
		type(form, R.id.trans_id, "W20260108008");
		click(form, R.id.next_step);
		// The spinners stay empty from the failed load, so next step is refused on the transport
		// type even with the server back.
		assertEquals("请先选择运输方式", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void withoutItsDestinationsTheFormIsRefusedOnNextStep() {
		// The area list answers null, so no destination county can be chosen, and next step is
		// refused on it.
		server.data.add("areas", JsonNull.INSTANCE);
		RVoucherActivity form = open(RVoucherActivity.class, task(pickups(), 0));
		settle();
		type(form, R.id.trans_id, "W20260108008");
		click(form, R.id.next_step);
		assertEquals("请先选择目的县", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	/**
	 * Sets the spinner by position, then settles so its selection listener and any load it starts
	 * finish before the test reads the screen.
	 */
	private void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		settle();
	}
}
