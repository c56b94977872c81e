/*
 * Process-wide holder for profile values, reached through the synchronized getInstance singleton.
 * Unset values are null for references, -1 for the count fields and 0 for gender, and reset
 * returns every field to exactly those values.
 */
package com.velneria.valnedor.common;

import java.util.List;

public class MyProfileUpdate {
	private static MyProfileUpdate myprofileupdate = null;
	

	public byte[] picture = null;

	public String username = null;
	public String password = null;
	public String emailaddress = null;
	public String firstname = null;
	public String lastname = null;
	public String bios = null;

	public String country = null;
	public String occupation = null;
	public char gender = 0;
	public String mobileno = null;
	public String dob = null;

	// stats
	public int favprice = -1;
	public int myreviews = -1;
	public int mycheckins = -1;

	public List<Integer> favfoodtypelist = null;
	public List<Integer> favlocationlist = null;

	public static synchronized MyProfileUpdate getInstance() {
		if (myprofileupdate == null) {
			myprofileupdate = new MyProfileUpdate();
		}
		return myprofileupdate;
	}

	/**
	 * Restores the same defaults as the field initialisers, so a reset object matches a freshly
	 * created one.
	 */
	public void reset(){
		username = null;
		password = null;
		emailaddress = null;
		firstname = null;
		lastname = null;
		picture = null;

		bios = null;

		country = null;
		occupation = null;
		mobileno = null;
		dob = null;

		mycheckins = -1;
		myreviews = -1;
		favfoodtypelist = null;
		favlocationlist = null;
		favprice = -1;

		gender = 0;
	}

}
