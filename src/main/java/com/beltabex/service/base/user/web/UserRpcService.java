package com.beltabex.service.base.user.web;

import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.base.user.service.UserService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UserRpcService extends RpcService {

	@Resource
	UserService userService;

	/**
	 * Passes a missing user on to the remote caller as null, and a found one without its password,
	 * ID card and bank card numbers.
	 */
	public UserBO getUserById(String userId) {
		UserBO user = userService.getUserById(userId);
		if (user != null) {
			user.setUserPassword(null);
			user.setIdCard(null);
			user.setBankCard(null);
		}
		return user;
	}
}
