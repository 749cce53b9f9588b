/*
 * Numeric codes 1 to 7 and 38 naming kinds of dictionary entries; they are plain mutable ints, not
 * final constants.
 */
package com.mirifen.enums;

public class DictionaryTypeConstants {
    public static int cashTicketType = 1;	//优惠券购物车类型
    public static int category = 2;	//商品品类
    public static int cashCreateType = 3;	//生成类型
    public static int cashStatus = 4;	//状态
    public static int cashUseStatus = 5;	//使用状态
    public static int recommendType = 6;	//推荐类型
    public static int recommendCount = 7;	//推荐数量
    public static int safeQuestion = 38;	//安全问题
}
