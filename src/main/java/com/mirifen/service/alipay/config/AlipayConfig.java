/*
 * Holds payment-gateway settings as mutable static strings: partner, key and log path are read
 * once from the global configuration when the class loads, defaulting to empty, while charset and
 * signature type are fixed.
 */
package com.mirifen.service.alipay.config;

import com.mirifen.basedevss.base.conf.GlobalConfig;

public class AlipayConfig {
    // 合作身份者ID
	public static String partner = GlobalConfig.get().getString("ZFB.partner", "");
	
	// 商户的私钥
	public static String key = GlobalConfig.get().getString("ZFB.private.key", ""); 
	
	// 打印支付宝返回错误信息日志的绝对路径
	public static String log_path = GlobalConfig.get().getString("ZFB.log_path", "");

	// 字符编码格式
	public static String input_charset = "utf-8";

	// 签名方式
	public static String sign_type = "MD5";

}
