/*
 * Keeps one LRU map of CacheEntry per CacheType in a single instance created at class load.
 * Lookups join group and key with a slash into one map key, and a read drops an entry older than
 * the type's maxAge. Both getInstance forms return that instance, and the Context arguments are
 * not used.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.util.LruCache;

import java.util.EnumMap;
import java.util.Map;

/** In-memory caches, one per type; CorePlatform.clearCache empties them at each login and logout. */
public class CacheManager {

    public enum CacheType {
        /** Avatars, by URL; refetched after a day. */
        TYPE_HEAD(50, 24 * 60 * 60 * 1000L);

        private final int maxEntries;
        private final long maxAge;

        /**
         * maxEntries bounds the LruCache by entry count, since Cache does not override sizeOf;
         * maxAge is in milliseconds, 86,400,000 for a day.
         */
        CacheType(int maxEntries, long maxAge) {
            this.maxEntries = maxEntries;
            this.maxAge = maxAge;
        }
    }

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<CacheType, Cache> caches = new EnumMap<CacheType, Cache>(CacheType.class);

    /**
     * Every type gets its cache here, so getCache never returns null for a declared type.
     */
    private CacheManager() {
        for (CacheType type : CacheType.values()) {
            caches.put(type, new Cache(type));
        }
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public static CacheManager getInstance(Context context) {
        return INSTANCE;
    }

    public Cache getCache(CacheType type) {
        return caches.get(type);
    }

    public void clear(Context context) {
        for (Cache cache : caches.values()) {
            cache.clear();
        }
    }

    /** Entries by group and key; an entry older than its type's age counts as missing. */
    public static class Cache {

        private final CacheType type;
        private final LruCache<String, CacheEntry> entries;

        private Cache(CacheType type) {
            this.type = type;
            this.entries = new LruCache<String, CacheEntry>(type.maxEntries);
        }

        public CacheEntry get(String group, String key) {
            CacheEntry entry = entries.get(group + "/" + key);
            // Example: an entry stored with time 1000 under a one-day maxAge is removed on the
            // first read after 86,401,000; put never checks the time.
            if (entry != null && System.currentTimeMillis() - entry.getTime() > type.maxAge) {
                entries.remove(group + "/" + key);
                return null;
            }
            return entry;
        }

        public void put(String group, String key, CacheEntry entry) {
            entries.put(group + "/" + key, entry);
        }

        public void clear() {
            entries.evictAll();
        }
    }
}
