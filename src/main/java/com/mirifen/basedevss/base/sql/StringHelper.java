/*
 * Converts between upper-case underscore column names and camel-case Java attribute names, and
 * builds setter names. Each method is a stateless pass over the characters and returns null, or
 * "set" for the setter, on null input.
 */
package com.mirifen.basedevss.base.sql;

/**
 * 列名与 java 属性名互转: CUSTOMER_ID <-> customerId, and the setter name setCustomerId.
 */
public class StringHelper {

	/** CUSTOMER_ID -> customerId (lower case, the letter after each '_' upper case) */
	public static String toJavaAttributeName(String columnName) {
		if (columnName == null)
			return null;
		StringBuilder sb = new StringBuilder(columnName.length());
		boolean upper = false;
		for (char c : columnName.toCharArray()) {
			if (c == '_') {
				// An underscore marks the next letter for upper case only when something has
				// already been written, so leading underscores are dropped ("_ID" gives "id") and
				// repeated underscores collapse into one break.
				upper = sb.length() > 0;
				continue;
			}
			sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
			upper = false;
		}
		return sb.toString();
	}

	/** customerId -> CUSTOMER_ID */
	public static String toDbColumnName(String attributeName) {
		if (attributeName == null)
			return null;
		StringBuilder sb = new StringBuilder(attributeName.length() + 4);
		for (int i = 0; i < attributeName.length(); i++) {
			char c = attributeName.charAt(i);
			// Each upper-case letter except the first gets an underscore before it, so
			// "customerId" becomes "CUSTOMER_ID" while a leading capital gets none.
			if (Character.isUpperCase(c) && i > 0)
				sb.append('_');
			sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/** customerId -> setCustomerId */
	public static String asserSetMethodName(String attributeName) {
		if (attributeName == null || attributeName.isEmpty())
			return "set";
		return "set" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
	}
}
