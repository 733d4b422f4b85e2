/*
 * Wraps Android's Base64 so callers get one unbroken line of encoded text.
 */
package com.obdarex.util;

import android.util.Base64;

public class Base64Encoder {

	/** Base64编码，不换行(分块编码后直接拼接) */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
