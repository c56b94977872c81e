/*
 * Wraps a synchronized HashMap of SoftReferences; each put wraps the value afresh and replaces any
 * earlier entry for the key.
 */
package com.velneria.datastorage;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * In-memory cache whose values are held softly, so the garbage collector may drop them when
 * memory runs low; get then returns null, as for a value never put. A null value may be put.
 */
public class SoftCache<K, V> {
	/**
	 * An entry stays in the map after its value is collected; only clear removes entries.
	 */
	private final HashMap<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();

	public synchronized V get(K key) {
		SoftReference<V> ref = map.get(key);
		return ref == null ? null : ref.get();
	}

	public synchronized void put(K key, V value) {
		map.put(key, new SoftReference<V>(value));
	}

	public synchronized void clear() {
		map.clear();
	}
}
