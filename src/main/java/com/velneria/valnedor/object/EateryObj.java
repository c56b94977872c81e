/*
 * Holds an eatery for list display, with a lazily computed distance and a collapse flag that
 * starts true.
 */
package com.velneria.valnedor.object;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.Tools;

import java.io.Serializable;

public class EateryObj implements Serializable {

	public long id=0;
	public String eatery_name="";
	public int recommendations=0;
	public String address="";
	public int[] foodtypes=null;
	public int price_id=0;
	public String longitude="";
	public String latitude="";
	public CelebQuoteObj[] celebs=null;
	public String thumbnail="";
	public boolean is8dayspick=false;
	public boolean isnewnnoted=false;
	public boolean isreview=false;
	
	/**
	 * distance is a double here, unlike the float used in EateryForFeedObj.
	 */
	public double distance=-1;
	public boolean collapse=true;
	public String video_id="";
	
	public void calculateDistance(){
		if(MySession.getInstance().hasLocation()){
			// Longitude is passed before latitude for both the session point and this eatery; the
			// empty default strings would make Double.parseDouble throw.
			distance=Tools.getDistance(MySession.getInstance().getLongtitude(), MySession.getInstance().getLatitude(), Double.parseDouble(longitude), Double.parseDouble(latitude));
		}

	}

    public void checkDistance(){
        if(distance < 0){
            calculateDistance();
        }
    }
}
