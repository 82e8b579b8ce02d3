/*
 * Process-wide cache that maps string keys to arbitrary objects, held in an LruCache of capacity
 * 100. Callers must cast the Object that get returns.
 */
package com.galmeto.bangim.app.common;

import com.galmeto.kkcommon.util.cache.LruCache;

public class ObjectCache {
	static ObjectCache instance;

	LruCache<String, Object> cache = new LruCache<String, Object>(100);

	static class ObjectCacheHolder {
		static ObjectCache INSTANCE = new ObjectCache();
	}

	public static ObjectCache getInstance() {
		if (instance == null)
			instance = ObjectCacheHolder.INSTANCE;
		return instance;
	}

	public void put(String key, Object object) {
		cache.put(key, object);
	}
	
	public Object get(String key) {
		return cache.get(key);
	}

}
