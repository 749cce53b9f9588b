/*
 * Describes one row of a salary settings table and builds the SQL text for reading, testing,
 * deleting, updating and inserting such a row by its SALARY_ID. The static strings hold the table
 * name, key column and every column name, in the same order as the instance properties below. Each
 * static builder fills a fixed template through MessageFormat and only returns the SQL; executing
 * it is left to the caller. The instance part is a plain bean whose properties mirror the columns,
 * so an object can be filled from a row or turned into column and value lists for insertByIdentity
 * or updateByIdentity.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * entity:工资配置表
 */
public class t_sys_users_salary_setting implements Serializable
{
	/**
	 * Comma-separated with no spaces, listed in the same order as the fields constants and the
	 * property declarations, so it can serve directly as a select list or as the column list
	 * passed to insertByIdentity.
	 */
	public static String allFields = "SALARY_ID,USER_ID,ALL_SALARY,BASE_SALARY,JXGZ,JXGZ_XS,JXGZ_SJ,HB,JJ,DNBT,CB,JBF,JJRXZ,QQKK,YFGZ,JS,GS_YANGLAO,GS_SHIYE,GS_GONGSHANG,GS_SHENGYU,GS_YILIAO,GS_QITA,GS_GONGJIJIN,GS_HJ_SB,GS_HJ_GJJ,GR_YANGLAO,GR_SHIYE,GR_SHENGYU,GR_YILIAO,GR_QITA,GR_GONGJIJIN,GR_HJ_SB,GR_HJ_GJJ,SDS,LC_FF,QT_FF,GESHUI_QZD,GESHUI,SYBX_KK,QITA_KK,SHIFAGZ,OTHER_ADD1,OTHER_ADD2,OTHER_ADD3,OTHER_LESS1,OTHER_LESS2,OTHER_LESS3,SEND";
	/**
	 * The column that every SQL template below filters on.
	 */
	public static String primaryKey = "SALARY_ID";
	/**
	 * The same table name is written literally inside each template, so renaming the table here
	 * does not change the generated SQL.
	 */
	public static String tableName = "t_sys_users_salary_setting";

	/**
	 * One constant per column, each equal to the matching entry in allFields, so callers can build
	 * set clauses and conditions without typing column names.
	 */
	public static class fields
	{
		public static String salaryId = "SALARY_ID";
		public static String userId = "USER_ID";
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
		public static String send = "SEND";
	}
	
	/**
	 * In a MessageFormat pattern a doubled apostrophe prints one apostrophe, so ''{0}'' puts the
	 * id between single quotes; a lone apostrophe would start quoted literal text and leave {0}
	 * unreplaced.
	 */
	private static String sqlExists = "select 1 from t_sys_users_salary_setting where SALARY_ID=''{0}''";
    private static  String sql = "select * from t_sys_users_salary_setting where SALARY_ID=''{0}''";
    /**
     * The set clause is argument {1} although it appears first in the text; callers pass the id
     * first and the clause second.
     */
    private static  String updateSql = "update t_sys_users_salary_setting set {1} where SALARY_ID=''{0}''";
    private static  String deleteSql = "delete from t_sys_users_salary_setting where SALARY_ID=''{0}''";
    /**
     * Unlike the other templates there are no apostrophes here, so each value in the list must
     * already carry its own quotes; this one also ends with a semicolon.
     */
    private static String instertSql = "insert into t_sys_users_salary_setting ({0}) values({1});";
    
    /**
     * Example: queryByIdentity("42") returns select * from t_sys_users_salary_setting where
     * SALARY_ID='42'. A null id goes through String.valueOf(Object) and becomes the text null, so
     * the condition reads SALARY_ID='null'.
     */
    public static  String queryByIdentity(String SALARY_ID){
		  return MessageFormat.format(sql,String.valueOf(SALARY_ID));
	}
	/**
	 * The result set has one row holding 1 when the id is present and no rows otherwise.
	 */
	public static  String existsByIdentity(String SALARY_ID){
	  	return MessageFormat.format(sqlExists, String.valueOf(SALARY_ID));
	}
	/**
	 * The id is placed between the quotes exactly as given, so an empty string produces
	 * SALARY_ID='' and removes only rows whose key is the empty string.
	 */
	public static  String deleteByIdentity(String SALARY_ID){
		return MessageFormat.format(deleteSql, String.valueOf(SALARY_ID));
	}
	/**
	 * Example: updateByIdentity("42", "JJ='100',HB='20'") yields update t_sys_users_salary_setting
	 * set JJ='100',HB='20' where SALARY_ID='42'; the clause is inserted as given, so values need
	 * their own quotes and columns should come from fields.
	 */
	public static  String updateByIdentity(String SALARY_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(SALARY_ID),updateParam);
	}
	/**
	 * Example: insertByIdentity("SALARY_ID,USER_ID", "'7','3'") yields insert into
	 * t_sys_users_salary_setting (SALARY_ID,USER_ID) values('7','3'); the two lists must match in
	 * count and order.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	} 

	// 工资表id,string
	private String salaryId = "";
	/**
	 * Every String property starts as an empty string, so a new instance reports empty text rather
	 * than null; amounts are kept as text and nothing in this class parses or adds them.
	 */
	public String getSalaryId(){return salaryId;}
	public void setSalaryId(String salaryId){this.salaryId = salaryId;}
	// 用户id,string
	private String userId = "";
	public String getUserId(){return userId;}
	public void setUserId(String userId){this.userId = userId;}
	// 薪资总额,string
	private String allSalary = "";
	public String getAllSalary(){return allSalary;}
	public void setAllSalary(String allSalary){this.allSalary = allSalary;}
	// 基本工资,string
	private String baseSalary = "";
	public String getBaseSalary(){return baseSalary;}
	public void setBaseSalary(String baseSalary){this.baseSalary = baseSalary;}
	// 绩效工资,string
	private String jxgz = "";
	public String getJxgz(){return jxgz;}
	public void setJxgz(String jxgz){this.jxgz = jxgz;}
	// 绩效工资系数,string
	private String jxgzXs = "";
	public String getJxgzXs(){return jxgzXs;}
	public void setJxgzXs(String jxgzXs){this.jxgzXs = jxgzXs;}
	// 实际绩效工资,string
	private String jxgzSj = "";
	public String getJxgzSj(){return jxgzSj;}
	public void setJxgzSj(String jxgzSj){this.jxgzSj = jxgzSj;}
	// 话补,string
	private String hb = "";
	public String getHb(){return hb;}
	public void setHb(String hb){this.hb = hb;}
	// 奖金,string
	private String jj = "";
	public String getJj(){return jj;}
	public void setJj(String jj){this.jj = jj;}
	// 电脑补贴,string
	private String dnbt = "";
	public String getDnbt(){return dnbt;}
	public void setDnbt(String dnbt){this.dnbt = dnbt;}
	// 餐补,string
	private String cb = "";
	public String getCb(){return cb;}
	public void setCb(String cb){this.cb = cb;}
	// 加班费,string
	private String jbf = "";
	public String getJbf(){return jbf;}
	public void setJbf(String jbf){this.jbf = jbf;}
	// 节假日薪资,string
	private String jjrxz = "";
	public String getJjrxz(){return jjrxz;}
	public void setJjrxz(String jjrxz){this.jjrxz = jjrxz;}
	// 缺勤扣款,string
	private String qqkk = "";
	public String getQqkk(){return qqkk;}
	public void setQqkk(String qqkk){this.qqkk = qqkk;}
	// 应发工资合计,string
	private String yfgz = "";
	public String getYfgz(){return yfgz;}
	public void setYfgz(String yfgz){this.yfgz = yfgz;}
	// string
	private String js = "";
	public String getJs(){return js;}
	public void setJs(String js){this.js = js;}
	// （营）养老,string
	private String gsYanglao = "";
	public String getGsYanglao(){return gsYanglao;}
	public void setGsYanglao(String gsYanglao){this.gsYanglao = gsYanglao;}
	// （营）失业,string
	private String gsShiye = "";
	public String getGsShiye(){return gsShiye;}
	public void setGsShiye(String gsShiye){this.gsShiye = gsShiye;}
	// （营）工伤,string
	private String gsGongshang = "";
	public String getGsGongshang(){return gsGongshang;}
	public void setGsGongshang(String gsGongshang){this.gsGongshang = gsGongshang;}
	// （营）生育,string
	private String gsShengyu = "";
	public String getGsShengyu(){return gsShengyu;}
	public void setGsShengyu(String gsShengyu){this.gsShengyu = gsShengyu;}
	// （营）医疗,string
	private String gsYiliao = "";
	public String getGsYiliao(){return gsYiliao;}
	public void setGsYiliao(String gsYiliao){this.gsYiliao = gsYiliao;}
	// （营）其他,string
	private String gsQita = "";
	public String getGsQita(){return gsQita;}
	public void setGsQita(String gsQita){this.gsQita = gsQita;}
	// （营）公积金,string
	private String gsGongjijin = "";
	public String getGsGongjijin(){return gsGongjijin;}
	public void setGsGongjijin(String gsGongjijin){this.gsGongjijin = gsGongjijin;}
	// （营）社保合计,string
	private String gsHjSb = "";
	public String getGsHjSb(){return gsHjSb;}
	public void setGsHjSb(String gsHjSb){this.gsHjSb = gsHjSb;}
	// （营）公积金合计,string
	private String gsHjGjj = "";
	public String getGsHjGjj(){return gsHjGjj;}
	public void setGsHjGjj(String gsHjGjj){this.gsHjGjj = gsHjGjj;}
	// （个）养老,string
	private String grYanglao = "";
	public String getGrYanglao(){return grYanglao;}
	public void setGrYanglao(String grYanglao){this.grYanglao = grYanglao;}
	// （个）失业,string
	private String grShiye = "";
	public String getGrShiye(){return grShiye;}
	public void setGrShiye(String grShiye){this.grShiye = grShiye;}
	// （个）生育,string
	private String grShengyu = "";
	public String getGrShengyu(){return grShengyu;}
	public void setGrShengyu(String grShengyu){this.grShengyu = grShengyu;}
	// （个）医疗,string
	private String grYiliao = "";
	public String getGrYiliao(){return grYiliao;}
	public void setGrYiliao(String grYiliao){this.grYiliao = grYiliao;}
	// （个）其他,string
	private String grQita = "";
	public String getGrQita(){return grQita;}
	public void setGrQita(String grQita){this.grQita = grQita;}
	// （个）公积金,string
	private String grGongjijin = "";
	public String getGrGongjijin(){return grGongjijin;}
	public void setGrGongjijin(String grGongjijin){this.grGongjijin = grGongjijin;}
	// （个）社保合计,string
	private String grHjSb = "";
	public String getGrHjSb(){return grHjSb;}
	public void setGrHjSb(String grHjSb){this.grHjSb = grHjSb;}
	// （个）公积金合计,string
	private String grHjGjj = "";
	public String getGrHjGjj(){return grHjGjj;}
	public void setGrHjGjj(String grHjGjj){this.grHjGjj = grHjGjj;}
	// 所得税,string
	private String sds = "";
	public String getSds(){return sds;}
	public void setSds(String sds){this.sds = sds;}
	// 公司发放,string
	private String lcFf = "";
	public String getLcFf(){return lcFf;}
	public void setLcFf(String lcFf){this.lcFf = lcFf;}
	// 其他发放,string
	private String qtFf = "";
	public String getQtFf(){return qtFf;}
	public void setQtFf(String qtFf){this.qtFf = qtFf;}
	// 个税起征点,string
	private String geshuiQzd = "";
	public String getGeshuiQzd(){return geshuiQzd;}
	public void setGeshuiQzd(String geshuiQzd){this.geshuiQzd = geshuiQzd;}
	// 个税,string
	private String geshui = "";
	public String getGeshui(){return geshui;}
	public void setGeshui(String geshui){this.geshui = geshui;}
	// 商业保险扣款,string
	private String sybxKk = "";
	public String getSybxKk(){return sybxKk;}
	public void setSybxKk(String sybxKk){this.sybxKk = sybxKk;}
	// 其他扣款,string
	private String qitaKk = "";
	public String getQitaKk(){return qitaKk;}
	public void setQitaKk(String qitaKk){this.qitaKk = qitaKk;}
	// 实发工资,string
	private String shifagz = "";
	public String getShifagz(){return shifagz;}
	public void setShifagz(String shifagz){this.shifagz = shifagz;}
	// 其他加项1,string
	private String otherAdd1 = "";
	public String getOtherAdd1(){return otherAdd1;}
	public void setOtherAdd1(String otherAdd1){this.otherAdd1 = otherAdd1;}
	// 其他加项2,string
	private String otherAdd2 = "";
	public String getOtherAdd2(){return otherAdd2;}
	public void setOtherAdd2(String otherAdd2){this.otherAdd2 = otherAdd2;}
	// 其他加项3,string
	private String otherAdd3 = "";
	public String getOtherAdd3(){return otherAdd3;}
	public void setOtherAdd3(String otherAdd3){this.otherAdd3 = otherAdd3;}
	// 其他减项1,string
	private String otherLess1 = "";
	public String getOtherLess1(){return otherLess1;}
	public void setOtherLess1(String otherLess1){this.otherLess1 = otherLess1;}
	// 其他减项2,string
	private String otherLess2 = "";
	public String getOtherLess2(){return otherLess2;}
	public void setOtherLess2(String otherLess2){this.otherLess2 = otherLess2;}
	// 其他减项3,string
	private String otherLess3 = "";
	public String getOtherLess3(){return otherLess3;}
	public void setOtherLess3(String otherLess3){this.otherLess3 = otherLess3;}
	// 是否发送,int
	private Integer send;
	/**
	 * The only property with no initializer, so it stays null until set, and unboxing the getter's
	 * result into an int on a fresh instance throws NullPointerException.
	 */
	public Integer getSend(){return send;}
	public void setSend(Integer send){this.send = send;}

}
