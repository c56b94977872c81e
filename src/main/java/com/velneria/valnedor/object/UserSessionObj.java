/*
 * Carries one stored session row between UserSessionDAO and its callers.
 */
package com.velneria.valnedor.object;

public class UserSessionObj {
	public String emailaddress;
	public String password;
	public int member_id;
	public String sessionid;
}
