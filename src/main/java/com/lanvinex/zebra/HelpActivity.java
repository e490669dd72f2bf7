/*
 * Displays the bundled help page: onCreate inflates the help layout, then loads the HTML file from
 * the app's assets into its WebView.
 */
package com.lanvinex.zebra;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page from the app's assets.
 */
public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		WebView helpView = findViewById(R.id.helpview);
		helpView.loadUrl("file:///android_asset/help.html");
	}
}
