/*
 * Opens the photo re-take screen directly with the waybill id as the "id" extra, then takes a
 * photo and uploads it. On success, the screen shows a toast, clears the id field and deletes the
 * local file, and the waybill's patch URL serves the same bytes. When the photo service refuses, a
 * different toast appears, no patch is recorded and the id stays.
 */
package com.obdarex.receivtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.obdarex.puma.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.PumaServer;

/** 运单补拍: a new photo for a waybill made earlier. */
public class RVoucherRepayTest extends WaybillTestCase {

	@Test
	public void theWaybillsNewPhotoIsUploadedAndRecorded() throws Exception {
		RVoucherRepay repay = retake("W20260105001");
		click(repay, R.id.btnTakePhoto);
		File photo = takePhoto(repay);
		byte[] taken = Files.readAllBytes(photo.toPath());

		click(repay, R.id.btnUpload);
		assertEquals("成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(repay, R.id.txtId));
		// The local photo is deleted once the upload succeeds.
		assertFalse(photo.exists());
		String patch = PumaServer.str(server.find("waybills", "waybill", "W20260105001"), "patch");
		assertArrayEquals(taken, new URL(patch).openStream().readAllBytes());
	}

	@Test
	public void aPhotoThePhotoServiceRefusesIsNotRecorded() throws Exception {
		// Changing the upload-key switch on the server makes the photo service refuse the upload.
		server.find("switches", "switchName", "图片上传密钥").addProperty("switchValue", "NEW_KEY");
		RVoucherRepay repay = retake("W20260105001");
		click(repay, R.id.btnTakePhoto);
		takePhoto(repay);
		click(repay, R.id.btnUpload);
		assertEquals("webservice通知上传失败", ShadowToast.getTextOfLatestToast());
		assertNull(PumaServer.str(server.find("waybills", "waybill", "W20260105001"), "patch"));
		assertEquals("W20260105001", text(repay, R.id.txtId));
	}

	/** Logs in and opens the re-take for the waybill, as a message about it does. */
	private RVoucherRepay retake(String waybill) {
		loginToMenu();
		devices();
		// The screen needs a logged-in session and mounted storage, so both are set up before it
		// is built.
		return Robolectric.buildActivity(RVoucherRepay.class, new Intent().putExtra("id", waybill)).setup().get();
	}
}
