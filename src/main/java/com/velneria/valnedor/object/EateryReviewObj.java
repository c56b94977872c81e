/*
 * Holds one review of an eatery; isrecommended is a boolean here, whereas ReviewObj and
 * ActivityObj store it as a byte.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class EateryReviewObj implements Serializable {

	public long activity_id=0;
	public int member_id;
	public String username;
	public String displayimage;
	public String gender;
	public boolean isrecommended=false;
	public String message;
	public String date;
	
}
