/*
 * Encodes a bitmap as PNG bytes, optionally recycling the bitmap afterwards, so callers passing
 * true must not draw it again.
 */
package com.talretix.lynkn.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * 
 * @ClassName: Util 
 * @Description: 微信分享用的图片转换
 */
public class Util {

	/** 图片转PNG字节 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
