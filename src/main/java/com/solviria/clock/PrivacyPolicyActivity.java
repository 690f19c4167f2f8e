/*
 * Shows the privacy policy page in a WebView. The thread policy is relaxed to permit everything,
 * JavaScript and both scroll bars are enabled, and then the fixed URL is loaded.
 */
package com.solviria.clock;

import android.os.Bundle;
import android.os.StrictMode;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends BaseActivity {

	String url = "https://policy.example/web/privacypolicy.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		// Any exception during setup is only logged, which leaves the screen showing the bare
		// layout.
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			WebView browser = (WebView) findViewById(R.id.privacy_policy_webview);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.setVerticalScrollBarEnabled(true);
			browser.setHorizontalScrollBarEnabled(true);
			browser.loadUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
