/*
 * Shows the directions page that LocationMap builds, loading the "URL" intent extra into a
 * WebView. The progress bar starts before the load and is stopped in the client's onPageFinished.
 * The right title button is hidden, so the only action is the left button, which goes back.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class LocationMapDirection extends BaseActivity {
	WebView appView = null;
	WebViewClientExt webViewClientExt = null;
	Bundle extra = null;
	ProgressBar progressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		String gotourl = getIntent().getStringExtra("URL");
		
		AppLog.log("gotourl::" + gotourl);

		webViewClientExt = new WebViewClientExt();

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		// Uses the map-style back button, unlike LocationMap's location-style one.
		btn_left.setBackgroundResource(R.drawable.button_left_map_style);
		btn_left.setOnClickListener(this);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("Get Direction");
		((ImageView) findViewById(R.id.btn_right)).setVisibility(View.GONE);
		
		appView = (WebView) findViewById(R.id.webview);
		appView.setWebViewClient(webViewClientExt);
		appView.getSettings().setPluginsEnabled(true);
		appView.getSettings().setJavaScriptEnabled(true);

		// A throwaway WebView supplies the default user agent string that appView is then given.
		WebView webView = new WebView(this);
		String userAgent = webView.getSettings().getUserAgentString();
		appView.getSettings().setUserAgentString(userAgent);

		appView.setScrollBarStyle(ProgressBar.SCROLLBARS_INSIDE_OVERLAY);

		AppLog.log("gotourl>>" + gotourl);

		// The progress bar runs until WebViewClientExt.onPageFinished calls stopProgressBar.
		startProgressBar();
		appView.loadUrl(gotourl);

	}

	public boolean isVideoURL(String URLStr) {
		int lastIndex = URLStr.lastIndexOf(".");
		String ext = URLStr.substring(lastIndex + 1);
		int firstIndex = URLStr.lastIndexOf(":");
		String protocol = URLStr.substring(0, firstIndex);
		return ext.equals("3gp")
				|| protocol.equalsIgnoreCase("rtsp");

	}
	
	private class WebViewClientExt extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load each navigated URL itself.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			stopProgressBar();
			
		}

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// The left button is the only one handled, because the right button is hidden.
		case R.id.btn_left:
			onBackPressed();
			break;

		}
	}
	
	@Override
	public void onResumeEx() {
		
	}

	@Override
	public void onDestroyEx() {
		
	}

	@Override
	public void onPauseEx() {
		
	}
}
