package com.mirifen.service;

import com.mirifen.ServerTestBase;

/**
 * Rows the channel / offline-order / report tests share (ids 917xx), and the JSON body the channel
 * servlets read (content type exactly "mirifen/postjson", as PreparedFilterServlet compares it).
 */
public abstract class SvcTestBase extends ServerTestBase {

	/** The signed-in tester (900001) as a channel responsible person, and the place/product/store rows orders need. */
	protected static String signInWithChannelRows() throws Exception {
		String ticket = signIn();
		// This ties user 900001 to order type 1 as a channel responsible person.
		sql("replace into t_sys_channe_responsible_person(PERSON_NUMBER,USER_ID,PERSON_ID,USER_NAME,PERSON_TYPE,OFFLINE_TYPE_ID) values('91001','900001',91001,'Tester',0,1)");
		// insert ignore leaves type rows that already exist untouched.
		sql("insert ignore into t_offline_order_type(OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME) values(1,'TOB'),(4,'渠道')");
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME) values(91701,'SvcProv')");
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID) values(91702,'SvcCity',91701)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(91703,'SvcArea',91702)");
		sql("replace into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX,PRO_PRICE,PRO_STATE,PRO_TYPE_ID) values('91704','SVC1','Svc Milk','SvcMilk',10,1,'1')");
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL) values('91705','SvcKw',1,1)");
		return ticket;
	}

	protected static String day(int plus) {
		// Gives today plus the given number of days as yyyy-MM-dd text; a negative number goes
		// back in time.
		return java.time.LocalDate.now().plusDays(plus).toString();
	}
}
