/*
 * Looks up a ResourceBundle for the base name and locale, and throws MissingResourceException when
 * none exists.
 */
package com.mirifen.basedevss.base.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 语言资源读取
 */
public class I18nHelper {

	public static ResourceBundle getBundle(String baseName, Locale locale) {
		return ResourceBundle.getBundle(baseName, locale);
	}
}
