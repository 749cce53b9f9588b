/*
 * Declares the versioned activity statistics builds: date-driven build methods, and a family of
 * getSql4 methods. Each getSql4 method takes an activity number, a detail number, a time map and a
 * remark, and returns a string map.
 */
package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.Map;

public interface MallActiveVersionLogic {
	void bulidData(String date);

	void bulidData4BD(String date);

	/**
	 * Both total builders take an activity list and a date and return a boolean. The other build
	 * methods here return nothing.
	 */
	boolean buildActiveTotal4Version(RecordSet activeList, String date);

	boolean buildActiveTotal4Decimal(RecordSet activeList, String date);

	/**
	 * Unlike the getSql4 methods below, it returns nothing and takes a source in place of a detail
	 * number.
	 */
	void getSql4NoCorporate(String source, String activeNo, Map<String, String> timeMap, String remark);

	void buildData4Daily(String d2);


	/**
	 * Takes no arguments and returns a single Record.
	 */
	Record getTweetTime();

	/**
	 * Parameter order differs here: getSql4SCAN_COUNT1 takes activeNo before detailNo, while every
	 * other getSql4 method takes detailNo first. Since both are strings, swapped arguments still
	 * compile.
	 */
	Map<String, String> getSql4SCAN_COUNT1(String activeNo, String detailNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4SuccessShare(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4SHARE_UV1(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4PAY_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4SHARE_UV2(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4PAY_CLICK1(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4PAY_CLICK2(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4NEWS_CLICK(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4FIRST_PAGE_UV(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4PAY_ALL_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4CASH_USED_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4CASH_USED_COUNT_FIRST(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4INVITE__PAGE_SHARE_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4INVITE_UV(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4INVITE_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4INVITE_PAGE_UV(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	Map<String, String> getSql4PRIZE_COUNT(String detailNo, String activeNo, Map<String, String> timeMap, String remark);

	/**
	 * The city and overall totals are built per date string and return nothing, unlike the boolean
	 * total builders above.
	 */
	void buildActiveCityTotal(String date);

	void buildActiveAllTotal(String date);
}
