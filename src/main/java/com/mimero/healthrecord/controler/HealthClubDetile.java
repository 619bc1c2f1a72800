/*
 * Shows one health-club article in a WebView by loading the detail URL with the article's media id
 * appended.
 */
package com.mimero.healthrecord.controler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.servicelayer.HttpUrl;

/**
 * 健康俱乐部文章详情
 */
public class HealthClubDetile extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_healthclub_detile);
		findViewById(R.id.healthclub_detile_return).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.healthclub_detile_webview);
		// A plain WebViewClient keeps links loading inside this WebView rather than handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		// The id comes as a Bundle under the same key.
		String mediaId = getIntent().getBundleExtra("mediaId").getString("mediaId");
		webView.loadUrl(HttpUrl.getInstance().getHttpUrl_getHealthClubDetile() + mediaId);
	}

	@Override
	public void onClick(View v) {
		// Closes the screen whatever page the WebView is showing.
		finish();
	}
}
