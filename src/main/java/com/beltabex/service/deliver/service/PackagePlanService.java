/*
 * Declares the package-plan operations. A plan is a header plus one row per packaging item. Plans
 * can be built in memory from a dispatch or from a sales order, then stored, looked up or removed.
 * Their item counts are moved up or down when an outbound or an outbound return finishes. Lookups
 * throw NotFoundOrderException when no plan header matches.
 */
package com.beltabex.service.deliver.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.deliver.bean.PackagePlanItemBean;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

import java.util.List;

public interface PackagePlanService {

	 boolean createPackagePlan(PackagePlanBO bean);

     boolean removePackagePlanById(String sourceId);

     String newCode();

     PackagePlanBO getPackagePlanById(String packageId) throws NotFoundOrderException;

     PackagePlanBO getPackagePlanBySourceCode(String dispacthCode) throws NotFoundOrderException;

	List<PackagePlanItemBean> getPackagePlanItemById(String packageId);

     boolean changePackagePlanStatus(String packageId, Integer status) throws NotFoundOrderException;

     /**
      * Returns a plan built only in memory. In the implementation, createPackagePlan is what
      * stores a plan with its items.
      */
     PackagePlanBO buildPackagePlanByDispatch(DispatchBO dispatchCode, int sourceType);

	PackagePlanBO getPackagePlanByDispatchCode(String dispatchCode) throws NotFoundOrderException;

	boolean removePackagePlan(String dispatchCode);

	PackagePlanBO createPackagePlanByOrderNo(String orderNo);

	/**
	 * 出库完成事件
	 */
	void onOutbound(OnOutboundOverVO vo, OutboundBO outboundBO);

	/**
	 * 出库退回完成事件
	 */
	void onOutback(OnBackboundOverVO vo, OutboundBO outboundBO);
}
