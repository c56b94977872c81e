/*
 * Holds one review keyed by eatery_id and member_id; every field starts unset.
 */
package com.velneria.valnedor.object;

public class ReviewObj {

	public byte isrecommended;
	public long eatery_id;
	public int member_id;
	public String username;
	public String displayimage;
	public String message;
	public String date;
}
