/*
 * Decodes an image file downsampled by a power of two, so it never stays needlessly above 480x800.
 * A bounds-only pass reads the size first, then the real decode uses the chosen sample size.
 */
package com.velvovel.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具：按显示需要缩小图片后再解码，避免大图占用过多内存
 */
public class PictureUtil {

	/** 缩小后的最大宽、高 */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 根据路径解码缩小后的图片（按2的倍数取样），无法解码时返回null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Keeps doubling while one more halving still leaves either side at or above its limit. For
	 * example, 2000x3000 stops at 4 and gives 500x750, while 400x600 keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				|| options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
