/*
 * Joins values into one string with a separator, dropping duplicates while keeping first-seen
 * order, and optionally wraps each in single quotes. Select uses it to build cache keys and GROUP
 * BY lists.
 */
package com.mirifen.repertory.channel.utils.sql;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SqlUtils {


    public static String joinUnique ( CharSequence join, Collection objs) {
        return _joinUnique( join, objs, false) ;
    }

    public static String joinUnique ( CharSequence join,  Object... objs) {
        return _joinUnique( join, objs, false) ;
    }
    /** 去重并加上单引号 */
    public static String joinStrUnique ( CharSequence join, Collection objs) {
        return _joinUnique( join, objs,true) ;
    }

    public static String joinStrUnique ( CharSequence join,  Object... objs) {
        return _joinUnique( join, objs,true) ;
    }
    /**
     * Accepts a Collection or an Object array, and null gives "". The separator appended after
     * each item is cut once at the end, so joinStrUnique(",", "a", "b", "a") gives "'a','b'".
     */
    private static String _joinUnique ( CharSequence join, Object objs,boolean isStr) {
        if (objs == null) return "";
        StringBuilder sb = new StringBuilder();
        Set<Object> set ;
        if ( objs instanceof Collection ) {
            set = toSet( (Collection) objs);
        } else {
            set = toSet(( Object[]) objs);
        }
        //横向排列 分割号结尾
        for (Iterator<Object> it = set.iterator(); it.hasNext(); ) {
            if (isStr) {
                sb.append('\'');
            }
            sb.append(it.next());
            if (isStr) {
                sb.append('\'');
            }
            sb.append(join);
        }
        // 如果没有添值去掉
        if (sb.length() == 0) return "";
        return sb.substring(0, sb.length() - join.length());
    }




    /**
     * LinkedHashSet keeps first occurrences in order and admits one null.
     */
    public static Set<Object> toSet(Collection objs) {
        LinkedHashSet<Object> set = new LinkedHashSet<>();
        for (Object e : objs) {
            set.add(e);
        }
        return set;
    }


    public static Set<Object> toSet(Object ...objs) {
        LinkedHashSet<Object> set = new LinkedHashSet<>();
        for (int i=0; i<objs.length; i++) {
            set.add(objs[i]);
        }
        return set;
    }


}
