/*
 * Callback base for Tools.loop: doMap, doList, doEntry, doString and doNull do nothing by default,
 * and the boolean ones return true. Subclasses override the callbacks they need, as
 * JsonParams.clear does with doMap and doList. stop aborts by throwing the inner Stop exception.
 */
package com.mirifen.repertory.channel.utils;

import java.util.Collection;
import java.util.Map;

public class Loop {
    public long count = 0;
    public Object variable;
    public Map.Entry entry;
    public Map map;
    public Object key;
    public Collection list;
    public int index;
    public Object base;
    public void doString(String value){

    }
    public boolean doList(Collection value){
        return true;
    }
    public boolean doMap(Map value){
        return true;
    }
    public boolean doEntry(Map.Entry value){
        return true;
    }
    public void doNull(){

    }
    /**
     * Resets the position fields but leaves count and base as they are.
     */
    public void clear(){
        key = null;
        variable = null;
        index = 0;
        list = null;
        map = null;
        entry = null;
    }
    public class Stop extends RuntimeException {

        public Stop(String message) {
            super(message);
        }

        public Stop(String message, Throwable cause) {
            super(message, cause);
        }

        public Stop(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Stop is a RuntimeException, so it passes up through the callbacks without needing a throws
     * clause.
     */
    public void stop(){
        throw new Stop("");
    }
}
