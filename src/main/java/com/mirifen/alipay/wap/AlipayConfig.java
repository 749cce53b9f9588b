/*
 * Reads the payment settings from GlobalConfig in one pass and keeps them in final fields behind a
 * single shared instance.
 */
package com.mirifen.alipay.wap;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;

/**
 * Settings of the Alipay WAP payment, read once from the alipay.* settings. The gateway is
 * alipay.gateway (the real one is https://openapi.alipay.com/gateway.do).
 */
public class AlipayConfig {
	/**
	 * Built lazily by getInstance and never replaced, so settings changed after the first call are
	 * not picked up by this class.
	 */
	private static AlipayConfig instance;

	private final String openApiDomain;
	private final String appid;
	private final String privateKey;
	private final String alipayPublicKey;
	private final String returnUrl;
	private final String notifyUrl;
	private final String seller_email;

	/**
	 * Each setting other than the gateway falls back to an empty string, so none of these fields
	 * is ever null.
	 */
	private AlipayConfig() {
		Configuration conf = GlobalConfig.get();
		openApiDomain = conf.getString("alipay.gateway", "https://openapi.alipay.com/gateway.do");
		appid = conf.getString("alipay.appid", "");
		privateKey = conf.getString("alipay.private.key", "");
		alipayPublicKey = conf.getString("alipay.public.key", "");
		returnUrl = conf.getString("alipay.return.url", "");
		notifyUrl = conf.getString("alipay.notify.url", "");
		seller_email = conf.getString("alipay.seller.email", "");
	}

	/**
	 * synchronized so two threads racing on the first call cannot build two instances; every later
	 * call also takes the lock.
	 */
	public static synchronized AlipayConfig getInstance() {
		if (instance == null) {
			instance = new AlipayConfig();
		}
		return instance;
	}

	public String getOpenApiDomain() {
		return openApiDomain;
	}

	public String getAppid() {
		return appid;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getAlipayPublicKey() {
		return alipayPublicKey;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getSeller_email() {
		return seller_email;
	}
}
