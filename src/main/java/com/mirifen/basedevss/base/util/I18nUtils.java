/*
 * Reads localized service messages by language code and key.
 */
package com.mirifen.basedevss.base.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18nUtils {

    /**
     * 通过指定名称获取语言类型
     *
     * @param lang 语言类型
     * @param param 指定名称
     * @return
     */
    public static String getBundleStringByLang(String lang, String param) {
        ResourceBundle bundle = I18nHelper.getBundle("com.mirifen.basedevss.i18n.service", new Locale(lang));
        // ResourceBundle.getString throws MissingResourceException when the key is absent.
        return bundle.getString(param);
    }

}
