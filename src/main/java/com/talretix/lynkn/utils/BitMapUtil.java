/*
 * Decodes an image file at a reduced size. It reads only the bounds first, picks a power-of-two
 * sample size, then decodes.
 */
package com.talretix.lynkn.utils;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 
 * @ClassName: BitMapUtil 
 * @Description: 按目标大小缩小读取图片
 */
public class BitMapUtil {

	/** 读取图片，缩小到不小于 width x height；文件不存在时返回null */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// Doubles scale while the halved image still covers the target. 1600x1200 for 200x120 goes
		// 2, 4, 8 and stops, giving 200x150.
		while (opts.outWidth / (scale * 2) >= width && opts.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}
}
