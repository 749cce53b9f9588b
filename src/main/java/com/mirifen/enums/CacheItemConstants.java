/*
 * Holds string keys and numeric type codes for cache entries: one buy-cache key template, cache
 * region names grouped in Ehcache, and purchase-type codes in buyCacheKeyType. All are public
 * static fields that are not final, so any caller can reassign them at runtime.
 */
package com.mirifen.enums;

public class CacheItemConstants {
    /**
     * The $customerid token is part of the literal text; nothing in this class substitutes it.
     */
    public static String buycachekey = "mirifen_buycachekey_$customerid";

    public static class Ehcache{
        public static String customerInfo = "customerInfo";//用户信息，不用存redis
        public static String customerShoppingCart = "customerShoppingCart";//用户购物车，不用存redis
        public static String customerAddress = "customerAddress";//用户地址，不用存redis
        public static String customerOrder = "customerOrder";//用户订单，存redis
        public static long cacheTime = 172800;//用户订单的缓存时间
    }

    public static class buyCacheKeyType{
        public static int normal = 0;
        public static int pleaseSuYougurt = 1;//捧优酸乳
        public static int longPeriodBuy = 2;//周期购
        public static int promotion = 3;
        public static int giftCardPromotion = 5;//礼品卡捧，6为健康库存活动
        public static int limitTime = 6;//健康库存
        public static int fullCut = 7;// 满减
        public static int miniProgram = 8;// 小程序
        public static int offlineBuy = 9;//线下订单
        public static int openCity = 10;//开城价格
        public static int openPlan = 11;//开城团购
        public static int flashBuy = 12;//闪购(饭团)
        public static int storePay = 13;//到店支付
        public static int groupBuy = 14;//多人拼团
    }

}
