package com.galmeto.kkcommon.util.cache;

/**
 * A size-bounded cache that drops the least recently used entry first; see
 * {@link android.util.LruCache}. Each entry counts 1 against maxSize.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * True when key has a value. Like get, it marks the entry as recently used.
     */
    public boolean containsKey(K key) {
        return key != null && get(key) != null;
    }
}
