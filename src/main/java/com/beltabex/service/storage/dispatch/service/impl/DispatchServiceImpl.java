/*
 * Manages dispatch orders across the local database and a remote delivery service: writes are
 * queued as DispatchDao statements in SqlEx transactions, while the matching package plan is
 * created, removed or read through rpcManage's deliver RPC service. Reads load a DispatchBean and
 * pass it through toBO, which fills warehouse names, zone ids and yes/no labels; getDispatchById
 * and getDispatchByCode also attach the package plan and items, and the code lookup adds box spec
 * and box count. Changes are guarded by checkEdit (status below 15) or checkRollback (no inbound
 * or outbound bound for the code), and getTodoTaskList turns status filters into ranges before
 * converting dispatches into task rows.
 */
package com.beltabex.service.storage.dispatch.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.ZoneUtil;
import com.beltabex.global.base.constant.ConstantLib;
import com.beltabex.global.base.exception.AssertException;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.web.bean.Response;
import com.beltabex.service.storage.dispatch.bean.DispatchBean;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.dao.DispatchDao;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DispatchServiceImpl implements DispatchService {

	@Resource InboundService inboundService;
	@Resource OutboundService outboundService;
	@Resource WarehouseService warehouseService;
	
	@Resource DispatchDao dispatchDao;
	
	@Resource RpcManage rpcManage;
	
	@Override
	public boolean updateDispatch(DispatchBO bo) {
		Transaction tr = SqlEx.transaction();
		/*更新主信息*/
		tr.putTr(dispatchDao.updateDispatch(bo));
		/*更新明细,如果没有就添加*/
		for (DispatchItemBean e : bo.getDispatchItemList()) {
			DispatchItemBean old = dispatchDao.getDispatchItemByDisItemId(e.getDispatchItemId());
			if(old == null) {
				tr.putTr(dispatchDao.createDispatchItem(Arrays.asList(e)));
				continue;
			}
			tr.putTr(dispatchDao.updateDispatchItem(Arrays.asList(e)));
		}
		boolean success = tr.commit().success();
		if(success) {
			/*先清理原出库计划单，再重建*/
			Response removeResponse = rpcManage.getDeliverRpcService().removePackagePlan(bo.getDispatchCode());
			// The plan is recreated only when the removal call succeeded. The 3 passed here is the
			// same value createDispatch uses.
			if(!removeResponse.isSuccess() || !rpcManage.getDeliverRpcService().createPackagePlan(bo, 3).isSuccess()) {
				return false;
				
			}
		}
		return success;
	}
	
	@Override
	public boolean createDispatch(DispatchBO bo) {
		Transaction tr = SqlEx.transaction();
		/*保存调拨单及明细，并创建组货计划*/ 
		tr.putTr(dispatchDao.createDispatch(bo));
		tr.putTr(dispatchDao.createDispatchItem(bo.getDispatchItemList()));
		Response<PackagePlanBO> response = rpcManage.getDeliverRpcService().createPackagePlan(bo, 3);
		if(!response.isSuccess()) {
			return false;
		}
		boolean success = tr.commit().success();
		if(!success) {
			/*提交失败，撤销已创建的组货计划*/
			rpcManage.getDeliverRpcService().removePackagePlan(bo.getDispatchCode());
			return false;
		}
		return true;
	}

	@Override
	public List<DispatchBO> getDispatchList(String code, String beginDate, String endDate) {
		List<DispatchBean> list = dispatchDao.getDispatchList(code,beginDate,endDate);
		List<DispatchBO> boList = new ArrayList<DispatchBO>();
		for (DispatchBean bean : list) {
			DispatchBO bo = toBO(bean);
			boList.add(bo);
		}				
		return boList;
	}
	
	/**
	 * Each warehouse lookup passes 60 as its first argument, and a missing warehouse sets a
	 * placeholder name instead of failing the whole conversion. The in, out and send labels show
	 * yes only for the value 1; any other value, including 0, shows no.
	 */
	public DispatchBO toBO(DispatchBean bean) {
		DispatchBO bo = new DispatchBO(bean);
		/**
		 * 获取仓库名
		 */
		try {
			WarehouseBO house = warehouseService.getWarehouseById(60, bo.getFromKw());
			bo.setFromKwName(house.getHouseName());
		} catch (NotFoundOrderException e) {
			bo.setFromKwName("数据丢失");
		}
		
		try {
			WarehouseBO house = warehouseService.getWarehouseById(60, bo.getToKw());
			bo.setToKwName(house.getHouseName());
		} catch (NotFoundOrderException e) {
			bo.setToKwName("数据丢失");
		}
		bo.setAreaId(ZoneUtil.areaNamedToId(bo.getAreaName()));
		bo.setCityId(ZoneUtil.cityNameToId(bo.getCityName()));
		bo.setProvinceId(ZoneUtil.provinceNameToId(bo.getProvinceName()));
		bo.setIsInName(bo.getInStatus() == 1 ? "是" : "否");
		bo.setIsOutName(bo.getOutStatus() == 1 ? "是" : "否");
		bo.setIsSendName(bo.getSendStatus() == 1 ? "是" : "否");
		bo.setStatusName(ConstantLib.getDispatchStatusName(bo.getStatus()));
		bo.setDispatchTypeName(ConstantLib.getDispatchTypeName(bo.getDispatchType()));
		return bo;
	}
	
	/**
	 * Returns null instead of throwing when the RPC reports failure, so BOs from getDispatchById
	 * and getDispatchByCode may carry a null package plan.
	 */
	private PackagePlanBO getPackagePlanByDispatch(String dispatchCode){
		Response<PackagePlanBO> response =  rpcManage.getDeliverRpcService().getPackagePlanBySourceCode(dispatchCode);
		if(response.isSuccess()) {
			return response.getResult();
		}
		return null;
	}
	
	@Override
	public boolean removeDispatchByCode(String code) throws NotFoundOrderException, UnmodifiableOrderException {
		DispatchBO bo = getDispatchByCode(code);
		checkEdit(bo);
		Transaction tr = dispatchDao.removeDispatchById(bo.getDispatchId());
		return tr.commit().success();	
	}
	
	@Override
	public boolean removeDispatchItem(String dispatchItemId) throws UnmodifiableOrderException, NotFoundOrderException {
		DispatchItemBean item = dispatchDao.getDispatchItemByDisItemId(dispatchItemId);
		if(item == null) {
			throw ExceptionFactory.newNotFoundOrder(dispatchItemId);
		}
		DispatchBO bo = getDispatchById(item.getDispatchId());
		checkEdit(bo);
		Transaction tr = dispatchDao.removeDispatchItemByDisItemId(dispatchItemId);
		return tr.commit().success();
	}
	
	public void checkEdit(DispatchBO bo) throws UnmodifiableOrderException {
		// Editing is allowed only below status 15; passDispatch sets 15, so an audited order must
		// go back to 5 through rollbackToWaitPass before it can change again.
		if(bo.getStatus() >= 15) {
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getDispatchCode(), "请先反审核在更改");
		}
	}
	
	public void checkRollback(DispatchBO bo) throws UnmodifiableOrderException {
		// An AssertException from either check becomes UnmodifiableOrderException carrying its
		// message; the inbound check runs first, so when both would fail the inbound message is
		// reported.
		try {
			inboundService.assertNotFoundBound(bo.getDispatchCode());
			outboundService.assertNotFoundBound(bo.getDispatchCode());
		} catch (AssertException e) {
			throw ExceptionFactory.newUnmodifiableOrderException(bo.getDispatchCode(), e.getMessage());
		}
	}

	@Override
	public boolean passDispatch(String code,String auditUserName) throws NotFoundOrderException {
		DispatchBO bo = getDispatchByCode(code);
		String id = bo.getDispatchId();
		Transaction tr = SqlEx.transaction();
		tr.putTr(dispatchDao.updateStatus(id, 15));
		tr.putTr(dispatchDao.updateAuditUser(id,auditUserName,DateUtils.now()));
		return tr.commit().success();
	}


	@Override
	public boolean overDispatch(String code) throws NotFoundOrderException {
		DispatchBO bo = getDispatchByCode(code);
		String id = bo.getDispatchId();
		Transaction tr = SqlEx.transaction();
		// Status 35 is written together with inbound flag 1; toOpenStatus maps 35 to open status
		// 3.
		tr.putTr(dispatchDao.updateStatus(id, 35));
		tr.putTr(dispatchDao.updateInStatus(bo.getDispatchId(), 1));
		return tr.commit().success();
	}


	@Override
	public boolean sendOver(String code, String userName, String sendTime) throws NotFoundOrderException {
		DispatchBO bo = getDispatchByCode(code);
		String id = bo.getDispatchId();
		Transaction tr = SqlEx.transaction();
		tr.putTr(dispatchDao.updateSendUser(id, userName, sendTime));
		// Sending writes status 25 and turns on both the outbound and send flags in the same
		// transaction as the sender name and time.
		tr.putTr(dispatchDao.updateStatus(id, 25));
		tr.putTr(dispatchDao.updateOutStatus(id, 1));
		tr.putTr(dispatchDao.updateSendStatus(id, 1));
		boolean s = tr.commit().success();
		return s;
	}


	@Override
	public boolean rollbackToWaitPass(String code) throws NotFoundOrderException, UnmodifiableOrderException {
		DispatchBO bo = getDispatchByCode(code);
		String id = bo.getDispatchId();
		// checkRollback runs before any statement is queued, so a dispatch that still has an
		// inbound or outbound bound is refused without a write; the audit user and time are then
		// cleared to empty strings.
		checkRollback(bo);
		Transaction tr = SqlEx.transaction();
		tr.putTr(dispatchDao.updateStatus(id, 5));
		tr.putTr(dispatchDao.updateAuditUser(id,"",""));
		return tr.commit().success();
	}

	
	@Override
	public String newCode() {
		return Tools.genTimeSequenceDefault("DB_", "erp_storage_dispatchcode");
	}


	/**********************查询接口 从主表开始查询**********************/
	@Override
	public DispatchBO getDispatchById(String id) throws NotFoundOrderException {
		// Throws instead of returning null when no row matches, so callers such as
		// removeDispatchItem can use the result without a null check.
		DispatchBean bean = dispatchDao.getDispatchById(id);
		if(bean == null) {
			throw ExceptionFactory.newNotFoundOrder(id);
		}
		DispatchBO bo = toBO(bean);		
		/*查询组货订单*/
		bo.setPackagePlan(getPackagePlanByDispatch(bo.getDispatchCode()));
		/*查询发货明细*/
		bo.setDispatchItemList(dispatchDao.getDispatchItemById(bean.getDispatchId()));
		return bo;
	}


	@Override
	public DispatchBO getDispatchByCode(String code) throws NotFoundOrderException {
		DispatchBean bean = dispatchDao.getDispatchByCode(code);
		if(bean == null) {
			throw ExceptionFactory.newNotFoundOrder(code);
		}
		DispatchBO bo = toBO(bean);
		/*查询组货订单*/		
		bo.setPackagePlan(getPackagePlanByDispatch(bo.getDispatchCode()));
		/*查询发货明细*/
		bo.setDispatchItemList(dispatchDao.getDispatchItemById(bean.getDispatchId()));
		
		/*获取发货箱规*/
		int spec = 60;
		try{
			spec =(int) Logic.getSoldLogic().getSpecByTypeID(bo.getPackagePlan().getPackageTypeId()).get(0).getInt("SPEC");
		}catch(Throwable e){
		}			
		bo.setSpec(String.valueOf(spec));
		
		/*获取发货件数*/
		int boxCount = 0;
		int proTotalNum=0;
		for (DispatchItemBean dispatchItemBean : bo.getDispatchItemList()) {
			proTotalNum+=dispatchItemBean.getEstimateCount().intValue();
		}
		// Box count is the ceiling of total estimated quantity over spec; for example 125 units
		// with spec 60 gives 125/60 = 2 with remainder 5, so 3 boxes, while 120 units gives
		// exactly 2.
		boxCount = proTotalNum%spec > 0 ? proTotalNum/spec + 1 : proTotalNum/spec;
		bo.setBoxCount(boxCount);
		
		return bo;
	}
/*************************************获取待办任务列表**********************************************/
	
	@Override
	public List<TodoInventoryTaskBean> getTodoTaskList(String status,List<String> houseIdList,List<Integer> applyTypeId, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineTypeId,String code) {
		Integer sourceId = 5;
		String sourceName = ConstantLib.getStockSourceName(sourceId);
		
		Integer minStatus;
		Integer maxStatus;
		// An empty status covers 15 through 35; 1, 2 and 3 select 15 only, 18..30 and 35 only,
		// matching toOpenStatus, and any other number returns an empty list. A non-numeric status
		// makes Integer.valueOf throw NumberFormatException.
		if(StringUtil.isEmpty(status)) {
			 minStatus = 15;
			 maxStatus = 35;
		} else if(1 ==Integer.valueOf(status)) {
			 minStatus = 15;
			 maxStatus = 15;
		} else  if(2== Integer.valueOf(status)) {
			 minStatus = 18;
			 maxStatus = 30;
		} else if(3 == Integer.valueOf(status)) {
			 minStatus = 35;
			 maxStatus = 35;
		} else {
			return new ArrayList<TodoInventoryTaskBean>();
		}		
		
		List<TodoInventoryTaskBean> list = new ArrayList<TodoInventoryTaskBean>();
		List<DispatchBO> inboundList = new ArrayList<DispatchBO>();
		// An empty applyTypeId list selects both kinds; 12 pulls rows from the inbound query and
		// 13 from the outbound query.
		if(applyTypeId.isEmpty() || applyTypeId.contains(12)) {
			inboundList = getDispatchListByInbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId,code);
		}
		List<DispatchBO> outboundList = new ArrayList<DispatchBO>();
		if(applyTypeId.isEmpty() || applyTypeId.contains(13)) {
			outboundList = getDispatchListByOutbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId,code);
		}
		
		for (DispatchBO bo : inboundList) {
			TodoInventoryTaskBean e = new TodoInventoryTaskBean();
			e.setIsBack(0);
			e.setApplyTypeId(12);
			e.setApplyTypeName(ConstantLib.getApplyTypeName(e.getApplyTypeId()));
			e.setSourceId(sourceId);
			e.setSourceName(sourceName);
			e.setCreateTime(bo.getCreateTime());
			e.setCreateUserName(bo.getCreateUserName());
			e.setApplyId(bo.getDispatchCode());
			// Inbound rows show the destination warehouse name and outbound rows the source one;
			// otherwise both loops fill the same fields, with the contact name used as both
			// partner and link name.
			e.setHouseName(bo.getToKwName());
			e.setSourceCode(bo.getDispatchCode());
			e.setStatus(toOpenStatus(bo.getStatus()));
			e.setStatusName(bo.getStatusName());
			e.setRemark(bo.getRemark());
			e.setPartnerName(bo.getContactName());
			e.setLinkName(bo.getContactName());
			e.setLinkTel(bo.getContactTel());
			e.setArea(bo.getAreaName());
			e.setCity(bo.getCityName());
			e.setPlanBoundTime(bo.getPickupTime());
			list.add(e);
		}
		for (DispatchBO bo : outboundList) {
			TodoInventoryTaskBean e = new TodoInventoryTaskBean();
			e.setIsBack(0);
			e.setApplyTypeId(13);
			e.setApplyTypeName(ConstantLib.getApplyTypeName(e.getApplyTypeId()));
			e.setSourceId(sourceId);
			e.setSourceName(sourceName);
			e.setCreateTime(bo.getCreateTime());
			e.setCreateUserName(bo.getCreateUserName());
			e.setApplyId(bo.getDispatchCode());
			e.setHouseName(bo.getFromKwName());
			e.setSourceCode(bo.getDispatchCode());
			e.setStatus(toOpenStatus(bo.getStatus()));
			e.setStatusName(bo.getStatusName());
			e.setRemark(bo.getRemark());
			e.setPartnerName(bo.getContactName());
			e.setLinkName(bo.getContactName());
			e.setLinkTel(bo.getContactTel());
			e.setArea(bo.getAreaName());
			e.setCity(bo.getCityName());
			e.setPlanBoundTime(bo.getPickupTime());
			list.add(e);
		}
		return list;
	}

	@Override
	public boolean addPrintCount(String code) throws NotFoundOrderException {
		DispatchBO bo = getDispatchByCode(code);
		String id = bo.getDispatchId();
		// The DAO builds its own transaction here, adding 1 to the print count.
		Transaction tr = dispatchDao.addPrintCount(id, 1);
		return tr.commit().success();		
	}


	/**
	 * Both list helpers only convert DAO rows through toBO, so unlike getDispatchByCode their BOs
	 * carry no package plan, items or box data.
	 */
	public List<DispatchBO> getDispatchListByInbound(Integer minStatus, Integer maxStatus, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineTypeId,String code) {
		List<DispatchBean> list = dispatchDao.getDispatchListByInbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId,code);
		List<DispatchBO> boList = new ArrayList<DispatchBO>();
		for (DispatchBean e : list) {
			boList.add(toBO(e));
		}		
		return boList;
	}


	public List<DispatchBO> getDispatchListByOutbound(Integer minStatus, Integer maxStatus, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineTypeId,String code) {
		List<DispatchBean> list = dispatchDao.getDispatchListByOutbound(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId,code); 
		List<DispatchBO> boList = new ArrayList<DispatchBO>();
		for (DispatchBean e : list) {
			boList.add(toBO(e));
		}		
		return boList;
	}


	private Integer toOpenStatus(Integer status) {
		// Status 15 maps to 1, 18 through 30 to 2, 35 to 3, and anything else, such as 5, to 0,
		// mirroring the ranges getTodoTaskList filters on.
		if(status >= 15 && status <= 15) {
			return 1;
		}
		if(status >= 18 && status <= 30) {
			return 2;
		}
		if(status >= 35 && status <= 35) {
			return 3;
		}
		return 0;
	}






}
