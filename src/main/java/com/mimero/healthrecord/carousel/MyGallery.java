/*
 * A Gallery that adds nothing of its own; it only has the constructor used when inflating from a
 * layout.
 */
package com.mimero.healthrecord.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 轮播图控件，数据由ImgAdapter提供
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
