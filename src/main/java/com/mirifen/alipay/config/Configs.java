package com.mirifen.alipay.config;

import com.mirifen.basedevss.base.conf.GlobalConfig;

/**
 * The application's Alipay app id and Alipay's public key, from the settings alipay.appid and
 * alipay.public.key.
 */
public class Configs {

	private Configs() {
	}

	public static String getAppid() {
		// Looked up on each call rather than cached here. A missing setting gives the empty
		// string.
		return GlobalConfig.get().getString("alipay.appid", "");
	}

	public static String getAlipayPublicKey() {
		return GlobalConfig.get().getString("alipay.public.key", "");
	}
}
