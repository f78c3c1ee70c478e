/*
 * Shows a web page: actionShow starts the screen with the address in the extra url, onCreate loads
 * it in a JavaScript-enabled WebView, and the back key walks the WebView's history before leaving.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;

/**
 * 打开链接类动态里的网址
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	public static void actionShow(Context fromAct, String url) {
		Intent intent = new Intent(fromAct, WebActivity.class);
		intent.putExtra("url", url);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接也在这里打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the url in the same view keeps followed links
				// inside this screen instead of handing them to another app.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited in this WebView; only when there is no history
		// left does it close the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
