/*
 * String names for home page cache entries; each value equals its field name, and none is final.
 */
package com.mirifen.enums;

public class EhcacheKeyConstants {
    public static String HomePage_product = "HomePage_product";
    public static String HomePage_group = "HomePage_group";
    public static String HomePage_scrollpic = "HomePage_scrollpic";
    public static String HomePage_productDetail = "HomePage_productDetail";
}
