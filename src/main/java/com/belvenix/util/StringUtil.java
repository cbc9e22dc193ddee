package com.belvenix.util;

import java.security.MessageDigest;

public class StringUtil {

	/** A file-name-safe key for a URL: its MD5 in hex. */
	public static String encode(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
