/*
 * Keeps one process-wide LruCache of String keys and values, created with capacity 100, shared by
 * every caller.
 */
package com.galmeto.kkcommon.sns.httpnew

import com.galmeto.kkcommon.util.cache.LruCache

object StringCache {

    private var cache = LruCache<String, String>(100)

    fun putCache(key: String, value: String) {
        cache.put(key, value)
    }

    fun getCache(key: String): String? {
        return cache.get(key)
    }

}
