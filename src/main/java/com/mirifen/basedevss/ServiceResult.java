/*
 * Accumulates the outcome of a service call: callers append error items and throwables through
 * chainable adders, and success() is computed from both lists on every call rather than stored, so
 * any add turns it false for good. The first-item getters read index 0 of each list, and
 * dynamicData and errCode travel alongside without affecting success().
 */
package com.mirifen.basedevss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务调用结果: success() is true while no error and no throwable was added.
 * Each error holds error (short name), message (for the user) and description (detail);
 * addErrorMessage(String) uses the one text for all three.
 */
public class ServiceResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ErrorItem> errors = new ArrayList<ErrorItem>();
	private final List<Throwable> throwables = new ArrayList<Throwable>();
	private Object dynamicData;
	/**
	 * Starts as "" so getErrCode() is non-null until setErrCode passes null; it is independent of
	 * the error lists.
	 */
	private String errCode = "";

	public boolean success() {
		return errors.isEmpty() && throwables.isEmpty();
	}

	public ServiceResult addErrorMessage(String message) {
		return addErrorMessage(message, message, message);
	}

	public ServiceResult addErrorMessage(String error, String message, String description) {
		errors.add(new ErrorItem(error, message, description));
		return this;
	}

	public ServiceResult addThrowable(Throwable t) {
		throwables.add(t);
		return this;
	}

	/**
	 * Returns the internal list itself, so adding to it also makes success() false.
	 */
	public List<ErrorItem> getErrors() {
		return errors;
	}

	/**
	 * An empty error list yields "" here and in the two methods below, whereas getFirstThrowable
	 * yields null.
	 */
	public String getFirstError() {
		return errors.isEmpty() ? "" : errors.get(0).getError();
	}

	public String getFirstErrorMessage() {
		return errors.isEmpty() ? "" : errors.get(0).getMessage();
	}

	public String getFirstErrorDescription() {
		return errors.isEmpty() ? "" : errors.get(0).getDescription();
	}

	public Throwable getFirstThrowable() {
		return throwables.isEmpty() ? null : throwables.get(0);
	}

	public Object getDynamicData() {
		return dynamicData;
	}

	public void setDynamicData(Object dynamicData) {
		this.dynamicData = dynamicData;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	@Override
	public String toString() {
		// Throwables and dynamicData are not printed, though success still reflects the
		// throwables.
		return "ServiceResult{success=" + success() + ", errors=" + errors + ", errCode=" + errCode + "}";
	}

	public static class ErrorItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String error;
		private final String message;
		private final String description;

		public ErrorItem(String error, String message, String description) {
			this.error = error;
			this.message = message;
			this.description = description;
		}

		public String getError() {
			return error;
		}

		public String getMessage() {
			return message;
		}

		public String getDescription() {
			return description;
		}

		@Override
		public String toString() {
			return "{error=" + error + ", message=" + message + ", description=" + description + "}";
		}
	}
}
