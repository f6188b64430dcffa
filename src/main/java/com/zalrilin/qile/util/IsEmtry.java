/*
 * True for null or zero length; a string of one space counts as not empty.
 */
package com.zalrilin.qile.util;

public class IsEmtry {
	public static boolean isEmtry(String value) {
		return value == null || value.length() == 0;
	}
}
