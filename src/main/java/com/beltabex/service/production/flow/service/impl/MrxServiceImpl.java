/*
 * Spring service that produces MRX codes and computes MRX results. newCode delegates to Tools with
 * an "MRX_" prefix and a fixed name. countToMrx builds a new MrxBuild for each call from several
 * inputs: the injected BOM service, the item and storage RPC services, the loss service and this
 * service itself. It then runs the builder over the given node and returns the MrxBO the builder
 * holds.
 */
package com.beltabex.service.production.flow.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.core.data.bean.Node;
import com.beltabex.service.production.flow.bean.bo.MrxBO;
import com.beltabex.service.production.flow.service.MrxService;
import com.beltabex.service.production.flow.service.NodeService;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.production.plan.service.impl.MrxBuild;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MrxServiceImpl implements MrxService {

    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    BomService bomService;
    @Resource
    ProductionPlanService productionPlanService;
    @Resource
    RpcManage rpcManage;
    @Resource
    BomLossService lossService;
    @Resource
    NodeService nodeService;

    @Override
    public String newCode() {
        return Tools.genTimeSequenceDefault("MRX_", "erp_mrx");
    }

    @Override
    public MrxBO countToMrx(Node node) throws NotFoundOrderException {
        // A fresh builder on each call keeps separate calls from sharing builder state. getMrx is
        // read only after build has run on the node. A NotFoundOrderException is not caught here
        // and passes straight to the caller.
        MrxBuild mrxBuild = newDefMrxBuild();
        mrxBuild.build(node);
        return mrxBuild.getMrx();
    }

    /**
     * rpcManage is asked for the item and storage RPC services each time a builder is made, rather
     * than having them kept in fields of this class.
     */
    private MrxBuild newDefMrxBuild() {
        MrxBuild mrxBuild = new MrxBuild(bomService, rpcManage.getItemRpcService(), rpcManage.getStorageRpcService(),
                this, lossService);
        return mrxBuild;
    }
}
