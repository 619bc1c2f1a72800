/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves.
 * Only the member the app calls: an update check that finds no update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    /** Checks for a newer version of the app; the stand-in never finds one. */
    public static void update(Context context) {
    }
}
