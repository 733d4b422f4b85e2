/*
 * Drives the sign-label screen: a waybill number is searched, then print sends the requested
 * number of labels to a paired Bluetooth printer chosen in a spinner. The tests check the piece
 * count and default copy count after a search, and each label's printer, barcode and texts. They
 * also check the refusals when no search has found the waybill, the connection failure when
 * devices() was not called, and that the spinner's selection decides which printer gets the
 * labels.
 */
package com.obdarex.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Spinner;

import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import zpSDK.zpSDK.zpSDK_2;

/** 标识签打印: the waybill checked, then as many sign labels as copies asked for. */
public class PrintLogoSignActivityTest extends OtherTestCase {

	@Test
	public void aCheckedWaybillsSignLabelsArePrinted() throws Exception {
		devices();
		PrintLogoSignActivity sign = other(R.id.o_mark_printing, PrintLogoSignActivity.class);
		type(sign, R.id.taskid, "W20260105001");
		click(sign, R.id.search);
		// Both fields show 3 after the search; the copy count starts at the piece count.
		assertEquals("3", text(sign, R.id.count));
		assertEquals("3", text(sign, R.id.print_count));

		type(sign, R.id.print_count, "2");
		click(sign, R.id.print);
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, zpSDK_2.PRINTED.size());
		// This checks the second of the two pages. Its 件数 text repeats the piece count 3, not the
		// copy count 2.
		assertEquals("XT423", zpSDK_2.PRINTED.get(1).printer);
		assertEquals(Arrays.asList("W20260105001"), zpSDK_2.PRINTED.get(1).barcodes);
		assertEquals(Arrays.asList("运单号:W20260105001", "件数:3", "PUMA -", "D001"), zpSDK_2.PRINTED.get(1).texts);
	}

	@Test
	public void nothingIsPrintedBeforeTheWaybillIsFoundOrWithoutAPrinter() throws Exception {
		// This test never calls devices(), so even a found waybill cannot reach a printer.
		PrintLogoSignActivity sign = other(R.id.o_mark_printing, PrintLogoSignActivity.class);
		type(sign, R.id.taskid, "W20260105001");
		// A typed number is not enough; print needs a search that found the waybill.
		click(sign, R.id.print);
		assertEquals("请先查询运单", ShadowToast.getTextOfLatestToast());
		type(sign, R.id.taskid, "W20269999999");
		click(sign, R.id.search);
		assertEquals("没有该运单信息", ShadowToast.getTextOfLatestToast());

		type(sign, R.id.taskid, "W20260105001");
		click(sign, R.id.search);
		click(sign, R.id.print);
		assertEquals("连接蓝牙打印机失败，请确保蓝牙打印机处于正常开机状态，并且在有效范围内",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, zpSDK_2.PRINTED.size());

		// A failed search after a successful one forgets the found waybill, so print asks for a
		// search again.
		type(sign, R.id.taskid, "W20269999999");
		click(sign, R.id.search);
		click(sign, R.id.print);
		assertEquals("请先查询运单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLabelsGoToThePrinterChosenInTheList() throws Exception {
		devices();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:AA:BB:DD");
		// Naming the second device XT500 lets the two printers be told apart in the spinner.
		shadowOf(other).setName("XT500");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				adapter.getRemoteDevice("00:11:22:AA:BB:CC"), other)));
		PrintLogoSignActivity sign = other(R.id.o_mark_printing, PrintLogoSignActivity.class);
		type(sign, R.id.taskid, "W20260105001");
		click(sign, R.id.search);
		Spinner printers = (Spinner) sign.findViewById(R.id.printers);
		// The test reads back the name of whatever device is at index 1, so it does not depend on
		// the order in which the bonded set is listed.
		printers.setSelection(1);
		String chosen = ((BluetoothDevice) printers.getSelectedItem()).getName();
		click(sign, R.id.print);
		assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
		assertEquals(chosen, zpSDK_2.PRINTED.get(0).printer);
	}
}
