/*
 * Holds the current member's profile fields, with strings starting null, favprice at -1 and
 * picture as raw bytes.
 */
package com.velneria.valnedor.object;

import java.util.List;

public class MyProfileObj {
	public byte[] picture=null;
	public String username=null;
	public String password=null;
	public String firstname=null;
	public String lastname=null;
	public String bios=null;
	public String displayimg=null;
	public String country=null; 
	public String occupation=null;
	public String gender=null;
	public String mobileno=null;
	public String dob=null;
	public int favprice=-1;
	
	/**
	 * These lists start null rather than empty, so check them before iterating.
	 */
	public List<Integer> favfoodtypelist = null;
	public List<Integer> favlocationlist = null;
	
}
