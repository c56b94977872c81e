/*
 * Pairs a string id with a name and a checked flag that starts false.
 */
package com.velneria.valnedor.object;

public class FriendObj {
	public String id="";
	public String name="";
	public boolean checked=false;
	public FriendObj(String id, String name){
		this.id=id;
		this.name=name;
	}
}
