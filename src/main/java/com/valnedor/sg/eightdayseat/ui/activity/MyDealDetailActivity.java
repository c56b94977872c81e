/*
 * Shows one deal or member coupon, loads its detail through MemberAPIManager, and lets the user
 * share it or redeem or unlock it. onCreate binds the views and reads the deal and coupon ids from
 * the launching Intent. onResumeEx registers the broadcast receiver once. It then either asks a
 * signed-out user to sign in for a coupon, or reads the cached detail and calls refresh when that
 * detail is absent or a new request is due. Results arrive as broadcasts: a detail status fills
 * the screen through updateUI, and a redeem status either shows the success dialog or refetches
 * and reports the error. dealDetailObj is the state that the click handler, the dialogs and the
 * share intents all read, so most actions do nothing or pass null until it is loaded.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealDetailObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MyDealDetailActivity extends BaseActivity {
	
	/**
	 * Drawable for the back button, taken from the "btn_left" extra and falling back to the
	 * standard back style when that extra is absent.
	 */
	private int leftBtnId = 0;
	private String titleName = "Deal";

	private TextView eatery_offer = null;
	private TextView eatery_expiredDate = null;
	private TextView eatery_description = null;
	private RelativeLayout layout_coupon_terms = null;
	private ImageView eatery_image = null;
	private ScrollView scrollView = null;
	
	private RelativeLayout panel_share 		= null;
	private RelativeLayout panel_share_fb 	= null;
	private RelativeLayout panel_share_tw 	= null;
	private RelativeLayout panel_share_sms 	= null;
	private RelativeLayout panel_share_email 	= null;
	private RelativeLayout panel_share_cancel 	= null;
	/**
	 * Target of the email attachment. It stays set after an email share, so a later email share
	 * from this screen still attaches the path last written.
	 */
	private File fileAttachment = null;

	private RelativeLayout btn_redeem = null;
	private TextView txt_redeem = null;
	
	/**
	 * Loaded deal detail, read from the API manager's cache; null until that cache holds it, and
	 * replaced on every successful detail broadcast.
	 */
	DealDetailObj dealDetailObj = null;
	
	ImageView btn_right = null;
	
	boolean isRedeemed = false;
	/**
	 * A value above zero marks this screen as a member coupon, which onResumeEx only loads for a
	 * signed-in user.
	 */
	long coupon_id = -1;
	long deal_id = -1;
	/**
	 * Makes the tracking call in updateUI fire once per activity instance, although updateUI runs
	 * on every resume and on every detail broadcast.
	 */
	boolean isTrack = false;
	/**
	 * Guards registration because onResumeEx runs on every resume, not just the first.
	 */
	private boolean isReceiverRegistered = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_my_deal_detail);	
	
		// Missing extras read as 0, so a launch without a coupon id fails the coupon_id>0 test and
		// is treated as a plain deal.
		this.deal_id = this.getIntent().getLongExtra("DATA_DEAL_ID", 0);
		this.coupon_id = this.getIntent().getLongExtra("DATA_COUPON_ID", 0);
		

		AppLog.log("MyDealDetailActivity >>>> deal_id::" + deal_id);
		
        this.leftBtnId = this.getIntent().getIntExtra("btn_left", R.drawable.button_left_back_style);
        
        ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(this.leftBtnId);
        btn_left.setOnClickListener(this);
		
		btn_right = (ImageView)findViewById(R.id.btn_right); 
		// The right button toggles the share panel rather than navigating.
		btn_right.setBackgroundResource(R.drawable.button_right_sharetext_style);
		btn_right.setOnClickListener(this);
      
        TextView title_text = (TextView)findViewById(R.id.title_text); 
        title_text.setText(titleName); 	        
        
        this.eatery_image = (ImageView)findViewById(R.id.eatery_image);  
        this.eatery_offer = (TextView)findViewById(R.id.eatery_offer);
        this.eatery_description = (TextView)findViewById(R.id.eatery_description);
        this.eatery_expiredDate = (TextView)findViewById(R.id.eatery_expiredDate);
        layout_coupon_terms = (RelativeLayout)findViewById(R.id.layout_coupon_terms);        
        layout_coupon_terms.setOnClickListener(this);
        
        this.scrollView 		= (ScrollView)findViewById(R.id.scrollview);
        this.panel_share 		= (RelativeLayout)findViewById(R.id.panel_share); 
        this.panel_share_fb 	= (RelativeLayout)findViewById(R.id.share_facebook);         
        this.panel_share_fb.setOnClickListener(this);
        
        this.panel_share_tw 	= (RelativeLayout)findViewById(R.id.share_twitter);  
        this.panel_share_tw.setOnClickListener(this);
        
        this.panel_share_sms 	= (RelativeLayout)findViewById(R.id.share_sms); 
        this.panel_share_sms.setOnClickListener(this);
        
        this.panel_share_email 	= (RelativeLayout)findViewById(R.id.share_email);   
        this.panel_share_email.setOnClickListener(this);
        
        this.panel_share_cancel 	= (RelativeLayout)findViewById(R.id.share_cancel);   
        this.panel_share_cancel.setOnClickListener(this);
  
        
        // No click listener is set here; updateUI attaches one only when the deal is neither
        // redeemed by this user nor fully redeemed, so taps before the detail loads do nothing.
        this.btn_redeem = (RelativeLayout)findViewById(R.id.btn_redeem);

        
        this.txt_redeem = (TextView)findViewById(R.id.txt_redeem);
	}
	
	@Override
	public void onBackPressed() {
		
		// When opened from a notification, the main activity is brought forward with the
		// activities above it cleared before this one finishes, so back lands on the main screen.
		if(this.getIntent().getBooleanExtra("notification", false))
		{
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
		}
		
		finish();
        // Slide-out animation paired with finish.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}	
	
	@Override
	public void onClickEvent(View v) {	

		switch(v.getId())
		{
			case R.id.btn_left: 

				onBackPressed();
				
				break;
				
			case R.id.btn_right :
				
				// The scroll view is enabled only while the share panel is showing; every path
				// that hides the panel disables it again.
				if(panel_share.getVisibility()==View.VISIBLE)
				{
					panel_share.setVisibility(View.GONE);
					scrollView.setEnabled(false);			
				}
				else
				{
					panel_share.setVisibility(View.VISIBLE);
					scrollView.setEnabled(true);
				}
				
				break;
				
			case R.id.share_facebook :  
				
				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);
				
				// Facebook and Twitter both go to MyDealDetailShare, told apart by share type 0
				// and 1; the detail object is passed even when it is still null.
				Intent intent_fb = new Intent(this, MyDealDetailShare.class);
				intent_fb.putExtra("DATA_SHARE_TYPE", 0);
				intent_fb.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
				this.startActivity(intent_fb);	
				
				break;
				
			case R.id.share_twitter :  

				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);
				
				Intent intent_tw = new Intent(this, MyDealDetailShare.class);
				intent_tw.putExtra("DATA_SHARE_TYPE", 1);
				intent_tw.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
				this.startActivity(intent_tw);	
				
				break;
				
			case R.id.share_sms :  				
				
				if(dealDetailObj!=null)
				{
					panel_share.setVisibility(View.GONE);
					scrollView.setEnabled(false);
									
					// The eatery placeholder in the subject template is replaced by the eatery
					// name. The SMS body is then the subject, the deal name and the share link,
					// separated by newlines.
					String share_deal_tag = this.getResources().getText(R.string.share_deal_eatery_tag).toString();					
					String subject = this.getText(R.string.share_deal_email_subject).toString(); 
					subject = subject.replace(share_deal_tag, dealDetailObj.eatery_name);
					
	        		String smsBody = subject+ "\n" + dealDetailObj.deal_name +'\n'+"http://share.example/deal";
	        		
	           		// ACTION_VIEW with the mms-sms type opens a messaging app with the body
	           		// prefilled through the sms_body extra.
	           		Intent intent = new Intent(Intent.ACTION_VIEW);
	             	intent.putExtra("sms_body", smsBody); 
	             	intent.setType("vnd.android-dir/mms-sms");
	             	startActivity(intent);
				}
				break;
				
			case R.id.share_email :  

				if(dealDetailObj!=null)
				{
					panel_share.setVisibility(View.GONE);
					scrollView.setEnabled(false);	
					
			        // The email text holds only the deal name and link; the eatery name goes into
			        // the subject built below.
			        String 	shareappText = dealDetailObj.deal_name +'\n'+"http://share.example/deal";
			        
			
					Intent shareappIntent = new Intent(Intent.ACTION_SEND);
					shareappIntent.setType("jpeg/image");
					
					shareappIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					shareappIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareappText);
					
					String share_deal_tag = this.getResources().getText(R.string.share_deal_eatery_tag).toString();					
					String subject = this.getText(R.string.share_deal_email_subject).toString(); 
					subject = subject.replace(share_deal_tag, dealDetailObj.eatery_name);
					
					shareappIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					
					if(dealDetailObj.image!=null)
					{
						// The cached bitmap for the deal image is written as a PNG at quality 100
						// to image.png in the external storage root. Any existing file is deleted
						// first, so the attachment holds the current deal's image.
						String thumbnailURL = Tools.getFinalDealImageURL(dealDetailObj.image);
						
						Bitmap tmpBitmap = this.appEx.getImageCache().getGenericImage(thumbnailURL);
						
				        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				        fileAttachment = new File(extStorageDirectory, "image.png");
				        
				        if(fileAttachment.exists())
				        {
				            fileAttachment.delete();
				            fileAttachment = new File(extStorageDirectory, "image.png");
				        }
		
				        // A write failure is only logged; fileAttachment still holds the path, so
				        // the intent below still carries its URI.
				        try 
				        {
				            OutputStream outStream = new FileOutputStream(fileAttachment);
				            tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				            outStream.flush();
				            outStream.close();
				            
				        } 
				        catch (Exception e) 
				        {			
				        	AppLog.log("Exception: "+e);
				        }	
	
					}
					
					if(fileAttachment!=null)
					{
						shareappIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fileAttachment));
					}
			        // The chooser lets the user pick any app that handles ACTION_SEND for this
			        // type.
			        this.startActivity(Intent.createChooser(shareappIntent, "Share via:")); 							
				}
				
				break;
				
			case R.id.share_cancel :  

				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);				
				
				break;	
				
			case R.id.layout_coupon_terms :  
				
				// The terms screen receives the same detail object, which may still be null here.
				Intent intent1 = new Intent(this, MyDealTermActivity.class);
				intent1.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
				this.startActivity(intent1);			
				
				break;

				
			// Both redeem views share one path. A signed-out user gets the member-only dialog, a
			// locked deal gets the unlock dialog, and any other loaded deal gets the confirmation.
			// With no detail loaded, nothing happens.
			case R.id.btn_redeem :
			case R.id.txt_redeem :  

				if(!MySession.getInstance().isUserLogon())
				{
					showMemberOnlyDialog();				
				}
				else
				{
					if(dealDetailObj!=null)
					{		
						if(dealDetailObj.islocked==true)
						{
							showUnlockDialog();	
						}
						else
						{
							showRedeemDialog();
						}
					}		
				}			
								
				break;
				
			default :	

				break;				
		}		
	}	

	/**
	 * Clears the session while keeping the email address, then offers the welcome screen. "Yes"
	 * opens it and "No" leaves through onBackPressed. Touching outside the dialog does not dismiss
	 * it.
	 */
	public void showMemberContentDialog()
	{
		// The email is saved before reset and restored after it, so it survives the cleared
		// session.
		String emailaddress = MySession.getInstance().emailaddress;
		MySession.getInstance().reset();				
		MySession.getInstance().emailaddress = emailaddress;


		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setCanceledOnTouchOutside(false);			
		alertDialog.setTitle(this.getText(R.string.dialog_title_memberonly));	
						 
		alertDialog.setMessage(this.getText(R.string.dialog_specificmembercontent)); 
						
		// setButton and setButton2 are the positive and negative slots of the older AlertDialog
		// API.
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{    												
			   showWelcomeScreen();
			}			   
		});
		 
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{	
				
				onBackPressed();
			}		
		});
		alertDialog.show();
	}
	
	
	@Override
	public void onResumeEx() {
		
		if(!isReceiverRegistered)
		{
			// All three actions feed the same receiver, which tells them apart by action string.
			registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));			
			registerReceiver(receiver, new IntentFilter("EVENT_DEALDETAIL_STATUS"));	
			registerReceiver(receiver, new IntentFilter("EVENT_REDEEMDEAL_STATUS"));	
			isReceiverRegistered = true;
		}
		
		// Coupons need a signed-in user, so the sign-in dialog replaces loading the detail.
		if(coupon_id>0 && !MySession.getInstance().isUserLogon())
		{
			showMemberContentDialog();
		}
		else
		{
			// The cached detail is read first. If it is absent, or the manager says a request is
			// due, a fresh one is requested and the content panel is hidden until a successful
			// detail broadcast shows it again. updateUI still runs, so a cached object fills the
			// hidden views meanwhile.
			dealDetailObj = MemberAPIManager.getInstance(appEx).getDealDetailObj(deal_id, coupon_id);
			
			if(dealDetailObj==null ||	MemberAPIManager.getInstance(appEx).isSendDealDetailRequest(deal_id, coupon_id))
			{
				refresh();
				
				findViewById(R.id.panel_content).setVisibility(View.INVISIBLE);
			}
				
			updateUI();
		}		
		
	}
	
	@Override
	public void refresh()
	{
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		
		MemberAPIManager.getInstance(appEx).sendDealDetailRequest(deal_id, coupon_id, "", "");
		
	}
	
	
	/**
	 * Fills the views from dealDetailObj and does nothing while it is null. The redeem control
	 * takes one of three states. If this user already redeemed the deal, it shows a dark button
	 * with no listeners. If the deal is fully redeemed, it is hidden. Otherwise it shows a blue
	 * button labelled unlock or redeem, with listeners attached.
	 */
	public void updateUI()
	{	
        
        if(dealDetailObj!=null)
        {
        	if(!isTrack)
        	{
        		isTrack = true;
        		TrackingHelper.getInstance(appEx).track(39, dealDetailObj.deal_name);

        	}
        	this.eatery_offer.setText(dealDetailObj.deal_name);	
        	
        	
        	// The fully-redeemed banner is set on its own, apart from whether this user redeemed.
        	findViewById(R.id.panel_fullyredeemed).setVisibility((dealDetailObj.fullyredeemed==true)?View.VISIBLE:View.GONE);
        				
        	// A non-empty redemption date is what marks the deal as redeemed by this user.
        	if(dealDetailObj.dateredeemed!=null && !dealDetailObj.dateredeemed.equals(""))
        	{
        		AppLog.log("updateUI::"+dealDetailObj.dateredeemed);
        		
        		findViewById(R.id.panel_dateredeemed).setVisibility(View.VISIBLE);
        		findViewById(R.id.icon_dateredeemed).setVisibility(View.VISIBLE);
        		findViewById(R.id.txt_dateredeemed).setVisibility(View.VISIBLE);
        		
        		this.txt_redeem.setVisibility(View.GONE);
            	this.btn_redeem.setVisibility(View.VISIBLE);   
            	this.btn_redeem.setBackgroundResource(R.drawable.panel_bg_dark_style);
            	// Clearing the listeners makes the dark button inert, so a redeemed deal cannot
            	// start another redemption from this screen.
            	this.btn_redeem.setOnClickListener(null);
            	this.txt_redeem.setOnClickListener(null);
            	
            	TextView txt_redeemeddate = (TextView)findViewById(R.id.txt_dateredeemed);
        		
        		// The server timestamp is turned from 24-hour year-month-day form into day, short
        		// month name, year and 12-hour time with AM or PM, then placed where the resource
        		// text holds DATE.
        		String redeemeddate = Tools.formatDateString(dealDetailObj.dateredeemed, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");      		
        		String temp = this.getText(R.string.txt_redeemedondate).toString().replace("DATE", redeemeddate);
        		txt_redeemeddate.setText(temp);        		
        	}
        	else
        	{
        		findViewById(R.id.panel_dateredeemed).setVisibility(View.GONE);	
        		findViewById(R.id.icon_dateredeemed).setVisibility(View.GONE);
        		findViewById(R.id.txt_dateredeemed).setVisibility(View.GONE);
        		
        		this.txt_redeem.setVisibility(View.VISIBLE);
            	this.btn_redeem.setVisibility(View.VISIBLE); 
            	this.btn_redeem.setBackgroundResource(R.drawable.button_blue_style);
            	
        		if(dealDetailObj.fullyredeemed==true)
        		{
        			this.btn_redeem.setVisibility(View.GONE);
        		}
        		else
        		{
        			AppLog.log("updateUI::" + dealDetailObj.islocked);
        			
	                if(dealDetailObj.islocked)
		            {
		            	this.txt_redeem.setText(R.string.txt_unlock);	 
		            }
		            else
		            {
		            	this.txt_redeem.setText(R.string.txt_redeem);	 
		            }                   
	                
	                btn_redeem.setOnClickListener(this);
	                this.txt_redeem.setOnClickListener(this);
        		}
        	}
        	AppLog.log("dealDetailObj.image::"+dealDetailObj.image);	
            // A cached bitmap is shown at once. Otherwise the URL and the view are handed to the
            // cache's loadImage to fill the view.
            if(!dealDetailObj.image.equals(""))
            {
                String image_url = Tools.getFinalDealImageURL(dealDetailObj.image);
                
                Bitmap tmpBitmap = this.appEx.getImageCache().getGenericImage(image_url);
                
                if(tmpBitmap==null)
                {
                    this.appEx.getImageCache().loadImage(image_url, eatery_image);	
                }
                else
                {
                	eatery_image.setImageBitmap(tmpBitmap);
                }	           
                
            }
            
            AppLog.log("dealDetailObj.image::"+dealDetailObj.image);					            	               
			this.eatery_description.setText(dealDetailObj.deal_desc);   
							
			// The expiry is reformatted from year-month-day to day, short month name, year, and
			// substituted for DATE in the validity text.
			String date = Tools.formatDateString(dealDetailObj.deal_expiry, "yyyy-MM-dd", "dd MMM yyyy");				
			String tmp = this.getText(R.string.deal_offervalidthrough).toString().replace("DATE", date);	
			this.eatery_expiredDate.setText(tmp);				
		
			this.eatery_offer.setText(dealDetailObj.deal_name);       
        	
        	// Re-enables the share button that redeem() disables, once fresh detail has been
        	// applied.
        	this.btn_right.setEnabled(true);			            	
        }
	}
	
	@Override
	public void onDestroyEx() {
		
		unregisterReceiver(receiver);
	}

	@Override
	public void onPauseEx() {

		
	}	

	/**
	 * Builds the success message and tells the deal lists to update: deal_type 0 goes to the
	 * public list and anything else to the just-for-me list. It then shows a dialog that cannot be
	 * cancelled. Its OK button refetches the detail so the redeemed state appears, and for gift
	 * coupon type 2 it also opens the share screen.
	 */
	private void redeemSuccess(String dateredeemed)
	{
        String msg = this.getText(R.string.redeemsuccess_msg).toString();       
		
	    if(dealDetailObj.deal_type==0)
	    {
	    	appEx.sendBroadcast(new Intent("EVENT_MYPUBLICDEAL_STATUS"));
	    }
	    else
	    {
	        appEx.sendBroadcast(new Intent("EVENT_MYJUSTFORMEDEAL_STATUS"));	
	        
	        
            // For gift coupon type 2, a share limit of 1 uses the single-friend text. Any other
            // limit fills SHARELIMIT from Const.NUMBER_ARR when the limit is a valid index, and
            // otherwise from its digits. For example, a limit of 3 with an array of length 5 uses
            // entry 3, while a limit of 12 becomes "12".
            if(dealDetailObj.giftcoupontype==2)
            {
            	if(dealDetailObj.sharelimit==1)
            	{
            		msg = this.getText(R.string.redeemsuccess_sharefriend_msg).toString();	
            	}
            	else
            	{
            		msg = this.getText(R.string.redeemsuccess_sharefriend_msg2).toString();		 
            		msg = msg.replace("SHARELIMIT", (dealDetailObj.sharelimit<Const.NUMBER_ARR.length)?Const.NUMBER_ARR[dealDetailObj.sharelimit]:""+dealDetailObj.sharelimit);
            	} 
           
            }	        
	    }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();  
                        refresh();
                        
                        if(dealDetailObj.giftcoupontype==2)
                        {
                	        showShareScreen();			
        				}
		            	
                   }
               });
        AlertDialog alertDialog = builder.create();	
        alertDialog.show();
	}

	
	/**
	 * Opens the friend-share screen with the detail object; it does nothing while the detail is
	 * not loaded.
	 */
	private void showShareScreen()
	{
		if(dealDetailObj!=null)
		{
        	Intent intent = new Intent(this, ShareFriendActivity.class);
        	intent.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
        	this.startActivity(intent);
		}
	}
	
 	/**
 	 * Disables the share button until updateUI runs again, starts the progress bar, then sends the
 	 * redeem request. When the session has a location, the request carries it as strings with
 	 * longitude before latitude; otherwise both are empty. The result arrives as
 	 * EVENT_REDEEMDEAL_STATUS.
 	 */
 	private void redeem()
 	{
 		if(dealDetailObj!=null)
 		{
 			btn_right.setEnabled(false);
 			
        	Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
        	appEx.sendBroadcast(startIntent);     	
        	
        	if(MySession.getInstance().hasLocation())
        	{
             	MemberAPIManager.getInstance(appEx).sendRedeemDealRequest(
             					dealDetailObj.id, 
             					coupon_id, 
             					MySession.getInstance().getLongtitude()+"", 
                   				MySession.getInstance().getLatitude()+"");     
        	}
        	else
        	{
             	MemberAPIManager.getInstance(appEx).sendRedeemDealRequest(
             					dealDetailObj.id, 
             					coupon_id, 
                   				"", 
                   				"");     
        	}
        	
 		}
 	}
 
 	
 	/**
 	 * Every handled action stops the progress bar first, so the bar started by refresh or redeem
 	 * ends on success, failure or HTTP error.
 	 */
 	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			AppLog.log("onReceive:"+intent.getAction());
			
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {

				stopProgressBar();
				
				
			}
			else if(intent.getAction().equals("EVENT_DEALDETAIL_STATUS"))
			{
				stopProgressBar();
				
				// Status 0 means success; a missing extra reads as -1 and takes the error path.
				int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				
				if(loginStatus==0)
				{
					findViewById(R.id.panel_content).setVisibility(View.VISIBLE);
					
					// The detail is reread from the manager's cache, which the finished request is
					// expected to have filled, and then drawn. The matching deal list is then told
					// to update as well.
					dealDetailObj = MemberAPIManager.getInstance(appEx).getDealDetailObj(deal_id, coupon_id);
					updateUI();
					
					if(dealDetailObj.deal_type==0)
				    {
						appEx.sendBroadcast(new Intent("EVENT_MYPUBLICDEAL_STATUS"));
				    }
					else
				    {
						appEx.sendBroadcast(new Intent("EVENT_MYJUSTFORMEDEAL_STATUS"));	
				    }					
				}
				else
				{
					String desc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(getString(R.string.dialog_title_error), desc, true);	
				}				
			}		
			else if(intent.getAction().equals("EVENT_REDEEMDEAL_STATUS"))
			{
				stopProgressBar();
				
				int loginStatus = intent.getIntExtra("DATA_STATUS", -1);
				String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
				
				
				if(loginStatus==0)
				{
					String dateredeemed = intent.getStringExtra("DATA_DATEREDEEMED");
					redeemSuccess(dateredeemed);
						
				}
				else
				{					
					// On a failed redeem, the detail is refetched so the screen matches the server
					// before the message is shown.
					refresh();
					
	             	showAlertDialog(loginStatusDesc);
				}				
			}	

		}			
	};
	
	/**
	 * Asks the user to share the deal to unlock it, with the same share-limit wording rule as
	 * redeemSuccess. OK opens the share screen and Cancel just closes the dialog.
	 */
	public void showUnlockDialog()
	{			
        
        String temp = "";
		
        if(dealDetailObj.sharelimit==1)
        {
        	temp = this.getText(R.string.share1tounlock_content).toString();	    
        }
        else
        {
        	temp = this.getText(R.string.shareXtounlock_content).toString();
        	temp = temp.replace("SHARELIMIT", (dealDetailObj.sharelimit<Const.NUMBER_ARR.length)?Const.NUMBER_ARR[dealDetailObj.sharelimit]:""+dealDetailObj.sharelimit);
        }       
	
        final String msg = temp;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {                	   
                	   showShareScreen();	
                	   dialog.dismiss();
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                   }
               });
        
        AlertDialog alertDialog = builder.create();	
        alertDialog.show();    
	}
	
 	/**
 	 * Confirms before redeeming. Only OK calls redeem(), so the server request is sent only after
 	 * the user agrees.
 	 */
 	public void showRedeemDialog()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.redeem_content)
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) { 
                       redeem();
                       dialog.dismiss();
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                   }
               });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();    
	}
}
