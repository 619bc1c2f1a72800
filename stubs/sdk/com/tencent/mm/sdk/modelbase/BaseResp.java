/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the answer
 * that WeChat hands back to the app. Type 5 is a pay result; errCode 0 means paid.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
