/*
 * Defines the shared type keys yc, occ and sku with their labels. Their insertion order puts sku
 * last, after the forecast and pickup values it is computed from.
 */
package com.mirifen.service.report.service.dic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据字典
 */
public interface Dictionary {



    public static Map<String, String> defTypes = new TypeMap();


    /**
     * 分表固定值
     */
    public static final String SKU = "sku";
    public static final String OCC = "occ";
    public static final String YC = "yc";


    Map<String, String> getTypes();

    Map<String, String> getDepart();


    class TypeMap extends LinkedHashMap<String, String> {

        public TypeMap() {

            put(YC, "预测");
            put(OCC, "提货");
            put(SKU, "准确率");
        }
    }


}
