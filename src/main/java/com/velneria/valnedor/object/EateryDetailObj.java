/*
 * Holds the full detail of one eatery, including nested lists of ActivityObj and EateryReviewObj.
 * checkDistance fills distance from the session location only while distance is still negative. It
 * does so by calling calculateDistance, which parses the stored longitude and latitude strings.
 */
package com.velneria.valnedor.object;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.Tools;

import java.io.Serializable;
import java.util.List;

public class EateryDetailObj implements Serializable{

	public long id=0;
	public String eatery_name="";
	public int recommendations=0;
	public String address="";
	public int[] foodtypes=null;
	public int price_id=0;
	public int location_id=0;
	public String longitude="";
	public String latitude="";
	public String thumbnail="";
	public boolean is8dayspick=false;
	public boolean isnewnnoted=false;
	public boolean isreview=false;
	
	//specific
	public byte freewifi_id=0;
	public byte petfriendly_id=0;
	/**
	 * -1 marks distance as not yet computed; checkDistance recomputes only while distance is below
	 * zero.
	 */
	public float distance=-1;
	public String mrt="";
	public String tel="";
	public String website="";
	public String openinghours="";
	public String lastorder="";
	public int crowdmeter=0;
	public String crowdmeter_date="";
	public String review_text="";
	public String review_date="";
	public String[] images=null;
	public CelebQuoteObj[] celebs=null;
	public String todayopeninghours="";
	public String mapurl="";
	
	/**
	 * Both element types implement Serializable, which serializing this object requires.
	 */
	public List<ActivityObj> activities=null;
	public List<EateryReviewObj> reviews=null;
	public String[] videos=null;
	
	public void calculateDistance(){
		if(MySession.getInstance().hasLocation()){
			// If longitude or latitude still holds its empty default, Double.parseDouble throws
			// NumberFormatException.
			distance=Tools.getDistance(MySession.getInstance().getLongtitude(), MySession.getInstance().getLatitude(), Double.parseDouble(longitude), Double.parseDouble(latitude));
		}

	}
    public void checkDistance(){
        if(distance < 0){
            calculateDistance();
        }
    }
}
