/*
 * Supports saving images during cropping. It builds timestamped JPEG file names, rotates bitmaps,
 * and writes a bitmap as JPEG at the highest quality, in steps of 5, that fits a kilobyte limit.
 */
package com.dorsalio.app.ui.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dorsalio.app.utils.TimeUtils;

import lib.common.core.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {
	public static String createTempFileName() {
		Date date = new Date(TimeUtils.now());
		// The quoted TMPIMG is literal text, so names have the form TMPIMG_ plus an eight-digit
		// date, an underscore, a six-digit 24-hour time, and .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'TMPIMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the rotated pixels; for angles that are not multiples of 90 the result
		// grows to hold the rotated bounds.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static String saveBitmap(String name, Bitmap bitmap, int size) {
		String path = FileUtils.getSaveDir() + "/" + name;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// Integer division rounds down, so a limit of 300 accepts up to 308223 bytes; quality
			// steps 100, 95, 90 and so on until the encoding fits.
			while (baos.toByteArray().length / 1024 > size) {
				baos.reset();
				options -= 5;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			fos.write(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			// A null return tells the caller the file was not written.
			path = null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

}
