/*
 * Pairs a celeb_id with its celeb_quote text; both start unset, as 0 and null.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class CelebQuoteObj implements Serializable{

	public int celeb_id;
	public String celeb_quote;
	
	public CelebQuoteObj(){
		
	}

}
