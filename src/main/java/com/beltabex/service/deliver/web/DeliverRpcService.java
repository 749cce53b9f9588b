/*
 * Declares the delivery RPC contract: create a package plan from a dispatch or from a stock
 * application, remove one, look one up, and two callbacks for when an outbound or a return
 * outbound finishes.
 */
package com.beltabex.service.deliver.web;

import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.web.bean.Response;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

public interface DeliverRpcService {

    /**
     * The type value is handed to the plan builder unchanged.
     */
    Response<PackagePlanBO> createPackagePlan(DispatchBO dispatchBO, int type );

    Response<PackagePlanBO> createPackagePlan(StockApplyBO stockApplyBo);

    Response removePackagePlan(String  dispatchCode );      //  删除包装计划

    Response<PackagePlanBO> getPackagePlanBySourceCode( String  sourceCode );             // 通过来源明细编号查询包装计划

    public void onOutboundOver(OnOutboundOverVO vo,OutboundBO outboundBO);

    public void onBackOutboundOver(OnBackboundOverVO onBackboundOverVO, OutboundBO outboundBO);
}
