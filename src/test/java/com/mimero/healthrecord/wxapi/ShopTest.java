/*
 * Opens the shop from the user menu and checks the pages its web view loads, then feeds pay
 * results to WXPayEntryActivity. PayActivity.webView is a static field holding the shop's web
 * view, and the entry screen acts on that same view: a paid result routes the page to
 * payment_over.html, while a failed one shows a dialog whose negative button finishes the entry
 * screen.
 */
package com.mimero.healthrecord.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.MenuTestSupport;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends MenuTestSupport {

    @Test
    public void buyAndOrderListOpenTheirShopPagesAndWeChatsUnpaidAnswerClosesQuietly() throws Exception {
        signIn();
        String buy = openShop(R.id.usercenter_shop_buy);
        assertTrue(buy, buy.endsWith("/shop/index.html"));
        assertTrue(page(buy).contains("健康商城"));
        String orders = openShop(R.id.usercenter_shop_orderlist);
        assertTrue(orders, orders.endsWith("/shop/orderlist.html"));
        assertTrue(page(orders).contains("我的订单"));

        // WeChat starts its entry screen with the pay result; the stand-in's is never paid
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(answer.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(orders, shadowOf(PayActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void aPaidAnswerShowsPaymentOverAndAFailedOneAsksToPayAgain() throws Exception {
        signIn();
        openShop(R.id.usercenter_shop_buy);
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        // errCode 0 makes the entry screen load a JavaScript URL that routes the shop page to
        // payment_over.html.
        answer.onResp(payResult(0));
        assertEquals("javascript:mainView.router.loadPage('payment_over.html');",
                shadowOf(PayActivity.webView).getLastLoadedUrl());

        // errCode -1 shows an alert; pressing its negative button and idling finishes the entry
        // screen.
        answer.onResp(payResult(-1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("一般错误,请重新结算!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.isFinishing());
    }

    /** Opens the shop group of the menu and one of its entries; returns the page the shop loads. */
    private static String openShop(int entry) {
        // openFromMenu returns the intent the menu entry started, and the shop is built from it.
        PayActivity shop = Robolectric.buildActivity(PayActivity.class,
                openFromMenu(R.id.usercenter_shop_group, entry)).setup().get();
        // The static field must point at this shop's own web view for the entry screen to reach
        // it.
        assertEquals(shop.findViewById(R.id.pay_webview), PayActivity.webView);
        return shadowOf(PayActivity.webView).getLastLoadedUrl();
    }

    /** A WeChat pay result (type 5); only a test can make a paid one. */
    private static BaseResp payResult(int errCode) {
        // An anonymous BaseResp whose getType returns 5; errCode is a public field and is set
        // directly.
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }
        };
        resp.errCode = errCode;
        return resp;
    }
}
