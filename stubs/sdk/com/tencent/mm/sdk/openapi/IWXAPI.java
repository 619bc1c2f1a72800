/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the handle
 * the app gets from WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    /** Reads WeChat's answer out of the intent and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
