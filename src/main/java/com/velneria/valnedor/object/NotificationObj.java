/*
 * Holds one notification; the three type fields are bytes and readflag starts false.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class NotificationObj implements Serializable{
	private static final long serialVersionUID = 1L;
	public long notif_id;
	public int member_id;
	public byte notiftype;
	public byte eventtype; 
	public byte actiontype;
	public String actionid="";
	public String message="";
	public String thumbnail="";
	/**
	 * datecreated has no initializer, so it is null until set, unlike the other strings.
	 */
	public String datecreated;
	public boolean readflag=false;
}
