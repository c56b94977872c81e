/*
 * Holds a user's profile: text fields start null, and the score and count fields start at zero.
 */
package com.velneria.valnedor.object;

public class UserProfileObj {

	public String username = null;
	public String firstname = null;
	public String lastname = null;
	public String bios = null;
	public String displayimage = null;
	public String gender = null;
	public int eightdaysscore = 0;

	public int following = 0;
	public int followers = 0;
	public int myreviews = 0;
	public int mycheckins = 0;
	public int myfaves = 0;

}
