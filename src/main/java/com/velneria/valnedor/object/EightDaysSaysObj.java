/*
 * Combines an eatery's fields with one says entry's id, counters, liked and showflag. The
 * constructor sets distance to -1, so checkDistance computes it on the first call. It tries again
 * on later calls while the session still has no location.
 */
package com.velneria.valnedor.object;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.Tools;

import java.io.Serializable;

public class EightDaysSaysObj implements Serializable {
	/**
	 * The same value appears in EateryForFeedObj and EightDaysSaysSObj; each class is matched by
	 * its own name, so sharing it links nothing.
	 */
	private static final long serialVersionUID = 7776822625970865281L;
	public long id;
	public String eatery_name;
	public int price_id;
	public String address;
	public String longitude;
	public String latitude;
	public String image;
	public boolean is8dayspick;
	public float distance;
	public String website;
	public String eatery_desc;
	public String eatery_desc_date;
	public int commentcounter;
	public int likecounter;
	public long says_id;
	public String video_id;
	public boolean showflag;
	
	public boolean liked=false;
	
	public EightDaysSaysObj(){
		is8dayspick=false;
		distance=-1;
	}

	public void calculateDistance(){
		if(MySession.getInstance().hasLocation()){
			distance=Tools.getDistance(MySession.getInstance().getLongtitude(), MySession.getInstance().getLatitude(), Double.parseDouble(longitude), Double.parseDouble(latitude));
		}

	}

    public void checkDistance(){
        if(distance < 0){
            calculateDistance();
        }
    }
}
