/*
 * Declares the operations on production plans and their stock movements, grouped by the existing
 * comments into stages. The stages are the change log of plan counts, plan headers and factories,
 * plan-product links, sorting status, pushing products into storage locations, delivery into
 * storage, the one-stop flow, transfer out, transfer into the transit area, and the count updates
 * that close a plan. Most writes return a boolean and lists return a RecordSet. The queries that
 * take pageindex and pagenum return a single Record.
 */
package com.mirifen.repertory.plan;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;

public abstract interface PlanLogic
{
	//plan_update

	public boolean savePlanUpdate(String planId,String proId,String kwId,int oldcount,int newcount,String update_remark,String operator);

	/**
	 * Filters change-log rows by plan, product and kwid, with the time range passed as startTime
	 * and endTime strings.
	 */
	public RecordSet getAllPlanUpdate(String planId,String proId,String kwid,String startTime,String endTime);

	//plan

	public boolean updatePlanMain(String planId, String planName, String pay_customer_id);

	public boolean deletePlanMain(String planId);

	/**
	 * Takes a Context, unlike getSinglePlanMainBase, which looks a plan up by id alone.
	 */
	public Record getSinglePlanMain(Context context,String planid);

	public Record getSinglePlanMainBase(String planId);

	public Record getSingleFactory(String factory_id);

	/**
	 * Besides the paging pair pageindex and pagenum, this takes the most filters of the list
	 * queries; it adds usedproduct to those of the transport variant.
	 */
	public Record getAllPlanMainPageList(Context context,String factory_id,String status, String column, String keyword,int pageindex, int pagenum, int usedproduct, String date, int type);

	public RecordSet getAllFactory(Context context);

	public RecordSet getAllPlanKw();

	public Record existsPlan(String planId, String factory_id);

	public RecordSet getAllPlanMainPageListForKcSel(Context context, String keyword);

	public Record getAllPlanMainForTransportPageList(Context context, String factory_id, String status, String column, String keyword, int pageindex, int pagenum, String date, int type);

	/**
	 * Takes the same parameters as the transport list except type.
	 */
	public Record getAllPlanMainForTransportRepoPageList(Context context, String factory_id, String status, String column, String keyword, int pageindex, int pagenum, String date);

	//计划产品关联

	public boolean savePlanPro(String planId,String proId,String kwId,int count);

	public void clearDisabledPlanPro(String planId);

	public String genPlanProCode(String planId);

	/**
	 * Returns a Transaction instead of a success flag, unlike the other plan-product writes.
	 */
	public Transaction updatePlanPro(String planId,String proId,int count);

	/**
	 * Identifies the link by a code rather than by the product id that ExistsPlanPro uses;
	 * genPlanProCode also returns a String code for a plan.
	 */
	public boolean deletePlanPro(String planId,String code);

	public Record ExistsPlanPro(String planId,String proId);

	public RecordSet getAllPlanPro(String planId);

	//产品分拣情况

	public RecordSet getAllPlanTransToRepo(String planId,String proId,String kwId);

    public RecordSet getAllKwBaseForTransIN(String plan_id, String pro_id,int status);

	//计划产品推入货位

	public RecordSet getWlByPlan(String planId);

	/**
	 * Here count is a String, as in savePlanTransForOneTime and savePlanTrans, whereas savePlanPro
	 * and savePlanTransIn take an int.
	 */
	public boolean savePlanProRepo(String planId, String proId, String kwId,String batchNo, String count, String battery, String remark);

	public boolean finishPlanMain(String planId, String operator);
	
	//送货推货入库

	public RecordSet getPlanUseProduct(int order_type);

	/**
	 * order_type is a parameter of both the insert and the delete, and getPlanUseProduct lists by
	 * it.
	 */
	public boolean insertPlanUseProduct(String planId, int count, int order_type);

	public boolean deletePlanUseProduct(String planId, int order_type);

	//post一站式

	public boolean finishPlanMainForOneTime(Context context,String planId, String operator);

	public boolean savePlanTransForOneTime(String planId,String transId,String proId, String kwId, String count, String battery, String remark);

	//计划产品转出

	public boolean savePlanTrans(String planId,String batchNo,String proId,String count,String kwId_trans,String kwId,String remark);

	//计划产品转出完毕

	public boolean sendPlanMain(String planId);

	public boolean deletePlanTrans(String transId);

	public boolean updatePlanTransFinish(String transId, String operator);

	public boolean updatePlanRepoInFinish(String kwId, String operator);

	//计划产品转入中转区

	public int getCountPlanTransByProID(String planId,String pro_id);

	public String getPlanTransID(String planId,String pro_id);

	public RecordSet getAllPlanTrans(String plan_id, String pro_id, String kw_id_to);

	public RecordSet getAllPlanTransForRepo(String kw_id_from, String pro_id);

	public RecordSet getAllPlanTransForTransIn(String kw_id_to,String plan_id);

	public boolean updatePlanTransInFinish(String transId, String operator);

	//计划产品转入完毕

	public boolean savePlanTransIn(String planId,int count);

	//计划产品修改实发数

	public boolean updatePlanProReallyCount(String planId,String proId,int count_really);

	//计划产品修改转出数

	public boolean updatePlanProTransCount(String planId,String pro_id,int trans_count);

	public boolean updatePlanProRepoCount(String planId,String pro_id,int repo_count);

	//计划产品转出完毕 转入完毕 并且修改 plan status

	public boolean updatePlanALLFinish(String planId);

}
