/*
 * Helpers over lists of beans that read one named attribute from each bean through
 * BeanUtil.getAttr, then collect or sum the values; beanList must not be null.
 */
package com.beltabex.global.base.common;

import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.global.bean.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ListUtil {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Null values are dropped, so the result can be shorter than beanList and its indexes need not
     * line up with the beans. The cast to T is unchecked, so a wrong element type only fails
     * later, where the element is used.
     */
    public static <T> List<T> getAttrList(List beanList, String attrName) {
        List<T> list = new ArrayList<>();
        for (Object bean : beanList) {
            Object val = BeanUtil.getAttr(bean, attrName);
            if (val == null) {
                continue;
            }
            list.add((T) val);
        }
        return list;
    }

    public static List getAttrListNotEmpty(List beanList, String attrName) {
        List list = new ArrayList<>();
        for (Object bean : beanList) {
            Object val = BeanUtil.getAttr(bean, attrName);
            if (val == null ||
                    val instanceof String && StringUtil.isEmptyDisable((String) val)) {
                continue;
            }
            list.add(val);
        }
        return list;
    }

    /**
     * An empty list, or one where every value is null, sums to zero; each non-null value passes
     * through Tools.safe with BigDecimal.ZERO as the fallback before it is added.
     */
    public static BigDecimal sumAttr(List beanList, String attrName) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object bean : beanList) {
            Object val = BeanUtil.getAttr(bean, attrName);
            if (val == null) {
                continue;
            }
            sum = sum.add(Tools.safe(val, BigDecimal.ZERO));
        }
        return sum;
    }

}
