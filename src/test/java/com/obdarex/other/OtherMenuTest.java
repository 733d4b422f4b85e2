package com.obdarex.other;

import static org.junit.Assert.assertEquals;

import com.obdarex.puma.R;
import com.obdarex.receivtask.RVoucherRepay;

import org.junit.Test;

/** 其他: the sub-menu's photo re-take, for a waybill typed or scanned there. */
public class OtherMenuTest extends OtherTestCase {

	@Test
	public void theRetakeEntryOpensThePhotoRetakeForAnyWaybill() {
		RVoucherRepay retake = other(R.id.r_voucherRepay, RVoucherRepay.class);
		assertEquals("运单补拍", text(retake, R.id.title_name));
		assertEquals("", text(retake, R.id.txtId));
	}
}
