/*
 * Pairs an int id with a name and a checked flag that starts false.
 */
package com.velneria.valnedor.object;

public class PriceObj {
	public int id=0;
	public String name="";
	public boolean checked=false;
	
	public PriceObj(){
		
	}
	public PriceObj(int id,String name){
		this.id=id;
		this.name=name;
	}
}
