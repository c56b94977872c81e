/*
 * Holds the detail of one deal: the same fields as DealObj, declared again rather than inherited,
 * plus deal_desc, deal_tnc, deal_type and coupon_id.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class DealDetailObj implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public long id=0;
	public String deal_name="";
	public String deal_expiry="";
	public String image="";
	public String eatery_name="";
	public String deal_desc="";
	public String deal_tnc="";
	public byte deal_type=0;
	public boolean isnew=false;
	public boolean fullyredeemed=false;
	public String dateredeemed="";
	public short giftcoupontype=0;
	public int sharelimit=0;
	public boolean islocked=false;
	public long coupon_id=0;
}
