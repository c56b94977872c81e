/*
 * Sorts small hand-built lists with each comparator and reads the order back as the names joined,
 * so a single string shows the whole order. The sample values make every tie-break come into play:
 * there are equal distances, equal prices and equal recommendation counts, and names decide what
 * is left.
 */
package com.velneria.valnedor.comparator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import com.velneria.valnedor.object.EateryObj;
import com.velneria.valnedor.object.FriendObj;
import com.velneria.valnedor.object.MyEateryObj;

/** The orders that the eatery lists, the bucket list and the friend pickers sort by. */
public class ComparatorTest {

	private static EateryObj eatery(String name, double distance, int price, int recommendations) {
		EateryObj eatery = new EateryObj();
		eatery.eatery_name = name;
		eatery.distance = distance;
		eatery.price_id = price;
		eatery.recommendations = recommendations;
		return eatery;
	}

	private static MyEateryObj mine(String name, double distance, boolean checked) {
		MyEateryObj eatery = new MyEateryObj();
		eatery.eatery_name = name;
		eatery.distance = distance;
		eatery.checked = checked;
		return eatery;
	}

	/**
	 * Sorts a copy, so each comparator starts from the same original order of the shared list.
	 */
	private static String sorted(List<EateryObj> eateries, Comparator<EateryObj> order) {
		List<EateryObj> copy = new ArrayList<EateryObj>(eateries);
		Collections.sort(copy, order);
		String names = "";
		for (EateryObj eatery : copy) {
			names += eatery.eatery_name;
		}
		return names;
	}

	@Test
	public void eachComparatorSortsByItsRule() {
		// Traced for PriceComparator: price 1 holds A, C and D; C and D (1.0) are nearer than A
		// (2.0), and C comes before D by name; B at price 2 and E at price 3 follow, giving CDABE.
		List<EateryObj> eateries = Arrays.asList(eatery("A", 2.0, 1, 5), eatery("B", 1.0, 2, 5),
				eatery("C", 1.0, 1, 9), eatery("D", 1.0, 1, 5), eatery("E", 0.5, 3, 1));
		// nearest first, then by name
		assertEquals("EBCDA", sorted(eateries, new DistanceComparator()));
		// cheapest first, then nearest, then by name
		assertEquals("CDABE", sorted(eateries, new PriceComparator()));
		// most recommended first, then nearest, then by name
		assertEquals("CBDAE", sorted(eateries, new TopRatedComparator()));

		// unchecked first, then nearest, then by name
		List<MyEateryObj> mine = new ArrayList<MyEateryObj>(Arrays.asList(mine("P", 1.0, true),
				mine("Q", 3.0, false), mine("R", 0.5, true), mine("S", 3.0, false), mine("T", 2.0, false)));
		// The unchecked Q (3.0), S (3.0) and T (2.0) come first: T is nearest, then Q before S by
		// name; the checked R (0.5) then comes before P (1.0), giving TQSRP.
		Collections.sort(mine, new MyEateryComparator());
		String names = "";
		for (MyEateryObj eatery : mine) {
			names += eatery.eatery_name;
		}
		assertEquals("TQSRP", names);

		// by name, as String.compareTo orders it
		List<FriendObj> friends = new ArrayList<FriendObj>(Arrays.asList(new FriendObj("1", "bob"),
				new FriendObj("2", "Carol"), new FriendObj("3", "alice")));
		// String.compareTo compares char codes, so upper case sorts before lower case and Carol
		// comes before alice.
		Collections.sort(friends, new AlphabetComparator());
		assertEquals("Carol", friends.get(0).name);
		assertEquals("alice", friends.get(1).name);
		assertEquals("bob", friends.get(2).name);
	}
}
