/*
 * Reads the pixel height of the activity's default display once, at construction, and returns that
 * stored value afterwards.
 */
package com.mimero.healthrecord.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	/**
	 * @return 屏幕高度(px)
	 */
	public int getHeight() {
		return height;
	}
}
