/*
 * Shows a bundled HTML page of speaking rules in a WebView, with a spinner visible until the page
 * finishes loading and a back button that closes the screen with a slide animation.
 */
package com.zalnovex.speakenglish.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zalnovex.speakenglish.R;

public class RulesActivity extends BaseActivity {

	ProgressBar loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		
		//handle back button
		ImageButton btnBack = (ImageButton) findViewById(R.id.rules_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		loading 	= (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		WebView webview = (WebView) findViewById(R.id.rules_webview);
		webview.loadUrl("file:///android_asset/5 Speaking Rules you need to know.html");
		webview.getSettings().setJavaScriptEnabled(true);
		// The page loads asynchronously, so a client attached right after loadUrl still receives
		// onPageFinished for it.
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The spinner is shown before the load and hidden only here.
				loading.setVisibility(View.GONE);
			}
		});
	}


}
