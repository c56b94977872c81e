/*
 * Pairs a name with a versiondate; neither constructor sets modifieddate, which keeps its empty
 * default.
 */
package com.velneria.valnedor.object;

public class ListVersionObj {
	public String name="";
	public String versiondate="";
	public String modifieddate="";
	
	public ListVersionObj(){
		this.name="";
		this.versiondate="";
	}
	public ListVersionObj(String name, String versiondate){
		this.name=name;
		this.versiondate=versiondate;
	}
}
