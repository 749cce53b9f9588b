/*
 * Bean for one group entry. id, name and count are all strings, so count has to be parsed before
 * any arithmetic is done with it.
 */
package com.mirifen.weixinapi.core.req.model.user;

/**
 * One user group as listed by cgi-bin/groups/get.
 */
public class Group {
	private String id;
	private String name;
	private String count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
