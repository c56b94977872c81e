/*
 * Shows an eatery's map page in a WebView, loading the URL from the "URL" intent extra. It keeps
 * the eatery's "LAT" and "LON" extras for the directions button. The progress bar starts before
 * the load and is stopped by the WebViewClient subclass when a page finishes. The right button
 * builds a directions URL from the session's current position to the eatery and opens it in
 * LocationMapDirection.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class LocationMap extends BaseActivity {
	WebView appView = null;
	WebViewClientExt webViewClientExt = null;
	Bundle extra = null;
	ProgressBar progressBar = null;

	/**
	 * Kept as raw strings from the intent and only spliced into the directions URL.
	 */
	String lon = null;
	String lat = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		String gotourl = getIntent().getStringExtra("URL");
		lon = getIntent().getStringExtra("LON");
		lat = getIntent().getStringExtra("LAT");
		AppLog.log("gotourl::" + gotourl);

		webViewClientExt = new WebViewClientExt();

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("Map");
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_getdirection_style);
		btn_right.setOnClickListener(this);
		
		appView = (WebView) findViewById(R.id.webview);
		appView.setWebViewClient(webViewClientExt);
		appView.getSettings().setPluginsEnabled(true);
		appView.getSettings().setJavaScriptEnabled(true);

		// A throwaway WebView is created only to read the default user agent, which is then set on
		// appView.
		WebView webView = new WebView(this);
		String userAgent = webView.getSettings().getUserAgentString();
		appView.getSettings().setUserAgentString(userAgent);

		appView.setScrollBarStyle(ProgressBar.SCROLLBARS_INSIDE_OVERLAY);

		AppLog.log("gotourl>>" + gotourl);

		// Started before loadUrl; WebViewClientExt.onPageFinished stops it.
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
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// The start point (saddr) is the session's latitude,longitude and the destination
			// (daddr) is the eatery's lat,lon, with zoom 10. For example, a session at 1.30,103.80
			// and an eatery at 1.28,103.85 give saddr=1.30,103.80&daddr=1.28,103.85.
			String url = "https://maps.google.com/maps?z=10&saddr="+MySession.getInstance().getLatitude()
					+","+MySession.getInstance().getLongtitude()+"&daddr="
			+lat+","+lon;
			
			Intent intent = new Intent(this, LocationMapDirection.class);
			intent.putExtra("URL", url);
			startActivity(intent);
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
