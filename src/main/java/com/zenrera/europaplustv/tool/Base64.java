package com.zenrera.europaplustv.tool;

/**
 * Base64 text of raw bytes: the standard alphabet with padding, on one line.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
