/*
 * Adds coupon_id, starting at 0, to the inherited DealObj fields.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

public class JustForMeDealObj extends DealObj implements Serializable {
	private static final long serialVersionUID = 1L;
	public long coupon_id=0;
}
