package com.mimero.healthrecord.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.servicelayer.HttpUrl;

/**
 * 商城：flag 0 购买页，1 订单列表
 */
public class PayActivity extends Activity {

	/**
	 * WXPayEntryActivity drives this page to payment_over.html when a payment succeeds.
	 */
	public static WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pay);
		webView = (WebView) findViewById(R.id.pay_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the shop page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		String page = getIntent().getIntExtra("flag", 0) == 1 ? "orderlist.html" : "index.html";
		webView.loadUrl(HttpUrl.getInstance().getHttpUrl_getShop() + page);
	}
}
