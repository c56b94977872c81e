/*
 * Holds one entry as display-ready strings; distance and price are text here rather than numbers
 * as in the eatery holders, and the constructor sets all six fields.
 */
package com.velneria.valnedor.object;

public class NewNotedObj {
	public String brandName = "";
	public String brandAddress = "";
	public String distance = "";
	public String price = "";
	public String image = "";
	public String review = "";
	
	public NewNotedObj(String brandName,
					   String brandAddress,
					   String distance,
					   String price,
					   String image,
					   String review ){
		this.brandName = brandName;
		this.brandAddress = brandAddress;
		this.distance = distance;
		this.price = price;
		this.image = image;
		this.review = review;
	}
}
