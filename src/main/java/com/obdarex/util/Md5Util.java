/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, and rethrows any failure
 * as an unchecked exception.
 */
package com.obdarex.util;

import java.security.MessageDigest;

public class Md5Util {

	/** 字符串(UTF-8)的MD5摘要，32位小写十六进制 */
	public static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
