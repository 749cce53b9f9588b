/*
 * Gives the hash value used for strings.
 */
package com.mirifen.basedevss.base.util;

public class HashUtils {


	public static int hashString(String str) {
		// This is String.hashCode, so a null string throws NullPointerException.
		return str.hashCode();
	}

}
