/*
 * Holds an eatery for a checkable list with a lazily computed distance. checkDistance calls
 * calculateDistance only while distance is below zero, and distance stays -1 when the session has
 * no location.
 */
package com.velneria.valnedor.object;

import com.velneria.valnedor.common.MySession;
import com.velneria.util.Tools;

/**
 * Not Serializable, unlike the other eatery holders.
 */
public class MyEateryObj {
	public long id=0;
	public String eatery_name="";
	public String address="";
	public String longitude="";
	public String latitude="";
	public String thumbnail="";
	public boolean is8dayspick=false;
	
	public double distance=-1;
	
	public boolean checked=false;
	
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
