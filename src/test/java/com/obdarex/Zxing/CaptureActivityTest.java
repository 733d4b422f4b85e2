/*
 * Checks that RVoucherMaker, RVoucherRepay and RVoucherActivity each start CaptureActivity from
 * their scan button and put the scanned code into their waybill field. It also checks that backing
 * out of the scanner returns no result and leaves every field as it was.
 */
package com.obdarex.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obdarex.data.TaskDetailInfo;
import com.obdarex.puma.R;
import com.obdarex.receivtask.RVoucherActivity;
import com.obdarex.receivtask.RVoucherMaker;
import com.obdarex.receivtask.RVoucherRepay;
import com.obdarex.receivtask.WaybillTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The barcode scanner and the screens that start it for the waybill number. */
public class CaptureActivityTest extends WaybillTestCase {

	@Test
	public void theScannerReadsTheBarcodeInTheCamerasPictureAndEachCallerTakesIt() throws Exception {
		TaskDetailInfo task = task(pickups(), 0);
		RVoucherMaker maker = open(RVoucherMaker.class, task);
		click(maker, R.id.btnScan);
		CaptureActivity scanner = scanner(maker, "W20260108001");
		// The scanner finishes by itself with RESULT_OK once it has read the code, without any
		// user action.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		deliver(maker, scanner);
		assertEquals("W20260108001", text(maker, R.id.txtId));

		RVoucherRepay repay = Robolectric.buildActivity(RVoucherRepay.class).setup().get();
		click(repay, R.id.btnScan);
		deliver(repay, scanner(repay, "W20260108002"));
		assertEquals("W20260108002", text(repay, R.id.txtId));
		RVoucherActivity form = open(RVoucherActivity.class, task);
		click(form, R.id.scan);
		deliver(form, scanner(form, "W20260108003"));
		assertEquals("W20260108003", text(form, R.id.trans_id));

		// back from the scanner: no result, the numbers stay
		for (Activity screen : new Activity[] { maker, repay, form }) {
			// RVoucherActivity's button is scan, while the other two screens use btnScan.
			click(screen, screen == form ? R.id.scan : R.id.btnScan);
			scanner = Robolectric.buildActivity(CaptureActivity.class,
					shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
			scanner.onBackPressed();
			assertNull(shadowOf(scanner).getResultIntent());
			deliver(screen, scanner);
		}
		// The values from the first round must survive the cancelled scans.
		assertEquals("W20260108001", text(maker, R.id.txtId));
		assertEquals("W20260108002", text(repay, R.id.txtId));
		assertEquals("W20260108003", text(form, R.id.trans_id));
	}
}
