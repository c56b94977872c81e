/*
 * Shows one eatery review passed in through the launching intent: the author's avatar, a name with
 * a clickable link, a recommendation tick, the relative time, the message, and a delete control.
 * onCreate reads the serialized review and the eatery id and fills every view once. Taps come back
 * through onClickEvent for the back button, avatar and delete control, and through onLinkClicked
 * for the name link. Deleting goes through showReviewDialog, which broadcasts a progress-start
 * event, sends the delete request with the stored eatery id and the review's activity id, and
 * leaves the screen without waiting for the result.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EateryReviewObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailReviewDetail extends BaseActivity implements com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter {
    /**
     * Set once in onCreate from the intent extra and read by every later handler without a null
     * check, so callers must supply the extra.
     */
    private EateryReviewObj reviewObj = null;
    /**
     * Defaults to 0 when the caller omits it; it is only used as the eatery id of the delete
     * request.
     */
    private long eatery_id = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_review_detail);
		
		reviewObj = (EateryReviewObj) getIntent().getSerializableExtra("DATA_EATERYREVIEW_OBJ");
        eatery_id = getIntent().getLongExtra("eatery_id", 0); 

		// The caller may pick the back button drawable; without the extra the plain back style is
		// used.
		int leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_back_style);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);
		
		ImageView btn_right = (ImageView) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		
		TextView title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("Review");
		
		ImageView review_avatar = (ImageView) findViewById(R.id.review_avatar);
		String imgurl = reviewObj.displayimage;
		// With a null or empty URL the avatar keeps its layout default; otherwise a cached bitmap
		// is shown at once, or the view is handed to the cache loader.
		if (imgurl != null && !imgurl.equals("")) {
			imgurl = Tools.getFinalProfileImageURL(imgurl);			
			Bitmap tmpBitmap = this.appEx.getImageCache().getGenericImage(imgurl);
			if (tmpBitmap == null) {
				this.appEx.getImageCache().loadImage(imgurl, review_avatar);
			} else {
				review_avatar.setImageBitmap(tmpBitmap);
			}
		}
		
		LinkTextView review_name = (LinkTextView) findViewById(R.id.review_name);
		// Start offset of the link inside the name text: 0 when only the username is shown, or the
		// position of the WHO placeholder in the recommended template, so the link lands on the
		// substituted name. For a template like "Tip from WHO" it would be 9.
		int index = 0;
		if (reviewObj.isrecommended) {			
            String text = getText(R.string.review_whorecommendsthis).toString();
            index = text.indexOf("WHO");
            text = text.replace("WHO", reviewObj.username);
            review_name.setText(text);
		} else {
			review_name.setText(reviewObj.username);
		}
		List<Link> links = new ArrayList<Link>();
        Link link = new Link(reviewObj.member_id, reviewObj.username, 0, index);
        links.add(link);
        // The activity passes itself as the LinkAdapter, so taps on this link arrive in
        // onLinkClicked.
        review_name.setLinks(links, this.getResources().getColor(R.color.text_link), this);
        
        review_avatar.setOnClickListener(this);
        // onClickEvent reads these two tags back from the clicked view to choose and fill the
        // profile screen.
        review_avatar.setTag(R.id.member_id, reviewObj.member_id);
        review_avatar.setTag(R.id.username, reviewObj.username);
        
		ImageView review_tick = (ImageView) findViewById(R.id.review_tick);	
		review_tick.setVisibility(reviewObj.isrecommended ? View.VISIBLE : View.GONE);

		TextView review_time = (TextView) findViewById(R.id.review_time);
		review_time.setText(Tools.getUpdatedXAgo(reviewObj.date, MySession
				.getInstance().deviceServerDt));
	
		TextView review_text = (TextView) findViewById(R.id.review_text);
		review_text.setText(reviewObj.message);
		
		ImageView review_delete = (ImageView) findViewById(R.id.review_delete);
		review_delete.setOnClickListener(this);
		// Only the logged-on author of this review gets the delete control; everyone else sees it
		// hidden.
		if(MySession.getInstance().isUserLogon() && MySession.getInstance().member_id==reviewObj.member_id){
			review_delete.setVisibility(View.VISIBLE);
		}else{
			review_delete.setVisibility(View.GONE);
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
	
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.review_avatar:
		case R.id.review_name: 
			int member_id = (Integer) v.getTag(R.id.member_id);
			String username = (String) v.getTag(R.id.username);
			Intent intent;
			// Tapping your own entry opens MyProfileActivity with no ids; anyone else opens
			// UserProfileActivity with the member id and name.
			if(member_id==MySession.getInstance().member_id){
				intent= new Intent(this,MyProfileActivity.class);
	            intent.putExtra("btn_left",R.drawable.button_left_review_style);

			}else{
				intent = new Intent(this, UserProfileActivity.class);
	            intent.putExtra("btn_left",R.drawable.button_left_review_style);
	            intent.putExtra("member_id", member_id);
	            intent.putExtra("username", username);
			}
	        startActivity(intent);
			break;
		
		case R.id.review_delete:
			showReviewDialog();
			
			break;
		}
	}
	
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		// Narrowed to int so the member_id extra has the same type as the one sent from
		// onClickEvent.
		int member_id = (int) id;
		String username = clickText;
		
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("member_id", member_id);
        intent.putExtra("username", username);
        startActivity(intent);
	}
	
	private void showReviewDialog(){
        // Position 0 must stay Delete, because the dialog listener treats item 0 as the delete
        // choice.
        final String[] items = {"Delete", "Cancel"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.dialog_selection,items){
            
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater  = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.dialog_selection,null);
                    holder = new ViewHolder();
                    holder.title=(TextView)convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                }
                else{
                    holder  = (ViewHolder)convertView.getTag();
                }
                holder.title.setText(items[position]);

                return convertView;
            }
            ViewHolder holder;
            class ViewHolder{
                TextView title;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
  
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item==0){
                    // Progress is started by broadcast before the request, and onBackPressed
                    // closes this screen right after sending it, without waiting for the server's
                    // answer.
                    Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(startIntent);
                    MemberAPIManager.getInstance(LocationDetailReviewDetail.this.appEx).sendDeleteReviewRequest(eatery_id, reviewObj.activity_id); 
                    onBackPressed();
                }
                // Reached for both choices, so Cancel just closes the dialog.
                dialog.dismiss();
            
            }
        });
        builder.show();
	
	}
	

}
