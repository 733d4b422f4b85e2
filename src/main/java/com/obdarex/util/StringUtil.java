package com.obdarex.util;

public class StringUtil {

	/** 字符串为null或""时返回true */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
