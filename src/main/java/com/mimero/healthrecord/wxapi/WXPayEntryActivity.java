/*
 * Receives WeChat SDK callbacks for a payment and acts on the result. onCreate and onNewIntent
 * both hand the incoming intent to the IWXAPI instance, which calls back onResp. A successful
 * payment steers PayActivity's shared WebView to the payment-over page and closes this activity.
 * Failures show a dialog whose button closes the activity.
 */
package com.mimero.healthrecord.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.mimero.healthrecord.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "com.mimero.healthrecord.wxapi.WXPayEntryActivity";
    private IWXAPI api;
    private WebView resultwebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        resultwebview = (WebView) findViewById(R.id.resultwebview);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent dispatches the request or response carried by the intent to onReq or onResp
        // on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this activity is reused
        // rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // Only responses of type 5 reach this switch. Any other type is ignored, and the
            // activity stays open.
            switch (resp.errCode) {
                case 0:
                    // On errCode 0 the page change is made through JavaScript in the static
                    // PayActivity.webView, so that view must already exist at this point.
                    PayActivity.webView.loadUrl("javascript:mainView.router.loadPage('payment_over.html');");
                    this.finish();
                    break;
                case -1:
                    // Each error dialog's only button runs WxDialogInterfaceClickListener, which
                    // closes the activity. Codes without their own case fall through to the
                    // default message.
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("一般错误,请重新结算!").setNegativeButton("确定", new WxDialogInterfaceClickListener()).show();
                    break;
                case -2:
                    // errCode -2 closes the activity without showing any message.
                    this.finish();
                    break;
                case -3:
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("发送失败,请重新结算!").setNegativeButton("确定", new WxDialogInterfaceClickListener()).show();
                    break;
                case -4:
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("认证被否决,请重新结算!").setNegativeButton("确定", new WxDialogInterfaceClickListener()).show();
                    break;
                case -5:
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("不支持错误,请重新结算!").setNegativeButton("确定", new WxDialogInterfaceClickListener()).show();
                    break;
                default:
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("未知错误,请重新结算!").setNegativeButton("确定", new WxDialogInterfaceClickListener()).show();

                    break;
            }
        }
    }

    /**
     * A single listener class serves all the error dialogs, so dismissing any of them closes the
     * payment result screen.
     */
    class WxDialogInterfaceClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            WXPayEntryActivity.this.finish();
        }
    }
}
