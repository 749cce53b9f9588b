/*
 * Implements the delivery RPC contract by delegating to PackagePlanService and wrapping results in
 * Response objects. Both create methods first build a PackagePlanBO and then persist it. They
 * report success only when persisting returns true and the plan is non-null. The lookup turns a
 * not-found error into an unsuccessful response, and the outbound callbacks reach the service only
 * for outbounds of type 4.
 */
package com.beltabex.service.deliver.web.impl;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.service.PackagePlanService;
import com.beltabex.service.deliver.web.DeliverRpcService;
import com.beltabex.service.deliver.web.bean.Response;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DeliverRpcServiceImpl extends RpcService implements DeliverRpcService {

    @Resource private PackagePlanService packagePlanService;

    /**
     * Build and save run in that order. If createPackagePlan returns false, the caller gets
     * success false and a null result, even though a plan was built.
     */
    public Response<PackagePlanBO> createPackagePlan(DispatchBO dispatchBO, int type ) {

        PackagePlanBO packagePlanBO = packagePlanService.buildPackagePlanByDispatch(dispatchBO, type);

        boolean flag = packagePlanService.createPackagePlan( packagePlanBO );

        if( flag ){
            return buildPackagePlanResponse( packagePlanBO );
        }else{
            Response<PackagePlanBO> response = new Response();
            response.setResult(null);
            response.setSuccess(false);
            return response;
        }

    }

    @Override
    public Response removePackagePlan(String sourceCode ) {

        boolean flag = packagePlanService.removePackagePlan(sourceCode);

        Response response = new Response();
        response.setSuccess(flag);
        return response;
    }

    @Override
    public Response<PackagePlanBO> getPackagePlanBySourceCode(String sourceCode ) {

        // Stays null when the lookup throws NotFoundOrderException, and buildPackagePlanResponse
        // then reports success false.
        PackagePlanBO packagePlanBO = null;
        try {
            // The source code is used as the dispatch code for the lookup.
            packagePlanBO = packagePlanService.getPackagePlanByDispatchCode(sourceCode);
        } catch (NotFoundOrderException e) {
            // The error is only printed to standard error, so the caller sees it only as an
            // unsuccessful response.
            System.err.println(e.getMessage());
        }

        return buildPackagePlanResponse(packagePlanBO);
    }

    public Response<PackagePlanBO> createPackagePlan(StockApplyBO stockApplyBo){

        // Here the plan is built from the stock application's source code alone, and no other
        // field of stockApplyBo is read.
        PackagePlanBO packagePlanBO = packagePlanService.createPackagePlanByOrderNo(stockApplyBo.getSourceCode());

        boolean flag = packagePlanService.createPackagePlan( packagePlanBO );

        if( flag ){
            return buildPackagePlanResponse( packagePlanBO );
        }else{
            Response<PackagePlanBO> response = new Response();
            response.setResult(null);
            response.setSuccess(false);
            return response;
        }

    }


    /**
     * Shared by the create and lookup paths. A non-null plan gives success true with the plan as
     * result, and null gives success false with a null result.
     */
    private Response<PackagePlanBO> buildPackagePlanResponse( PackagePlanBO packagePlanBO ){

        Response<PackagePlanBO> response = new Response();
        if( packagePlanBO != null ){
            response.setResult(packagePlanBO);
            response.setSuccess(true);
        }else{
            response.setResult(null);
            response.setSuccess(false);
        }

        return response;

    }

    @Override
    public void onOutboundOver(OnOutboundOverVO vo, OutboundBO outboundBO) {
        // Outbounds of any other type are ignored, so no package plan is touched for them.
        if (4 == (outboundBO.getOutboundType())) {
            packagePlanService.onOutbound(vo,outboundBO);
        }
    }

    @Override
    public void onBackOutboundOver(OnBackboundOverVO vo, OutboundBO outboundBO) {
        // Applies the same type filter as onOutboundOver but routes returns to onOutback.
        if (4 == (outboundBO.getOutboundType())) {
            packagePlanService.onOutback(vo,outboundBO);
        }
    }
}
