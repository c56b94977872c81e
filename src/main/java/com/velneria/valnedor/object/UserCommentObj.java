/*
 * Holds one comment with its author's member_id, username, image and gender; all fields start
 * unset.
 */
package com.velneria.valnedor.object;

public class UserCommentObj {

	public long comment_id;
	public int member_id;
	public String username;
	public String usercomment;
	public String usercomment_date;
	public String displayimage;
	public String gender;
}
