/*
 * A serializable reply holder with a status flag, a message that starts as an empty string rather
 * than null, and a payload of the caller's type.
 */
package com.mirifen.common;

import java.io.Serializable;

/**
 * 接口返回：status（1 成功 0 失败）、msg、data
 */
public class BaseReponse<T> implements Serializable {

	private int status;
	private String msg = "";
	private T data;

	public int getstatus() {
		return status;
	}

	public void setstatus(int status) {
		this.status = status;
	}

	public String getmsg() {
		return msg;
	}

	public void setmsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
