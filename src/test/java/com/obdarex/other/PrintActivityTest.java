/*
 * Drives the label-printing screen through its search and print buttons, using the stub server's
 * waybills table and the printer library's list of printed pages. Each test opens the screen from
 * the other-functions menu, finds a waybill, may edit the copy count, presses print, and checks
 * the latest toast and zpSDK_2.PRINTED. The cases are a normal print, refusals for an empty or
 * unknown waybill and for a missing count, a copy count limited to the piece count, an unnamed
 * paired device being skipped, and failed printer connections that print nothing.
 */
package com.obdarex.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.JsonParser;
import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import zpSDK.zpSDK.zpSDK_2;

/** 标签打印: a waybill looked up and its labels printed. */
public class PrintActivityTest extends OtherTestCase {

	@Test
	public void aScannedWaybillsDetailsAreShownAndItsLabelsPrinted() throws Exception {
		// The destination department D002 appears on screen as 深圳南山营业部, so the screen shows a name
		// for the id. Pieces, weight and volume are shown as stored.
		server.table("waybills").add(JsonParser.parseString("{'waybill': 'W20260105002', 'pkgcount': '5', 'weight': '80',"
				+ " 'volume': '1.2', 'conveyance': '城际快线', 'deliverymode': '送货', 'descity': '深圳市', 'aimdeptid': 'D002'}"));
		devices();
		PrintActivity print = other(R.id.o_label_printing, PrintActivity.class);
		click(print, R.id.scan);
		// The scanned number fills the waybill field, so the search needs no typing.
		deliver(print, scanner(print, "W20260105002"));
		click(print, R.id.search);
		// details joins the eight detail fields with single spaces, so one string checks number,
		// city, branch, conveyance, delivery mode, pieces, weight and volume in that order.
		assertEquals("W20260105002 深圳市 深圳南山营业部 城际快线 送货 5 80 1.2", details(print));
		// After a search, the copy count defaults to the waybill's piece count.
		assertEquals("5", text(print, R.id.printnums));

		type(print, R.id.printnums, "2");
		click(print, R.id.print);
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		// Two copies give two pages, and each page is identical. 件数 stays at the piece count 5,
		// not the copy count, and the last text is D001, not the waybill's D002.
		assertEquals(2, zpSDK_2.PRINTED.size());
		for (zpSDK_2.Page label : zpSDK_2.PRINTED) {
			assertEquals("XT423", label.printer);
			assertEquals(Arrays.asList("W20260105002"), label.barcodes);
			assertEquals(Arrays.asList("运单号:W20260105002", "件数:5", "PUMA -", "D001"), label.texts);
		}
	}

	@Test
	public void onlyAFoundWaybillIsPrintedAndNeverMoreLabelsThanPieces() throws Exception {
		devices();
		PrintActivity print = other(R.id.o_label_printing, PrintActivity.class);
		// The refusals run in order: empty number, unknown number, then print without a successful
		// search. Each shows its own toast.
		click(print, R.id.search);
		assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
		type(print, R.id.q_taskid, "W20269999999");
		click(print, R.id.search);
		assertEquals("没有该运单信息", ShadowToast.getTextOfLatestToast());
		click(print, R.id.print);
		assertEquals("请先输入并查询要打印的运单号", ShadowToast.getTextOfLatestToast());

		// W20260105001 has 3 pieces. Clearing the count field makes print refuse before any page
		// is made.
		type(print, R.id.q_taskid, "W20260105001");
		click(print, R.id.search);
		type(print, R.id.printnums, "");
		click(print, R.id.print);
		assertEquals("请输入打印份数数", ShadowToast.getTextOfLatestToast());
		// Asking for 9 copies of a 3-piece waybill prints only 3 pages.
		type(print, R.id.printnums, "9");
		click(print, R.id.print);
		assertEquals(3, zpSDK_2.PRINTED.size());
		assertEquals("件数:3", zpSDK_2.PRINTED.get(0).texts.get(1));
	}

	@Test
	public void aPairedDeviceWithoutANameIsPassedOver() throws Exception {
		devices();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The DD device gets no name, yet the print still succeeds and reaches XT423, so the
		// unnamed device is not used.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				adapter.getRemoteDevice("00:11:22:AA:BB:DD"), adapter.getRemoteDevice("00:11:22:AA:BB:CC"))));
		PrintActivity print = other(R.id.o_label_printing, PrintActivity.class);
		type(print, R.id.q_taskid, "W20260105001");
		click(print, R.id.search);
		click(print, R.id.print);
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		assertEquals("XT423", zpSDK_2.PRINTED.get(0).printer);
	}

	@Test
	public void aLabelWhosePrinterDidNotConnectIsReportedAsAFailure() throws Exception {
		devices();
		PrintActivity print = other(R.id.o_label_printing, PrintActivity.class);
		type(print, R.id.q_taskid, "W20260105001");
		click(print, R.id.search);
		type(print, R.id.printnums, "1");
		// Each counter is set just before one print. Either way the print ends in the connection
		// toast, and no page reaches PRINTED.
		zpSDK_2.failingOpens = 1;
		click(print, R.id.print);
		assertEquals("连接蓝牙打印机失败，请确保蓝牙打印机处于正常开机状态，并且在有效范围内",
				ShadowToast.getTextOfLatestToast());
		zpSDK_2.brokenOpens = 1;
		click(print, R.id.print);
		assertEquals("连接蓝牙打印机失败，请确保蓝牙打印机处于正常开机状态，并且在有效范围内",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, zpSDK_2.PRINTED.size());
	}

	/**
	 * Joins the texts of the eight detail views with one space between them and none in front, for
	 * example "W20260105002 深圳市 …".
	 */
	private static String details(PrintActivity print) {
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.ddum, R.id.end_addr, R.id.end_net_addr, R.id.tanstype, R.id.issong, R.id.count,
				R.id.weight, R.id.volume })
			text.append(text.length() == 0 ? "" : " ").append(text(print, id));
		return text.toString();
	}
}
