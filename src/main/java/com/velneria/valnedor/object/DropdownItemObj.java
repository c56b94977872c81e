/*
 * Pairs a string id with a name, plus a checked flag that starts false.
 */
package com.velneria.valnedor.object;

public class DropdownItemObj {
	public String id="";
	public String name="";
	public boolean checked=false;
	
	public DropdownItemObj(String id,String name){
		this.id=id;
		this.name=name;
		
	}
}
