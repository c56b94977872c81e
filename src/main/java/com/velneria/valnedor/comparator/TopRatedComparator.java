/*
 * Orders EateryObj values by recommendations from most to fewest, then by ascending distance, then
 * by eatery_name, returning only -1 or 1.
 */
package com.velneria.valnedor.comparator;

import com.velneria.valnedor.object.EateryObj;

import java.util.Comparator;

public class TopRatedComparator implements Comparator<EateryObj> {

	@Override
	public int compare(EateryObj a1, EateryObj a2) {
		int result = -1;
		// Example: 10 recommendations against 4 gives -1, so the entry with 10 sorts first;
		// distance decides only on a tie.
		if (a1.recommendations == a2.recommendations) {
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
			// most recommendations first
			if (a1.recommendations > a2.recommendations) {
				result = -1;
			} else {
				result = 1;
			}
		}

		return result;
	}
}
