// Stand-in for the platform: page caches, kept in memory by page id.
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

/** The cache of one page; two PageCache objects of the same page id share one store. */
public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> STORES = new ConcurrentHashMap<>();
    private final Map<String, String> store;

    public PageCache(String pageId) { store = STORES.computeIfAbsent(String.valueOf(pageId), k -> new HashMap<>()); }

    public String get(String key) { return store.get(key); }
    public void put(String key, String value) { store.put(key, value); }
}
