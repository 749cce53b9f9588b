/*
 * Turns a production plan node into an MRP demand object. For each plan line it creates an item
 * row, walks the enabled BOMs of that item recursively, and records one use line per material
 * needed. Lines found under a nested BOM root are linked to that root's root-use entry. A material
 * that has its own BOM is charged against a stock figure, and only the shortfall is expanded
 * further; enabled loss entries are then appended per item. After build, getMrxOld holds the raw
 * result and getMrx a copy in which uses of the same material within an item are merged.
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
import com.beltabex.service.production.core.data.bean.Node;
import com.beltabex.service.production.core.data.bean.NodeItem;
import com.beltabex.service.production.flow.bean.MrxItemRootUseBean;
import com.beltabex.service.production.flow.bean.MrxItemUseBean;
import com.beltabex.service.production.flow.bean.bo.MrxBO;
import com.beltabex.service.production.flow.bean.bo.MrxItemBO;
import com.beltabex.service.production.flow.service.MrxService;
import com.beltabex.service.production.plan.bean.bo.LossBO;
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
 * Mrx(MRP 和 MES 需求对象) 构建器
 */
public class MrxBuild {

    public MrxBuild(BomService bomService, ItemRpcService itemRpcService, StorageRpcService storageRpcService,
                              MrxService mrxService, BomLossService lossService) {
        this.storageRpcService = storageRpcService;
        this.bomService = bomService;
        this.itemRpcService = itemRpcService;
        this.mrxService = mrxService;
        this.lossService = lossService;
    }


    private BomService bomService;


    private ItemRpcService itemRpcService;


    private StorageRpcService storageRpcService;


    private MrxService mrxService;


    private BomLossService lossService;

    public MrxBO getMrx() {
        return mrx;
    }

    /**
     * Merged result of the last build call: a clone of mrxOld with each item's uses combined per
     * material. It is null until build has succeeded once.
     */
    private MrxBO mrx;

    /**
     * 当前生产节点
     *
     * @return
     */
    public Node getIer() {
        return ier;
    }

    /**
     * Unmerged result of the last build, so the separate per-BOM-line uses and their upperUseId
     * links can still be read after merging.
     */
    private MrxBO mrxOld;

    public MrxBO getMrxOld() {
        return mrxOld;
    }

    /**
     * Plan node passed to the last build call; it is set before the build runs, so it changes even
     * when the build then throws.
     */
    private Node ier;

    /**
     * A later call replaces ier, mrxOld and mrx, but the item, BOM-root and stock caches carry
     * over. If a plan line's item cannot be found, NotFoundOrderException escapes before mrxOld is
     * assigned, so mrxOld and mrx keep the previous call's values.
     */
    public void build(Node productionPlan) throws NotFoundOrderException {
        ier = productionPlan;
        MrxBO mrpOld = buildMrp(productionPlan);

        mrxOld = mrpOld;

        // formatMrp works on a clone, which is why mrxOld can keep its separate use lines
        // alongside the merged mrx.
        MrxBO mrp = formatMrp(mrpOld);
        mrx = mrp;

    }

    /**
     * 对 MRP 单的 所有 MRPUse 进行 “降维”
     * 降维 : 有相同 MRPUseItemId 的对象，将其中一个对象的数量设置为所有相同的MRPUseItemId 的对象的使用总数。
     */
    public static List<MrxItemUseBean> reduceUseList(MrxBO mrp) {
        // The clone matters because the list overload removes entries from the list it is given
        // and edits quantities in place. Unlike formatMrp, this merges uses across all items, so
        // one material needed by two plan lines becomes a single entry.
        MrxBO newMrp = Tools.clone(mrp);
        List<MrxItemUseBean> useList = new ArrayList<>();
        for (MrxItemBO mrpItem : newMrp.getMrxItemList()) {
            useList.addAll(mrpItem.getMrxItemUseList());
        }
        List<MrxItemUseBean> newUseList = reduceUseList(useList);
        return newUseList;
    }

    /**
     * Each item's use list is merged on its own, so uses of one material under different items
     * stay separate in the result.
     */
    private static MrxBO formatMrp(MrxBO mrp) {

        MrxBO newMrp = Tools.clone(mrp);
        for (MrxItemBO mrpItem : newMrp.getMrxItemList()) {
            List<MrxItemUseBean> useList = mrpItem.getMrxItemUseList();
            List<MrxItemUseBean> newUseList = reduceUseList(useList);
            mrpItem.setMrxItemUseList(newUseList);
        }
        return newMrp;
    }

    /**
     * Removes every use whose useItemId equals itemId from list, mutating the caller's list, and
     * returns the matches passed through Tools.clone. Example: [A, B, A] with itemId A leaves [B]
     * and returns the two A entries. itemId must be non-null, since equals is called on it.
     */
    private static List<MrxItemUseBean> popItem(final String itemId, List<MrxItemUseBean> list) {
        final List<MrxItemUseBean> removeList = new ArrayList<>();
        List<MrxItemUseBean> findList = Tools.finds(list, new Function<MrxItemUseBean, Boolean>() {
            @Override
            public Boolean call(MrxItemUseBean val) throws ServerException {
                if (itemId.equals(val.getUseItemId())) {
                    removeList.add(val);
                    return true;
                }
                return false;
            }
        });
        for (MrxItemUseBean e : removeList) {
            list.remove(e);
        }
        return Tools.clone(findList);
    }

    /**
     * Starting from ZERO means an empty list sums to zero; every quantity in the list must be
     * non-null.
     */
    private static BigDecimal sumUseQuantity(List<MrxItemUseBean> list) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (MrxItemUseBean use : list) {
            quantity = quantity.add(use.getQuantity());
        }
        return quantity;
    }

    /**
     * A set, so each material id appears once however many uses share it; its iteration order is
     * not the input order.
     */
    private static Set<String> getItemIdList(List<MrxItemUseBean> list) {
        Set<String> l = new HashSet<>();
        for (MrxItemUseBean e : list)
            l.add(e.getUseItemId());

        return l;
    }

    /**
     * For each distinct useItemId the first matching entry is kept, with its quantity replaced by
     * the sum over all matches. The other entries, and their upperUseId links, are dropped.
     * Example: A 2, B 1, A 3 gives A 5 and B 1, in HashSet order. The input list ends up empty.
     */
    private static List<MrxItemUseBean> reduceUseList(List<MrxItemUseBean> useList) {

        List<MrxItemUseBean> reduceUseList = new ArrayList<>();
        Set<String> itemIdList = getItemIdList(useList);

        for (String itemId : itemIdList) {

            List<MrxItemUseBean> popList = popItem(itemId, useList);

            if (popList.isEmpty()) continue;

            MrxItemUseBean use = popList.get(0);
            BigDecimal quantity = sumUseQuantity(popList);

            use.setQuantity(quantity);
            reduceUseList.add(use);

        }

        return reduceUseList;
    }

    /**
     * 计算Mrp 集合
     *
     * @param plan
     * @throws NotFoundOrderException
     */
    private MrxBO buildMrp(Node plan) throws NotFoundOrderException {

        // The MRP id is fixed before any item is built so that each item row can carry it.
        MrxBO mrp = newMrp(plan);
        for (NodeItem planItem : plan.getItemList()) {
            // Clears the root-use context so the first-level uses of this plan line are not linked
            // under a root left over from the previous line.
            init();
            String itemId = planItem.getItemId();
            BigDecimal planQuantity = planItem.getQuantity();

            /**
             * 创建 MRP_ITEM
             */
            MrxItemBO mrpItem = newMrpItem(itemId);
            mrpItem.setMrpId(mrp.getMrpId());
            mrpItem.setPlanQuantity(planQuantity);

            // Expands the whole BOM tree for the planned quantity. It returns an empty string when
            // the item has no enabled BOM, and the row then gets no BOM use lines.
            String bomVersionId = setMrpItem(mrpItem, itemId, planQuantity);
            mrpItem.setBomVersionId(bomVersionId);

            mrp.getMrxItemList().add(mrpItem);
        }

        /**
         * 计算总损耗
         */
        addTotalLoss(mrp);

        /**
         * 计算结束
         */
        return mrp;
    }

    /**
     * Root-use entry of the BOM root currently being expanded, or null at the first level; new use
     * lines take its useId as their upperUseId.
     */
    MrxItemRootUseBean currentMrpItemRootUse;

    private void init() {
        currentMrpItemRootUse = null;
    }

    /**
     * 计算总损耗
     *
     * @param mrp
     */
    private void addTotalLoss(MrxBO mrp) {

        // Runs after all BOM expansion, so loss lines come last in each use list. Each enabled
        // loss quantity is added as-is, not multiplied by the plan quantity.
        for (MrxItemBO mrpItem : mrp.getMrxItemList()) {

            String itemId = mrpItem.getItemId();
            String mrpItemId = mrpItem.getMrpItemId();

            List<LossBO> lossList = lossService.getLossByEnable(itemId);
            for (LossBO loss : lossList) {
                BigDecimal quantity = loss.getQuantity();
                // BigDecimal.equals also compares scale, so only a zero with scale 0 is skipped
                // here; a loss of 0.00 still produces a use line.
                if (BigDecimal.ZERO.equals(quantity)) continue;

                MrxItemUseBean use = newMrpItemUse(mrpItemId, loss.getItemId());
                use.setQuantity(quantity);
                mrpItem.getMrxItemUseList().add(use);

            }
        }
    }

    /**
     * 创建 MRP 对象
     *
     * @param plan
     * @return
     */
    private MrxBO newMrp(Node plan) {
        MrxBO mrp = new MrxBO();
        mrp.setMrpId(RandomUtils.generateStrId());
        mrp.setMrpCode(mrxService.newCode());
        mrp.setCreateTime(DateUtils.now());
        mrp.setPlanCode(plan.getPlanCode());
        mrp.setProductionDate(plan.getBusinessDate()); //计划生产日期
        mrp.setMrxItemList(new ArrayList<>());//物料使用
        return mrp;
    }

    /**
     * 创建 MRP USE 对象
     *
     * @param mrpItemId
     * @param itemId
     * @return
     */
    private MrxItemUseBean newMrpItemUse(String mrpItemId, String itemId) {

        // The item is looked up through getItem, and its name and unit are copied onto the use
        // line.
        MrxItemUseBean bean = new MrxItemUseBean();
        ItemBO item = getItem(itemId);
        bean.setUseId(RandomUtils.generateStrId());
        bean.setMrpItemId(mrpItemId);
        bean.setUseItemId(itemId);
        bean.setUseItemName(item.getName());
        bean.setUnit(item.getUnit());
        // Pointing upperUseId at its own useId marks a use with no parent; setMrpItemUse
        // overwrites it when a root-use context exists.
        bean.setUpperUseId(bean.getUseId());
        return bean;

    }

    /**
     * 生成 MrxItem 对象
     *
     * @param itemId
     * @return
     */
    private MrxItemBO newMrpItem(String itemId) throws NotFoundOrderException {

        String mrpItemId = RandomUtils.generateStrId();

        // Unlike the use constructors, a missing item here becomes NotFoundOrderException, which
        // aborts the whole build.
        ItemBO item = getItem(itemId);
        if (item == null)
            throw ExceptionFactory.newNotFoundOrder(itemId, "找不到存货ID 为: " + itemId);

        MrxItemBO mrpItem = new MrxItemBO();
        mrpItem.setMrpItemId(mrpItemId);
        mrpItem.setItemId(itemId);
        mrpItem.setItemName(item.getName());
        mrpItem.setItemTypeId(item.getItemTypeId());
        mrpItem.setItemTypeName(item.getItemTypeName());
        mrpItem.setUnit(item.getUnit());
        mrpItem.setMrxItemUseList(new ArrayList<>());
        mrpItem.setMrxItemRootUseList(new ArrayList<>()); //半成品使用 BOM根
        return mrpItem;
    }

    /**
     * 创建MrxItemRootUseBean 对象
     *
     * @param mrpItemId
     * @param itemId
     * @return
     */
    private MrxItemRootUseBean newMrpItemRootUse(String mrpItemId, String itemId) {
        // Root-use entries go to a separate list from use lines. Each records a BOM root's full
        // computed demand before stock is charged.
        MrxItemRootUseBean bean = new MrxItemRootUseBean();
        ItemBO item = getItem(itemId);
        bean.setUseId(RandomUtils.generateStrId());
        bean.setMrpItemId(mrpItemId);
        bean.setUseItemId(itemId);
        bean.setUseItemName(item.getName());
        bean.setUnit(item.getUnit());
        bean.setUpperUseId(bean.getUseId());//上级ID
        return bean;
    }

    /**
     * @param mrpItem
     * @param itemId
     * @param planUseQuantity
     * @return 该itemId的 bomVersionId
     */
    private String setMrpItem(MrxItemBO mrpItem, String itemId, BigDecimal planUseQuantity) {


        // Lines of every enabled BOM are merged, so an item with two enabled BOMs gets both sets
        // of lines, while the returned version id comes from the first BOM only.
        List<BomBO> bomList = getBomList(itemId);//itemId所有启用bom
        // The empty string doubles as the "no BOM" signal that doNext tests with isEmpty.
        if (bomList.isEmpty()) return "";//没有返回空
        List<BomItemBean> bomItemList = new ArrayList<>();

        for (BomBO bom : bomList) {
            bomItemList.addAll(bom.getBomItemList());  //一级bom 下的bomItem
        }
        setMrpItemUse(mrpItem, bomItemList, planUseQuantity);

        String bomVersionId = bomList.get(0).getBomVersionId();
        return bomVersionId;
    }

    public MrxItemRootUseBean getCurrentMrpItemRootUse() {
        return currentMrpItemRootUse;
    }

    public void setCurrentMrpItemRootUse(MrxItemRootUseBean currentMrpItemRootUse) {
        this.currentMrpItemRootUse = currentMrpItemRootUse;
    }

    /**
     * 设置 MRPItemUse
     *
     * @param mrpItem
     * @param bomItemList
     * @param planQuantity 当前物料总使用数量
     */
    private void setMrpItemUse(MrxItemBO mrpItem, List<BomItemBean> bomItemList, BigDecimal planQuantity) {

        String mrpItemId = mrpItem.getMrpItemId();
        // Example: plan 10 of the parent, line quantity 2, loss ratio 5 gives 21.00000. If that
        // material is a BOM root and stock is zero, a root-use of 21.00000 is recorded and its own
        // BOM is expanded for 21.00000.
        for (BomItemBean bomItem : bomItemList) {
            bomItem.getBomId();
            BigDecimal bomItemQuantity = bomItem.getQuantity();
            BigDecimal batchLossRatio = bomItem.getBatchLossRatio();
            String useItemId = bomItem.getItemId();

            // Lines whose tags make bomService.isBomCompute false contribute nothing, not even a
            // root-use entry.
            if (!isCompute(bomItem)) continue;
            // equals is scale-sensitive, so a line quantity of 0.00 is not skipped here; it yields
            // a zero demand instead.
            if (BigDecimal.ZERO.equals(bomItemQuantity)) continue;

            BigDecimal useQuantity = compute(planQuantity, bomItemQuantity, batchLossRatio);//实际使用数量

            // 参与计算且为 BOM 根时，先扣库存，再向下级展开
            BigDecimal quantity = Tools.clone(useQuantity);
            // Non-computed lines were already skipped, so hasNext is true here exactly when the
            // material is a BOM root.
            HasNextResult hasNext = hasNext(bomItem);
            if (hasNext.isHasNext()) {
                MrxItemRootUseBean upperRootUse = currentMrpItemRootUse;
                if (hasNext.isBomRoot()) {
                    currentMrpItemRootUse = newMrpItemRootUse(mrpItemId, useItemId);
                    currentMrpItemRootUse.setQuantity(quantity);
                    mrpItem.getMrxItemRootUseList().add(currentMrpItemRootUse);
                }
                // Recursive expansion: doNext calls setMrpItem for the shortfall, and that
                // reassigns currentMrpItemRootUse for nested roots. After returning, the field is
                // set back to the root of this level.
                useQuantity = doNext(mrpItem, useItemId, useQuantity);
                currentMrpItemRootUse = upperRootUse;
            }

            // doNext returns zero when a BOM was expanded, so such root items get no use line of
            // their own; only their leaf materials do.
            if (useQuantity.equals(BigDecimal.ZERO)) continue; //若需要使用数量=0 则终止

            // Leaf materials, and roots whose expansion left some quantity, become use lines under
            // the innermost active root.
            MrxItemUseBean mrpItemUse = newMrpItemUse(mrpItemId, useItemId);
            if (currentMrpItemRootUse != null)
                mrpItemUse.setUpperUseId(currentMrpItemRootUse.getUseId()); //关联上级
            mrpItemUse.setQuantity(useQuantity);
            mrpItem.getMrxItemUseList().add(mrpItemUse);
        }
    }

    private List<BomBO> getBomList(String itemId) {
        List<BomBO> bomList = bomService.getBomByEnable(itemId);
        return bomList;
    }

    /**
     * Flag holder returned by hasNext; setMrpItemUse reads only hasNext and bomRoot.
     */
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

    private HasNextResult hasNext(BomItemBean bomItemBean) {

        String itemId = bomItemBean.getItemId();
        boolean isCompute = isCompute(bomItemBean);
        boolean isBomRoot = isBomRoot(itemId);

        boolean hasNext = isCompute && isBomRoot;

        HasNextResult result = new HasNextResult();
        result.setBomRoot(isBomRoot);
        result.setCompute(isCompute);
        result.setHasNext(hasNext);
        return result;
    }

    /**
     * Decides only from the line's tag list whether the line takes part in the calculation.
     */
    private boolean isCompute(BomItemBean bomItemBean) {
        List tagList = bomItemBean.getTagList();
        boolean isCompute = bomService.isBomCompute(tagList);
        return isCompute;
    }

    /**
     * 处理 BOM 第二级物料 或者更下级
     *
     * @param mrpItem
     * @param itemId
     * @param planUseQuantity
     * @return 剩余使用数量
     */
    private BigDecimal doNext(MrxItemBO mrpItem, String itemId, BigDecimal planUseQuantity) {


        //预留库存中库存数量
        StockVO stock = getStock(itemId);
        // getStock always yields a total of zero, so any positive demand gives a negative
        // difference and becomes the shortfall. Example: demand 21 gives -21, so the shortfall is
        // 21.
        BigDecimal oldInventoryQuantity = stock.getTotalQuantity();
        BigDecimal quantity = oldInventoryQuantity.subtract(planUseQuantity);

        BigDecimal newInventoryQuantity;
        BigDecimal newPlanUseQuantity;

        // 存货不足
        if (quantity.compareTo(BigDecimal.ZERO) == -1) {
            newInventoryQuantity = BigDecimal.ZERO; //新库存数量归零
            BigDecimal nextPlanQuantity = quantity.abs();

            newPlanUseQuantity = nextPlanQuantity;
            // When a BOM was expanded, the shortfall is covered by it, so nothing of this item
            // itself remains to be used.
            if (!setMrpItem(mrpItem, itemId, nextPlanQuantity).isEmpty())
                newPlanUseQuantity = BigDecimal.ZERO;

        } else { //存货充足
            // Enough stock: the remainder is written back, and nothing is left to expand or
            // record. A demand of zero also lands here.
            newPlanUseQuantity = BigDecimal.ZERO;
            newInventoryQuantity = quantity;
        }

        // The updated stock entry is stored in stockCache under the item id.
        stock.setTotalQuantity(newInventoryQuantity);
        putStock(itemId, stock);

        return newPlanUseQuantity;
    }

    private BigDecimal compute(BigDecimal planProductionQuantity, BigDecimal bomItemQuantity, BigDecimal batchLossRatio) {
        //计算使用数量
        batchLossRatio = batchLossRatio.divide(new BigDecimal("100"), 5, BigDecimal.ROUND_HALF_DOWN);
        BigDecimal use = planProductionQuantity.multiply(bomItemQuantity);
        BigDecimal result = use.add(use.multiply(batchLossRatio)); //实际使用数
        return result;
    }

    /**
     * 缓存
     */
    private Map<String, ItemBO> itemCache = new HashMap<>();


    /**
     * Only non-null entries short-circuit, so an item the RPC service cannot find is fetched again
     * on every call.
     */
    private ItemBO getItem(String itemId) {

        ItemBO item = itemCache.get(itemId);
        if (item != null) return item;
        item = itemRpcService.getItemById(itemId);
        itemCache.put(itemId, item);
        return item;
    }

    private Map<String, Boolean> bomRootCache = new HashMap<>();

    private boolean isBomRoot(String itemId) {

        // A cached flag is returned directly, so each item's root status is fetched once per
        // builder instance.
        Boolean isRoot = bomRootCache.get(itemId);
        if (isRoot != null) return isRoot.booleanValue();
        isRoot = itemRpcService.isBomRoot(itemId);
        bomRootCache.put(itemId, isRoot);
        return isRoot.booleanValue();
    }


    private Map<String, StockVO> stockCache = new HashMap<>();

    private StockVO getStock(String itemId) {

        // Every call returns a new StockVO with a zero total; stockCache is not consulted here.
        StockVO stock = new StockVO();
        stock.setTotalQuantity(BigDecimal.ZERO);


        return stock;
    }


    private StockVO putStockCache(String itemId, StockVO stockBean) {
        return stockCache.put(itemId, stockBean);
    }

    private StockVO putStock(String itemId, StockVO stockBean) {
        return putStockCache(itemId, stockBean);
    }
}
