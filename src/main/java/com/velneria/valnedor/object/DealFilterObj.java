/*
 * Holds three filter selections as strings, set by position in location, foodtype, partner order.
 */
package com.velneria.valnedor.object;

public class DealFilterObj {
	public String locationSelected="";
	public String foodtypeSelected="";
	public String partnerSelected="";
	
	public DealFilterObj(String location,String foodtype,String partner){
		locationSelected=location;
		foodtypeSelected=foodtype;
		partnerSelected=partner;
	}
}
