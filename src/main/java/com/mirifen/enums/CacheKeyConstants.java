/*
 * Builds a per-customer like-record key by prefixing the customer id; a null id gives the suffix
 * null.
 */
package com.mirifen.enums;

public class CacheKeyConstants {
    // 返回 用户点赞上的key
    public static String getMallCrowdLike(String customer_id){
        return "NEWMALL_CROWD_LIKE:" + customer_id;
    }
}
