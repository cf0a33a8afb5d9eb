/*
 * Implements the RC4 stream cipher with a UTF-8 key. Since the output is the input XORed with a
 * keystream, the same rc4 call both encrypts and decrypts.
 */
package com.talretix.lynkn.utils;

import java.io.UnsupportedEncodingException;

/**
 * 
 * @ClassName: RC4 
 * @Description: RC4加解密，与服务器通讯时使用
 */
public class RC4 {

	/** 加密：字符串按utf-8编码后加密 */
	public static byte[] encry_RC4_byte(String data, String key) throws UnsupportedEncodingException {
		return rc4(data.getBytes("utf-8"), key);
	}

	/** 解密：解密后按utf-8解码 */
	public static String decry_RC4(byte[] data, String key) throws UnsupportedEncodingException {
		return new String(rc4(data, key), "utf-8");
	}

	private static byte[] rc4(byte[] input, String key) throws UnsupportedEncodingException {
		byte[] k = key.getBytes("utf-8");
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key scheduling repeats the key bytes cyclically. An empty key makes i % k.length
			// throw ArithmeticException.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[input.length];
		for (int n = 0, i = 0, j = 0; n < input.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			// The output length always equals the input length.
			out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
