/*
 * Maps one row of table t_sys_users_salary_history to a bean of 51 string properties, and builds
 * SQL text for that table. The nested fields class and allFields hold the column names. The static
 * builders fill MessageFormat templates, quoting the key through quoteLiteral, and pass
 * caller-built column, value and set lists through unchanged. Nothing here runs SQL; callers
 * execute the returned string themselves. Every instance field starts as an empty string, and the
 * plain getters and setters read and write it with no checks.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 员工工资历史
 */
public class t_sys_users_salary_history implements Serializable {
	/**
	 * Each constant pairs a bean property name with its upper-case column name, in the same order
	 * as allFields, so callers can build column or set lists without typing column names.
	 */
	public static  class fields {
	public static String historyId = "HISTORY_ID";
	public static String userId = "USER_ID";
	public static String sYear = "S_YEAR";
	public static String sMonth = "S_MONTH";
	public static String createTime = "CREATE_TIME";
	public static String sYearMonth = "S_YEAR_MONTH";
	public static String allSalary = "ALL_SALARY";
	public static String baseSalary = "BASE_SALARY";
	public static String jxgz = "JXGZ";
	public static String jxgzXs = "JXGZ_XS";
	public static String jxgzSj = "JXGZ_SJ";
	public static String hb = "HB";
	public static String jj = "JJ";
	public static String dnbt = "DNBT";
	public static String cb = "CB";
	public static String jbf = "JBF";
	public static String jjrxz = "JJRXZ";
	public static String qqkk = "QQKK";
	public static String yfgz = "YFGZ";
	public static String js = "JS";
	public static String gsYanglao = "GS_YANGLAO";
	public static String gsShiye = "GS_SHIYE";
	public static String gsGongshang = "GS_GONGSHANG";
	public static String gsShengyu = "GS_SHENGYU";
	public static String gsYiliao = "GS_YILIAO";
	public static String gsQita = "GS_QITA";
	public static String gsGongjijin = "GS_GONGJIJIN";
	public static String gsHjSb = "GS_HJ_SB";
	public static String gsHjGjj = "GS_HJ_GJJ";
	public static String grYanglao = "GR_YANGLAO";
	public static String grShiye = "GR_SHIYE";
	public static String grShengyu = "GR_SHENGYU";
	public static String grYiliao = "GR_YILIAO";
	public static String grQita = "GR_QITA";
	public static String grGongjijin = "GR_GONGJIJIN";
	public static String grHjSb = "GR_HJ_SB";
	public static String grHjGjj = "GR_HJ_GJJ";
	public static String sds = "SDS";
	public static String lcFf = "LC_FF";
	public static String qtFf = "QT_FF";
	public static String geshuiQzd = "GESHUI_QZD";
	public static String geshui = "GESHUI";
	public static String sybxKk = "SYBX_KK";
	public static String qitaKk = "QITA_KK";
	public static String shifagz = "SHIFAGZ";
	public static String otherAdd1 = "OTHER_ADD1";
	public static String otherAdd2 = "OTHER_ADD2";
	public static String otherAdd3 = "OTHER_ADD3";
	public static String otherLess1 = "OTHER_LESS1";
	public static String otherLess2 = "OTHER_LESS2";
	public static String otherLess3 = "OTHER_LESS3";
}
	/**
	 * Comma-separated list of all 51 columns in the same order as the fields constants. When used
	 * as the column list for insertByIdentity, the values string must give one value per column in
	 * exactly this order.
	 */
	public static String allFields="HISTORY_ID,USER_ID,S_YEAR,S_MONTH,CREATE_TIME,S_YEAR_MONTH,ALL_SALARY,BASE_SALARY,JXGZ,JXGZ_XS,JXGZ_SJ,HB,JJ,DNBT,CB,JBF,JJRXZ,QQKK,YFGZ,JS,GS_YANGLAO,GS_SHIYE,GS_GONGSHANG,GS_SHENGYU,GS_YILIAO,GS_QITA,GS_GONGJIJIN,GS_HJ_SB,GS_HJ_GJJ,GR_YANGLAO,GR_SHIYE,GR_SHENGYU,GR_YILIAO,GR_QITA,GR_GONGJIJIN,GR_HJ_SB,GR_HJ_GJJ,SDS,LC_FF,QT_FF,GESHUI_QZD,GESHUI,SYBX_KK,QITA_KK,SHIFAGZ,OTHER_ADD1,OTHER_ADD2,OTHER_ADD3,OTHER_LESS1,OTHER_LESS2,OTHER_LESS3";
	/**
	 * The column that every ...ByIdentity template matches in its where clause.
	 */
	public static String primaryKey="HISTORY_ID";
	public static String tableName = "t_sys_users_salary_history";

//region SQL语句

	private static String sqlExists = "select 1 from t_sys_users_salary_history where HISTORY_ID=''{0}''";
	/**
	 * In a MessageFormat pattern a pair of single quotes prints one literal quote, so ''{0}''
	 * renders as '{0}' around the value, e.g. key abc gives where HISTORY_ID='abc'. A lone quote
	 * would instead start quoted text and hide the placeholder.
	 */
	private static String sql = "select * from t_sys_users_salary_history where HISTORY_ID=''{0}''";
	/**
	 * {0} is the quoted key and {1} is the set list inserted as given, e.g. key 9 and
	 * BASE_SALARY='5000' give update ... set BASE_SALARY='5000' where HISTORY_ID='9'.
	 */
	private static String updateSql = "update t_sys_users_salary_history set {1} where HISTORY_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_users_salary_history where HISTORY_ID=''{0}''";
	/**
	 * This pattern has no quotes, so both placeholders are inserted exactly as passed, and the
	 * produced text ends in a semicolon.
	 */
	private static String instertSql = "insert into t_sys_users_salary_history ({0}) values({1});";

	/**
	 * Doubles each backslash and then each single quote, so O'Brien becomes O''Brien and a\b
	 * becomes a\\b. Both sequences stay literal inside a quoted SQL string, including on databases
	 * that treat backslash as an escape. String.valueOf turns null into the text null, so a null
	 * key yields HISTORY_ID='null' rather than an exception. MessageFormat does not reparse
	 * argument text, so the doubled quotes reach the SQL unchanged.
	 */
	private static String quoteLiteral(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns select * text for one row. Since the argument is a String, MessageFormat inserts it
	 * as text with no number formatting, e.g. key 1000 stays 1000 rather than 1,000.
	 */
	public static String queryByIdentity(String HISTORY_ID) {
		return MessageFormat.format(sql, quoteLiteral(HISTORY_ID));
	}
	/**
	 * The query yields one row holding 1 per matching key and no rows otherwise, so a caller
	 * checks whether any row came back.
	 */
	public static String existsByIdentity(String HISTORY_ID) {
		return MessageFormat.format(sqlExists, quoteLiteral(HISTORY_ID));
	}
	/**
	 * Builds a delete that removes every row whose key equals the given value after quoting.
	 */
	public static String deleteByIdentity(String HISTORY_ID) {
		return MessageFormat.format(deleteSql, quoteLiteral(HISTORY_ID));
	}
	/**
	 * Only the key goes through quoteLiteral. The caller must write updateParam as complete
	 * column=value pairs with each value already quoted and escaped.
	 */
	public static String updateByIdentity(String HISTORY_ID,String updateParam) {
		return MessageFormat.format(updateSql, quoteLiteral(HISTORY_ID),updateParam);
	}
	/**
	 * Neither argument is quoted or escaped. fileds is a column list such as allFields, and values
	 * must match it in count and order, with each text value already quoted. No key is added, so
	 * HISTORY_ID must be in the lists if the row needs one.
	 */
	public static String insertByIdentity(String fileds,String values) {
		return MessageFormat.format(instertSql,fileds,values);
	}

//endregion

	private String historyId = "";
	/**
	 * Holds the value the ...ByIdentity builders expect as their key; the bean never calls them
	 * itself, so a caller passes getHistoryId() in.
	 */
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	/**
	 * A fresh bean returns empty strings, never null. The setters accept null, after which the
	 * getter returns null.
	 */
	private String userId = "";
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String sYear = "";
	/**
	 * Under JavaBeans naming, a name whose first two letters are upper case is not decapitalized,
	 * so getSYear maps to a property named SYear, not sYear. The same holds for getSMonth and
	 * getSYearMonth, so tools that follow that rule see those names.
	 */
	public String getSYear() {
		return sYear;
	}
	public void setSYear(String sYear) {
		this.sYear = sYear;
	}

	private String sMonth = "";
	public String getSMonth() {
		return sMonth;
	}
	public void setSMonth(String sMonth) {
		this.sMonth = sMonth;
	}

	private String createTime = "";
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * sYear, sMonth and sYearMonth are stored independently; setting one never updates the others,
	 * so a caller changing the period must set all three.
	 */
	private String sYearMonth = "";
	public String getSYearMonth() {
		return sYearMonth;
	}
	public void setSYearMonth(String sYearMonth) {
		this.sYearMonth = sYearMonth;
	}

	/**
	 * Amounts are kept as text and nothing here parses, sums or checks them. Totals stored in this
	 * bean hold whatever the caller set, not values derived from the other columns.
	 */
	private String allSalary = "";
	public String getAllSalary() {
		return allSalary;
	}
	public void setAllSalary(String allSalary) {
		this.allSalary = allSalary;
	}

	private String baseSalary = "";
	public String getBaseSalary() {
		return baseSalary;
	}
	public void setBaseSalary(String baseSalary) {
		this.baseSalary = baseSalary;
	}

	private String jxgz = "";
	public String getJxgz() {
		return jxgz;
	}
	public void setJxgz(String jxgz) {
		this.jxgz = jxgz;
	}

	private String jxgzXs = "";
	public String getJxgzXs() {
		return jxgzXs;
	}
	public void setJxgzXs(String jxgzXs) {
		this.jxgzXs = jxgzXs;
	}

	private String jxgzSj = "";
	public String getJxgzSj() {
		return jxgzSj;
	}
	public void setJxgzSj(String jxgzSj) {
		this.jxgzSj = jxgzSj;
	}

	private String hb = "";
	public String getHb() {
		return hb;
	}
	public void setHb(String hb) {
		this.hb = hb;
	}

	private String jj = "";
	public String getJj() {
		return jj;
	}
	public void setJj(String jj) {
		this.jj = jj;
	}

	private String dnbt = "";
	public String getDnbt() {
		return dnbt;
	}
	public void setDnbt(String dnbt) {
		this.dnbt = dnbt;
	}

	private String cb = "";
	public String getCb() {
		return cb;
	}
	public void setCb(String cb) {
		this.cb = cb;
	}

	private String jbf = "";
	public String getJbf() {
		return jbf;
	}
	public void setJbf(String jbf) {
		this.jbf = jbf;
	}

	private String jjrxz = "";
	public String getJjrxz() {
		return jjrxz;
	}
	public void setJjrxz(String jjrxz) {
		this.jjrxz = jjrxz;
	}

	private String qqkk = "";
	public String getQqkk() {
		return qqkk;
	}
	public void setQqkk(String qqkk) {
		this.qqkk = qqkk;
	}

	private String yfgz = "";
	public String getYfgz() {
		return yfgz;
	}
	public void setYfgz(String yfgz) {
		this.yfgz = yfgz;
	}

	private String js = "";
	public String getJs() {
		return js;
	}
	public void setJs(String js) {
		this.js = js;
	}

	/**
	 * The gs group has nine columns and is mirrored by the gr group, which lacks a counterpart to
	 * gsGongshang.
	 */
	private String gsYanglao = "";
	public String getGsYanglao() {
		return gsYanglao;
	}
	public void setGsYanglao(String gsYanglao) {
		this.gsYanglao = gsYanglao;
	}

	private String gsShiye = "";
	public String getGsShiye() {
		return gsShiye;
	}
	public void setGsShiye(String gsShiye) {
		this.gsShiye = gsShiye;
	}

	private String gsGongshang = "";
	public String getGsGongshang() {
		return gsGongshang;
	}
	public void setGsGongshang(String gsGongshang) {
		this.gsGongshang = gsGongshang;
	}

	private String gsShengyu = "";
	public String getGsShengyu() {
		return gsShengyu;
	}
	public void setGsShengyu(String gsShengyu) {
		this.gsShengyu = gsShengyu;
	}

	private String gsYiliao = "";
	public String getGsYiliao() {
		return gsYiliao;
	}
	public void setGsYiliao(String gsYiliao) {
		this.gsYiliao = gsYiliao;
	}

	private String gsQita = "";
	public String getGsQita() {
		return gsQita;
	}
	public void setGsQita(String gsQita) {
		this.gsQita = gsQita;
	}

	private String gsGongjijin = "";
	public String getGsGongjijin() {
		return gsGongjijin;
	}
	public void setGsGongjijin(String gsGongjijin) {
		this.gsGongjijin = gsGongjijin;
	}

	/**
	 * gsHjSb and gsHjGjj are stored values like the rest; they are not computed from the gs
	 * amounts above them.
	 */
	private String gsHjSb = "";
	public String getGsHjSb() {
		return gsHjSb;
	}
	public void setGsHjSb(String gsHjSb) {
		this.gsHjSb = gsHjSb;
	}

	private String gsHjGjj = "";
	public String getGsHjGjj() {
		return gsHjGjj;
	}
	public void setGsHjGjj(String gsHjGjj) {
		this.gsHjGjj = gsHjGjj;
	}

	/**
	 * The gr group has eight columns, with no counterpart to gsGongshang, so code pairing the two
	 * groups column by column must skip that one.
	 */
	private String grYanglao = "";
	public String getGrYanglao() {
		return grYanglao;
	}
	public void setGrYanglao(String grYanglao) {
		this.grYanglao = grYanglao;
	}

	private String grShiye = "";
	public String getGrShiye() {
		return grShiye;
	}
	public void setGrShiye(String grShiye) {
		this.grShiye = grShiye;
	}

	private String grShengyu = "";
	public String getGrShengyu() {
		return grShengyu;
	}
	public void setGrShengyu(String grShengyu) {
		this.grShengyu = grShengyu;
	}

	private String grYiliao = "";
	public String getGrYiliao() {
		return grYiliao;
	}
	public void setGrYiliao(String grYiliao) {
		this.grYiliao = grYiliao;
	}

	private String grQita = "";
	public String getGrQita() {
		return grQita;
	}
	public void setGrQita(String grQita) {
		this.grQita = grQita;
	}

	private String grGongjijin = "";
	public String getGrGongjijin() {
		return grGongjijin;
	}
	public void setGrGongjijin(String grGongjijin) {
		this.grGongjijin = grGongjijin;
	}

	private String grHjSb = "";
	public String getGrHjSb() {
		return grHjSb;
	}
	public void setGrHjSb(String grHjSb) {
		this.grHjSb = grHjSb;
	}

	private String grHjGjj = "";
	public String getGrHjGjj() {
		return grHjGjj;
	}
	public void setGrHjGjj(String grHjGjj) {
		this.grHjGjj = grHjGjj;
	}

	private String sds = "";
	public String getSds() {
		return sds;
	}
	public void setSds(String sds) {
		this.sds = sds;
	}

	private String lcFf = "";
	public String getLcFf() {
		return lcFf;
	}
	public void setLcFf(String lcFf) {
		this.lcFf = lcFf;
	}

	private String qtFf = "";
	public String getQtFf() {
		return qtFf;
	}
	public void setQtFf(String qtFf) {
		this.qtFf = qtFf;
	}

	private String geshuiQzd = "";
	public String getGeshuiQzd() {
		return geshuiQzd;
	}
	public void setGeshuiQzd(String geshuiQzd) {
		this.geshuiQzd = geshuiQzd;
	}

	/**
	 * geshuiQzd and geshui are separate columns; nothing here derives one from the other.
	 */
	private String geshui = "";
	public String getGeshui() {
		return geshui;
	}
	public void setGeshui(String geshui) {
		this.geshui = geshui;
	}

	private String sybxKk = "";
	public String getSybxKk() {
		return sybxKk;
	}
	public void setSybxKk(String sybxKk) {
		this.sybxKk = sybxKk;
	}

	private String qitaKk = "";
	public String getQitaKk() {
		return qitaKk;
	}
	public void setQitaKk(String qitaKk) {
		this.qitaKk = qitaKk;
	}

	/**
	 * shifagz is set directly by callers; this class never computes it from the additions and
	 * deductions.
	 */
	private String shifagz = "";
	public String getShifagz() {
		return shifagz;
	}
	public void setShifagz(String shifagz) {
		this.shifagz = shifagz;
	}

	/**
	 * otherAdd1 to otherAdd3 and otherLess1 to otherLess3 are numbered slots with identical
	 * handling, kept in numeric order in allFields.
	 */
	private String otherAdd1 = "";
	public String getOtherAdd1() {
		return otherAdd1;
	}
	public void setOtherAdd1(String otherAdd1) {
		this.otherAdd1 = otherAdd1;
	}

	private String otherAdd2 = "";
	public String getOtherAdd2() {
		return otherAdd2;
	}
	public void setOtherAdd2(String otherAdd2) {
		this.otherAdd2 = otherAdd2;
	}

	private String otherAdd3 = "";
	public String getOtherAdd3() {
		return otherAdd3;
	}
	public void setOtherAdd3(String otherAdd3) {
		this.otherAdd3 = otherAdd3;
	}

	private String otherLess1 = "";
	public String getOtherLess1() {
		return otherLess1;
	}
	public void setOtherLess1(String otherLess1) {
		this.otherLess1 = otherLess1;
	}

	private String otherLess2 = "";
	public String getOtherLess2() {
		return otherLess2;
	}
	public void setOtherLess2(String otherLess2) {
		this.otherLess2 = otherLess2;
	}

	private String otherLess3 = "";
	public String getOtherLess3() {
		return otherLess3;
	}
	/**
	 * Last of the 51 properties; its column OTHER_LESS3 also ends allFields, so a values list
	 * built in the same order must end with this value.
	 */
	public void setOtherLess3(String otherLess3) {
		this.otherLess3 = otherLess3;
	}
}
