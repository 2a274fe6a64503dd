/*
 * Shows a bundled HTML privacy policy in a WebView, with a button that closes the screen.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.policy_activity);
		WebView webView = (WebView) findViewById(R.id.policyWebView);
		// The file comes from the app's assets folder, so no network is used.
		webView.loadUrl("file:///android_asset/privacy_policy.html");
		
		Button button = (Button) findViewById(R.id.btnClosePolicy);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends only this activity, returning to whichever screen started it.
				finish();
				
			}
		});
		
	}
}
