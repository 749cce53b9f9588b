/*
 * Tracks objects already seen: isRepeatExist records each new object as a key in a lazily created
 * HashMap and returns true for any object equal to one recorded before.
 */
package com.beltabex.global.base.common;

import java.util.HashMap;
import java.util.Map;

public class CheckUtil {
    private Map map;

    public boolean isRepeatExist(Object obj) {
        Object old = getMap().get(obj);
        if (old != null) {
            return true;
        }
        getMap().put(obj, "");
        return false;
    }

    public Map getMap() {
        if (map == null) {
            map = new HashMap();
        }
        return map;
    }

}
