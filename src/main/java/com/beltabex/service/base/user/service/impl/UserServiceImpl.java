/*
 * Fetches a user row through UserDao and wraps it in a new UserBO, returning null when no row
 * comes back.
 */
package com.beltabex.service.base.user.service.impl;

import com.beltabex.service.base.user.bean.UserBean;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.base.user.dao.UserDao;
import com.beltabex.service.base.user.service.UserService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

	@Resource
	UserDao userDao;

	@Override
	public UserBO getUserById(String userId) {

		UserBean userBean = userDao.getUserById(userId);
		// A missing row yields null rather than a UserBO built from nothing.
		if (userBean == null){
			return null;
		}

		// The UserBO copy constructor carries the bean's fields into a new object, and that object
		// is what the caller receives.
		UserBO userBO = new UserBO(userBean);
		return userBO;
	}

}
