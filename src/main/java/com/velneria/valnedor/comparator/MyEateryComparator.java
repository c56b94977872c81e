/*
 * Orders MyEateryObj values with unchecked entries first, then by ascending distance, then by
 * eatery_name, returning only -1 or 1.
 */
package com.velneria.valnedor.comparator;

import com.velneria.valnedor.object.MyEateryObj;

import java.util.Comparator;

public class MyEateryComparator implements Comparator<MyEateryObj> {

	@Override
	public int compare(MyEateryObj a1, MyEateryObj a2) {
		int result = -1;
		// Example: a checked entry against an unchecked one gives 1 without reading distance, so
		// every checked entry sorts after every unchecked one.
		if (a1.checked && !a2.checked) {
			result = 1;
		} else if (!a1.checked && a2.checked) {
			result = -1;
		} else {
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
		}

		return result;
	}
}
