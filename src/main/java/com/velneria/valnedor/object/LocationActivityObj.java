/*
 * Holds one activity entry at a location; fields default to empty strings and zero, and the
 * six-argument constructor sets all of them.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class LocationActivityObj implements Serializable {
	/**
	 * A fixed serialVersionUID keeps older serialized copies readable after compatible changes.
	 */
	private static final long serialVersionUID = -8440977848091096156L;

	public String name="";
	public String avatar="";
	public String date="";
	public int crowdLevel=0;
	public String review="";
	public String attachImg="";

	public LocationActivityObj(){

	}
	public LocationActivityObj(String name, String avatar, String date,
			int crowdLevel, String review, String attachImg) {
		super();
		this.name = name;
		this.avatar = avatar;
		this.date = date;
		this.crowdLevel = crowdLevel;
		this.review = review;
		this.attachImg = attachImg;
	}
	
}
