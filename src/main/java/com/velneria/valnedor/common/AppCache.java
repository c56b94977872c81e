/*
 * Creates one synchronized map lazily and shares it, so code on any thread can store, fetch and
 * drop objects by string key; get returns null for a key that is absent.
 */
package com.velneria.valnedor.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide map that screens use to hand values to each other.
 */
public class AppCache {
	private static AppCache _instance = null;
	private final Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());

	public static synchronized AppCache getInstance() {
		if (_instance == null) {
			_instance = new AppCache();
		}
		return _instance;
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void set(String key, Object value) {
		map.put(key, value);
	}

	public void remove(String key) {
		map.remove(key);
	}

	public void clear() {
		map.clear();
	}
}
