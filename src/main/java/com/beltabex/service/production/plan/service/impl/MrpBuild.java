/*
 * Turns a production plan into a material requirement document. build() creates one item per plan
 * line and computes its component uses from every enabled BOM of that line's item, recursing into
 * sub-assemblies through setMrpItem, setMrpItemUse and doNext. It then appends each item's enabled
 * loss rules and merges uses of the same component within each item. The recursion shares
 * currentMrpItemRootUse and per-instance item, BOM-root and stock caches that last as long as the
 * builder. Call build() before reading getMrp, getMrpOld or getPlan.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.production.bom.bean.BomItemBean;
import com.beltabex.service.production.bom.bean.bo.BomBO;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.plan.bean.MrpItemRootUseBean;
import com.beltabex.service.production.plan.bean.MrpItemUseBean;
import com.beltabex.service.production.plan.bean.ProductionPlanItemBean;
import com.beltabex.service.production.plan.bean.bo.LossBO;
import com.beltabex.service.production.plan.bean.bo.MrpBO;
import com.beltabex.service.production.plan.bean.bo.MrpItemBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.plan.service.MrpService;
import com.beltabex.service.storage.web.StorageRpcService;
import com.beltabex.service.storage.web.bean.StockVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 计算用料单
 */
public class MrpBuild {

    // Bom查询服务
    private BomService bomService;
    // 存货信息服务
    private ItemRpcService itemRpcService;
    // 库存信息服务
    private StorageRpcService storageRpcService;
    // 用料单操作服务
    private MrpService mrpService;
    // 存货损耗服务
    private BomLossService lossService;
    // 生产计划
    private ProductionPlanBO plan;
    // 用料单
    private MrpBO mrp;

    /**
     * Set by build() to the document returned by buildMrp, where each BOM line and each loss rule
     * has its own use entry; getMrp returns the merged form.
     */
    private MrpBO mrpOld;

    /**
     * Root use of the sub-assembly being expanded. init() clears it for each plan item, and
     * setMrpItemUse saves and restores it around every expansion. While it is null, new uses keep
     * upperUseId equal to their own useId.
     */
    MrpItemRootUseBean currentMrpItemRootUse;

    public MrpBuild(BomService bomService, ItemRpcService itemRpcService, StorageRpcService storageRpcService, MrpService mrpService, BomLossService lossService) {
        this.storageRpcService = storageRpcService;
        this.bomService = bomService;
        this.itemRpcService = itemRpcService;
        this.mrpService = mrpService;
        this.lossService = lossService;
    }

    public MrpBO getMrp() {
        return mrp;
    }

    public MrpBO getMrpOld() {
        return mrpOld;
    }

    public ProductionPlanBO getPlan() {
        return plan;
    }

    /**
     * 构建用料单
     * @param productionPlan 生产计划单
     */
    public void build(ProductionPlanBO productionPlan) throws NotFoundOrderException {

        this.plan = productionPlan;
        // If buildMrp throws, for example for a plan item whose item is unknown, plan already
        // points to the new plan while mrp and mrpOld keep the values from the previous build.
        MrpBO mrpOld = buildMrp(productionPlan);
        this.mrpOld = mrpOld;
        MrpBO mrp = formatMrp(mrpOld);
        this.mrp = mrp;
    }


    /**
     * Merges across all items, not per item: a component used under two parent items comes back as
     * one entry with the summed quantity and the ids of the first entry popped. The flattened list
     * is a new ArrayList, so popping from it leaves the items' own lists unchanged.
     */
    public static List<MrpItemUseBean> reduceUseList(MrpBO mrp) {
        MrpBO newMrp = Tools.clone(mrp);
        List<MrpItemUseBean> useList = new ArrayList<>();
        for (MrpItemBO mrpItem : newMrp.getMrpItemList()) {
            useList.addAll(mrpItem.getMrpItemUseList());
        }
        List<MrpItemUseBean> newUseList = reduceUseList(useList);
        return newUseList;
    }

    /**
     * 格式化用料单
     * 合并有相同子件的用料对象，根据子件ID
     * @param mrp 用料单
     * @return
     */
    private static MrpBO formatMrp(MrpBO mrp) {
        // Merging runs per item on the document returned by Tools.clone, so afterwards each item
        // holds at most one use per component id.
        MrpBO newMrp = Tools.clone(mrp);
        for (MrpItemBO mrpItem : newMrp.getMrpItemList()) {
            List<MrpItemUseBean> useList = mrpItem.getMrpItemUseList();
            List<MrpItemUseBean> newUseList = reduceUseList(useList);

            mrpItem.setMrpItemUseList(newUseList);
        }
        return newMrp;
    }


    /**
     * Removes every entry whose useItemId equals itemId from list in place, and returns
     * Tools.clone of the matches. The callback collects the matches, and they are removed only
     * after Tools.finds returns.
     */
    private static List<MrpItemUseBean> popItem(final String itemId, List<MrpItemUseBean> list){
        final List<MrpItemUseBean> removeList = new ArrayList<>();
        List<MrpItemUseBean> findList = Tools.finds(list, new Function<MrpItemUseBean, Boolean>() {
            @Override
            public Boolean call(MrpItemUseBean val) throws ServerException {
                if (itemId.equals(val.getUseItemId())) {
                    removeList.add(val);
                    return true;
                }
                return false;
            }
        });
        for (MrpItemUseBean e : removeList) {
            list.remove(e);
        }
        return Tools.clone(findList);
    }

    private static BigDecimal sumUseQuantity(List<MrpItemUseBean> list) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (MrpItemUseBean use : list) {
            quantity = quantity.add(use.getQuantity());
        }
        return quantity;
    }
    /**
     * A HashSet, so each component id appears once and the merged list does not keep the input
     * order.
     */
    private static Set<String> getItemIdList(List<MrpItemUseBean> list) {
        Set<String> l = new HashSet<String>();
        for (MrpItemUseBean e : list) {
            l.add(e.getUseItemId());
        }
        return l;
    }

    /**
     * Example: uses A 3, B 2, A 5 give A 8 and B 2, where A keeps the ids of its first popped
     * entry. The input list is empty afterwards, because popItem removes each group from it.
     */
    private static List<MrpItemUseBean> reduceUseList(List<MrpItemUseBean> useList){
        List<MrpItemUseBean> reduceUseList = new ArrayList<>();
        Set<String> itemIdList = getItemIdList(useList);
        for (String itemId : itemIdList) {
            List<MrpItemUseBean> popList = popItem(itemId, useList);
            if (popList.isEmpty()) continue;
            MrpItemUseBean use = popList.get(0);
            BigDecimal quantity = sumUseQuantity(popList);

            use.setQuantity(quantity);
            reduceUseList.add(use);
        }
        return reduceUseList;
    }
    /**
     * 构建用料单
     * @param plan 生产计划单
     * @return
     */
    private MrpBO buildMrp(ProductionPlanBO plan) throws NotFoundOrderException {
        MrpBO mrp = newMrp(plan);
        List<ProductionPlanItemBean> planItemList = plan.getPlanItemList();
        for (ProductionPlanItemBean planItem : planItemList) {
            // Clears the root use left over from the previous plan item, so this item's top-level
            // uses do not link to it.
            init();
            String itemId = planItem.getItemId();
            BigDecimal planQuantity = planItem.getProCount();

            // Throws NotFoundOrderException when the item service has no item for this id, which
            // aborts the whole build.
            MrpItemBO mrpItem = newMrpItem(itemId);
            mrpItem.setMrpId(mrp.getMrpId());
            mrpItem.setPlanQuantity(planQuantity);

            // 获得Bom信息设置到Bom详情中
            String bomVersionId = setMrpItem(mrpItem, itemId, planQuantity);
            // This is the first enabled BOM's version id, or an empty string when the item has no
            // enabled BOM and so received no BOM uses.
            mrpItem.setBomVersionId(bomVersionId);

            mrp.getMrpItemList().add(mrpItem);
        }
        // Loss uses are appended only after all BOM uses exist, so formatMrp merges them with BOM
        // uses of the same component.
        addTotalLoss(mrp);
        return mrp;
    }

    private void init(){
        currentMrpItemRootUse = null;
    }

    /**
     * 设置用料单的所有物料的损耗总量
     * @param mrp
     */
    private void addTotalLoss(MrpBO mrp){
        for (MrpItemBO mrpItem : mrp.getMrpItemList()) {
            String itemId = mrpItem.getItemId();
            String mrpItemId = mrpItem.getMrpItemId();
            // Each enabled loss rule adds its own quantity as a use of the rule's item, without
            // scaling by planQuantity: a rule of 5 adds 5 whether the plan is for 10 or 1000
            // units. These uses have no root, so upperUseId stays equal to their useId.
            List<LossBO> lossList = lossService.getLossByEnable(itemId); // 获得物料(半成品的损耗规则列表)

            // 合成损耗用料单明细
            for (LossBO loss : lossList) {
                BigDecimal quantity = loss.getQuantity();
                if (BigDecimal.ZERO.equals(quantity)) continue;
                MrpItemUseBean use = newMrpItemUse(mrpItemId, loss.getItemId());
                use.setQuantity(quantity);

                mrpItem.getMrpItemUseList().add(use);
            }
        }
    }

    /**
     * 初始化用料单
     * @return
     */
    private MrpBO newMrp(ProductionPlanBO plan){
        MrpBO mrp = new MrpBO();
        mrp.setMrpId(RandomUtils.generateStrId());
        mrp.setMrpCode(mrpService.newCode());
        mrp.setCreateTime(DateUtils.now());
        mrp.setPlanCode(plan.getPlanCode());
        mrp.setProductionDate(plan.getProductionDate());
        mrp.setMrpItemList(new ArrayList<>());
        return mrp;
    }

    /**
     * 初始化用料子件 MrpItemUse(用料单单个子件)
     * @param mrpItemId 用料单明细ID(母件ID)
     * @param itemId 子件ID
     * @return
     */
    private MrpItemUseBean newMrpItemUse(String mrpItemId, String itemId){
        MrpItemUseBean bean = new MrpItemUseBean();
        ItemBO item = getItem(itemId);

        bean.setUseId(RandomUtils.generateStrId());
        bean.setMrpItemId(mrpItemId);
        bean.setUseItemId(itemId);
        bean.setUseItemName(item.getName());
        bean.setUnit(item.getUnit());
        bean.setUpperUseId(bean.getUseId()); //默认与useId相同

        return bean;
    }

    /**
     * 初始化用料单明细(母件)
     * @param itemId 物料ID
     * @return
     */
    private MrpItemBO newMrpItem(String itemId) throws NotFoundOrderException {
        String mrpItemId = RandomUtils.generateStrId();
        ItemBO item = getItem(itemId);
        if (item == null)
            throw ExceptionFactory.newNotFoundOrder(itemId, "找不到存货ID 为: " + itemId); // TODO 用料单错误解决方案
        MrpItemBO mrpItem = new MrpItemBO();
        mrpItem.setMrpItemId(mrpItemId);
        mrpItem.setItemId(itemId);
        mrpItem.setItemName(item.getName());
        mrpItem.setItemTypeId(item.getItemTypeId());
        mrpItem.setItemTypeName(item.getItemTypeName());
        mrpItem.setUnit(item.getUnit());
        mrpItem.setMrpItemUseList(new ArrayList<MrpItemUseBean>());
        mrpItem.setMrpItemRootUseList(new ArrayList<MrpItemRootUseBean>());
        return mrpItem;
    }

    /**
     * 初始化末级明细子件单据
     * @param mrpItemId
     * @param itemId
     * @return
     */
    private MrpItemRootUseBean newMrpItemRootUse(String mrpItemId, String itemId){
        // Has the same fields as a use but records a sub-assembly that was expanded; setMrpItemUse
        // sets its quantity to the gross requirement before stock is deducted.
        MrpItemRootUseBean bean = new MrpItemRootUseBean();
        ItemBO item = getItem(itemId);

        bean.setUseId(RandomUtils.generateStrId());
        bean.setMrpItemId(mrpItemId);
        bean.setUseItemId(itemId);
        bean.setUseItemName(item.getName());
        bean.setUnit(item.getUnit());
        bean.setUpperUseId(bean.getUseId()); //默认与useId相同

        return bean;
    }

    /**
     * 设置母件明细数据(投入和子件)
     * @param mrpItem 母件数据
     * @param planUseQuantity 计划量
     */
    private String setMrpItem(MrpItemBO mrpItem, String itemId, BigDecimal planUseQuantity){

        List<BomBO> bomList = getBomList(itemId);

        // The empty string signals that there is no enabled BOM; doNext relies on it to tell
        // whether a shortage was expanded.
        if (bomList.isEmpty()) {
            return "";
        }

        // 合成Bom子件列表
       List<BomItemBean> bomItemList = new ArrayList<>();
        // Lines from all enabled BOMs are expanded against the full planUseQuantity, so a
        // component listed in two enabled BOMs gets two uses, which formatMrp later adds together.
        for (BomBO bom : bomList) {
            bomItemList.addAll(bom.getBomItemList());
        }

        // 根据Bom详情计算数量设置用料单
        setMrpItemUse(mrpItem, bomItemList, planUseQuantity);

        // 合并Bom详情后应该取哪个版本ID不确定？目前取第一个
        String bomVersionId = bomList.get(0).getBomVersionId();

        return bomVersionId;
    }

    public MrpItemRootUseBean getCurrentMrpItemRootUse() {
        return currentMrpItemRootUse;
    }

    public void setCurrentMrpItemRootUse(MrpItemRootUseBean currentMrpItemRootUse) {
        this.currentMrpItemRootUse = currentMrpItemRootUse;
    }


    /**
     * 根据Bom子件数据设置用料与末级子件详情
     * @param mrpItem 母件数据
     * @param bomItemList Bom子件明细
     * @param planQuantity 计划投入
     */
    private void setMrpItemUse(MrpItemBO mrpItem, List<BomItemBean> bomItemList, BigDecimal planQuantity){
        // Example: a plan for 10 of P, whose BOM lists sub-assembly S at 2 and R at 1, while S's
        // BOM lists R at 3, all at 0% loss. S needs 20, gets a root use of 20 and is expanded,
        // recording R 60 with upperUseId set to S's root use; S itself records no use. R then adds
        // 10 with its own useId, and formatMrp merges the two R uses into 70.
        String mrpItemId = mrpItem.getMrpItemId();

        for (BomItemBean bomItem : bomItemList) {

            bomItem.getBomId();
            BigDecimal bomItemQuantity = bomItem.getQuantity();
            BigDecimal batchLossRatio = bomItem.getBatchLossRatio();
            String useItemId = bomItem.getItemId();

            // 当bomItem设计为计算节点下，才往下计算
            if (!isCompute(bomItem)) continue;

            if (BigDecimal.ZERO.equals(bomItemQuantity)) continue;

            // 计算物料用量
            BigDecimal useQuantity = compute(planQuantity, bomItemQuantity, batchLossRatio);
            // The root use records this gross quantity, taken before doNext can lower useQuantity.
            BigDecimal quantity = Tools.clone(useQuantity);
            // Non-compute lines were skipped above, so here hasNext reduces to whether the
            // component is a BOM root, and the bomRoot branch below always holds when hasNext
            // does.
            HasNextResult hasNext = hasNext(bomItem);

            // 迭代方式
            if (hasNext.isHasNext()) {
                // Kept so the enclosing root can be restored after the nested expansion, letting
                // later lines at this level link to the right root.
                MrpItemRootUseBean upperRootUse = currentMrpItemRootUse;

                // 创建当前根子件明细
                if (hasNext.isBomRoot()){
                    // Becomes the root for the uses under this item; it is set back to the root
                    // of this level once the expansion returns.
                    currentMrpItemRootUse = newMrpItemRootUse(mrpItemId, useItemId);
                    currentMrpItemRootUse.setQuantity(quantity);
                    mrpItem.getMrpItemRootUseList().add(currentMrpItemRootUse);
                }
                // 计算库存，如果还需要往下走，直接走到尽头再转时当前
                useQuantity = doNext(mrpItem, useItemId, useQuantity);
                // useQuantity is now zero when the sub-assembly was expanded or covered by stock,
                // and equals the shortage when it has no enabled BOM.
                currentMrpItemRootUse = upperRootUse;
            }

            // Skipping zero keeps expanded sub-assemblies out of the use list; they appear only as
            // root uses.
            if (useQuantity.equals(BigDecimal.ZERO)) continue;

            // 非末级明细子件数记录没有末级节点，但有上级末级明细子件节点
            MrpItemUseBean mrpItemUse = newMrpItemUse(mrpItemId, useItemId);
            // Inside an expansion the use points to the root use of the sub-assembly being
            // expanded; at the top level it keeps its own useId.
            if (currentMrpItemRootUse != null) {
                mrpItemUse.setUpperUseId(currentMrpItemRootUse.getUseId());
            }
            mrpItemUse.setQuantity(useQuantity);
            mrpItem.getMrpItemUseList().add(mrpItemUse);
        }
    }

    /**
     * 根据子件ID获得有效的Bom主信息
     * @param itemId 物料ID
     * @return
     */
    private List<BomBO> getBomList(String itemId){
        List<BomBO> bomList = bomService.getBomByEnable(itemId); // 筛选有效的Bom
        return bomList;
    }

    class HasNextResult {
        private boolean hasNext;
        private boolean bomRoot;
        private boolean isCompute;

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public boolean isBomRoot() {
            return bomRoot;
        }

        public void setBomRoot(boolean bomRoot) {
            this.bomRoot = bomRoot;
        }

        public boolean isCompute() {
            return isCompute;
        }

        public void setCompute(boolean compute) {
            isCompute = compute;
        }
    }
    /**
     * 判断是否继续走下一个节点 （条件为 BomItem为计算节点，并且子件为Bom根节点）
     * @param bomItemBean
     * @return
     */
    private HasNextResult hasNext(BomItemBean bomItemBean){

        String itemId = bomItemBean.getItemId();

        boolean isCompute = isCompute(bomItemBean);

        // Cached per item id in bomRootCache, so the item service is asked once per component for
        // this builder.
        boolean isBomRoot = isBomRoot(itemId);

        boolean hasNext = isCompute && isBomRoot;

        HasNextResult result = new HasNextResult();
        result.setBomRoot(isBomRoot);
        result.setCompute(isCompute);
        result.setHasNext(hasNext);

        return result;
    }

    /**
     * Bom明细子件是否为计算节点
     * @param bomItemBean
     * @return
     */
    private boolean isCompute (BomItemBean bomItemBean ){
        List tagList = bomItemBean.getTagList();
        boolean isCompute = bomService.isBomCompute(tagList);
        return isCompute;
    }

    /**
     * 计算数量扣除库存（递归）
     * @param mrpItem 用料单母件
     * @param itemId 子件ID
     * @param planUseQuantity 计划用量/领用量
     * @return
     */
    private BigDecimal doNext(MrpItemBO mrpItem, String itemId, BigDecimal planUseQuantity){

        // getStock returns a new record with zero total for every item, so quantity is the negated
        // requirement, and any positive requirement takes the shortage branch.
        StockVO stock = getStock(itemId);
        BigDecimal oldInventoryQuantity = stock.getTotalQuantity();
        BigDecimal quantity = oldInventoryQuantity.subtract(planUseQuantity);

        BigDecimal newInventoryQuantity;
        BigDecimal newPlanUseQuantity;

        // Example: stock 30 and a requirement of 20 leave stock 10 and return zero; stock 0 and a
        // requirement of 20 give a shortage of 20, which setMrpItem expands if the item has an
        // enabled BOM.
        if (quantity.compareTo(BigDecimal.ZERO) == -1) {
            // 库存不足，库存清零，计划数等于不足部分 (与 quantity.negate() 等值)
            newInventoryQuantity = BigDecimal.ZERO;
            BigDecimal nextPlanQuantity = quantity.abs();
            newPlanUseQuantity = nextPlanQuantity;

            // Reset after an expansion, so the caller never records a quantity for an item it
            // has expanded; an item with no enabled BOM keeps its quantity.
            if (!setMrpItem(mrpItem, itemId, nextPlanQuantity).isEmpty())
                newPlanUseQuantity = BigDecimal.ZERO; // 只有末端子节点才有计划用量
        } else {
            // 库存充足
            newPlanUseQuantity = BigDecimal.ZERO;
            newInventoryQuantity = quantity;
        }

        stock.setTotalQuantity(newInventoryQuantity);
        putStock(itemId, stock);

        return newPlanUseQuantity;
    }

    /**
     * 计算子件使用量
     * @param planProductionQuantity 计划生产量 （投入）
     * @param bomItemQuantity Bom设置子件用量
     * @param batchLossRatio Bom设置子件损耗率
     * @return
     */
    private BigDecimal compute(BigDecimal planProductionQuantity, BigDecimal bomItemQuantity, BigDecimal batchLossRatio){
        // Example: plan 200, BOM quantity 0.5 and loss ratio 2 give a ratio of 0.02000, a use of
        // 100.0 and a result of 102.000000. The ratio keeps five decimals with half-down rounding,
        // so 0.0004 percent becomes zero.
        batchLossRatio = batchLossRatio.divide(new BigDecimal("100"), 5, BigDecimal.ROUND_HALF_DOWN); // 损耗率为百分数，1% 除以 100得 0.01
        BigDecimal use = planProductionQuantity.multiply(bomItemQuantity);
        BigDecimal result = use.add(use.multiply(batchLossRatio));
        return result;
    }

    /**
     * Per-instance cache kept across build() calls. A null result is stored but reads back as
     * null, so unknown ids are fetched again on each call.
     */
    private Map<String, ItemBO> itemCache = new HashMap<>();
    private ItemBO getItem(String itemId){
        ItemBO item = itemCache.get(itemId);
        if (item != null) return item;
        item = itemRpcService.getItemById(itemId);
        itemCache.put(itemId, item);
        return item;
    }

    private Map<String, Boolean> bomRootCache = new HashMap<>();
    private boolean isBomRoot(String itemId){

        Boolean isRoot = bomRootCache.get(itemId);
        if (isRoot != null) {
            return isRoot;
        }

        isRoot = itemRpcService.isBomRoot(itemId);
        bomRootCache.put(itemId, isRoot);

        return isRoot;
    }



    private Map<String, StockVO> stockCache = new HashMap<>();
    private StockVO getStock(String itemId){

         StockVO stock = new StockVO();
         stock.setTotalQuantity(BigDecimal.ZERO);
        return stock;
    }

    private StockVO putStockCache(String itemId, StockVO stockBean){
        return stockCache.put(itemId, stockBean);
    }

    private StockVO putStock(String itemId, StockVO stockBean){
        return putStockCache(itemId, stockBean);
    }
}
