/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no
 * WeChat app and no payment service here: every intent is answered with a pay result (type 5)
 * that is not paid (errCode -2, cancelled by the user).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final int COMMAND_PAY_BY_WX = 5;
    private static final int ERR_USER_CANCEL = -2;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
