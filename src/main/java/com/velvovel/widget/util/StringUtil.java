/*
 * Null-safe emptiness test; a string of spaces counts as not empty.
 */
package com.velvovel.widget.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 是否为null或空字符串
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
