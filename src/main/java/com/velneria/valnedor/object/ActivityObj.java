/*
 * Holds one activity entry as public fields, with non-null string defaults; friends starts null
 * and the counters start at zero.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class ActivityObj implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public long activity_id=0;
	public long eatery_id=0;
	public String eatery_name="";
	public int member_id=0;
	public String username="";
	public String displayimage="";
	public String gender="";
	public String message="";
	public short crowdmeter=0;
	public int likecounter;
	public int commentcounter;
	public byte isrecommended=0;
	public byte activitytype=0;
	public String date="";
	public String image="";
	public String[] friends=null;
	public boolean liked=false;
}
