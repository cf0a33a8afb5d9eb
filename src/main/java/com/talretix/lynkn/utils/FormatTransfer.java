/*
 * Converts between device protocol bytes and Java values: UTF-8 strings ending at the first zero
 * byte, and 2- or 4-byte integers in either byte order.
 */
package com.talretix.lynkn.utils;

import java.nio.charset.Charset;

/**
 * 
 * @ClassName: FormatTransfer 
 * @Description: 设备协议的字节与字符串、整数之间的转换
 */
public class FormatTransfer {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 字符串转字节 */
	public static byte[] stringToBytes(String s) {
		return s.getBytes(UTF8);
	}

	/** 字节转字符串，到第一个0为止 */
	public static String bytesToString(byte[] b) {
		int len = 0;
		while (len < b.length && b[len] != 0) {
			len++;
		}
		return new String(b, 0, len, UTF8);
	}

	/** 低字节在前的2个字节转short */
	public static short lBytesToShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/** 低字节在前的4个字节转int */
	public static int lBytesToInt(byte[] b) {
		// Reads only b[0..3], and shorter arrays throw. {0x01, 0x02, 0, 0} gives 0x0201, which is
		// 513.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** 高字节在前的4个字节转int */
	public static int hBytesToInt(byte[] b) {
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	/** int转低字节在前的4个字节 */
	public static byte[] toLH(int n) {
		// Inverse of lBytesToInt: 1 becomes {1, 0, 0, 0}.
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}
}
