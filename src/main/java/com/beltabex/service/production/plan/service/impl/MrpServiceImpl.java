/*
 * Stores, reads and rebuilds the material requirement plan (MRP) of a production plan, which is
 * made of a header row, item rows, and use and root-use rows for each item. The private
 * removeMrpTr and createMrpTr do not write anything themselves: they only queue DAO transactions
 * into one SqlEx transaction, and the public methods commit it. This lets replaceMrp join a delete
 * and an insert in a single commit. Reads build the header and its items, and format fills each
 * item's use lists with item type names from the RPC item cache. countMrp computes the MRP content
 * with MrpBuild from the production plan.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.plan.bean.MrpBean;
import com.beltabex.service.production.plan.bean.MrpItemBean;
import com.beltabex.service.production.plan.bean.MrpItemRootUseBean;
import com.beltabex.service.production.plan.bean.MrpItemUseBean;
import com.beltabex.service.production.plan.bean.bo.MrpBO;
import com.beltabex.service.production.plan.bean.bo.MrpItemBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.plan.dao.MrpDao;
import com.beltabex.service.production.plan.service.MrpService;
import com.beltabex.service.production.plan.service.PickMaterialService;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MrpServiceImpl implements MrpService {
    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    BomService bomService;
    @Resource
    ProductionPlanService productionPlanService;
    @Resource
    RpcManage rpcManage;
    @Resource
    MrpDao mrpDao;
    /**
     * Used only by replaceMrp, to refuse replacing an MRP whose code already has a pick-material
     * order.
     */
    @Resource
    PickMaterialService pickMaterialService;
    /**
     * Passed on to MrpBuild in countMrp and not used anywhere else in this class.
     */
    @Resource
    BomLossService lossService;


    @Override
    public boolean removeMrp(String productionPlanCode){
        Transaction tr = removeMrpTr(productionPlanCode);
        // A null transaction means the plan has no MRP, so removal reports true without touching
        // the database.
        return tr == null || tr.commit().success();
    }

    /**
     * Returns null when the MRP cannot be loaded. Otherwise it returns an uncommitted transaction
     * holding every delete, so the caller decides when it runs and what else runs with it.
     */
    private Transaction removeMrpTr(String productionPlanCode){
        MrpBO mrp;
        try {
            // The MRP is read first because its id and the ids of its items are needed to address
            // the child rows.
            mrp = getMrpByPlanCode(productionPlanCode);
        } catch (ServiceException e) {
            return null;
        }

        Transaction tr = SqlEx.transaction();

        Transaction tr_mrp = mrpDao.removeMrpByPlanCode(productionPlanCode);
        tr.putTr(tr_mrp);

        Transaction tr_mrpItem = mrpDao.removeMrpItemByMrpId(mrp.getMrpId());
        tr.putTr(tr_mrpItem);

        // Use and root-use rows are deleted per item id, so an MRP with no items queues only the
        // header and item deletes.
        for (MrpItemBO mrpItemBO : mrp.getMrpItemList()){
            String mrpItemId = mrpItemBO.getMrpItemId();
            Transaction tr_mrpItemUse = mrpDao.removeMrpItemUseByMrpItemId(mrpItemId);
            Transaction tr_mrpItemRootUse = mrpDao.removeMrpItemRootUseByMrpItemId(mrpItemId);
            tr.putTr(tr_mrpItemUse);
            tr.putTr(tr_mrpItemRootUse);
        }
        return tr;
    }

    @Override
    public MrpBO getMrpByPlanCode(String planCode) throws NotFoundOrderException{
        MrpBean mrp = mrpDao.getMrpByPlanCode(planCode);
        // Throws with a message naming the plan code when the plan has no MRP. getMrpByCode builds
        // the result the same way, keyed by MRP code.
        if (mrp == null)
            throw ExceptionFactory.newNotFoundOrder(planCode,"生产计划为 : "+planCode+" 的MRP未创建");
        MrpBO mrpBO = new MrpBO(mrp);
        // The list is set before it is filled, so an MRP without items comes back with an empty
        // list rather than null.
        mrpBO.setMrpItemList(new ArrayList<>());
        List<MrpItemBean> mrpItemList = mrpDao.getMrpItemByMrpId(mrp.getMrpId());
        for (MrpItemBean mrpItemBean : mrpItemList){
            MrpItemBO mrpItemBO = new MrpItemBO(mrpItemBean);
            format(mrpItemBO);
            mrpBO.getMrpItemList().add(mrpItemBO);
        }
        return mrpBO;
    }

    @Override
    public MrpBO getMrpByCode(String mrpCode) throws NotFoundOrderException{
        MrpBean mrp = mrpDao.getMrpByMrpCode(mrpCode);
        if (mrp == null)
            throw ExceptionFactory.newNotFoundOrder(mrpCode);
        MrpBO mrpBO = new MrpBO(mrp);
        mrpBO.setMrpItemList(new ArrayList<>());
        List<MrpItemBean> mrpItemList = mrpDao.getMrpItemByMrpId(mrp.getMrpId());
        for (MrpItemBean mrpItemBean : mrpItemList){
            MrpItemBO mrpItemBO = new MrpItemBO(mrpItemBean);
            format(mrpItemBO);
            mrpBO.getMrpItemList().add(mrpItemBO);
        }
        return mrpBO;
    }

    /**
     * Replaces the item's use and root-use lists with fresh DAO reads and gives each entry its
     * item type name, making one cache lookup per entry.
     */
    private void format(MrpItemBO bo){
        List<MrpItemUseBean> itemUseList = mrpDao.getMrpItemUseByMrpItemId(bo.getMrpItemId());
        List<MrpItemRootUseBean> itemRootUseList =  mrpDao.getMrpItemRootUseByMrpItemId(bo.getMrpItemId());

        for (MrpItemUseBean use :itemUseList){
            ItemBO item = rpcServiceCache.getItemById(use.getUseItemId());
            use.setUseItemTypeName(item.getItemTypeName());
        }

        for (MrpItemRootUseBean use : itemRootUseList){
            ItemBO item = rpcServiceCache.getItemById(use.getUseItemId());
            use.setUseItemTypeName(item.getItemTypeName());
        }

        bo.setMrpItemUseList(itemUseList);
        bo.setMrpItemRootUseList(itemRootUseList);
    }

    @Override
    public String getPlanCode(String mrpCode){
        MrpBean mrp = mrpDao.getMrpByMrpCode(mrpCode);
        // Unknown MRP codes give null here instead of the exception that getMrpByCode throws.
        if (mrp == null)
            return null;
        return mrp.getPlanCode();
    }

    @Override
    public List<MrpBean> pullMrpMainList(int begin, int limit) {
        return mrpDao.pullMrpMainList(begin, limit);
    }

    @Override
    public boolean existMrp(String mrpCode) {
        MrpBean mrp = mrpDao.getMrpByMrpCode(mrpCode);
        return mrp != null;
    }

    @Override
    public boolean replaceMrp(String productionPlanCode,String createUserId) throws UnmodifiableOrderException, NotFoundOrderException {
        try {
            // If the plan already has an MRP and a pick-material order exists for its code, the
            // replace is refused with UnmodifiableOrderException before anything is queued.
            MrpBO mrpBO = getMrpByPlanCode(productionPlanCode);
            String mrpCode = mrpBO.getMrpCode();
            boolean isExist = pickMaterialService.existPickMaterial(mrpCode);
            if (isExist)
                throw ExceptionFactory.newUnmodifiableOrderException(mrpCode);
        } catch (NotFoundOrderException e) {
            // no MRP exists for this plan yet, so there is nothing to check
        }
        // Removal and creation are queued in one transaction, so if either fails the old MRP is kept.
        Transaction tr = SqlEx.transaction();
        // removeMrpTr loads the MRP again. Null here means there was no old MRP, so only the
        // creation is queued.
        Transaction tr_remove = removeMrpTr(productionPlanCode);
        if (tr_remove != null)
            tr.putTr(tr_remove);
        // createMrpTr may throw NotFoundOrderException while computing. Nothing has been committed
        // at that point, so the old MRP stays untouched.
        tr.putTr(createMrpTr(productionPlanCode,createUserId));
        return tr.commit().success();
    }

    @Override
    public boolean createMrp(String productionPlanCode,String createUserId) throws NotFoundOrderException {
        // Computes and commits in one step, and returns the commit's success flag.
        return createMrpTr(productionPlanCode, createUserId).commit().success();
    }

    private Transaction createMrpTr(String productionPlanCode,String createUserId) throws NotFoundOrderException {

        // The MRP, with its items and their use lists, is computed in full before any write is
        // queued.
        MrpBO mrp = countMrp(productionPlanCode);

        // The creator's display name is stored on the header, so every creation makes one user RPC
        // call.
        UserBO user = rpcManage.getUserRpcService().getUserById(createUserId);

        mrp.setCreateUserId(createUserId);
        mrp.setCreateUserName(user.getDisplayName());

        Transaction tr = SqlEx.transaction();
        Transaction tr_mrp = mrpDao.createMrp(mrp);
        tr.putTr(tr_mrp);

        // Items are inserted as one batch, while their use and root-use lists are queued
        // separately for each item.
        Transaction tr_mrpItem = mrpDao.createMrpItem(mrp.getMrpItemList());
        tr.putTr(tr_mrpItem);

        for (MrpItemBO mrpItem : mrp.getMrpItemList()){
            Transaction tr_mrpItemUse = mrpDao.createMrpItemUse(mrpItem.getMrpItemUseList());
            tr.putTr(tr_mrpItemUse);
            Transaction tr_mrpItemRootUse = mrpDao.createMrpItemRootUse(mrpItem.getMrpItemRootUseList());
            tr.putTr(tr_mrpItemRootUse);
        }

        return tr;
    }

    @Override
    public MrpBO countMrp(String productionPlanCode) throws NotFoundOrderException {
        ProductionPlanBO productionPlanInfo = productionPlanService.getPlanByCode(productionPlanCode);
        // The builder gets the BOM, loss, item and storage services as well as this service. build
        // runs before getMrp is read for the result.
        MrpBuild build = new MrpBuild(bomService, rpcManage.getItemRpcService(), rpcManage.getStorageRpcService(), this,lossService);
        build.build(productionPlanInfo);
        return build.getMrp();
    }


    @Override
    public String newCode(){
        // Codes start with the prefix "MRP_" and include a part formatted with the yyyyMMdd
        // pattern, with the sequence tracked under the "erp_mrpcode" key.
        return Tools.genTimeSequence("MRP_", "erp_mrpcode", "yyyyMMdd");
    }

}
