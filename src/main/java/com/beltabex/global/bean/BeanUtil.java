/*
 * Static helpers that find entities by their primary-key value and read fields reflectively.
 * findIdEq takes the first hit of findListIdEq, whose key comes from Operate.getPrimaryKey, which
 * reads the @Id field through getAttr.
 */
package com.beltabex.global.bean;

import com.mirifen.common.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体工具类
 */
public class BeanUtil {
    public static <T> T findIdEq(List<? extends Bean> list , String val){
        if(StringUtil.isEmpty(val))return null ;
        List<T> ls = findListIdEq(list , val);
        if(ls.isEmpty())return null ;
        return ls.get(0);
    }

    public static <T> List<T> findListIdEq(List<? extends Bean> list , String val){
        List<T> result = new ArrayList<>();
        if(StringUtil.isEmpty(val))return result ;
        for(Bean bean : list){
            // The key is compared as a string, so a numeric key 5 matches "5"; beans with no key
            // value give null and never match.
            if (val.equals(bean.operate().getPrimaryKey())){
                // Unchecked cast: T must fit the list's element type, or the caller fails when it
                // uses the result.
                result.add((T)bean);
            }
        }
        return result ;
    }

    public static <T> T getAttr(Object bean , String attrName){
        if(bean == null )return null ;
        Class cClass = bean.getClass();
        Field field = null ;
        Boolean accessible = null ;
        // Searches from the runtime class up through its superclasses; at a level lacking the
        // field, the exception is printed and the parent is tried, ending with null.
        while (cClass!=null){
            try {
                field = cClass.getDeclaredField(attrName);
                accessible = field.isAccessible();
                field.setAccessible(true);
                Object val = field.get(bean);
                return  (T)val;
            } catch (Exception e) {
                System.out.println(e);
            }finally {
                // Puts back the field's original accessibility flag, even after the value has been
                // returned.
                if(field!=null && accessible!=null){
                    field.setAccessible(accessible);
                }
            }
            cClass = cClass.getSuperclass();
        }
        return null;
    }

}
