/*
 * Makes a smaller JPEG copy of an image file in the thumbnail directory, using a two-pass decode.
 */
package com.caldanor.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldanor.travel.config.Constants;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 按宽高缩小图片，保存为 JPEG 缩略图
	 *
	 * @return 缩略图的路径，图片无法读取或保存失败时为 null
	 */
	public static String imageCompress(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; a file that cannot be decoded leaves outWidth at -1
		// and is rejected.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The scale is the smaller of the two ratios. Zero targets count as 1, and an image
		// smaller than the target gives 0, which is raised to 1.
		int sampleSize = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
		// BitmapFactory rounds the sample size down to a power of two: 4000x3000 aimed at 800x600
		// gives 5, which decodes at 4, so the result is 1000x750.
		options.inSampleSize = Math.max(sampleSize, 1);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}

		FileUtil.ensureAppPath(Constants.ICON_THUMB_DIR);
		String thumbPath = Constants.ICON_THUMB_DIR + "/" + FileUtil.getUniqueName(".jpg", "thumb");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(thumbPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return thumbPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on every path once compress has run, so it must not be used
			// afterwards.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
