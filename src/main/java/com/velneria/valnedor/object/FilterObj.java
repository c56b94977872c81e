/*
 * Holds the selected list filters: four string selections that start null and five boolean
 * toggles.
 */
package com.velneria.valnedor.object;

public class FilterObj {
	public String budgetSelected=null;
	public String locationSelected=null;
	public String foodtypeSelected=null;
	public String moodSelected=null;
	
	public boolean eightDaysNewNote=false;
	public boolean eightDaysReviews=false;
	public boolean eightDaysPicks=false;
	public boolean celebFaves=false;
	public boolean openLate=false;
	
	/**
	 * All five booleans are positional, so swapping two of them in a call still compiles; pass
	 * them as enote, ereviews, epicks, faves, openLate.
	 */
	public FilterObj(String budget,String location, String foodtype,String mood, boolean enote, boolean ereviews, boolean epicks, boolean faves, boolean openLate){
		budgetSelected=budget;
		locationSelected=location;
		foodtypeSelected=foodtype;
		moodSelected=mood;
		eightDaysNewNote = enote;
		eightDaysReviews = ereviews;
		eightDaysPicks = epicks;
		celebFaves = faves;
		this.openLate = openLate;
	}
}
