/*
 * Holds the caller's identity and access attributes as independent fields with plain accessors;
 * nothing here validates or links them, and the object is written with the session through
 * standard Java serialization.
 */
package com.mirifen.basedevss.base.context;

import java.io.Serializable;

import com.mirifen.entity.order.CacheItemType;

/**
 * 当前访问者上下文 (kept in the HTTP session, so Serializable): who is calling and from where.
 */
public class Context implements Serializable {

	/**
	 * Java serialization compares this value when reading a stored session, so a stored copy is
	 * only loaded by a class declaring the same value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The string identity fields start as "" so their getters return non-null until a setter
	 * stores null; user_Image, addressId, isCache, user_type and level start as null.
	 */
	private String user_id = "";
	private String userName = "";
	private String user_Image;
	private String openId = "";
	private String ticket = "";
	private int subscribe;
	private int accessSource;
	private int terminal;
	private String addressId;
	private int userDeptId;
	private String isCache;
	/**
	 * As a non-transient field, a non-null cacheItemType is serialized with the context, so its
	 * type must be serializable for the session write to succeed.
	 */
	private CacheItemType cacheItemType;
	private String user_type;
	private String level;

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUser_Image() {
		return user_Image;
	}

	public void setUser_Image(String user_Image) {
		this.user_Image = user_Image;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getAccessSource() {
		return accessSource;
	}

	public void setAccessSource(int accessSource) {
		this.accessSource = accessSource;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public int getUserDeptId() {
		return userDeptId;
	}

	public void setUserDeptId(int userDeptId) {
		this.userDeptId = userDeptId;
	}

	public String getIsCache() {
		return isCache;
	}

	public void setIsCache(String isCache) {
		this.isCache = isCache;
	}

	public CacheItemType getCacheItemType() {
		return cacheItemType;
	}

	public void setCacheItemType(CacheItemType cacheItemType) {
		this.cacheItemType = cacheItemType;
	}
}
