/*
 * Contract for fetching a single user, as a UserBO, by its id.
 */
package com.beltabex.service.base.user.service;

import com.beltabex.service.base.user.bean.bo.UserBO;

public interface UserService {

	public UserBO getUserById(String useId);
}
