/*
 * Stand-in for android.support.v4.util.LruCache (support-v4, not served by any registry here; the
 * Mapbox 0.7.4 jar extends and calls it): the platform android.util.LruCache does the work
 * (get, put, remove, evictAll, maxSize, resize, snapshot, sizeOf, entryRemoved).
 */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
