/*
 * Defines carousel picture site codes and page codes, each with an exists check and a label
 * lookup. Site labels cover two brands under codes 1 to 6 and 21 to 26, and both exists checks
 * rely on Arrays.binarySearch over ascending arrays.
 */
package com.mirifen.enums;

import java.util.Arrays;

public class ScrollPicConstants {
	/**
	 * 滚动图站点
	 *
	 */
	public static class SiteType {
		public static int WechatMall = 1;		//微信商城
		public static int androidMall = 2;		//安卓商城
		public static int WebMall = 3;			//Web商城
		public static int MiniProgramMall = 4;	//小程序商城
		public static int wapMall = 5;			//wap商城
		public static int iosMall = 6;			//ios商城
		/**
		 * Built from the field values at class initialization, so reassigning a field later does
		 * not change this array; codes 21 to 26 have no named field. The array must stay ascending
		 * for exists to work.
		 */
		public static int[] siteTyps = new int[] {WechatMall,androidMall,WebMall,MiniProgramMall,wapMall,iosMall,
				21,22,23,24,25,26};

        /**
         * Example: 24 is found at index 9 and returns true; 7 is absent and returns false.
         */
        public static boolean exists(int siteType) {
        	return Arrays.binarySearch(siteTyps, siteType) > -1;
        }

		/**
		 * Unknown codes return an empty string.
		 */
		public static String getSiteTypeName(int siteType) {
            String siteTypeName = "";
            switch (siteType) {
                case 1:
                	siteTypeName = "乐纯-微信商城";
                    break;
                case 2:
                	siteTypeName = "乐纯-AndroidApp";
                    break;
                case 3:
                	siteTypeName = "乐纯-Web商城";
                    break;
                case 4:
                	siteTypeName = "乐纯-小程序";
                    break;
                case 5:
                	siteTypeName = "乐纯-wap";
                    break;
                case 6:
                	siteTypeName = "乐纯-iosApp";
                    break;
                case 21:
                	siteTypeName = "每日元气-微信商城";
                    break;
                case 22:
                	siteTypeName = "每日元气-AndroidApp";
                    break;
                case 23:
                	siteTypeName = "每日元气-Web商城";
                    break;
                case 24:
                	siteTypeName = "每日元气-小程序";
                    break;
                case 25:
                	siteTypeName = "每日元气-wap";
                    break;
                case 26:
                	siteTypeName = "每日元气-iosApp";
                    break;
            }

            return siteTypeName;

        }

	}

	/**
	 * 滚动图页面
	 *
	 */
	public static class PicType {
		public static int HomePage = 1;		//首页
		public static int ListingPage = 2;		//商品列表页
		/**
		 * Creates a new ascending array on each call and accepts only 1 and 2, while
		 * getPicTypeName also has a label for 3, so exists(3) is false.
		 */
		public static boolean exists(int picType) {
			int[] all = new int[] {1, 2};
        	return Arrays.binarySearch(all, picType) > -1;
        }

		public static String getPicTypeName(int picType) {
            String picTypeName = "";
            switch (picType) {
                case 1:
                	picTypeName = "首页";
                    break;
                case 2:
                	picTypeName = "商品列表页";
                    break;
                case 3:
                	picTypeName = "首页ICON";
                    break;
            }

            return picTypeName;

        }

	}
}
