/*
 * Shows a fixed web page in a WebView under a "Videos" title, with a left button that opens the
 * host's menu. initView sets up the WebView once the activity exists. Each onResumeEx registers a
 * receiver, broadcasts EVENT_START_PROGRESSBAR to start the progress bar and reloads the page. The
 * bar stops when the WebView client reports the page finished or when EVENT_HTTP_EXCEPTION
 * arrives, and onPauseEx unregisters the receiver.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class VideosFragment extends BaseFragment {
	
	WebView appView;
	int tabno;
	Bundle extra;
	WebViewClientExt webViewClientExt=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_browser, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initView reads getView().
		initView();
	}
	@Override
	public void initView() {
		mainView=getView();
		
		ImageView btn_left = (ImageView)mainView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_menu_style);
		btn_left.setOnClickListener(this);
		((TextView)mainView.findViewById(R.id.title_text)).setText("Videos");
		
		webViewClientExt = new WebViewClientExt();
		
		appView = (WebView)mainView.findViewById(R.id.webview);
		appView.setWebViewClient(webViewClientExt);
		// JavaScript is enabled and a fixed user agent string is sent with every page request.
		appView.getSettings().setPluginsEnabled(true);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
		appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

	}
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.btn_left: {
			AppLog.log("keyboardVisibleFlag: false");
			// The cast requires the hosting activity to be a MainFragmentActivity.
			MainFragmentActivity main = (MainFragmentActivity)getActivity();
			main.menuClicked();
			break;
		}
		}
	}

	@Override
	public void onResumeEx() {	
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		// The receiver is registered before this broadcast, so this fragment's own receiver starts
		// the progress bar.
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		AppLog.log("gotourl>>"+gotourl);
		// The page is reloaded on every resume.
		appView.loadUrl(gotourl);
	}
	@Override
	public void onDestroyEx() {
		
	}
	@Override
	public void onPauseEx() {
		getActivity().unregisterReceiver(receiver);	
	}
	@Override
	public void refresh() {
		
	}

	ProgressBar progressBar = null;
	private String gotourl="http://www.youtube.com/user/8DAYSEat";
	/**
	 * Only drives the progress bar: EVENT_START_PROGRESSBAR starts it and EVENT_HTTP_EXCEPTION
	 * stops it.
	 */
	public BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override        
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();	
			}
		}
	};

	private class WebViewClientExt extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Returning false lets the WebView load each navigation itself rather than passing it
	        // to another app.
	        return false;
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }

	    @Override
		public void onPageFinished(WebView view, String url) {
			// Ends the progress bar that onResumeEx started.
			stopProgressBar();
		}
	}

}
