/*
 * Holds the profile fields of a mini program user as plain strings, each with a getter and setter;
 * nothing is checked or defaulted, so any field that is never set reads as null.
 */
package com.mirifen.weixinapi.wxuser.user.model;

/**
 * The user info a mini program hands over (decrypted encryptedData).
 */
public class MiniProgramuser {
	/**
	 * The camel-case names, unlike the lower-case ones in Wxuser, fix the bean property names that
	 * accessor-based mappers see: getOpenId gives openId and getAvatarUrl gives avatarUrl.
	 */
	private String openId;
	private String nickName;
	private String gender;
	private String city;
	private String province;
	private String country;
	private String avatarUrl;
	private String unionId;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

}
