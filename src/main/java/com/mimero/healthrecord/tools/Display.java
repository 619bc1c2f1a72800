package com.mimero.healthrecord.tools;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class Display {

    private static Display display;

    private Display() {
    }

    public static Display getInstance() {
        if (display == null) {
            display = new Display();
        }
        return display;
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
