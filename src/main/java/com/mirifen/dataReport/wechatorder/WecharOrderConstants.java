/*
 * Maps raw order fields to report categories. It turns a province name prefix into a regional
 * group, a numeric customer status into a label, and a channel code plus a marketing field into a
 * channel with its parent category. Region and channel lookups fall back to a catch-all constant
 * instead of returning null. getChannelType depends on ChannelType.map, which the enum's static
 * initializer fills with every constant before any lookup runs.
 */
package com.mirifen.dataReport.wechatorder;

import java.util.HashMap;
import java.util.Map;

public class WecharOrderConstants {
	/**
	 * 地区划分
	 *
	 */
	public enum Region {

		BJ_JJJL("北京","京津冀鲁"),
		TJ_JJJL("天津","京津冀鲁"),
		HB_JJJL("河北","京津冀鲁"),
		SD_JJJL("山东","京津冀鲁"),

		JS_JZHW("江苏","江浙沪皖"),
		ZJJZHW("浙江","江浙沪皖"),
		SH_JZHW("上海","江浙沪皖"),
		AH_JZHW("安徽","江浙沪皖"),

		hb_ecy("湖北","鄂川粤"),
		sc_ecy("四川","鄂川粤"),
		gd_ecy("广东","鄂川粤"),

		qt("","其他");

		/**
		 * Linear scan over all constants comparing keys by equals. An unknown or null key matches
		 * nothing and yields the value of qt, so the result is never null.
		 */
		public static String getName(String key){
			for(Region rs:Region.values()){
				if(rs.getKey().equals(key)){
					return rs.getValue();
				}
			}
			return Region.qt.getValue();
		}

		private String key;
		private String value;

		private Region(String key,String value){
			this.key = key;
			this.value = value;		
		}

		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * 获取下单的客户地区
	 */
	public static String getRegion(String pr){
		// The length check guards the substring below against an exception. One-character or
		// missing input goes straight to the catch-all group.
		if(pr==null || "".equals(pr) || pr.length() < 2){
			return Region.qt.getValue();
		}else{
			// Only the first two characters are matched. For example "山东省" becomes "山东", which
			// matches SD_JJJL and returns "京津冀鲁". A name such as "黑龙江" becomes "黑龙", matches no
			// constant and falls back to qt.
			return Region.getName(pr.substring(0,2));
		}
	}
	/**
	 * 新老客户
	 */
	public enum CustomerStatus {

		NEW_CUSTOMER(1,"新用户"),
		OLD_CUSTOMER(2,"老用户");

		/**
		 * Unlike Region.getName, an unmatched key returns an empty string rather than a catch-all
		 * label.
		 */
		public static String getName(int key){
			for(CustomerStatus rs:CustomerStatus.values()){
				if(rs.getKey()==key){
					return rs.getValue();
				}
			}
			return "";
		}

		private int key;
		private String value;

		private CustomerStatus(int key,String value){
			this.key = key;
			this.value = value;		
		}

		public int getKey() {
			return key;
		}
		public void setKey(int key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	/**
	 * 渠道类型
	 */
	public enum ChannelType {

		/**
		 * Constructor order is (code, channel name, parent category). For example, code "5" gives
		 * the name "老流程" and the parent "外源性拉新". Codes not listed here, such as "3", resolve to
		 * CHANNELTJTYPE40 in getChannelType.
		 */
		CHANNELTJTYPE1("1","KOL","外源性拉新"),
		CHANNELTJTYPE2("2","乐纯十二问","日常运营"),
		CHANNELTJTYPE4("4","新流程","外源性拉新"),
		CHANNELTJTYPE5("5","老流程","外源性拉新"),
		CHANNELTJTYPE6("6","异业合作","外源性拉新"),
		CHANNELTJTYPE7("7","五-微信菜单","老拉新"),
		CHANNELTJTYPE8("8","五-乐享活动","老拉新"),
		CHANNELTJTYPE9("9","五-新关注弹出","新用户清洗"),
		CHANNELTJTYPE10("10","五-微信图文","老拉新"),
		CHANNELTJTYPE11("11","新用户清洗","老拉新"),
		CHANNELTJTYPE12("12","商务合作","外源性拉新"),
		CHANNELTJTYPE13("13","推文","日常运营"),
		CHANNELTJTYPE14("14","社群运营","日常运营"),
		CHANNELTJTYPE15("15","红包","老拉新"),
		CHANNELTJTYPE16("16","五-包装杂志","老拉新"),
		CHANNELTJTYPE17("17","小程序","老拉新"),
		CHANNELTJTYPE18("18","小奶童","日常运营"),
		CHANNELTJTYPE19("19","日常转化","日常运营"),
		CHANNELTJTYPE20("20","新品物料","老拉新"),
		CHANNELTJTYPE21("21","短信","日常运营"),
		CHANNELTJTYPE22("22","团购","老拉新"),
		CHANNELTJTYPE23("23","秒杀","日常运营"),
		CHANNELTJTYPE24("24","分链接团购","老拉新"),
		CHANNELTJTYPE25("25","五-hifive全国","老拉新"),
		CHANNELTJTYPE26("26","请酸奶","老拉新"),
		CHANNELTJTYPE27("27","图片传播","老拉新"),
		CHANNELTJTYPE28("28","生鲜开城","日常运营"),
		CHANNELTJTYPE29("29","会员活动","日常运营"),
		CHANNELTJTYPE30("30","线上拉新","新用户清洗"),
		CHANNELTJTYPE31("31","新渠道","外源性拉新"),
		CHANNELTJTYPE32("32","线下拉新","新用户清洗"),

		/**
		 * These two keys are label strings rather than numeric codes. getChannelType selects
		 * CHANNELTJTYPE50 for empty input and CHANNELTJTYPE40 when lookup fails.
		 */
		CHANNELTJTYPE40("其他数值","其他","日常运营"),
		CHANNELTJTYPE50("空","无标记","日常运营");

		/**
		 * Keyed by tj_type and filled once at class initialisation. A later setTj_type call does
		 * not re-key an entry.
		 */
		public static Map<String,ChannelType> map = new HashMap<>();

		static{
			// Enum static blocks run after every constant is constructed, so values() is complete
			// here.
			for(ChannelType ct:ChannelType.values()){
				map.put(ct.getTj_type(), ct);
			}
		}

		private String tj_type;
		private String channel_parent_type;
		private String channel_type;

		/**
		 * Parameters are assigned to fields in a different order from their declaration. The
		 * second argument is channel_type and the third is channel_parent_type.
		 */
		private ChannelType(String tj_type,String channel_type,String channel_parent_type){
			this.tj_type = tj_type;
			this.channel_parent_type = channel_parent_type;
			this.channel_type = channel_type;		
		}

		public String getTj_type() {
			return tj_type;
		}
		public void setTj_type(String tj_type) {
			this.tj_type = tj_type;
		}
		public String getChannel_parent_type() {
			return channel_parent_type;
		}
		public void setChannel_parent_type(String channel_parent_type) {
			this.channel_parent_type = channel_parent_type;
		}
		public String getChannel_type() {
			return channel_type;
		}
		public void setChannel_type(String channel_type) {
			this.channel_type = channel_type;
		}

	}
	/**
	 * 获取下单的渠道
	 * @param tpcb 营销系统返回到order的渠道
	 */
	public static ChannelType getChannelType(String tj_type,String tpcb){
		// Null is normalised to empty so the isEmpty and map lookups below cannot throw.
		if(tj_type == null){
			tj_type = "";
		}
		// A non-empty tpcb overrides tj_type entirely. For example, ("5", "x") returns
		// CHANNELTJTYPE27, while ("5", null) returns CHANNELTJTYPE5.
		if(tpcb!=null && !tpcb.equals("")){
			return ChannelType.CHANNELTJTYPE27;
		}
		if(tj_type.isEmpty()){
			return ChannelType.CHANNELTJTYPE50;
		}

		ChannelType ct = ChannelType.map.get(tj_type);
		if(ct!=null){
			return ct;
		}

		// Any non-empty code missing from the map, such as "99", lands here. As a result this
		// method never returns null.
		return ChannelType.CHANNELTJTYPE40;
	}
}
