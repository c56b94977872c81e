/*
 * Orders FriendObj values by String order of name; any exception while comparing is printed and
 * the pair counts as equal.
 */
package com.velneria.valnedor.comparator;

import com.velneria.valnedor.object.FriendObj;

import java.util.Comparator;

public class AlphabetComparator implements Comparator<FriendObj> {

	@Override
	public int compare(FriendObj a1, FriendObj a2) {
		int result = 0;
		try {
			result = a1.name.compareTo(a2.name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
