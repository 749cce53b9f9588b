/*
 * Gathers customer constants: a bind reward read once from configuration when the class loads, two
 * enums of names, and two switches that convert between customer source codes and user terminal
 * codes.
 */
package com.mirifen.enums;

import com.mirifen.basedevss.base.conf.GlobalConfig;

/**
 * 客户相关常量。
 * 客户来源（t_mall_customer.SOURCE）：1 微信 2 小程序 3 APP 4 Web；
 * 用户终端：1 微信 2 APP 3 Web 4 小程序。
 */
public class CustomerConstants {

	/** 绑定手机奖励（分），设置 customer.bind.mobile.reward */
	public static int bindMobileReward = Integer.parseInt(GlobalConfig.get().getString("customer.bind.mobile.reward", "0"));

	/** 客户日志类型（t_mall_customer_log.LOG_TYPE 存名字） */
	public enum LogType {
		accountMerge, mobilelogin, unsubscribe, updatebindcode
	}

	/** 发手机验证码的用途 */
	public enum SendMobileValidateType {
		bindMobile, erpUpdateMobile, login, updateMobile, validateMobile
	}

	/**
	 * Maps terminal 2 to 3, 3 to 4 and 4 to 2. Terminal 1 and any unknown code fall back to 1.
	 * getuserTerminalByCustomerSource undoes this.
	 */
	public static int getCustomerSourceByuserTerminal(int terminal) {
		switch (terminal) {
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 2;
			default:
				return 1;
		}
	}

	public static int getuserTerminalByCustomerSource(int source) {
		switch (source) {
			case 2:
				return 4;
			case 3:
				return 2;
			case 4:
				return 3;
			default:
				return 1;
		}
	}
}
