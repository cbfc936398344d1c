/*
 * Shows the help page bundled in the app's assets in a WebView with JavaScript turned on. The back
 * button closes the screen with the same slide animation used to open it from the menu.
 */
package com.zalnovex.speakenglish.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.zalnovex.speakenglish.R;

public class HelpActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.help_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		WebView web = (WebView)findViewById(R.id.webview);
		web.loadUrl("file:///android_asset/help.html");
		web.getSettings().setJavaScriptEnabled(true);
	}
}
