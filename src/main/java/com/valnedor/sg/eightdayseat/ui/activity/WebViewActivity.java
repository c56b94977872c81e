/*
 * Shows one web page inside the app, taking the address and a screen title from the launching
 * intent's URL and TITLE extras. onCreate normalises the address with Tools.formatURL, sets up the
 * title bar and gives the WebView a custom client. onResumeEx broadcasts a progress-start event,
 * which the activity's own receiver turns into startProgressBar, and then loads the page. When the
 * page finishes, the client calls stopProgressBar, closing that start/stop pair. The receiver is
 * registered on resume and removed in onDestroyEx.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

public class WebViewActivity extends BaseActivity{
	
	WebView appView;
	Bundle extra;
	int tabno;
	WebViewClientExt webViewClientExt = null;
	/**
	 * The normalised address that is loaded on every resume; it starts empty and is replaced in
	 * onCreate.
	 */
	private String gotourl = "";
	ProgressBar progressBar = null;
	
		@Override
	    public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_browser);
			
			gotourl = getIntent().getStringExtra("URL");
			gotourl = Tools.formatURL(gotourl);
			AppLog.log("gotourl::"+gotourl);
			
			webViewClientExt = new WebViewClientExt();
			// Set back button
			ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
			btn_left.setBackgroundResource(R.drawable.button_left_back_style);
			btn_left.setOnClickListener(this);
			
			String strtitle = getIntent().getStringExtra("TITLE");
			AppLog.log("TITLE:"+strtitle);
			// A missing or empty TITLE extra falls back to a fixed label, so the title bar is
			// never blank.
			if(strtitle == null || strtitle.equals(""))
			{
				strtitle = "Website";
			}
			
			TextView title = (TextView)findViewById(R.id.title_text);
			title.setText(strtitle);
			
			ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the title
			// stays where the layout places it.
			btn_right.setVisibility(View.INVISIBLE);
			
			appView = (WebView) findViewById(R.id.webview);
			appView.setWebViewClient(webViewClientExt);
			
			appView.getSettings().setPluginsEnabled(true);
			
			appView.getSettings().setJavaScriptEnabled(true);
			// A fixed tablet browser user agent is sent, so sites serve the page they would serve
			// that browser rather than responding to WebView's default identity.
			appView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
			
			appView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    }
		
		public boolean isVideoURL(String strurl)
		{
			boolean isVideoFile = false;
			int lastIndex = strurl.lastIndexOf(".");
			String ext = strurl.substring(lastIndex+1);
			
			int firstIndex = strurl.lastIndexOf(":");
			String protocol = strurl.substring(0,firstIndex);
			
			if(ext.equals("3gp") || protocol.equalsIgnoreCase("rstp"))
				isVideoFile = true;
			
			return isVideoFile;
		}
		
		@Override
		public void onClickEvent(View view) 
		{
			switch(view.getId())
			{
				case R.id.btn_left:
					onBackPressed();
					// Sent after leaving the page so that any progress bar still running elsewhere
					// is stopped; this activity's receiver only filters the start action.
					appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
					break;
			}
		}
		
		@Override
		public void onResumeEx() 
		{
			// Registering before the broadcast on the next line lets this receiver catch the start
			// event.
			registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
			appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
			
			AppLog.log("gotourl>>"+gotourl);
			// Loading here instead of in onCreate reloads the page each time the activity returns
			// to the foreground.
			appView.loadUrl(gotourl);
		}

		@Override
		public void onPauseEx() 
		{
			
		}
		
		@Override
		public void onDestroyEx() 
		{
			if( receiver != null)
	        {
	        	unregisterReceiver(receiver);
	        }
		}
		
		public BroadcastReceiver receiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	        	AppLog.log("onReceive:"+intent.getAction());
	        	
	            if(intent.getAction().equals("EVENT_START_PROGRESSBAR"))
	            {
	            	startProgressBar();
	            }
	        }
	    };
	    
	    private class WebViewClientExt extends WebViewClient 
	    {
	    	
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
				// All links clicked inside web view stay inside web view
	                return false;
			}
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) 
		    {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		    	// Ends the progress started by the broadcast in onResumeEx, whichever page
		    	// finished.
		    	stopProgressBar();
		    }
	    }
}
