/*
 * Holds two null-safe checks: whether a string is empty, and whether it is an optionally negative
 * decimal such as -12.5.
 */
package com.obdarex.util;

import java.util.regex.Pattern;

public class StringUtil {

	/** 字符串为null或""时返回true */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 字符串为数字(可带负号和小数,如坐标)时返回true，null时返回false */
	public static boolean isNumber(String str) {
		return str != null && Pattern.matches("^-?\\d+(\\.\\d+)?$", str);
	}
}
