/*
 * Shows one deal's details, fetches the full detail record through MemberAPIManager, and lets a
 * logged-in member redeem or unlock the deal or share it by SMS, email or another screen. initView
 * reads the deal from the arguments and wires the views. onResumeEx registers one broadcast
 * receiver, reads the cached detail, requests it if it is absent, and calls updateUI. Replies come
 * back as broadcasts, and the receiver re-reads the detail, repaints, or reports the redeem
 * result. dealDetailObj is the shared state: it stays null until a detail has been fetched, and
 * the redeem, SMS and email actions do nothing while it is null.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealDetailObj;
import com.velneria.valnedor.object.DealObj;
import com.velneria.valnedor.object.JustForMeDealObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * initView must have set dealObj before onResumeEx, refresh or redeem run, because each of them
 * reads dealObj.id.
 */
public class MyDealDetailFragment extends BaseFragment
{

	
	
	/**
	 * Drawable for the back button, taken from the "btn_left" argument; it defaults to
	 * button_left_back_style when that argument is absent.
	 */
	private int leftBtnId=0;
	private String titleName = "Deal";
	private TextView eatery_offer=null;
	private TextView eatery_expiredDate=null;
	private TextView eatery_description=null;
	private RelativeLayout layout_coupon_terms=null;
	private ImageView eatery_image=null;
	
	private ScrollView scrollView=null;
	private RelativeLayout panel_share=null;
	private RelativeLayout panel_share_fb=null;
	private RelativeLayout panel_share_tw=null;
	private RelativeLayout panel_share_sms=null;
	private RelativeLayout panel_share_email=null;
	private RelativeLayout panel_share_cancel=null;
	
	
	/**
	 * Recreated on each email share with an image, as "image.png" in the external storage root.
	 */
	private File fileAttachment=null;//for email
	
	private RelativeLayout btn_redeem=null;
	private TextView  txt_redeem=null;
	
	/**
	 * Full detail from MemberAPIManager's cache, keyed by deal id and coupon_id; replaced on each
	 * resume and on each EVENT_DEALDETAIL_STATUS broadcast.
	 */
	DealDetailObj dealDetailObj=null;
	/**
	 * Keeps the raw argument so it can be tested for JustForMeDealObj; dealObj is the same
	 * reference cast to DealObj.
	 */
	Object obj=null;
	DealObj dealObj=null;
	
	ImageView btn_right=null;
	
	
	boolean isRedeemed=false;
	
	/**
	 * Stops onResumeEx from registering the receiver again on every resume.
	 */
	private boolean receiverRegistered=false;
	
	//public deals are looked up by deal id only,
	//JFM deals also pass the coupon_id from JustForMeDealObj
	
	long coupon_id=-1;//passing from justforme
	
	
	
	
	 /**
	  * Inflated without a parent; initView later reaches this view through getView.
	  */
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_my_deal_detail, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView so that getView already returns the inflated
        // layout.
        initView();
    }

	public void initView() 
	{		

		
		mainView=this.getView();		
		
		Bundle args = getArguments();
		// The arguments must carry DATA_DEAL_OBJ; a JustForMeDealObj also supplies coupon_id,
		// otherwise coupon_id stays -1.
		obj=args.getSerializable("DATA_DEAL_OBJ");
		dealObj=(DealObj)obj;
		if(obj instanceof JustForMeDealObj)
		{
			JustForMeDealObj tmpobj=(JustForMeDealObj)obj;
			coupon_id=tmpobj.coupon_id;			
		}
		
		
		AppLog.log("MyDealDetailActivity >>>> deal_id::"+dealObj.id );
		leftBtnId = args.getInt("btn_left",R.drawable.button_left_back_style);
					
		ImageView btn_left = (ImageView)mainView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);
		
		btn_right = (ImageView)mainView.findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_sharetext_style);
		btn_right.setOnClickListener(this);
		
		
		TextView title_text=(TextView)mainView.findViewById(R.id.title_text);
		title_text.setText(titleName);
		
		
		eatery_image=(ImageView)mainView.findViewById(R.id.eatery_image); 
		eatery_offer =(TextView)mainView.findViewById(R.id.eatery_offer);	
		eatery_description=(TextView)mainView.findViewById(R.id.eatery_description);
		eatery_expiredDate=(TextView)mainView.findViewById(R.id.eatery_expiredDate);
		
		
		layout_coupon_terms=(RelativeLayout)mainView.findViewById(R.id.layout_coupon_terms);
		layout_coupon_terms.setOnClickListener(this);		
		
		eatery_offer.setText(dealObj.deal_name);
		
		
		scrollView=(ScrollView)mainView.findViewById(R.id.scrollview);		
		panel_share=(RelativeLayout)mainView.findViewById(R.id.panel_share);		
		panel_share_fb=(RelativeLayout)mainView.findViewById(R.id.share_facebook);
		panel_share_fb.setOnClickListener(this);
		
		panel_share_tw=(RelativeLayout)mainView.findViewById(R.id.share_twitter);
		panel_share_tw.setOnClickListener(this);
		
		panel_share_sms=(RelativeLayout)mainView.findViewById(R.id.share_sms);
		panel_share_sms.setOnClickListener(this);
		
		panel_share_email=(RelativeLayout)mainView.findViewById(R.id.share_email);
		panel_share_email.setOnClickListener(this);
		
		panel_share_cancel=(RelativeLayout)mainView.findViewById(R.id.share_cancel);
		panel_share_cancel.setOnClickListener(this);
		
		//check if deal is fully redeemed
		mainView.findViewById(R.id.panel_fullyredeemed).setVisibility(dealObj.fullyredeemed?View.VISIBLE:View.GONE);
		
		
		btn_redeem=(RelativeLayout)mainView.findViewById(R.id.btn_redeem);	
		txt_redeem=(TextView)mainView.findViewById(R.id.txt_redeem);
		
		// Logs a view of this deal by name with the tracking helper.
		TrackingHelper.getInstance(appEx).track(39, dealObj.deal_name);
		
	}


	

	@Override
	public void onClickEvent(View v) {
		
		// Every view given setOnClickListener(this) arrives here and is dispatched by its id.
		switch (v.getId()) {		
		
		case R.id.btn_left:
			MainFragmentActivity main=(MainFragmentActivity)getActivity();
			main.menuClicked();								
			break;	
		case R.id.btn_right:
			
			// The share button toggles the panel, and the scroll view is enabled exactly while the
			// panel is visible.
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
		case R.id.share_facebook:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			// Share type 0 goes with the Facebook entry and 1 with the Twitter entry; both hand
			// the current detail to MyDealDetailShare.
			Intent intentfb=new Intent(getActivity(),MyDealDetailShare.class);
			intentfb.putExtra("DATA_SHARE_TYPE", 0);
			intentfb.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
			startActivity(intentfb);
			
			
			break;
			
		case R.id.share_twitter:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			Intent intenttw=new Intent(getActivity(),MyDealDetailShare.class);
			intenttw.putExtra("DATA_SHARE_TYPE", 1);
			intenttw.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
			startActivity(intenttw);
			
			
			break;
		case R.id.share_sms:
			if(dealDetailObj!=null)
			{
				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);
				
				// The subject template holds a tag string that is replaced with the eatery name,
				// so the same template serves every deal.
				String share_deal_tag=this.getResources().getText(R.string.share_deal_eatery_tag).toString();
				
				String subject = getText(R.string.share_deal_email_subject).toString();
				subject = subject.replace(share_deal_tag,dealDetailObj.eatery_name);
				
				// The SMS text is three lines: the filled-in subject, the deal name, and the app
				// link.
				String smsBody = subject +"\n"+dealDetailObj.deal_name +'\n'+"http://deals.example/app"; 
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.putExtra("sms_body", smsBody);
				// The sms_body extra pre-fills the message in the app that handles this MIME type.
				smsIntent.setType("vnd.android-dir/mms-sms");
				startActivity(smsIntent);
			}
		      
			break;
		case R.id.share_email:
			if(dealDetailObj!=null)
			{
				panel_share.setVisibility(View.GONE);
				scrollView.setEnabled(false);
			String body =dealDetailObj.deal_name +'\n'+"http://deals.example/app"; 
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("jpeg/image"); 
			
			emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL,"");
			emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, body);
			
			String share_deal_tag=this.getResources().getText(R.string.share_deal_eatery_tag).toString();
			
			String subject = getText(R.string.share_deal_email_subject).toString();
			subject = subject.replace(share_deal_tag,dealDetailObj.eatery_name);
			
			emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			//create file for attachment
			if (dealDetailObj.image!=null) {
				
				// Only the cached bitmap is used here; nothing is downloaded at this point.
				String thumbnailURL=Tools.getFinalDealImageURL(dealDetailObj.image);
				Bitmap tmpBitmap=appEx.getImageCache().getGenericImage(thumbnailURL);	
				
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				
		        fileAttachment = new File(extStorageDirectory, "image.png");
		        
		        
		        
		        // An old file with the same name is deleted first, so the attachment holds only
		        // the current deal's image.
		        if(fileAttachment.exists())
				{
		        	fileAttachment.delete();
					fileAttachment=new File(extStorageDirectory,"image.png");
				}
		        	        
		        // The bitmap is written as PNG at quality 100; a failure is only logged, and the
		        // email intent is still sent.
		        try {
			        
			        OutputStream outStream = new FileOutputStream(fileAttachment);
			        tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);			       
			        outStream.flush();
			        outStream.close();
			        
			    } catch (Exception e) {
			    	AppLog.log("Exception: "+e);
			    }
				
			}
			
	        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fileAttachment));
			
			// Lets the user pick the app that sends the email.
			startActivity(Intent.createChooser(emailIntent,"Share via:")); 
			}
		     
			break;
		case R.id.share_cancel:
			panel_share.setVisibility(View.GONE);
			scrollView.setEnabled(false);
			break;
		case R.id.layout_coupon_terms:
			// Opens the terms screen with the current detail.
			Intent intents=new Intent(getActivity(),MyDealTermActivity.class);
			intents.putExtra("DATA_DEALDETAIL_OBJ", dealDetailObj);
			startActivity(intents);		
			break;	
		// The label and the button behave alike: a user who is not logged in gets the member-only
		// dialog; with no detail loaded nothing happens; a locked deal gets the unlock dialog;
		// otherwise the redeem confirmation is shown.
		case R.id.btn_redeem:
		case R.id.txt_redeem:
			//not logged in yet, show member only
			if(!MySession.getInstance().isUserLogon())
			{
				showMemberOnlyDialog();	
			}
			else
			{
				if(dealDetailObj!=null)
				{
					 if(dealDetailObj.islocked)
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
		default:
			break;
		}
		
		
	}
	
	

    

    @Override
    public void onResumeEx() {
    	//register all events
    	if(!receiverRegistered)
    	{
    	// The same receiver object is registered for three actions. The single unregisterReceiver
    	// call in onDestroyEx removes all three filters.
    	getActivity().registerReceiver( receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));		
    	getActivity().registerReceiver( receiver, new IntentFilter("EVENT_DEALDETAIL_STATUS"));
    	getActivity().registerReceiver( receiver, new IntentFilter("EVENT_REDEEMDEAL_STATUS"));
    	receiverRegistered=true;
    	}
    	
    	// Uses the cached copy when there is one, so a resume repaints at once without a network
    	// round trip.
    	dealDetailObj=MemberAPIManager.getInstance(appEx).getDealDetailObj(dealObj.id,coupon_id);
    	
    	//if it is empty, then we try to fetch it.
    	if(dealDetailObj==null)
    	{
    		// The request is asynchronous: updateUI below does nothing while the detail is null,
    		// and the receiver calls it again once EVENT_DEALDETAIL_STATUS arrives.
    		refresh();
    	}
    	
    	
    	updateUI();
    	
    	
    }
    
    @Override
    public void refresh() {
    	
    	
    	// Starts the shared progress bar; the receiver stops it on a detail reply, a redeem reply
    	// or an HTTP exception.
    	Intent startIntent=new Intent("EVENT_START_PROGRESSBAR");
		this.appEx.sendBroadcast(startIntent);
						
		
		// The last two arguments are empty here; redeem uses the same positions for longitude and
		// latitude.
		MemberAPIManager.getInstance(appEx).sendDealDetailRequest(dealObj.id,coupon_id,"","");
				
    }
    
    /**
     * Does nothing until dealDetailObj is loaded. An empty or null dateredeemed means the deal has
     * not been redeemed, and the page shows the redeem or unlock control; otherwise it shows the
     * redeemed date.
     */
    public void updateUI(){
    	
    	if(dealDetailObj!=null){
    		mainView.findViewById(R.id.panel_fullyredeemed).setVisibility(dealObj.fullyredeemed?View.VISIBLE:View.GONE);
    		if(dealDetailObj.dateredeemed==null || dealDetailObj.dateredeemed.equals(""))
    		{    			
    			//disable datelabel
    			mainView.findViewById(R.id.panel_dateredeemed).setVisibility(View.GONE);
    			mainView.findViewById(R.id.icon_dateredeemed).setVisibility(View.GONE);
    			mainView.findViewById(R.id.txt_dateredeemed).setVisibility(View.GONE);
    			
    			//enable redeem button
    			txt_redeem.setVisibility(View.VISIBLE);
    			btn_redeem.setVisibility(View.VISIBLE);
    			
    			// The blue background marks the button as active again, undoing the dark style the
    			// redeemed branch may have set earlier.
    			btn_redeem.setBackgroundResource(R.drawable.button_blue_style);
    			
    			// When the deal is fully redeemed only the button is hidden, and no click listener
    			// is attached.
    			if(dealDetailObj.fullyredeemed){
    				
    				btn_redeem.setVisibility(View.GONE);
    			}
    			else
    			{
    				
    				//if not is locked, then you can redeem
    				AppLog.log("updateUI::"+dealDetailObj.islocked);
    				// A locked deal shows the unlock label; the same click then leads to
    				// showUnlockDialog instead of showRedeemDialog.
    				if(dealDetailObj.islocked)
    				{
    					txt_redeem.setText(R.string.txt_unlock);
    				}
    				else
    				{
    					txt_redeem.setText(R.string.txt_redeem);
    				}
    				
    				// Both the background and the label are clickable. onClickEvent handles
    				// btn_redeem and txt_redeem the same way.
    				btn_redeem.setOnClickListener(this);
    				txt_redeem.setOnClickListener(this);
    			}
    			
    			
    			
    		}
    		else
    		{
    			//enable datelabel
    			AppLog.log("updateUI::"+dealDetailObj.dateredeemed);
    			mainView.findViewById(R.id.panel_dateredeemed).setVisibility(View.VISIBLE);
    			mainView.findViewById(R.id.icon_dateredeemed).setVisibility(View.VISIBLE);
    			mainView.findViewById(R.id.txt_dateredeemed).setVisibility(View.VISIBLE);
    			
    			txt_redeem.setVisibility(View.GONE);
    			// Once redeemed, the button stays visible as a dark, unclickable panel and its
    			// label is hidden.
    			btn_redeem.setVisibility(View.VISIBLE);
    			
    			btn_redeem.setBackgroundResource(R.drawable.panel_bg_dark_style);
    			btn_redeem.setOnClickListener(null);
    			
    			//populate datelabel
    			TextView txt_redeemeddate=(TextView)mainView.findViewById(R.id.txt_dateredeemed);
    			
    			// Converts the server timestamp from yyyy-MM-dd HH:mm:ss into day, short month
    			// name, year, and 12-hour time with AM/PM.
    			String redeemeddate=Tools.formatDateString(dealDetailObj.dateredeemed, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a");			
    			String temp=this.getText(R.string.txt_redeemedondate).toString();		
    			
    			// The string resource uses the placeholder DATE, which is swapped for the
    			// formatted date.
    			temp=temp.replace("DATE",redeemeddate);
    			txt_redeemeddate.setText(temp);
    			
    		}    		
    		
    		
    		AppLog.log("dealDetailObj.image::"+dealDetailObj.image);
    		// An empty image name skips the picture. A cached bitmap is shown directly; otherwise
    		// the image cache loads it into eatery_image.
    		if(!dealDetailObj.image.equals(""))
    		{
    			
    			
    			String image_url=Tools.getFinalDealImageURL(dealDetailObj.image);
    			Bitmap tmpBitmap=appEx.getImageCache().getGenericImage(image_url);		
    			
    			
    			if (tmpBitmap==null)  {
    				appEx.getImageCache().loadImage(image_url,eatery_image);					
    			}
    			else
    			{
    				eatery_image.setImageBitmap(tmpBitmap);
    			}
    		
    		}
    		AppLog.log("dealDetailObj.image::"+dealDetailObj.image);
    		
    		eatery_description.setText(dealDetailObj.deal_desc);
    		
    		// The expiry holds only a date (yyyy-MM-dd) and is shown as day, short month and year
    		// inside the "valid through" template.
    		String date=Tools.formatDateString(dealDetailObj.deal_expiry, "yyyy-MM-dd", "dd MMM yyyy");
			String tmp=MyDealDetailFragment.this.getText(R.string.deal_offervalidthrough).toString();			
			tmp=tmp.replace("DATE", date);
			
			eatery_expiredDate.setText(tmp);
    		
			eatery_offer.setText(dealDetailObj.deal_name);
			
			
			 // Re-enables the share button, which redeem disables while a request is pending.
			 btn_right.setEnabled(true);

    	}
    	
    	
    }  



    @Override
    public void onPauseEx() {
    }

    @Override
    public void onDestroyEx() {
    	
    	// Removes the receiver for all three actions it was registered for.
    	getActivity().unregisterReceiver( receiver );
    	
    }
    
    /**
     * Runs on broadcasts from the API layer and ties the network replies back to this page.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	AppLog.log("onReceive:"+intent.getAction());
        	
        	if (intent.getAction().equals( "EVENT_HTTP_EXCEPTION" )) {
        		
        		// An HTTP exception only stops the progress bar; the page keeps what it already
        		// shows.
        		stopProgressBar();
        		
        	} 
        	else if (intent.getAction().equals( "EVENT_DEALDETAIL_STATUS" )) {
        		stopProgressBar();
        		
        		//read the detail fetched from the server
        		dealDetailObj=MemberAPIManager.getInstance(appEx).getDealDetailObj(dealObj.id,coupon_id);
        		
        		updateUI();
        		
        		
        		//refresh my deal list.
        		if(dealDetailObj.deal_type==0)
        		{
        			//public deal
        			appEx.sendBroadcast(new Intent("EVENT_MYPUBLICDEAL_STATUS"));
        		}
        		else
        		{
        			//jfm deal
        			appEx.sendBroadcast(new Intent("EVENT_MYJUSTFORMEDEAL_STATUS"));
        		}
        		
        	}        	
        	else if (intent.getAction().equals( "EVENT_REDEEMDEAL_STATUS" )) {
        		
        		stopProgressBar();
        		
        		// Status 0 means success. A missing status reads as -1 and is handled as a
        		// failure: the detail is fetched again and the server's description is shown.
        		int loginStatus=intent.getIntExtra("DATA_STATUS", -1);
    			String loginStatusDesc=intent.getStringExtra("DATA_STATUSDESC");
    			
    			
    			
    			if(loginStatus==0)
    			{    				
    				String dateredeemed=intent.getStringExtra("DATA_DATEREDEEMED");    				
    				redeemSuccess(dateredeemed);
    				 				
    			}
    			else{
    				refresh();
    				showAlertDialog(loginStatusDesc);
    							
    			}
    			
        	} 
        	
        }
    };
    
    
    /**
     * Picks the success message. A public deal (deal_type 0) and a JFM deal with a giftcoupontype
     * other than 2 keep the default message; giftcoupontype 2 uses a share-with-friends message
     * worded for one friend or for several.
     */
    private void redeemSuccess(String dateredeemed){
    	String msg=getText(R.string.redeemsuccess_msg).toString();    	
    	if(dealDetailObj.deal_type==0)
		{
			//public deal
			appEx.sendBroadcast(new Intent("EVENT_MYPUBLICDEAL_STATUS"));
			 
		}
		else
		{
			//jfm deal
			appEx.sendBroadcast(new Intent("EVENT_MYJUSTFORMEDEAL_STATUS"));
			
			
			if(dealDetailObj.giftcoupontype==2)
			{
				//share 
				if(dealDetailObj.sharelimit==1)
				{
					msg=getText(R.string.redeemsuccess_sharefriend_msg).toString();
				}
				else
				{
					msg=getText(R.string.redeemsuccess_sharefriend_msg2).toString();
					// SHARELIMIT becomes NUMBER_ARR[sharelimit] when that index is in range; with
					// a 10-entry array and sharelimit 12, the text "12" is used instead.
					msg=msg.replace("SHARELIMIT", dealDetailObj.sharelimit<Const.NUMBER_ARR.length?Const.NUMBER_ARR[dealDetailObj.sharelimit]:""+dealDetailObj.sharelimit);
				}
				
			}
		}    	
    	
    	
    	
    	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	 builder.setMessage(msg)
    	 .setCancelable(false)
		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int id) {						
					dialog.dismiss();
					// The refresh fetches the detail again, so updateUI then shows the redeemed
					// date; giftcoupontype 2 continues to the share screen.
					refresh();
					
					//if share to friend
					if(dealDetailObj.giftcoupontype==2)
					{
						showShareScreen();
					}
				 
					
				} 
		 });
		
		AlertDialog alertDialog = builder.create();			
		alertDialog.show();
    }
    
    private void showShareScreen(){
    	
    	if(dealDetailObj!=null)
		{
    		// Hands the current detail to ShareFriendActivity; nothing opens while the detail is
    		// null.
    		Intent intent=new Intent(getActivity(),ShareFriendActivity.class);
			intent.putExtra("DATA_DEALDETAIL_OBJ",dealDetailObj);	
			startActivity(intent);      		
		}
    }
    
    private void redeem()
    {
    	// Share stays disabled until updateUI runs on the refreshed detail.
    	btn_right.setEnabled(false);
    	
    	Intent startIntent=new Intent("EVENT_START_PROGRESSBAR");
	    appEx.sendBroadcast(startIntent);
	    
    	if(MySession.getInstance().hasLocation())
		{
    		
			// Longitude is passed before latitude, as decimal strings; without a known location
			// both are sent as empty strings.
			MemberAPIManager.getInstance(appEx).sendRedeemDealRequest(dealObj.id,coupon_id,""+MySession.getInstance().getLongtitude(),""+MySession.getInstance().getLatitude());			
		}
		else
		{
			MemberAPIManager.getInstance(appEx).sendRedeemDealRequest(dealObj.id,coupon_id,"","");
		}			
    	
    }
    
    public void showUnlockDialog()
    {
    	
    	 String sharetounlock_content="";
    	 // The caller has already checked that dealDetailObj is not null. A sharelimit of 1 uses
    	 // the singular text; any other value fills SHARELIMIT the same way as redeemSuccess.
    	 if(dealDetailObj.sharelimit==1)
		    	{
			    		sharetounlock_content=getText(R.string.share1tounlock_content).toString();
		    	}
		    	else
		    	{
		    		sharetounlock_content=getText(R.string.shareXtounlock_content).toString();
			    	sharetounlock_content=sharetounlock_content.replace("SHARELIMIT", dealDetailObj.sharelimit<Const.NUMBER_ARR.length?Const.NUMBER_ARR[dealDetailObj.sharelimit]:""+dealDetailObj.sharelimit);
		    	}
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	 builder.setMessage(sharetounlock_content)
    	 .setCancelable(false)
		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int id) {						
					
				 // Confirming opens the share screen, since sharing is how this deal is unlocked.
				 showShareScreen();	
				 dialog.dismiss();
				} 
		 }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int id) {						
					
				 dialog.dismiss();
				} 
		 });
		
		AlertDialog alertDialog = builder.create();			
		alertDialog.show();
    	
    }
    
    public void showRedeemDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	 builder.setMessage(R.string.redeem_content)
    	 .setCancelable(false)
		 .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int id) {						
				 // Starts the redeem request; the outcome returns as EVENT_REDEEMDEAL_STATUS and
				 // is handled by the receiver.
				 redeem();	
				 dialog.dismiss();
				} 
		 }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,int id) {						
					
				 dialog.dismiss();
				} 
		 });
		
		AlertDialog alertDialog = builder.create();			
		alertDialog.show(); 

    }

	
}
