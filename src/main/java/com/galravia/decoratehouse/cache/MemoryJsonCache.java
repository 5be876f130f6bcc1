/*
 * Holds JSON objects in memory by key and evicts the least recently used ones once their
 * serialized byte size passes 2 * 1024 * 1024 = 2,097,152 bytes. Callers store with putJson and
 * read with getJson, which returns null on a miss.
 */
package com.galravia.decoratehouse.cache;

import android.support.v4.util.LruCache;
import android.util.Log;

import org.json.JSONObject;

public class MemoryJsonCache {

    private LruCache<String, JSONObject> mCache = new LruCache<String, JSONObject>(2 * 1024 * 1024) {
        // Size is the length of the serialized text in the platform default charset, so {"a":1}
        // counts as 7 bytes.
        @Override
        protected int sizeOf(String key, JSONObject json) {

            //             The cache size will be measured in bytes rather than number
            //             of items.
            return json.toString().getBytes().length;
        }
    };

    public JSONObject getJson(String key) {
        Log.i("memory cache", "url:" + key + ",cache:" + mCache.get(key));
        return mCache.get(key);
    }

    public void putJson(String key, JSONObject jsonObj) {
        mCache.put(key, jsonObj);
    }
}
