/*
 * Pairs an int id with a name; both constructors leave checked false.
 */
package com.velneria.valnedor.object;

public class ListItemObj {
	public int id=0;
	public String name="";
	public boolean checked=false;
	
	public ListItemObj(){
		id=0;
		name="";
		checked=false;
	}
	public ListItemObj(int id, String name){
		this.id=id;
		this.name=name;
	}
}
