/*
 * Translates between region names and ids at three levels: area, city and province. Each method
 * reads one column of a single matching row from its own table. All six build the same query:
 * select the target column where the other column equals the escaped input, limited to one row.
 */
package com.beltabex.global.base.common;

import com.mirifen.repertory.channel.utils.sql.SqlEx;

public class ZoneUtil {

    /**
     * When several rows share the same name, limit(1) keeps one of them with no ordering, so a
     * duplicated name maps to an unspecified one of its ids.
     */
    public static String areaNamedToId(String areaName) {
        return SqlEx
            .dql(300)
            .select("AREA_ID")
            .from("t_sys_area")
            .where("AREA_NAME = '" + escape(areaName) + "'")
            .limit(1)
            .toRecord()
            .getString("AREA_ID");
    }

    public static String cityNameToId(String cityName) {
        return SqlEx
            .dql(300)
            .select("CITY_ID")
            .from("t_sys_city")
            .where("CITY_NAME = '" + escape(cityName) + "'")
            .limit(1)
            .toRecord()
            .getString("CITY_ID");
    }

    public static String provinceNameToId(String provinceName) {
        return SqlEx
            .dql(300)
            .select("PROVINCE_ID")
            .from("t_sys_province")
            .where("PROVINCE_NAME = '" + escape(provinceName) + "'")
            .limit(1)
            .toRecord()
            .getString("PROVINCE_ID");
    }

    public static String areaIdToName(String areaId) {
        return SqlEx
                .dql(300)
                .select("AREA_NAME")
                .from("t_sys_area")
                .where("AREA_ID = '" + escape(areaId) + "'")
                .limit(1)
                .toRecord()
                .getString("AREA_NAME");
    }

    public static String cityIdToName(String cityId) {
        return SqlEx
                .dql(300)
                .select("CITY_NAME")
                .from("t_sys_city")
                .where("CITY_ID = '" + escape(cityId) + "'")
                .limit(1)
                .toRecord()
                .getString("CITY_NAME");
    }

    public static String provinceIdToName(String provinceId) {
        return SqlEx
                .dql(300)
                .select("PROVINCE_NAME")
                .from("t_sys_province")
                .where("PROVINCE_ID = '" + escape(provinceId) + "'")
                .limit(1)
                .toRecord()
                .getString("PROVINCE_NAME");
    }

    // 转义字符串字面量中的反斜杠和单引号
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled and single quotes are doubled, so an input like a'b\c becomes
        // a''b\\c and sits inside the quoted literal without ending it. A null input comes back
        // null, and string concatenation then places the text null between the quotes.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
