package com.beltabex.global.base.web.rpc.cache;

/**
 * A call whose result ServiceCache keeps under getKey().
 */
public interface Invoker {
    Object invoke();

    /**
     * Equal keys share one cached result, so keys need consistent equals and hashCode; null
     * disables caching.
     */
    Object getKey();
}
