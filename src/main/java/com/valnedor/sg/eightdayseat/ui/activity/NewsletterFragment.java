/*
 * Lets the user subscribe the session's email address to the newsletter. A subscribe tap disables
 * the button and sends the request through PreloginAPIManager. The result comes back as an
 * EVENT_OPTIN_STATUS broadcast to a receiver that onResumeEx registers and onPauseEx removes. On
 * success a dialog sends the user to the eight-days panel; a failure status or an HTTP exception
 * re-enables the button so the user can try again.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.PreloginAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class NewsletterFragment extends BaseFragment
{	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_newsletter, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView()
	{
		mainView = getView();

		ImageView btn_navigation = (ImageView)mainView.findViewById(R.id.btn_left);
		btn_navigation.setBackgroundResource(R.drawable.button_left_menu_style);
		btn_navigation.setOnClickListener(this);
		
     	TextView title_txt = (TextView)mainView.findViewById(R.id.title_text);
		title_txt.setText(getText(R.string.side_menu_text_newsletter));
		
		mainView.findViewById(R.id.btn_subscribe).setOnClickListener(this);
	}
	
	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				{
					MainFragmentActivity main = (MainFragmentActivity)getActivity();
					main.menuClicked();
				}
				break;
				
			case R.id.btn_subscribe:
				// Disabled so repeated taps cannot send duplicate requests; only the error paths
				// in the receiver make it clickable again.
				v.setClickable(false);
				PreloginAPIManager.getInstance(appEx).sendNewsletterRequest(MySession.getInstance().emailaddress, (byte)0x01);
		
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onResumeEx()
	{
		// One registration per action; the single unregisterReceiver in onPauseEx removes all
		// three.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_OPTIN_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
	}
	
	@Override
	public void onDestroyEx()
	{
	}
	
	@Override
	public void onPauseEx()
	{
		getActivity().unregisterReceiver(receiver);
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AppLog.log("onReceive:"+intent.getAction());
			
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
			{
				stopProgressBar();
				// Re-enables the button after a network failure so the request can be retried.
				mainView.findViewById(R.id.btn_subscribe).setClickable(true);
			}
			else if(intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				startProgressBar();
			}
			else if(intent.getAction().equals("EVENT_OPTIN_STATUS"))
			{
				stopProgressBar();
				
				int status = intent.getIntExtra("DATA_STATUS", -1);
				
				// Only status 0 counts as success; a missing extra defaults to -1 and is handled
				// as a failure with the DATA_STATUSDESC alert.
				if(status == 0)
				{
					subscribeSuccess();
				}
				else
				{
					mainView.findViewById(R.id.btn_subscribe).setClickable(true);
					
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}
			}
		}
	};
	
	/**
	 * On success the subscribe button stays disabled, and the dialog can be left only through OK,
	 * which switches the main activity to the eight-days panel.
	 */
	private void subscribeSuccess()
	{
		AlertDialog alertDialog;
		
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		// requestFeature is called before show(), while the window's content has not been set yet.
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(getText(R.string.dialog_newsletter_success));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				MainFragmentActivity main = (MainFragmentActivity)getActivity();
				main.showEightDaysPanel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void refresh()
	{
	}
}
