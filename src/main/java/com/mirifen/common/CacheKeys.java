package com.mirifen.common;

/**
 * 缓存KEY常量类
 */
public class CacheKeys {

	// 用户测试用
	public static String sysAccessTestKey = "mirifen.testId";
	//查询各个城市的客服URL前缀
	public static String customerServiceUrlKey = "mirifen.customerService.{0}";

}
