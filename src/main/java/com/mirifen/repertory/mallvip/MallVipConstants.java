/*
 * Holds the string codes for customer VIP rights, "1" through "11", inside the nested VipRight
 * class. Each code is a public static String field, and a Chinese comment above each one names the
 * right.
 */
package com.mirifen.repertory.mallvip;

public class MallVipConstants {
	
	/** 客户会员权益  */
	
	public static class VipRight{
		/** 用户权益  */
		// 单品享受会员折扣
		public static String RIGHT_DANPIN_ZHEKOU = "1";
		// 套装享受会员折扣
		public static String RIGHT_TAOZHUANG_ZHEKOU = "2";
		// 新品尝鲜
		public static String RIGHT_XINPINCHANGXIAN = "3";
		// 秒杀
		public static String RIGHT_MIAOSHA = "4";
		// 提前秒杀
		public static String RIGHT_TIQIANMIAOSHA = "5";
		// 四人礼品自费
		public static String RIGHT_SIRENLIPIN_ZIFEI = "6";
		// 四人礼品免费
		public static String RIGHT_SIRENLIPIN_MIANFEI = "7";
		// LV4专属赠礼
		public static String RIGHT_LV4_ZHUANSHUZENGLI = "8";
		// LV5专属赠礼
		public static String RIGHT_LV5_ZHUANSHUZENGLI = "9";
		// 美食通票
		public static String RIGHT_FOODIE_PASS = "10";
		// 门店永久折扣
		public static String RIGHT_MENDIAN_YONGJIUZHEKOU = "11";
	}
}
