/*
 * Resolves a numeric accuracy type to its Accuracy implementation. getImplByType looks the id up
 * in a lazily built static map of 1, 2 and 3 to the department, operations and channel classes,
 * then passes the class to Tools.mustInstance and casts the result.
 */
package com.mirifen.service.report.service.dic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.service.report.service.dic.impl.ChannelAccuracy;
import com.mirifen.service.report.service.dic.impl.DepartmentAccuracy;
import com.mirifen.service.report.service.dic.impl.YunyingAccuracy;

import java.util.HashMap;
import java.util.Map;

/**
 * 准确率的实现类 映射
 */
public class AccuracyTypeMap {

    private static Map<Integer, Class> typeMap = null;

    /**
     * 通过类型获取 实现类
     * @param typeId
     */
    public static Accuracy getImplByType(Integer typeId) {
        // An id outside 1 to 3, or a null id, finds no class and raises ServerException naming the
        // id.
        Class clazz = getTypeMap().get(typeId);
        if (clazz == null) throw new ServerException("未实现 " + typeId + "");

        return (Accuracy) Tools.mustInstance(clazz);
    }

    /**
     *获取一个类型 与 实现类映射
     */
    private static Map<Integer, Class> getTypeMap() {
        // The map is created and filled on the first call and reused afterwards.
        if (typeMap == null) {
            typeMap = new HashMap<>();

            typeMap.put(1, DepartmentAccuracy.class);
            typeMap.put(2, YunyingAccuracy.class);
            typeMap.put(3, ChannelAccuracy.class);
        }

        return typeMap;
    }
}
