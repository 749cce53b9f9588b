/*
 * Carries an access token, its lifetime in expiresIn, a refresh token, a user's openId and
 * unionId, and the granted scope. All text fields start empty and expiresIn starts at zero, so an
 * unfilled object reads as empty rather than null.
 */
package com.mirifen.entity.wechat;

import java.io.Serializable;

/**
 * 微信网页授权 access_token
 */
public class WechatAccessTokenEntity implements Serializable {

	private String accessToken = "";
	private int expiresIn;
	private String refreshToken = "";
	private String openId = "";
	private String scope = "";
	private String unionId = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * A primitive int, so it reads 0 until set and never null.
	 */
	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

}
