/*
 * Formats numbers as fixed-scale decimals or as percentages, both with half-up rounding.
 */
package com.mirifen.basedevss.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 数字格式化
 */
public class NumberUtils {

	/**
	 * 四舍五入保留 scale 位小数，如 format(3.5f, 2) 得 "3.50"
	 */
	public static String format(double d, int scale) {
		if (Double.isNaN(d) || Double.isInfinite(d))
			return String.valueOf(d);
		// Going through String.valueOf keeps the shortest decimal form of the double, so 2.675
		// rounds to 2.68 instead of following its binary value down to 2.67.
		return new BigDecimal(String.valueOf(d)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 百分比，固定 digits 位小数，如 getPercent(0.1234, 2) 得 "12.34%"
	 */
	public static String getPercent(double d, int digits) {
		return getPercent(d, digits, digits);
	}

	/**
	 * 百分比，小数位数在 minDigits 与 maxDigits 之间
	 */
	public static String getPercent(double d, int minDigits, int maxDigits) {
		// The percent instance multiplies by 100 and uses the default locale's symbols; with
		// grouping off, large ratios print without thousands separators.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(minDigits);
		nf.setMaximumFractionDigits(maxDigits);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		return nf.format(d);
	}
}
