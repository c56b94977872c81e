/*
 * Holds one says entry keyed by eatery_id and says_id, with counters and flags; liked and
 * is8dayspick start false and eatery_name starts empty.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class EightDaysSaysSObj  implements Serializable {
	private static final long serialVersionUID = 7776822625970865281L;
	public long eatery_id;
	public String image;
	public String says_text;
	public long says_id;
	public String says_date;
	public boolean showflag;
	public int likecounter;
	public int commentcounter;
	public String video_id;
	public boolean liked=false;
	public boolean is8dayspick=false;
	public String eatery_name="";
	
}
