package com.beltabex.global.base.web.rpc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 服务缓存: keeps the result of an Invoker for a number of seconds; a null result is not kept.
 */
@Component
public class ServiceCache {

    /**
     * Key to {expiry in millis, result}; entries are only overwritten, never removed.
     */
    private final Map<Object, Object[]> cache = new ConcurrentHashMap<>();

    /**
     * @param second how long the result stays valid
     */
    public Object cacheInvoke(long second, Invoker invoker) {
        Object key = invoker.getKey();
        long now = System.currentTimeMillis();
        // ConcurrentHashMap rejects null keys and values, so a null key or result is never stored.
        if (key != null) {
            Object[] hit = cache.get(key);
            // E.g. stored at 1000 with second 5: expiry 6000, a hit while now is below it.
            if (hit != null && (Long) hit[0] > now) {
                return hit[1];
            }
        }
        Object result = invoker.invoke();
        if (key != null && result != null) {
            cache.put(key, new Object[]{now + second * 1000L, result});
        }
        return result;
    }
}
