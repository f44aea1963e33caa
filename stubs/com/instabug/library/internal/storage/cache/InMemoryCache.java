// Stands in for the SDK's in-memory cache: values by key, in insertion order.
package com.instabug.library.internal.storage.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryCache<K, V> {
	private final Map<K, V> map = new LinkedHashMap<>();

	public void put(K key, V value) {
		map.put(key, value);
	}

	public List<V> getValues() {
		return new ArrayList<>(map.values());
	}
}
