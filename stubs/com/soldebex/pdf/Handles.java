// Part of the PDF library stand-in (the library is not rebuilt here): the library passes objects to its
// native layer as long handles; this table maps such handles to the Java objects standing in for them.
// It holds the objects weakly: whoever hands out a handle keeps the object alive.
package com.soldebex.pdf;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Handles {
	private static final Map<Long, WeakReference<Object>> byId = new ConcurrentHashMap<>();
	private static final Map<Object, Long> ids = new WeakHashMap<>();
	private static long next = 1;

	public static synchronized long id(Object o) {
		if (o == null) return 0;
		Long id = ids.get(o);
		if (id == null) {
			id = next++;
			ids.put(o, id);
			byId.put(id, new WeakReference<>(o));
			if (id % 4096 == 0) byId.values().removeIf(r -> r.get() == null);
		}
		return id;
	}

	public static Object get(long id) {
		WeakReference<Object> r = byId.get(id);
		return r == null ? null : r.get();
	}
}
