/*
 * Wraps java.util.Base64. Encoding adds no line breaks, and the MIME decoder skips line breaks and
 * other non-alphabet characters.
 */
package com.talretix.lynkn.utils;

/**
 * 
 * @ClassName: Base64 
 * @Description: Base64编解码（不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
