/*
 * Manages production plans and their items. Lookups, creation, deletion and review-state changes
 * go through ProductionPlanDao, and each write is wrapped in a Transaction that is committed at
 * once. The main path starts in savePlanTableQuantity. It records a dispatcher quantity through
 * the v1 service and, for type "1", shifts the pickup date back by the packageDay setting and
 * passes the quantity to inputPlanQuantity and then _inputPlanQuantity. That path creates the
 * day's main plan if none exists, expands the product into its component products, and creates or
 * adjusts one plan item per component, publishing a create or update quantity event for each
 * change. Read methods convert beans with toBO and fill in missing item ids over RPC.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.core.constant.ConstantLib;
import com.beltabex.service.production.core.event.ProductionEvent;
import com.beltabex.service.production.core.impl.EventServiceImpl;
import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputUpdateVO;
import com.beltabex.service.production.finish.bean.FinishItemBean;
import com.beltabex.service.production.finish.service.FinishService;
import com.beltabex.service.production.plan.bean.ProductionPlanBean;
import com.beltabex.service.production.plan.bean.ProductionPlanItemBean;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.plan.dao.ProductionPlanDao;
import com.beltabex.service.production.plan.service.Lechunv1ProductionService;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.stream.bean.vo.StreamItemVO;
import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ProductionPlanServiceImpl implements ProductionPlanService {
    @Resource
    ProductionPlanDao productionPlanDao;

    /**
     * Used here to generate plan item codes and for all dispatcher-table work in
     * savePlanTableQuantity.
     */
    @Resource
    Lechunv1ProductionService v1Service;

    @Resource
    FinishService finishService;

    /**
     * Bound by type to EventServiceImpl; receives the quantity-input events published by the two
     * notify methods.
     */
    @Resource(type = EventServiceImpl.class)
    ProductionEvent productionEvent;

    @Resource
    RpcManage rpcManage;

    private ProductionPlanBO bo;

    /**
     * Builds one stream item per plan item and publishes it as a create event. Every item gets the
     * plan's end date as production date, a pickup date packageDay days later, the item's proCount
     * as quantity, and the plan's location. _inputPlanQuantity calls this with a single new item
     * whose quantity is the full count it was created with.
     */
    public void notifyQuantityInputOnCreate(ProductionPlanBO bo) {
        OnProductionPlanQuantityInputCreateVO onCreateVO = new OnProductionPlanQuantityInputCreateVO();
        StreamProductionVO stream = new StreamProductionVO();
        List<StreamItemVO> itemList = new ArrayList<>();

        String finishInboundKwId = toFinishInboundKwId(bo.getKwId());

        for (ProductionPlanItemBean e : bo.getPlanItemList()) {
            StreamItemVO streamItem = new StreamItemVO();
            streamItem.setProductionDate(bo.getEndDate());
            // Derived from the production date set just above; with the default packageDay of 1,
            // production day D gives pickup day D+1.
            streamItem.setPickupTime(toPickupDate(streamItem.getProductionDate()));
            streamItem.setQuantity(e.getProCount());
            streamItem.setKwId(finishInboundKwId);
            streamItem.setItemId(e.getItemId());
            itemList.add(streamItem);
        }
        stream.setSourceTime(DateUtils.now());
        stream.setStreamItemList(itemList);
        onCreateVO.setStream(stream);
        onCreateVO.setPlanCode(bo.getPlanCode());

        productionEvent.onProductionPlanQuantityInputCreate(onCreateVO).booleanValue();
    }

    public String toFinishInboundKwId(String productionKwId){
        //产成品入库库位与生产库位相同
        return productionKwId;
    }


    /**
     * Same mapping as notifyQuantityInputOnCreate but publishes an update event. In
     * _inputPlanQuantity the single item passed in carries the change in quantity, not the new
     * total.
     */
    public void notifyQuantityInputOnUpdate(ProductionPlanBO bo) {
        OnProductionPlanQuantityInputUpdateVO onUpdateVO = new OnProductionPlanQuantityInputUpdateVO();
        StreamProductionVO stream = new StreamProductionVO();
        List<StreamItemVO> itemList = new ArrayList<>();

        String finishInboundKwId = toFinishInboundKwId(bo.getKwId());

        for (ProductionPlanItemBean e : bo.getPlanItemList()) {
            StreamItemVO streamItem = new StreamItemVO();
            streamItem.setProductionDate(bo.getEndDate());
            streamItem.setPickupTime(toPickupDate(streamItem.getProductionDate()));
            streamItem.setQuantity(e.getProCount());
            streamItem.setKwId(finishInboundKwId);
            streamItem.setItemId(e.getItemId());
            itemList.add(streamItem);
        }
        stream.setSourceTime(DateUtils.now());
        stream.setStreamItemList(itemList);
        onUpdateVO.setStream(stream);
        onUpdateVO.setPlanCode(bo.getPlanCode());

        productionEvent.onProductionPlanQuantityInputUpdate(onUpdateVO).booleanValue();
    }


    @Override
    public ProductionPlanBO getMainPlan(String productionDate, String kwId) {
        // The third argument 1 selects main plans, the type that checkPlan keeps unique per end
        // date and location. Only the first row is used, and items are loaded separately. The
        // result is null when there is no match, which callers use to decide whether to create the
        // plan.
        List<ProductionPlanBean> list = productionPlanDao.getPlan(productionDate, kwId, 1);
        if (list.isEmpty()) {
            return null;
        }
        ProductionPlanBO bo = toBO(list.get(0));
        List<ProductionPlanItemBean> item = getPlanItemByPlanId(bo.getPlanId());
        bo.setPlanItemList(item);
        return bo;
    }

    @Override
    public String newPlanItemCode(String planCode) {
        return v1Service.newPlanItemCode(planCode);
    }

    @Override
    public String newPlanCode(String productionDate, Integer planTypeId) {
        // Strips '-', ' ' and ':' so the date text becomes digits only. Type 2 gets prefix "SCJH_"
        // and every other type "JH_". The sequence number from Tools.genNaturalSequence for that
        // prefix-plus-date string is appended, giving for example "JH_<digits>_<n>" for a main
        // plan.
        String date = productionDate.replace("-", "").replace(" ", "").replace(":", "");
        String head;
        if (2 == planTypeId.intValue()) {
            head = "SCJH_";
        } else {
            head = "JH_";
        }
        String s = head + date;
        int num = Tools.genNaturalSequence(s);
        return s + "_" + num;
    }

    /**
     * Commits the transaction the DAO builds for the items and reports only whether that commit
     * succeeded.
     */
    public boolean createPlanItem(List<ProductionPlanItemBean> itemList) {
        Transaction tr = productionPlanDao.createPlanItem(itemList);
        return tr.commit().success();
    }

    /**
     * Wraps the single DAO statement in a new transaction of its own. _inputPlanQuantity passes a
     * difference here, not a total.
     */
    public boolean addPlanItemQuantity(String planItemCode, BigDecimal addQuantity) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(productionPlanDao.addPlanItemQuantity(planItemCode, addQuantity));
        return tr.commit().success();
    }

    /**
     * Same single-statement transaction as addPlanItemQuantity, but calls the DAO's update
     * statement with the given quantity.
     */
    public boolean updatePlanItemQuantity(String planItemCode, BigDecimal updateQuantity) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(productionPlanDao.updatePlanItemQuantity(planItemCode, updateQuantity));
        return tr.commit().success();
    }

    /**
     * Only plans of type 1 are checked. The key is end date plus location, so other plan types may
     * share both freely.
     */
    public void checkPlan(ProductionPlanBO plan) throws RepeatExistError {
        String productionDate = plan.getEndDate();
        String kwId = plan.getKwId();
        if (1 == plan.getPlanTypeId().intValue()) {
            //主计划需要检查是否重复
            ProductionPlanBO oldPlan = getMainPlan(productionDate, kwId);
            if (oldPlan != null) {
                throw ExceptionFactory.newRepeatExistError(productionDate, "存在相同结束日期为 : " + productionDate + "的计划");
            }
        }
    }

    @Override
    public boolean createPlan(ProductionPlanBO plan) throws RepeatExistError {
        // The transaction is opened before checkPlan, but nothing is put into it until the check
        // passes, so a duplicate main plan throws before any statement is queued.
        Transaction tr = SqlEx.transaction();
        checkPlan(plan);
        tr.putTr(productionPlanDao.createPlan(plan));
        // Plan and items are queued in the same transaction and committed together. A null item
        // list creates a plan with no items.
        if (plan.getPlanItemList() != null) {
            tr.putTr(productionPlanDao.createPlanItem(plan.getPlanItemList()));
        }
        boolean success = tr.commit().success();
        return success;
    }

    private void checkIsAllowEdit(ProductionPlanBO bo) throws UnmodifiableOrderException, NotAuthorityException {
        // State 0 is the editable waiting state set by rollbackToWait; pass sets 1, and any state
        // of 1 or more blocks editing.
        if (bo.getState().intValue() >= 1) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getPlanCode(), "请先反审核");
        }
    }

    @Override
    public boolean removeByCode(String planCode) throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException {
        // Throws NotFoundOrderException for an unknown code before the edit check or the delete
        // runs.
        ProductionPlanBO bo = getPlanByCode(planCode);
        checkIsAllowEdit(bo);
        Transaction tr = productionPlanDao.removeByCode(planCode);
        return tr.commit().success();
    }

    @Override
    public boolean pass(String planCode) throws NotFoundOrderException {
        // The loaded plan is discarded; this only proves the code exists. No current state is
        // required, so passing an already passed plan writes 1 again.
        getPlanByCode(planCode);//check
        Transaction tr = productionPlanDao.updateStatus(planCode, 1);
        return tr.commit().success();
    }

    @Override
    public boolean rollbackToWait(String planCode) throws NotFoundOrderException {
        // Existence check only; the plan is returned to state 0, after which checkIsAllowEdit lets
        // removeByCode delete it.
        getPlanByCode(planCode);//check
        Transaction tr = productionPlanDao.updateStatus(planCode, 0);
        return tr.commit().success();
    }

    @Override
    public ProductionPlanBO getPlanByCode(String planCode) throws NotFoundOrderException {
        ProductionPlanBean plan = productionPlanDao.getPlanByCode(planCode);
        if (plan == null) {
            throw ExceptionFactory.newNotFoundOrder(planCode);
        }
        ProductionPlanBO bo = toBO(plan);
        // The plan row and its items come from two separate DAO reads; items are filled by
        // getPlanItemByPlanId.
        bo.setPlanItemList(getPlanItemByPlanId(plan.getPlanId()));
        return bo;
    }

    /**
     * Same as getPlanByCode but looked up by id; the exception carries the id instead of a code.
     */
    public ProductionPlanBO getPlanById(String planId) throws NotFoundOrderException {
        ProductionPlanBean plan = productionPlanDao.getPlanById(planId);
        if (plan == null) {
            throw ExceptionFactory.newNotFoundOrder(planId);
        }
        ProductionPlanBO bo = toBO(plan);
        bo.setPlanItemList(getPlanItemByPlanId(plan.getPlanId()));
        return bo;
    }

    /**
     * For items stored without an item id, the id is resolved from proId through the sold RPC
     * service and set on the returned bean only. Nothing is written back to storage here.
     */
    public List<ProductionPlanItemBean> getPlanItemByPlanId(String planId) {
        List<ProductionPlanItemBean> list;
        list = productionPlanDao.getPlanItemByPlanId(planId);
        for (ProductionPlanItemBean e : list) {
            String itemId = e.getItemId();
            if (StringUtil.isEmpty(itemId)) {
                itemId = rpcManage.getSoldRpcService().toItemId(e.getProId());
                e.setItemId(itemId);
            }
        }
        return list;
    }

    /**
     * Expands the product into its component products. If any component already has a finish item
     * for this date and location, it returns true without touching the plan or inventory. Note
     * that _inputPlanQuantity takes kwId before proId, and the call below passes them in that
     * order.
     */
    private boolean inputPlanQuantity(String inputUserId, String productionDate, String proId, String kwId, BigDecimal quantity) throws RepeatExistError {
        RecordSet allScPro = GlobalLogics.getSysProduct().getProMetraBaseForPlan(proId);

        for(Record rec :allScPro){
            String SC_PRO_ID = rec.getString("SC_PRO_ID");
            FinishItemBean finishItem = finishService.getFinishItem(productionDate, kwId, SC_PRO_ID);
            if (finishItem != null) {
                return true;
            }
        }
        boolean success = _inputPlanQuantity(inputUserId, productionDate, kwId, proId, quantity);
        return success;
    }

    private String toProductionDate(String pickupDate) {
        // packageDay comes from global config and defaults to 1. toProductionDate and toPickupDate
        // shift by the same amount in opposite directions, so each undoes the other.
        int packageDay = Global.getConfig().getInt("packageDay", 1);
        return DateUtils.getAddDateByDay(pickupDate, 0 - packageDay, "yyyy-MM-dd");
    }
    private String toPickupDate(String productionDate) {
        int packageDay = Global.getConfig().getInt("packageDay", 1);
        return DateUtils.getAddDateByDay(productionDate, packageDay, "yyyy-MM-dd");
    }

    private boolean _inputPlanQuantity(String inputUserId, String productionDate, String kwId, String proId, BigDecimal quantity) throws RepeatExistError {
        // Makes sure the production date's main plan exists, then for each component writes a plan
        // item whose count reaches the target for that component. Finally it records inventory for
        // the input product.
        ProductionPlanBO plan = this.getMainPlan(productionDate, kwId);

        if (plan == null) {
            //若没有，则自动创建
            int defaultBeginDateAdd = 1;
            Record kw = GlobalLogics.getProStorage().getSingleKw(kwId);
            // Integer.parseInt below fails if the location's FACTID is not numeric.
            String FACTID = kw.isEmpty() ? "1" : kw.getString("FACTID");
            plan = new ProductionPlanBO();
            plan.setPlanId(RandomUtils.generateStrId());
            plan.setCreateUser(inputUserId);
            plan.setCreateUserName(rpcManage.getUserRpcService().getUserById(plan.getCreateUser()).getDisplayName());
            plan.setBeginDate(DateUtils.getAddDateByDay(productionDate, 0 - defaultBeginDateAdd, "yyyy-MM-dd"));
            plan.setEndDate(productionDate);
            plan.setState(0);
            plan.setKwId(kwId);
            plan.setCreateTime(DateUtils.now());
            plan.setDepartmentId(2);
            plan.setDepartmentName(rpcManage.getBaseDataRpcService().getDepartmentById(plan.getDepartmentId() + "").getDepartmentName());
            plan.setPlanTypeId(1);
            plan.setPlanCode(newPlanCode(productionDate, plan.getPlanTypeId()));
            plan.setFactid(Integer.parseInt(FACTID));

            // createPlan runs checkPlan again, so RepeatExistError is thrown if a main plan for
            // this date and location appeared after getMainPlan returned null.
            boolean success = createPlan(plan);
            if (!success) {
                // A failed commit becomes a runtime exception carrying the plan, so no items are
                // written for a plan that was not saved.
                throw ExceptionFactory.newDataRuntime(plan);
            }
        }
        String planId = plan.getPlanId();
        // Receives the input product and the whole quantity before it is expanded into components.
        GlobalLogics.getProduction_factory().updatePlanPackageProductPlan(planId,proId,quantity,kwId);
        RecordSet allScPro = GlobalLogics.getSysProduct().getProMetraBaseForPlan(proId);
        for(Record rec :allScPro){
            String sc_pro_id = rec.getString("SC_PRO_ID");
            // COUNT is the number of this component per unit of the input product. For example, 10
            // units with COUNT 3 give a target of 30.
            int count = (int)rec.getInt("COUNT");
            BigDecimal quantityCount = quantity.multiply(new BigDecimal(count));

            //查看包装领用是否存在套餐 套餐是否存在单品 存在则加入单品
            RecordSet otherPlanPro = GlobalLogics.getProduction_factory().queryProductionProOther(proId,sc_pro_id,toPickupDate(productionDate),kwId);
            // With no other matching package rows, the target is just this product's share,
            // quantityCount.
            if(otherPlanPro.size()<=0){
                ProductionPlanItemBean planItem = productionPlanDao.getPlanItemNew(planId, sc_pro_id);
                boolean isExist = planItem != null;
                BigDecimal oldQuantity = isExist ? planItem.getProCount() : BigDecimal.ZERO;
                // The difference between target and stored count is what gets added. With 20
                // stored and a target of 30, addQuantity is 10, and an existing item ends at 30.
                // With no item, oldQuantity is zero and addQuantity equals the target.
                BigDecimal addQuantity = quantityCount.subtract(oldQuantity);
                if (isExist) { //存在明细 修改其中数量
                    boolean add_success = this.addPlanItemQuantity(planItem.getPlanProCode(), addQuantity);
                    if (add_success) {
                        // The DAO bean is cloned so its stored count stays intact. The copy's
                        // proCount is set to the difference, so the update event reports the
                        // change (10 in the example above), not the new total.
                        ProductionPlanItemBean item = Tools.clone(planItem);
                        item.setProCount(addQuantity);
                        List<ProductionPlanItemBean> itemList = new ArrayList<>(Arrays.asList(item));
                        ProductionPlanBO bo = new ProductionPlanBO(plan);
                        bo.setPlanItemList(itemList);
                        this.notifyQuantityInputOnUpdate(bo);
                    }
                } else { //不存在 则生成明细
                    // A new item takes its item id from the sold RPC service and its name, type
                    // and unit from the item RPC service. Its code is derived from the plan code
                    // through v1Service.
                    ProductionPlanItemBean pItem = new ProductionPlanItemBean();
                    String itemId = rpcManage.getSoldRpcService().toItemId(sc_pro_id);
                    pItem.setItemId(itemId);
                    pItem.setProId(sc_pro_id);
                    pItem.setProCount(quantityCount);
                    pItem.setPlanProCode(this.newPlanItemCode(plan.getPlanCode()));
                    pItem.setPlanId(planId);
                    ItemBO item = rpcManage.getItemRpcService().getItemById(itemId);
                    pItem.setItemName(item.getName());
                    pItem.setItemTypeName(item.getItemTypeName());
                    pItem.setItemTypeId(item.getItemTypeId());
                    pItem.setUnitName(item.getUnit());
                    pItem.setUnitId(item.getUnitId());
                    List<ProductionPlanItemBean> itemList = new ArrayList<>(Arrays.asList(pItem));
                    boolean add_success = this.createPlanItem(itemList);
                    if (add_success) {
                        ProductionPlanBO bo = new ProductionPlanBO(plan);
                        bo.setPlanItemList(itemList);
                        notifyQuantityInputOnCreate(bo);
                    }
                }
            }else  {
//              存在套餐存入该单品，再加上单品此单本身
                int getAllCount = 0;
                for(Record r :otherPlanPro){
                    int otherPlanProCount = (int)r.getInt("PRO_COUNT");
                    String otherProId = r.getString("PRO_ID");
                    RecordSet allScProOther = GlobalLogics.getSysProduct().getProMetraBaseForPlan(otherProId);
                    Record t = allScProOther.findEq("SC_PRO_ID",sc_pro_id);
                    int otherProIdCount = otherPlanProCount * (t.isEmpty() ? 0:(int)t.getInt("COUNT"));
                    getAllCount += otherProIdCount;
                }
                BigDecimal allCount =  quantityCount.add(new BigDecimal(getAllCount));
                ProductionPlanItemBean planItem = productionPlanDao.getPlanItemNew(planId, sc_pro_id);
                if (planItem != null) { //存在明细 修改其中数量
                    // Same difference logic as above, but against allCount. With 43 needed and 30
                    // stored, 13 is added and reported in the update event.
                    BigDecimal addQuantity = allCount.subtract(planItem.getProCount());
                    boolean add_success = this.addPlanItemQuantity(planItem.getPlanProCode(), addQuantity);
                    if (add_success) {
                        ProductionPlanItemBean item = Tools.clone(planItem);
                        item.setProCount(addQuantity);
                        List<ProductionPlanItemBean> itemList = new ArrayList<>(Arrays.asList(item));
                        ProductionPlanBO bo = new ProductionPlanBO(plan);
                        bo.setPlanItemList(itemList);
                        this.notifyQuantityInputOnUpdate(bo);
                    }
                } else { //不存在 则生成明细
                    ProductionPlanItemBean pItem = new ProductionPlanItemBean();
                    String itemId = rpcManage.getSoldRpcService().toItemId(sc_pro_id);
                    pItem.setItemId(itemId);
                    pItem.setProId(sc_pro_id);
                    // A new item starts at the combined count, and the create event reports that
                    // full count.
                    pItem.setProCount(allCount);
                    pItem.setPlanProCode(this.newPlanItemCode(plan.getPlanCode()));
                    pItem.setPlanId(planId);
                    ItemBO item = rpcManage.getItemRpcService().getItemById(itemId);
                    pItem.setItemName(item.getName());
                    pItem.setItemTypeName(item.getItemTypeName());
                    pItem.setItemTypeId(item.getItemTypeId());
                    pItem.setUnitName(item.getUnit());
                    pItem.setUnitId(item.getUnitId());
                    List<ProductionPlanItemBean> itemList = new ArrayList<>(Arrays.asList(pItem));
                    boolean add_success = this.createPlanItem(itemList);
                    if (add_success) {
                        ProductionPlanBO bo = new ProductionPlanBO(plan);
                        bo.setPlanItemList(itemList);
                        notifyQuantityInputOnCreate(bo);
                    }
                }
            }
        }
        // Stores inventory for the input product with the whole quantity. The return value
        // reflects only this commit; an item write that fails earlier just skips its event.
        boolean s = Logic.getProductionLogic().saveProInventory(kwId, proId, productionDate, quantity.toString(), planId).commit().success();
        return s;
    }

    @Override
    public List<ProductionPlanBO> getList(String code, String kwId, String status, String beginDate, String endDate, int begin, int limit, int factId) {
        // The BOs are converted without their items, unlike getPlanByCode and getPlanById.
        List<ProductionPlanBean> list = productionPlanDao.getPlanList(code, kwId, status, beginDate, endDate, begin, limit, factId);
        List<ProductionPlanBO> boList = new ArrayList<>();
        for (ProductionPlanBean bean : list) {
            ProductionPlanBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public boolean savePlanTableQuantity(String inputUserId, String TYPE_ID, String PRO_ID, String DATA_DATE, int GET_TYPE, int PRO_COUNT, String kwId) throws InterruptedException, RepeatExistError {
        RecordSet pros = v1Service.getAllProduct(PRO_ID);
        // A final copy that the anonymous Callables below can capture.
        final String KW_ID = kwId;
        int diff = (int) DateUtils.getDateDiff(DateUtils.date(), DATA_DATE);
        boolean b = v1Service.saveDispatcherProOwn_hand(TYPE_ID, PRO_ID, DATA_DATE, GET_TYPE, PRO_COUNT, KW_ID);
        if (!b) return false;
        if ("1".equals(TYPE_ID)) { //刷完之后 自动将数据写进生产计划单
            String productionDate = toProductionDate(DATA_DATE);
            inputPlanQuantity(inputUserId, productionDate, PRO_ID, KW_ID, new BigDecimal(PRO_COUNT));
        }

        if (diff >= 0) return v1Service.saveDispatcherDataAuto(PRO_ID, KW_ID);
        // Asks v1Service for |diff| - 1 dates starting from DATA_DATE; a diff of -3 requests 2.
        List<String> dateList = v1Service.getDates(DATA_DATE, Math.abs(diff) - 1);
        List<Callable<Boolean>> fn = new ArrayList<>();
        for (String date : dateList) {
            fn.add(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return v1Service.saveDispatcherDataOccupyByDay(date, pros, KW_ID);
                }
            });
        }
        // Runs one occupancy task per date on the shared pool. invokeAll waits for them to finish,
        // hence the declared InterruptedException, and the tasks' Boolean results are not
        // examined. The summary refresh below runs only after the wait.
        Global.get().getThreadPoolSync().invokeAll(fn);
        return v1Service.flashDispatcherSumOld(pros, dateList, KW_ID);
    }

    /**
     * The production date is always the end date, and the type and status names are looked up in
     * ConstantLib from the numeric type and state.
     */
    public ProductionPlanBO toBO(ProductionPlanBean bean) {
        ProductionPlanBO bo = new ProductionPlanBO(bean);
        bo.setProductionDate(bo.getEndDate());
        bo.setPlanTypeName(ConstantLib.getPlanTypeName(bo.getPlanTypeId()));
        bo.setStatusName(ConstantLib.getPlanStatusName(bo.getState()));
        return bo;
    }

}
