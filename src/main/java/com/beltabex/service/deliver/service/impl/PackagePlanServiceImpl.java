/*
 * Builds, stores, looks up and updates package plans: a header plus one row per packaging item,
 * whose planned counts are scaled by a box count. From a dispatch, a spec is picked from the
 * package configs for the source type, and package types are scored against that spec and the
 * dispatched products. From a sales order, types are scored against order attributes such as
 * channel, month and delivery. Both paths expand the winning type's getPackageMaterial rows into
 * items, fetching each unit name over RpcManage. When an outbound or a return completes, the plan
 * found by the event's source code has each item's count moved by the matching outbound quantities
 * in one transaction.
 */
package com.beltabex.service.deliver.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.deliver.bean.PackagePlanBean;
import com.beltabex.service.deliver.bean.PackagePlanItemBean;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.dao.PackagePlanDao;
import com.beltabex.service.deliver.service.PackagePlanService;
import com.beltabex.service.deliver.util.PackageType;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.sold.rpc.RpcManage;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.inventory.service.impl.SourceSearch;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PackagePlanServiceImpl implements PackagePlanService {

    /**
     * Plan header and item storage; the transactions built in this class are made of statements it
     * returns.
     */
    @Resource
    PackagePlanDao packagePlanDao;
    /**
     * Used only to look up the unit name for each built plan row.
     */
    @Resource
    RpcManage rpcManage;
    @Resource
    SourceSearch sourceSearch;
    @Override
    public boolean createPackagePlan(PackagePlanBO bean) {
        // Header and items are committed together in one transaction; the boolean is the commit's
        // success.
        Transaction tr=SqlEx.transaction();
        tr.putTr(packagePlanDao.createPackagePlan(bean));
        tr.putTr(packagePlanDao.createPackagePlanItem(bean));
        return tr.commit().success();

    }

    @Override
    public boolean removePackagePlanById(String packagePlanId){
        // The DAO hands back a transaction holding the delete, so committing it is the only step
        // here.
        Transaction tr=packagePlanDao.deletePackagePlanById(packagePlanId);
        return tr.commit().success();
    }


    @Override
    public String newCode() {
        // Both builders draw the plan id from this call before making item rows, so every row
        // carries the plan's id.
        return Tools.genTimeSequenceDefault("PP_", "erp_package_plancode");
    }

    @Override
    public PackagePlanBO getPackagePlanById(String packagePlanId) throws NotFoundOrderException{
        PackagePlanBean bean = packagePlanDao.getPackagePlanById(packagePlanId);
        // A missing header throws before any item query runs.
        if(bean == null) throw ExceptionFactory.newNotFoundOrder(packagePlanId);
        PackagePlanBO bo = this.toBO(bean);
        List<PackagePlanItemBean> packagePlanItemBeanList = packagePlanDao.getPackagePlanItemById(packagePlanId);
        bo.setPackagePlanItemList(packagePlanItemBeanList);
        return bo;
    }

    @Override
    public PackagePlanBO getPackagePlanBySourceCode(String sourceCode) throws NotFoundOrderException {
        // The source code is matched against the stored order number; plans built from a dispatch
        // store the dispatch code there, so a dispatch code finds them.
        PackagePlanBean bean = packagePlanDao.getPackagePlanByOrderNo(sourceCode);
        if(bean == null) throw ExceptionFactory.newNotFoundOrder(sourceCode);
        PackagePlanBO bo = this.toBO(bean);

        // Items are keyed by the stored plan id, not by the source code.
        List<PackagePlanItemBean> packagePlanItemBeanList=packagePlanDao.getPackagePlanItemById(bean.getPackagePalnId());
        bo.setPackagePlanItemList(packagePlanItemBeanList);
        return bo;
    }

    /**
     * Only wraps the header bean; each caller attaches the item list separately.
     */
    public PackagePlanBO toBO(PackagePlanBean bean){
        PackagePlanBO bo = new PackagePlanBO(bean);
        return bo;
    }

    @Override
    public List<PackagePlanItemBean> getPackagePlanItemById(String packagePlanId){
        return packagePlanDao.getPackagePlanItemById(packagePlanId);
    }

    @Override
    public boolean changePackagePlanStatus(String packagePlanId, Integer status) throws NotFoundOrderException {
        return false;

    }

    public boolean changeDispatchStatus(String packagePlanId, Integer status) throws NotFoundOrderException {
        // Passes the status straight to the DAO with no existence check, so the declared
        // NotFoundOrderException is not raised here.
        return this.packagePlanDao.changePackagePlanStatus(packagePlanId, status);
    }

    @Override
    public PackagePlanBO buildPackagePlanByDispatch(DispatchBO dispatchBO,int sourceType){
        List<? extends DispatchItemBean> dispatchItemBeanList = dispatchBO.getDispatchItemList();

        // Config rows for the given source type supply the candidate specs that getMatchPackageId
        // chooses among.
        RecordSet packageConfigList = Logic.getSoldLogic().getPackageConfig(sourceType);

        // Nothing here writes the plan; createPackagePlan is the method that stores a plan and its
        // items.
        return this.matchPackage(dispatchBO,packageConfigList,sourceType);
    }

    private PackagePlanBO matchPackage(DispatchBO dispatchBO,RecordSet packageConfigList,int sourceType){
        // The id is drawn first so every item row below can point at it.
        String packagePlanId = newCode();
        // result is "typeId:boxCount"
        String matchPackageIdArr = getMatchPackageId(dispatchBO,packageConfigList);
        // If no type scored above zero the id part is empty, e.g. ":3"; split still yields two
        // parts because only trailing empty strings are dropped, so boxCount parses as 3 and the
        // type id is empty.
        String matchPackageId=matchPackageIdArr.split(":")[0];
        int boxCount = Integer.parseInt(matchPackageIdArr.split(":")[1]);
        PackagePlanBO packagePlanBO = new PackagePlanBO();
        packagePlanBO.setAuditTime("");
        packagePlanBO.setAuditUser("");
        packagePlanBO.setOrderNo(dispatchBO.getDispatchCode());
        packagePlanBO.setCreateTime(DateUtils.now());
        packagePlanBO.setPackageTypeId(matchPackageId);
        packagePlanBO.setPrintTimes(0);
        packagePlanBO.setPackagePalnId(packagePlanId);
        packagePlanBO.setRemark("");
        packagePlanBO.setStatus(1);
        packagePlanBO.setCreateUser("admin");
        packagePlanBO.setSourceType(String.valueOf(sourceType));

        List<PackagePlanItemBean> packagePlanItemList = new ArrayList<>();
        //需要包括分装节点
        RecordSet wlList = Logic.getSoldLogic().getPackageMaterial(matchPackageId);
        int count = 0;
        // One item per material row: the planned count is WL_COUNT times boxCount, e.g. 2 per box
        // over 3 boxes gives 6. The same product is added to the header total.
        for (Record rec : wlList) {
            PackagePlanItemBean packagePlanItemBean = new PackagePlanItemBean();
            packagePlanItemBean.setPackagePalnId(packagePlanId);
            // Each item takes its own id from the erp_package_plan_item counter.
            packagePlanItemBean.setPackagePalnItemId(Logic.getMallCommonLogic().getNextCounter("erp_package_plan_item"));
            packagePlanItemBean.setWlCode(rec.getString("WL_CODE"));
            packagePlanItemBean.setWlCount((int) rec.getInt("WL_COUNT") * boxCount);
            packagePlanItemBean.setFactCount(0);
            packagePlanItemBean.setWlId(rec.getString("WL_ID"));
            packagePlanItemBean.setWlName(rec.getString("WL_NAME"));
            packagePlanItemBean.setWlTypeName(rec.getString("WL_TYPE"));
            // One remote lookup per row; WL_ID must resolve to an item because getUnit is called
            // on the result directly.
            ItemBO item = this.rpcManage.getItemRpcService().getItemById(rec.getString("WL_ID"));
            packagePlanItemBean.setUnitName(item.getUnit());
            count += (int) rec.getInt("WL_COUNT") * boxCount;
            packagePlanItemList.add(packagePlanItemBean);
        }
        // Header count is the sum of all planned item counts; actual counts start at zero and are
        // moved later by onOutbound and onOutback.
        packagePlanBO.setCount(count);
        packagePlanBO.setFactCount(0);
        packagePlanBO.setPackagePlanItemList(packagePlanItemList);

        return packagePlanBO;
    }

    /**
     * Groups dispatch lines by item type into records holding a running itemTypeCount and a
     * per-item-id total map. For example, lines (T,X,2), (T,X,3) and (T,Y,1) give one record with
     * itemTypeCount 6 and map {X:5, Y:1}.
     */
    public List<PackagePlanBO> buildPackagePlanByDispatch_bak(DispatchBO dispatchBO){

        List<? extends DispatchItemBean> dispatchItemBeanList = dispatchBO.getDispatchItemList();

        RecordSet packageConfigList = Logic.getSoldLogic().getPackageConfig(PackageType.PH.getIndex());

        RecordSet productItem = new RecordSet();
        for(DispatchItemBean dispatchItemBean : dispatchItemBeanList){
            String itemId = dispatchItemBean.getItemId();
            //根据 item_type_id 分组
            String itemTypeId = dispatchItemBean.getItemTypeId();

            Record itemRec = productItem.find("itemTypeId",itemTypeId);

            BigDecimal itemTypeCount = dispatchItemBean.getEstimateCount();

            if(itemRec == null) {
                itemRec = new Record();
                Map<String, BigDecimal> map = new HashMap<>();

                itemRec.put("itemTypeId", itemTypeId);
                // intValue truncates each line's estimate before summing, so two lines of 1.5 add
                // up to 2.
                itemRec.put("itemTypeCount", itemTypeCount.intValue());
                map.put(itemId,dispatchItemBean.getEstimateCount());
                itemRec.put("productMap", map);
                productItem.add(itemRec);
            }
            else if(itemRec != null){
                // The cast relies on productMap having been stored as this map type when the
                // record was created above.
                Map<String,BigDecimal> map = (Map<String,BigDecimal>)itemRec.get("productMap");
                BigDecimal productCount = map.get(itemId);


                if(productCount == null || productCount.intValue() == 0){
                    map.put(itemId, dispatchItemBean.getEstimateCount());
                }
                else {
                    map.put(itemId,productCount.add(dispatchItemBean.getEstimateCount()));
                }
                int totalCount = (int) itemRec.getInt("itemTypeCount");
                itemRec.put("itemTypeCount", itemTypeCount.intValue() + totalCount);
            }

        }

        return this.matchPackage_bak(dispatchBO.getDispatchCode(),productItem,packageConfigList);

    }

    private List<PackagePlanBO> matchPackage_bak(String dispatchCode, RecordSet productList, RecordSet packageConfigList){
        List<PackagePlanBO> pacagePlanList = new LinkedList<>();

        return pacagePlanList;
    }

    private String getMatchPackageId(DispatchBO dispatchBO, RecordSet packageConfigList){
        // Estimated counts are summed over all dispatch lines, each truncated to an int first.
        int proCount = 0;
        for(DispatchItemBean dispatchItemBean : dispatchBO.getDispatchItemList()){
            proCount += dispatchItemBean.getEstimateCount().intValue();
        }
        // 60 survives only when the config list is empty, in which case boxCount also stays 0.
        int spec = 60;
        int boxCount = 0;
        // pick the spec that needs the fewest boxes
        for(Record packageConfig :packageConfigList){
            int productSpec = (int)packageConfig.getInt("spec");
            // Ceiling division: 130 products with spec 60 give 2 full boxes plus a remainder, so
            // 3. Spec 50 also gives 3, and the strict test below keeps the earlier spec on that
            // tie.
            int tempBoxCount = (proCount % productSpec) > 0
                    ? (proCount / productSpec) + 1 : (proCount / productSpec);
            // When there are no products every config yields 0 boxes, so boxCount == 0 stays true
            // and the last config's spec is kept.
            if(boxCount == 0 || tempBoxCount < boxCount){
                boxCount = tempBoxCount;
                spec = productSpec;
            }
        }

        // Each package type is scored on whether its spec rows contain the chosen spec and whether
        // its product rows contain any dispatched item. A type with no rows for a condition is not
        // scored on it.
        RecordSet rs = Logic.getSoldLogic().getPackageMaterialType();
        int matchCountMax = 0;
        String matchTypeID="";
        for(Record type : rs){
            int matchCount = 0;

            String TYPE_ID = type.getString("TYPE_ID");
            RecordSet specRs = Logic.getSoldLogic().getSpecByTypeID(TYPE_ID);
            RecordSet productRs = Logic.getSoldLogic().getProductByTypeID(TYPE_ID);


            if(specRs.size()>0){
                if(specRs.findEq("SPEC",spec).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(productRs.size()>0){
                boolean hasPro = false;
                // One dispatched item found in the type's product rows is enough for +1, so the
                // search stops there.
                for(DispatchItemBean dispatchItemBean : dispatchBO.getDispatchItemList()){
                    String pro_id =  dispatchItemBean.getItemId();
                    if(productRs.findEq("PRO_ID",pro_id).size()>0){
                        hasPro = true;
                        break;
                    }
                }
                if(hasPro){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }

            // Because the comparison is strict and starts from zero, a winner needs a score of at
            // least 1, and ties keep the type listed first. A spec match with a product mismatch
            // scores 0 and cannot win.
            if(matchCount>matchCountMax){
                matchCountMax = matchCount;
                matchTypeID = TYPE_ID ;
            }
        }

        return matchTypeID+":"+boxCount;
    }
    private String getMatchPackageId_bak(Record condition){
        Map<String,BigDecimal> productMap = (Map<String,BigDecimal>)condition.get("productMap");
        int spec = (int)condition.getInt("spec");

        Logic.getSoldLogic().getPackageMaterialType();
        int matchCountMax = 0;
        String matchTypeID="";

        return matchTypeID;
    }

    @Override
    public PackagePlanBO getPackagePlanByDispatchCode(String dispatchCode) throws NotFoundOrderException {
        // Same shape as getPackagePlanBySourceCode, but the header is queried by dispatch code.
        PackagePlanBean bean = packagePlanDao.getPackagePlanByDispatchCode(dispatchCode);
        if(bean == null) throw ExceptionFactory.newNotFoundOrder(dispatchCode);
        PackagePlanBO bo = new PackagePlanBO(bean);

        List<PackagePlanItemBean> packagePlanItemBeanList=packagePlanDao.getPackagePlanItemById(bean.getPackagePalnId());
        bo.setPackagePlanItemList(packagePlanItemBeanList);
        return bo;
    }

    @Override
    public boolean removePackagePlan(String dispatchCode){
        // Deletes by dispatch code and returns the DAO's result directly; no transaction is opened
        // here.
        return this.packagePlanDao.removePackagePlan(dispatchCode);
    }

    @Override
    public PackagePlanBO createPackagePlanByOrderNo(String orderNo){
        String packagePlanId = newCode();
        // The order must exist, because its ORDER_MAIN_NO is read without a null check to find the
        // order main record.
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        Record orderMain = OrderUtil.getOrderMain_by_orderMainNo(order.getString("ORDER_MAIN_NO"));
        RecordSet orderProductList = Logic.getSoldLogic().getSingleSoldProductDetailByOrderNo(orderNo);
        // The type is chosen from order attributes. The box spec is then taken from that type's
        // own spec rows, not picked across configs as in matchPackage.
        String matchPackageId = matchToBPackageId(order,orderMain,orderProductList);

        // If no type scored above zero, matchPackageId is empty; when no spec rows come back, the
        // first TOB config spec (the one used for matching) is used instead.
        RecordSet specRs = Logic.getSoldLogic().getSpecByTypeID(matchPackageId);
        int spec = specRs.size() > 0 ? (int)specRs.get(0).getInt("SPEC")
                : (int)Logic.getSoldLogic().getPackageConfig(PackageType.TOB.getIndex()).get(0).getInt("spec");
        int proCount = 0;
        for(Record record : orderProductList){
            // Total quantity across every product line of the order.
            proCount += (int)record.getInt("QUANTITY");
        }
        // Ceiling division, e.g. 125 units with spec 60 give 3 boxes, while 120 give exactly 2.
        int boxCount = (proCount % spec) > 0
                ? (proCount / spec) + 1 : (proCount / spec);

        PackagePlanBO packagePlanBO = new PackagePlanBO();
        packagePlanBO.setAuditTime("");
        packagePlanBO.setAuditUser("");
        packagePlanBO.setOrderNo(orderNo);
        packagePlanBO.setCreateTime(DateUtils.now());
        packagePlanBO.setPackageTypeId(matchPackageId);
        packagePlanBO.setPrintTimes(0);
        packagePlanBO.setPackagePalnId(packagePlanId);
        packagePlanBO.setRemark("");
        packagePlanBO.setStatus(1);
        packagePlanBO.setCreateUser("admin");
        packagePlanBO.setSourceType(String.valueOf(2));

        List<PackagePlanItemBean> packagePlanItemList = new ArrayList<>();
        //需要包括分装节点
        RecordSet wlList = Logic.getSoldLogic().getPackageMaterial(matchPackageId);
        int count = 0;
        // Item rows are built as in matchPackage: WL_COUNT per box times boxCount, each also added
        // to the header count.
        for (Record rec : wlList) {
            PackagePlanItemBean packagePlanItemBean = new PackagePlanItemBean();
            packagePlanItemBean.setPackagePalnId(packagePlanId);
            packagePlanItemBean.setPackagePalnItemId(Logic.getMallCommonLogic().getNextCounter("erp_package_plan_item"));
            packagePlanItemBean.setWlCode(rec.getString("WL_CODE"));
            packagePlanItemBean.setWlCount((int) rec.getInt("WL_COUNT") * boxCount);
            packagePlanItemBean.setFactCount(0);
            packagePlanItemBean.setWlId(rec.getString("WL_ID"));
            packagePlanItemBean.setWlName(rec.getString("WL_NAME"));
            packagePlanItemBean.setWlTypeName(rec.getString("WL_TYPE"));
            packagePlanItemBean.setUnitName(this.rpcManage.getItemRpcService().getItemById(rec.getString("WL_ID")).getUnit());
            count += (int) rec.getInt("WL_COUNT") * boxCount;
            packagePlanItemList.add(packagePlanItemBean);
        }
        packagePlanBO.setCount(count);
        packagePlanBO.setFactCount(0);
        packagePlanBO.setPackagePlanItemList(packagePlanItemList);

        return packagePlanBO;
    }

    private String matchToBPackageId(Record order,Record orderMain, RecordSet orderProductList){

        // Only the first TOB config row's spec is compared against type spec rows; later config
        // rows are not read.
        RecordSet packageConfigList = Logic.getSoldLogic().getPackageConfig(PackageType.TOB.getIndex());
        String spec = packageConfigList.get(0).getString("spec");
        String channel_id = orderMain.getString("CHANNEL_ID");
        String createTime = orderMain.getString("CREATE_TIME");
        // month stays 0 when the order main has no create time, so a type with month rows then
        // scores -1 unless its rows list 0.
        int month = 0;
        if(createTime!=null && !"".equals(createTime)){
            month = DateUtils.getMonth(createTime);
        }
        String active_no = orderMain.getString("ACTIVE_NO");
        String deliver_id = order.getString("DELIVER_ID");
        String group_id = "";
        // A group id is read only for channel 1, and only from the first product line; other
        // channels leave group_id empty for the group check.
        if("1".equals(channel_id)){
            group_id= orderProductList.get(0).getString("GROUP_ID");
        }

        // each configured condition scores +1 on match, -1 on mismatch; highest score wins
        RecordSet rs = Logic.getSoldLogic().getPackageMaterialType();
        int matchCountMax = 0;
        String matchTypeID="";
        for(Record type : rs){
            int matchCount = 0;

            String TYPE_ID = type.getString("TYPE_ID");
            RecordSet specRs = Logic.getSoldLogic().getSpecByTypeID(TYPE_ID);
            RecordSet channelRs = Logic.getSoldLogic().getChannelByTypeID(TYPE_ID);
            RecordSet monthRs = Logic.getSoldLogic().getMonthByTypeID(TYPE_ID);
            RecordSet activeRs = Logic.getSoldLogic().getActiveByTypeID(TYPE_ID);
            RecordSet deliverRs = Logic.getSoldLogic().getDeliverByTypeID(TYPE_ID);
            RecordSet groupRs = Logic.getSoldLogic().getGroupByTypeID(TYPE_ID);
            RecordSet SKURs = Logic.getSoldLogic().getSKUByTypeID(TYPE_ID);
            RecordSet productRs = Logic.getSoldLogic().getProductByTypeID(TYPE_ID);


            if(specRs.size()>0){
                if(specRs.findEq("SPEC",spec).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(channelRs.size()>0){
                if(channelRs.findEq("CHANNEL_ID",channel_id).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(monthRs.size()>0){
                if(monthRs.findEq("MONTH",month).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(activeRs.size()>0){
                if(activeRs.findEq("ACTIVE_NO",active_no).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(deliverRs.size()>0){
                if(deliverRs.findEq("DELIVER_ID",deliver_id).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(groupRs.size()>0){
                if(groupRs.findEq("GROUP_ID",group_id).size()>0){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }
            if(productRs.size()>0){
                boolean hasPro = false;
                // Any one order product found in the type's product rows gives +1.
                for(int i =0;i<orderProductList.size();i++){
                    Record pro = orderProductList.get(i);
                    String pro_id =  pro.getString("PRODUCT_ID");
                    if(productRs.findEq("PRO_ID",pro_id).size()>0){
                        hasPro = true;
                        break;
                    }
                }
                if(hasPro){
                    matchCount++;
                }else{
                    matchCount--;
                }
            }

            // For example, a type with matching channel and month rows and no other rows scores 2.
            // A type matching channel but not delivery scores 0 and cannot win, since the winner
            // must score above zero.
            if(matchCount>matchCountMax){
                matchCountMax = matchCount;
                matchTypeID = TYPE_ID ;
            }
        }

        return matchTypeID;
    }

    @Override
    public void onOutbound(OnOutboundOverVO vo, OutboundBO outboundBO){
        PackagePlanBO plan;
        try {
            // The plan is found by the event's source code; when none exists the event is ignored
            // without error.
            plan = this.getPackagePlanBySourceCode(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            return;
        }
        // All item count changes for this event share one transaction.
        Transaction tr = SqlEx.transaction();
        List<OutboundItemBean> outList = outboundBO.getOutboundItemList();
        for(PackagePlanItemBean item : plan.getPackagePlanItemList()){
             // Each plan item gets the summed outbound count of lines whose item id equals its WL
             // id. An item with no such lines still queues an update of zero.
             BigDecimal addCount = sumQuantity(outList, item.getWlId());
            tr.putTr(packagePlanDao.addPackagePlanItemCount(item.getPackagePalnItemId(), addCount));
        }
        tr.commit().success();
    }
    @Override
    public void onOutback(OnBackboundOverVO vo, OutboundBO outboundBO){
        PackagePlanBO plan;
        try {
            plan = this.getPackagePlanBySourceCode(vo.getSourceCode());
        } catch (NotFoundOrderException e) {
            return;
        }
        Transaction tr = SqlEx.transaction();
        List<OutboundItemBean> outList = outboundBO.getOutboundItemList();
        for(PackagePlanItemBean item : plan.getPackagePlanItemList()){
            // Same as onOutbound but negated, so a return of 5 for an item moves its count by -5.
            BigDecimal addCount = BigDecimal.ZERO.subtract(sumQuantity(outList, item.getWlId()));
            tr.putTr(packagePlanDao.addPackagePlanItemCount(item.getPackagePalnItemId(), addCount));
        }
        tr.commit().success();
    }

    public BigDecimal sumQuantity(List<OutboundItemBean> outList, String itemId) {
        // Linear scan over all lines, e.g. A:5, B:2 and A:3 with itemId A give 8, and no match
        // gives zero. getItemId is called on every line, so each line needs a non-null item id.
        BigDecimal total = BigDecimal.ZERO;
        for (OutboundItemBean e : outList) {
            if(e.getItemId().equals(itemId))
                total = total.add(e.getOutboundCount());
        }
        return total;
    }
}
