/*
 * Holds one user entry for a checkable list; gender defaults to "M" and the counts to zero.
 */
package com.velneria.valnedor.object;

public class UserObj {
	public String username="";
	public String displayimage="";
	public String gender="M";
	public int myfollowers=0;
	public int myfollowings=0;
	public int member_id=0;
	public boolean checked=false;
}
