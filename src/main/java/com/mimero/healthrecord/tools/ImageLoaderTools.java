package com.mimero.healthrecord.tools;

import android.content.Context;

import java.io.File;

/**
 * Prepares picture loading: images are shown through x.image(), and camera output and downloaded
 * photos go to NetUtils.FILE_PATH, which is made here.
 */
public class ImageLoaderTools {

	private static ImageLoaderTools imageLoaderTools;

	private ImageLoaderTools() {
	}

	public static ImageLoaderTools getInstance() {
		if (imageLoaderTools == null) {
			imageLoaderTools = new ImageLoaderTools();
		}
		return imageLoaderTools;
	}

	public static void initImageLoader(Context context) {
		new File(NetUtils.FILE_PATH).mkdirs();
	}
}
