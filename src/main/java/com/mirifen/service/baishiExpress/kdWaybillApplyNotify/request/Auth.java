/*
 * Account credentials written into the waybill-apply bizData under the key auth; Jackson writes
 * both fields as plain strings, and unset ones as null.
 */
package com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百世电子面单申请：网点账号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Auth {

	private String username;
	private String pass;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

}
