/*
 * Linear search that returns true when any element equals value; an empty array gives false.
 */
package com.velvovel.widget.util;

public class CommonUtil {

	public static boolean isContains(int[] array, int value) {
		for (int i : array) {
			if (i == value) {
				return true;
			}
		}
		return false;
	}
}
