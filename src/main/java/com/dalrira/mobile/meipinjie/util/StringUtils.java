/*
 * Static null-safe emptiness checks; isNotEmpty negates isEmpty, so by that check a string of
 * spaces is not empty.
 */
package com.dalrira.mobile.meipinjie.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null 或 "" 为空；只有空格的字符串不算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null、"" 或只含空白字符都算空
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
