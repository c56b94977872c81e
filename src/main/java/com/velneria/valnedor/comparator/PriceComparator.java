/*
 * Orders EateryObj values by ascending price_id, then ascending distance, then eatery_name,
 * returning only -1 or 1.
 */
package com.velneria.valnedor.comparator;

import com.velneria.valnedor.object.EateryObj;

import java.util.Comparator;

public class PriceComparator implements Comparator<EateryObj> {

	@Override
	public int compare(EateryObj a1, EateryObj a2) {
		int result = -1;
		// Example: price_id 2 against 3 gives -1 at once; distance and name are read only when the
		// price_id values match.
		if (a1.price_id == a2.price_id) {
			if (a1.distance == a2.distance) {
				if (a1.eatery_name.compareTo(a2.eatery_name) < 0) {
					result = -1;
				} else {
					result = 1;
				}
			} else {
				if (a1.distance < a2.distance) {
					result = -1;
				} else {
					result = 1;
				}
			}

		} else {
			if (a1.price_id < a2.price_id) {
				result = -1;
			} else {
				result = 1;
			}
		}

		return result;
	}
}
