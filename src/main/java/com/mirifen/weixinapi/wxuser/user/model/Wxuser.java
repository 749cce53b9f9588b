/*
 * Carries a WeChat user's profile as a mutable bean: string profile fields, a nullable Integer
 * subscribe and a primitive int source, each with a getter and setter and no validation.
 */
package com.mirifen.weixinapi.wxuser.user.model;

/**
 * A WeChat user (cgi-bin/user/info, sns/userinfo). source is set by the mall: 1 official account, 2 mini program, 3 app.
 */
public class Wxuser {
	/**
	 * An Integer rather than an int, so a subscribe value that was never set stays null instead of
	 * reading as 0.
	 */
	private Integer subscribe;
	private String openid;
	private String nickname;
	private String sex;
	private String language;
	private String city;
	private String province;
	private String country;
	private String headimgurl;
	/**
	 * The underscore in the name carries into the accessors getSubscribe_time and
	 * setSubscribe_time, so the bean property is subscribe_time, spelled the same as the field.
	 */
	private String subscribe_time;
	private String unionid;
	/**
	 * Primitive, so a source that is never set reads 0, which is none of the codes in the class
	 * comment.
	 */
	private int source;

	public Integer getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Integer subscribe) {
		this.subscribe = subscribe;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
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

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getSubscribe_time() {
		return subscribe_time;
	}

	public void setSubscribe_time(String subscribe_time) {
		this.subscribe_time = subscribe_time;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

}
