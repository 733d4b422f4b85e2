/*
 * Drives the make-waybill screen that a pickup reaches from the pickup list, then checks what the
 * stub server, the printer stub's PRINTED list and the activity stack hold. Each test calls
 * devices() and makeWaybill() first. It then fills in the number (scanned or typed), the piece
 * count and the photo, and presses print. The first test follows the full path: the waybill is
 * saved against the pickup's order, the photo is retrievable, the task is closed, one label is
 * printed per piece, and the screen returns to the list. The others cover the refusals and the
 * confirmation that lets a waybill go without count or photo.
 */
package com.obdarex.receivtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdarex.puma.R;
import com.obdarex.puma.ReceivingTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.PumaServer;
import zpSDK.zpSDK.zpSDK_2;

/** 现场制单: the pickup's make-waybill step. */
public class RVoucherMakerTest extends WaybillTestCase {

	@Test
	public void theWaybillIsMadeWithItsPhotoItsLabelsPrintedAndThePickupDone() throws Exception {
		devices();
		RVoucherMaker maker = makeWaybill();
		// The scan button starts the scanner activity; scanner() feeds it a camera frame showing
		// the number as a barcode, and deliver() returns its result so the screen's number field
		// is filled from it.
		click(maker, R.id.btnScan);
		deliver(maker, scanner(maker, "W20260108001"));
		type(maker, R.id.txtCount, "3");
		// Typing the piece count also sets the print count, which is why three labels are expected
		// below.
		assertEquals("3", text(maker, R.id.txtPrintCount));
		click(maker, R.id.btnTakePhoto);
		File photo = takePhoto(maker);
		byte[] taken = Files.readAllBytes(photo.toPath());
		// takePhoto writes random noise so the JPEG cannot compress below 20 KB; the bytes kept
		// here are compared with the uploaded copy.
		assertTrue(taken.length > 20 * 1024);

		click(maker, R.id.btnPrint);
		JsonObject waybill = server.find("waybills", "waybill", "W20260108001");
		assertEquals("DD20260101", PumaServer.str(waybill, "orderId"));
		assertEquals("3", PumaServer.str(waybill, "pkgcount"));
		// picAddList holds a URL the stub server serves, and reading it back must yield exactly
		// the bytes the camera wrote.
		assertArrayEquals(taken, new URL(PumaServer.str(waybill, "picAddList")).openStream().readAllBytes());
		assertEquals("已完成", field("tasks", "taskcode", "JH20260101", "taskstate"));
		assertEquals("JH20260101", field("storage", "ddmun", "DD20260101", "taskCode"));
		// A count of 3 gives three label pages, all sent to the bonded printer found by its name.
		assertEquals(3, zpSDK_2.PRINTED.size());
		zpSDK_2.Page label = zpSDK_2.PRINTED.get(0);
		assertEquals("XT423", label.printer);
		assertEquals("[W20260108001]", label.barcodes.toString());
		assertEquals("[运单号:W20260108001, 件数:3, PUMA -, D001]", label.texts.toString());
		assertEquals(1, label.bitmaps.size());
		// After printing, the screen starts the pickup list and finishes itself.
		Intent back = shadowOf(maker).getNextStartedActivity();
		assertEquals(ReceivingTaskActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(maker.isFinishing());
	}

	@Test
	public void aUsedNumberAndAMissingPhotoThatTheSwitchAsksForAreRefused() throws Exception {
		// Switch value "1" makes a photo compulsory; it is changed on the server before anything
		// logs in.
		server.find("switches", "switchName", "接货制单拍照").addProperty("switchValue", "1");
		devices();
		RVoucherMaker maker = makeWaybill();
		// This number already exists on the server, as the table's single row.
		type(maker, R.id.txtId, "W20260105001");
		type(maker, R.id.txtCount, "2");
		click(maker, R.id.btnPrint);
		// The first press has no photo, so a toast refuses it before the number is checked.
		assertEquals("运单号或照片不能为空！", ShadowToast.getTextOfLatestToast());
		click(maker, R.id.btnTakePhoto);
		takePhoto(maker);
		click(maker, R.id.btnPrint);
		// With the photo taken, the used number is refused in a dialog instead.
		assertEquals("输入的运单号已使用，请重新输入可用的运单号!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, server.table("waybills").size());
		assertEquals("已到达", field("tasks", "taskcode", "JH20260101", "taskstate"));
		// Neither refusal saves a waybill, closes the task (it stays "已到达") or prints a label.
		assertTrue(zpSDK_2.PRINTED.isEmpty());
	}

	@Test
	public void aWaybillWithoutAPieceCountOrPhotoIsMadeAndThePickupDone() throws Exception {
		devices();
		RVoucherMaker maker = makeWaybill();
		type(maker, R.id.txtId, "W20260108002");
		click(maker, R.id.btnPrint);
		// With no count and no photo, a dialog asks for confirmation; its positive button
		// continues the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // go on without
		settle();
		assertEquals("DD20260101", field("waybills", "waybill", "W20260108002", "orderId"));
		assertEquals("已完成", field("tasks", "taskcode", "JH20260101", "taskstate"));
		assertEquals(ReceivingTaskActivity.class.getName(),
				shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in, takes the first pickup to its make-waybill step and opens that. */
	private RVoucherMaker makeWaybill() {
		// Location permissions and a simulated GPS fix are set before the list acts, because its
		// status steps use the phone's location.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ReceivingTaskActivity list = pickups();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1370);
		here.setLongitude(113.3217);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		settle();
		ListView tasks = list.findViewById(R.id.receiver_list);
		// Each click on the first row's status button advances that task one step; the fourth step
		// starts the make-waybill screen.
		for (int i = 0; i < 4; i++) {
			tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.receive_status).performClick();
			settle();
		}
		Intent make = shadowOf(list).getNextStartedActivity();
		assertEquals(RVoucherMaker.class.getName(), make.getComponent().getClassName());
		// The screen is built from the intent the list started, so it receives the task that the
		// list passed along.
		return Robolectric.buildActivity(RVoucherMaker.class, make).setup().get();
	}

	/**
	 * Finds the row in table whose key equals value and returns its field as a string.
	 */
	private String field(String table, String key, String value, String field) {
		return PumaServer.str(server.find(table, key, value), field);
	}
}
