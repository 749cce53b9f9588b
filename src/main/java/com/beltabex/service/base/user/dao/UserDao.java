/*
 * Looks up one user row from t_users by USER_ID and maps it onto a UserBean through the SqlEx
 * query builder.
 */
package com.beltabex.service.base.user.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.base.user.bean.UserBean;

import org.springframework.stereotype.Repository;

@Repository
public class UserDao {

	public UserBean getUserById(String userId){
		return SqlEx.dql().select("*")
				.from("t_users")
				.where("USER_ID = '" + escapeLiteral(userId) + "'")
				.toEntity(UserBean.class);
	}

	/**
	 * Doubles each backslash and each single quote, so a value it's becomes it''s inside the
	 * quoted literal of the WHERE clause.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
