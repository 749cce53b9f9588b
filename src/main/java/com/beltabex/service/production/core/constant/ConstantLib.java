/*
 * Turns numeric status and type codes from the production module into Chinese display labels. The
 * tables are fixed maps filled once in the static initializer. Each name getter returns the label
 * for a code, or null when the code has no entry. The apply-type table is not built here; it is
 * the map returned by the same-named ConstantLib in the global package. The two map getters hand
 * out unmodifiable views, so callers can read but not change these tables.
 */
package com.beltabex.service.production.core.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConstantLib {

	private static final Map<Integer, String> PICK_MATERIAL = new HashMap<>();
	private static final Map<Integer, String> PICK_MATERIAL_BACK = new HashMap<>();
	private static final Map<Integer, String> OUT_OF = new HashMap<>() ;
	private static final Map<Integer, String> STOCK_SOURCE = new HashMap<>();
	private static final Map<Integer, String> SCRAP = new HashMap<>();
	private static final Map<Integer, String> BILL_TYPE = new HashMap<>();
	private static final Map<Integer, String> FINISH = new HashMap<>();
	/**
	 * Declared final without a value because the static block assigns it from the global
	 * ConstantLib.
	 */
	private static final Map<Integer, String> APPLY_TYPE ;
	private static final Map<Integer, String> PLAN_STATUS = new HashMap<>();
	private static final Map<Integer, String> PLAN_TYPE = new HashMap<>();
	private static final Map<Integer, String> APPLY_TYPE_PRODUCTION = new HashMap<>();
	public static Map<Integer, String> getApplyTypeMap(){

		// The returned view rejects writes but still reflects the underlying global map.
		return Collections.unmodifiableMap(APPLY_TYPE);
	}
	public static String getApplyTypeName(int typeId){
		return APPLY_TYPE.get(typeId);
	}
	/**
	 * isBack picks the table: 1 means return-to-stock labels, 0 means pick-up labels, and any
	 * other value gives an empty string. isBack must be non-null because the comparison unboxes
	 * it. Status 10 gives the returned label with isBack 1 and the shipped label with isBack 0. An
	 * unknown status gives null rather than "".
	 */
	public static String getPickMaterialStatus(Integer status, Integer isBack){
		if(isBack == 1){	//还库
			return PICK_MATERIAL_BACK.get(status);
		}else if(isBack == 0){	//领用
			return PICK_MATERIAL.get(status);
		}else{
			return "";
		}
	}
	public static String getPickMaterialBillTypeName(int type){
		return BILL_TYPE.get(type);
	}

	public static String getScrapStatus(int status){
		return SCRAP.get(status);
	}

	public static String getOutofStatus(int status){
		return OUT_OF.get(status);
	}

	public static String getStockSourceName(int sourceId){
		return STOCK_SOURCE.get(sourceId);
	}

	public static String getFinishStatusName(int status){return FINISH.get(status);}

	public static String getPlanTypeName(int type){return PLAN_TYPE.get(type);}

	public static String getPlanStatusName(int status){return PLAN_STATUS.get(status);}

	public static Map<Integer, String> getApplyTypeProductionMap(){
		return Collections.unmodifiableMap(APPLY_TYPE_PRODUCTION);
	}
	static {
		// Must run in the static block so the final field is assigned exactly once when the class
		// loads.
		APPLY_TYPE = com.beltabex.global.base.constant.ConstantLib.getApplyTypeMap();
		APPLY_TYPE_PRODUCTION.put(3, "成品入库");
		APPLY_TYPE_PRODUCTION.put(4, "半成品入库");

		// Keys 5, 7 and 10 match Constant.PICK_MATERIAL_WATING, PICK_MATERIAL_ING and
		// PICK_MATERIAL_OVER.
		PICK_MATERIAL.put(5, "等待出库");
		PICK_MATERIAL.put(7, "正在领料");
		PICK_MATERIAL.put(10, "已出库");

		PICK_MATERIAL_BACK.put(5, "等待还库");
		PICK_MATERIAL_BACK.put(7, "正在领料");
		PICK_MATERIAL_BACK.put(10, "已还库");

		// Keys 1 to 4 match the Constant.PICK_MATERIAL_* type codes. The order of the put calls
		// does not matter for a HashMap.
		BILL_TYPE.put(3, "活动领用");
		BILL_TYPE.put(1, "生产领用");
		BILL_TYPE.put(4, "其他");
		BILL_TYPE.put(2, "样品领用");

		SCRAP.put(5, "待审核");
		SCRAP.put(10, "已审核");
		SCRAP.put(15, "已出库");
		SCRAP.put(18, "已入废品库");
		SCRAP.put(25, "处理完成");

		// The OUT_OF keys follow Constant.OUTOF_*, and 5 is the waiting state. The SCRAP and
		// FINISH keys above and below follow the SCRAP_* and FINISH_* codes in the same way.
		OUT_OF.put(5, "等待接出");
		OUT_OF.put(15, "入库完成");
		OUT_OF.put(25, "结束流程");

		STOCK_SOURCE.put(11, "接出");
		STOCK_SOURCE.put(101, "报废");
		STOCK_SOURCE.put(51, "领料");
		STOCK_SOURCE.put(15, "生产计划");

		FINISH.put(5, "等待入库");
		FINISH.put(10, "申请入库");
		FINISH.put(15, "部分入库");
		FINISH.put(25, "全部入库");

		PLAN_TYPE.put(1, "日常计划");
		PLAN_TYPE.put(2, "试产计划");

		PLAN_STATUS.put(1, "已审核");
		PLAN_STATUS.put(0, "待审核");
	}


}
