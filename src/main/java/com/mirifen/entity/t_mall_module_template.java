/*
 * Maps one row of t_mall_module_template to a serializable bean and builds SQL text for that
 * table. The static helpers fill MessageFormat templates keyed on MODULE_TEMPLATE_ID. That column
 * is text, so the id is escaped and wrapped in single quotes; the caller runs the returned string.
 * The instance side holds one property per column in allFields, and the nested fields class gives
 * the column name for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * @description  模板信息表
 */
public class t_mall_module_template implements Serializable{

	/**
	 * Twenty-four column names, comma-separated in the same order as the bean's properties, one
	 * per property, ready to drop into a select or insert column list.
	 */
	public static String allFields="MODULE_TEMPLATE_ID,MODULE_TEMPLATE_NAME,RELATION_TYPE,RELATION_ID,BLANK1,BLANK2,BLANK3,BLANK4,BLANK5,BLANK6,BLANK7,BLANK8,BLANK9,BLANK10,BLANK11,BLANK12,BLANK13,BLANK14,BLANK15,BLANK16,BLANK17,BLANK18,BLANK19,BLANK20";
	public static String primaryKey="MODULE_TEMPLATE_ID";
	public static String tableName="t_mall_module_template";

	/**
	 * In a MessageFormat pattern two single quotes stand for one literal quote, so ''{0}'' renders
	 * as '{0}' with the value inside SQL quotes; a lone quote would instead open an unformatted
	 * section and leave {0} untouched.
	 */
	private static String sqlExists="select 1 from t_mall_module_template where MODULE_TEMPLATE_ID=''{0}''";
	private static String sql="select * from t_mall_module_template where MODULE_TEMPLATE_ID=''{0}''";
	/**
	 * Argument {0} is the id and {1} is the set clause; MessageFormat matches placeholders by
	 * index, so their order in the text does not matter.
	 */
	private static String updateSql="update t_mall_module_template set {1} where MODULE_TEMPLATE_ID=''{0}''";
	private static String deleteSql="delete from t_mall_module_template where MODULE_TEMPLATE_ID=''{0}''";
	/**
	 * Both placeholders are filled verbatim by insertByIdentity, and the resulting statement ends
	 * with a semicolon.
	 */
	private static String instertSql="insert into t_mall_module_template ({0}) values({1});";

	/**
	 * Doubles every backslash and then every single quote so the value can sit inside a quoted SQL
	 * literal; for example ab'c becomes ab''c. A null argument would throw, so callers pass it
	 * through String.valueOf first.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\","\\\\").replace("'","''");
	}

	/**
	 * For id ab'c this returns select * from t_mall_module_template where
	 * MODULE_TEMPLATE_ID='ab''c'. A null id becomes the text null, so the query compares against
	 * the string 'null'.
	 */
	public static String queryByIdentity(String MODULE_TEMPLATE_ID){
		return MessageFormat.format(sql,escapeLiteral(String.valueOf(MODULE_TEMPLATE_ID)));
	}

	/**
	 * Selects the constant 1, so a caller learns whether the row exists from whether any row comes
	 * back.
	 */
	public static String existsByIdentity(String MODULE_TEMPLATE_ID){
		return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(MODULE_TEMPLATE_ID)));
	}

	/**
	 * Limits the delete to the single quoted, escaped id, built the same way as in
	 * queryByIdentity.
	 */
	public static String deleteByIdentity(String MODULE_TEMPLATE_ID){
		return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(MODULE_TEMPLATE_ID)));
	}

	/**
	 * Only the id is escaped; updateParam goes after set unchanged and must already be a full
	 * assignment list such as MODULE_TEMPLATE_NAME='x'. MessageFormat does not reparse argument
	 * text, so quotes inside updateParam pass through as given.
	 */
	public static String updateByIdentity(String MODULE_TEMPLATE_ID,String updateParam){
		return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(MODULE_TEMPLATE_ID)),updateParam);
	}

	/**
	 * Neither argument is escaped or quoted here; fields MODULE_TEMPLATE_ID,RELATION_TYPE with
	 * values 'a',1 give insert into t_mall_module_template (MODULE_TEMPLATE_ID,RELATION_TYPE)
	 * values('a',1);
	 */
	public static String insertByIdentity(String fileds, String values) { return MessageFormat.format(instertSql,fileds,values); }

	/**
	 * String properties start as the empty string rather than null, while relationType, an
	 * Integer, starts as null.
	 */
	private String moduleTemplateId = ""  ; 
	public String getModuleTemplateId() { 
		return moduleTemplateId;
	}
	public void setModuleTemplateId(String moduleTemplateId) { 
		this.moduleTemplateId = moduleTemplateId;
	}
	private String moduleTemplateName = ""  ; 
	public String getModuleTemplateName() { 
		return moduleTemplateName;
	}
	public void setModuleTemplateName(String moduleTemplateName) { 
		this.moduleTemplateName = moduleTemplateName;
	}
	private Integer relationType  ; 
	public Integer getRelationType() { 
		return relationType;
	}
	public void setRelationType(Integer relationType) { 
		this.relationType = relationType;
	}
	private String relationId = ""  ; 
	public String getRelationId() { 
		return relationId;
	}
	public void setRelationId(String relationId) { 
		this.relationId = relationId;
	}
	/**
	 * BLANK1 through BLANK20 are twenty further text columns; each getter and setter pair only
	 * stores and returns its value.
	 */
	private String blank1 = ""  ; 
	public String getBlank1() { 
		return blank1;
	}
	public void setBlank1(String blank1) { 
		this.blank1 = blank1;
	}
	private String blank2 = ""  ; 
	public String getBlank2() { 
		return blank2;
	}
	public void setBlank2(String blank2) { 
		this.blank2 = blank2;
	}
	private String blank3 = ""  ; 
	public String getBlank3() { 
		return blank3;
	}
	public void setBlank3(String blank3) { 
		this.blank3 = blank3;
	}
	private String blank4 = ""  ; 
	public String getBlank4() { 
		return blank4;
	}
	public void setBlank4(String blank4) { 
		this.blank4 = blank4;
	}
	private String blank5 = ""  ; 
	public String getBlank5() { 
		return blank5;
	}
	public void setBlank5(String blank5) { 
		this.blank5 = blank5;
	}
	private String blank6 = ""  ; 
	public String getBlank6() { 
		return blank6;
	}
	public void setBlank6(String blank6) { 
		this.blank6 = blank6;
	}
	private String blank7 = ""  ; 
	public String getBlank7() { 
		return blank7;
	}
	public void setBlank7(String blank7) { 
		this.blank7 = blank7;
	}
	private String blank8 = ""  ; 
	public String getBlank8() { 
		return blank8;
	}
	public void setBlank8(String blank8) { 
		this.blank8 = blank8;
	}
	private String blank9 = ""  ; 
	public String getBlank9() { 
		return blank9;
	}
	public void setBlank9(String blank9) { 
		this.blank9 = blank9;
	}
	private String blank10 = ""  ; 
	public String getBlank10() { 
		return blank10;
	}
	public void setBlank10(String blank10) { 
		this.blank10 = blank10;
	}
	private String blank11 = ""  ; 
	public String getBlank11() { 
		return blank11;
	}
	public void setBlank11(String blank11) { 
		this.blank11 = blank11;
	}
	private String blank12 = ""  ; 
	public String getBlank12() { 
		return blank12;
	}
	public void setBlank12(String blank12) { 
		this.blank12 = blank12;
	}
	private String blank13 = ""  ; 
	public String getBlank13() { 
		return blank13;
	}
	public void setBlank13(String blank13) { 
		this.blank13 = blank13;
	}
	private String blank14 = ""  ; 
	public String getBlank14() { 
		return blank14;
	}
	public void setBlank14(String blank14) { 
		this.blank14 = blank14;
	}
	private String blank15 = ""  ; 
	public String getBlank15() { 
		return blank15;
	}
	public void setBlank15(String blank15) { 
		this.blank15 = blank15;
	}
	private String blank16 = ""  ; 
	public String getBlank16() { 
		return blank16;
	}
	public void setBlank16(String blank16) { 
		this.blank16 = blank16;
	}
	private String blank17 = ""  ; 
	public String getBlank17() { 
		return blank17;
	}
	public void setBlank17(String blank17) { 
		this.blank17 = blank17;
	}
	private String blank18 = ""  ; 
	public String getBlank18() { 
		return blank18;
	}
	public void setBlank18(String blank18) { 
		this.blank18 = blank18;
	}
	private String blank19 = ""  ; 
	public String getBlank19() { 
		return blank19;
	}
	public void setBlank19(String blank19) { 
		this.blank19 = blank19;
	}
	private String blank20 = ""  ; 
	public String getBlank20() { 
		return blank20;
	}
	public void setBlank20(String blank20) { 
		this.blank20 = blank20;
	}

	/**
	 * Maps each bean property name to its column name, so callers can name columns through
	 * compiler-checked fields instead of literals; the values are the names listed in allFields.
	 */
	public static class fields {
		public static String moduleTemplateId="MODULE_TEMPLATE_ID";
		public static String moduleTemplateName="MODULE_TEMPLATE_NAME";
		public static String relationType="RELATION_TYPE";
		public static String relationId="RELATION_ID";
		public static String blank1="BLANK1";
		public static String blank2="BLANK2";
		public static String blank3="BLANK3";
		public static String blank4="BLANK4";
		public static String blank5="BLANK5";
		public static String blank6="BLANK6";
		public static String blank7="BLANK7";
		public static String blank8="BLANK8";
		public static String blank9="BLANK9";
		public static String blank10="BLANK10";
		public static String blank11="BLANK11";
		public static String blank12="BLANK12";
		public static String blank13="BLANK13";
		public static String blank14="BLANK14";
		public static String blank15="BLANK15";
		public static String blank16="BLANK16";
		public static String blank17="BLANK17";
		public static String blank18="BLANK18";
		public static String blank19="BLANK19";
		public static String blank20="BLANK20";

	}
}
