package com.mirifen.basedevss.base.util;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串处理工具
 */
class TextUtils {

	/**
	 * 判断字符串是否为空
	 * 
	 * @param text
	 * @return boolean
	 */
	public static boolean isEmpty(String text) {
		// True for null or a zero-length string; whitespace counts as non-empty.
		return StringUtils.isEmpty(text);
	}

}
