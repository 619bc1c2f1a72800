package com.mimero.healthrecord.camera;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes cropped photos to the SD card before they are uploaded.
 */
public class ImageTools {

	/**
	 * Saves the bitmap as PNG to dirPath + name + ".png", making the folder and overwriting any
	 * file of that name.
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dirPath, String name) {
		File dir = new File(dirPath);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
