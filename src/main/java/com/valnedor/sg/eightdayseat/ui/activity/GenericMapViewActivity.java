/*
 * Shows one place on a Google map and offers directions to it. onCreate reads the title, address
 * and coordinates from the intent extras and takes the map from the layout's SupportMapFragment.
 * onResume drops a titled marker and centres the camera at zoom 15. The right button builds a
 * Google Maps directions URL and opens LocationMapDirection with it, while the left button closes
 * the screen.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class GenericMapViewActivity  extends FragmentActivity implements OnClickListener {

	private LatLng mapcenter;
	private double lat = 0.0;
	private double lon = 0.0;
	private String title = "";
	/**
	 * Static, so it is shared across instances of this activity. It is cleared when the left
	 * button closes the screen.
	 */
	private static GoogleMap   mMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_map);

		Bundle b = getIntent().getExtras();
		title   = b.getString("TITLE");
		String address = b.getString("ADDRESS");
		// Coordinates arrive as strings and must parse as doubles; a missing or malformed "LAT" or
		// "LON" extra throws here.
		lat = Double.parseDouble(b.getString("LAT"));
		lon = Double.parseDouble(b.getString("LON"));
		mapcenter = new LatLng(lat, lon);
		
		AppLog.log("TITLE::" + title 
			+ ",  ADDRESS::" + address 
			+ ", LAT::" + lat 
			+ " ... LON::" + lon);
		
	    ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(R.drawable.button_left_location_style);
        btn_left.setOnClickListener(this);
        
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("Map");
        
        ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setBackgroundResource(R.drawable.button_right_getdirection_style);
        btn_right.setOnClickListener(this);
        
		FragmentManager fmanager = getSupportFragmentManager();
        Fragment fragment = fmanager.findFragmentById(R.id.map);
        SupportMapFragment supportmapfragment = (SupportMapFragment)fragment;
        // getMap can return null when the map is not ready, which is why onResume checks it.
        mMap = supportmapfragment.getMap();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppLog.log("onResume[" + this.getClass().getSimpleName() + "]");
		
		// adding the marker
		if (mMap != null) {
			AppLog.log("map is not null..add marker");
			
			// This runs on every resume, so the marker and camera are applied each time the screen
			// comes back to the front.
			Marker mark = mMap.addMarker(new MarkerOptions()
				.position(mapcenter)
			    .title(title));
			mark.setVisible(true);
			
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapcenter, 15));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppLog.log("onDestroy[" + this.getClass().getSimpleName() + "]");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		AppLog.log("onPause[" + this.getClass().getSimpleName() + "]");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			mMap = null;
			overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			break;
		case R.id.btn_right:
	        String maplat = lat + "";
	        String maplon = lon + "";

	        String url = "";
	        // A starting point is added only when the session has a location. Otherwise only the
	        // destination is given. For example, lat 1.3 and lon 103.8 give "...&daddr=1.3,103.8".
	        if (MySession.getInstance().hasLocation()) {
	    		url = "https://maps.google.com/maps?z=10&saddr=" 
	    				+ MySession.getInstance().getLatitude() 
	    				+ "," 
	    				+ MySession.getInstance().getLongtitude()
	    				+ "&daddr=" 
	    				+ maplat + "," 
	    				+ maplon;
	        } else {
	        	url = "https://maps.google.com/maps?z=10&daddr=" + maplat + "," + maplon;
	        }
			
			// Records a tracking event under code 26, with the place title.
			TrackingHelper.getInstance(getApplication()).track(26, title);
	        
			Intent intent = new Intent(this, LocationMapDirection.class);
			intent.putExtra("URL", url);
			intent.putExtra("eatery_name", title);
			startActivity(intent);
			break;
		}
	}

}
