/*
 * Business-object form of a user row, built empty or by copying a UserBean.
 */
package com.beltabex.service.base.user.bean.bo;

import com.beltabex.service.base.user.bean.UserBean;

public class UserBO extends UserBean{

	public UserBO(){}
	
	public UserBO(UserBean source){
		super(source);
	}
}
