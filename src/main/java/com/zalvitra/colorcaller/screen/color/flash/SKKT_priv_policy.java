/*
 * Shows the privacy policy page, whose address comes from a string resource, in a WebView with
 * JavaScript and built-in zoom enabled, and keeps the screen on while it is open.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SKKT_priv_policy extends Activity {
	
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skkt_priv_policy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		webView=findViewById(R.id.wv);
		
		final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.privacy_policy));
	}
	
	/**
	 * Setting any WebViewClient makes links load inside this WebView rather than in another app;
	 * this override keeps the default decision.
	 */
	private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
