/*
 * Job that aligns logical product inventory with warehouse stock, but only when the new production
 * plan is enabled. For the Beijing production warehouse and for each other warehouse org, it reads
 * logical inventory rows for a 21-day window, sums matching warehouse inventory by item and
 * production date, and queues an update that shifts each logical row by the difference. All
 * updates are collected into one transaction committed at the end, and the result is reported as a
 * record with a success flag.
 */
package com.beltabex.service.storage.core.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.storage.inventory.bean.BO.InventoryBO;
import com.beltabex.service.storage.inventory.service.InventoryHistoryService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseOrgBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class SyncLogicInventory implements JobLog {
    @Resource
    WarehouseService warehouseService;

    @Resource
    InventoryService inventoryService;

    @Resource
    InventoryHistoryService inventoryHistoryService;

    @Resource
    SoldRpcService soldRpcService;


    @Override
    public String method() {
        if(!Enable.isEnableNewProductionPlan())
        {
            return "未开启";
        }
        String now = DateUtils.now();
        // The window runs from 21 days before today to today, both as yyyy-MM-dd.
        String beginDate = DateUtils.getAddDateByDay(now,  -21, "yyyy-MM-dd");
        String endDate = DateUtils.getAddDateByDay(now, 0, "yyyy-MM-dd");
        Record result = new Record();
        Transaction tr = SqlEx.transaction();
        // The Beijing production warehouse is handled once, covering the houses of all Beijing
        // orgs; Beijing orgs are then skipped in the loop so they are not processed twice.
        tr.putTr(save(beginDate, endDate, InventoryConfig.getBeijingShengchanKw(), true));
        List<WarehouseOrgBO> orgList = getOrgList();

        for(WarehouseOrgBO org : orgList){
           if( isBeijingOrg(org.getHouseId())){
               continue;
           }
            tr.putTr(save(beginDate, endDate, org.getHouseId(), false));
        }
        // All queued updates are committed together, and only the commit's success is reported.
        boolean s = tr.commit().success();
        result.put("success", s);
        return result +"";
    }

    /**
     * Builds, without running it, an update transaction for one warehouse; for Beijing it reads
     * the houses of all Beijing orgs, otherwise only those of the given id, and it returns an
     * empty transaction when no houses are found.
     */
    private Transaction save(String beginDate, String endDate, String kwId, boolean isBeijingKwId){
        Transaction tr = SqlEx.transaction();
        List<String> org;
        if(isBeijingKwId){
            org = getBeijingOrg();
        }else {
            org = Arrays.asList(kwId);
        }
        List<WarehouseBO> houseList = warehouseService.getHouseListByOrg(org);
        List<String> houseId = ListUtil.getAttrList(houseList, "houseId");
        if(houseId.isEmpty()){
            return tr;
        }
        // Warehouse inventory of all these houses, with both filters left empty.
        List<InventoryBO> list = inventoryService.getInventoryList(houseId, "", "");
        // Logical inventory rows for kwId within the window, each carrying an id, a product id, a
        // production date and the current quantity.
        RecordSet inventory = (RecordSet) GlobalLogics.getProInventoryManage().getInventoryHelp().inventoryReview_filter_occupy(beginDate, endDate, kwId, "").getValue();
        for (Record e : inventory) {
            String id = e.getString("INVENTORY_ID");
            String proId = e.getString("PRO_ID");
            String productionDate = e.getString("PRODUCTION_DATE");
            BigDecimal quantity = e.getDecimal("INVENTORY");
            e.getDecimal("OCCUPY_BATCH");

            // Logical rows use product ids while warehouse rows use item ids, so the id is
            // converted before matching.
            String itemId = toItemId(proId);

            // sum the warehouse inventory matching this product and production date
            BigDecimal totalQuantity = BigDecimal.ZERO;
            for (InventoryBO bo : list) {
                if(bo.getProId().equals(itemId) && bo.getProductionDate().equals(productionDate)){
                    totalQuantity = totalQuantity.add(bo.getInventory());
                }
            }
            // The difference is applied as an increment so the row ends at the warehouse total,
            // e.g. a logical 10 with matching warehouse rows of 4 and 8 gives a total of 12 and
            // adds 2; with no matching rows the total is 0, so the logical quantity is brought
            // down to 0.
            BigDecimal addQuantity = totalQuantity.subtract(quantity);
            tr.putTr(addInventory( id, addQuantity));

        }
        return tr;
    }

    /**
     * Checks the given id against the Beijing org house list from Source.
     */
    private boolean isBeijingOrg(String orgId){
        return getBeijingOrg().contains(orgId);
    }
    private List<String> getBeijingOrg(){
        return Source.BEIJING_ORG_HOUSE;
    }

    public List<WarehouseOrgBO> getOrgList(){
            return warehouseService.getOrgList();
    }
    private String toItemId(String proId){
        return soldRpcService.toItemId(proId);
    }



    /**
     * Builds an update that adds count to INVENTORY inside SQL, so a negative count subtracts,
     * e.g. -3 yields INVENTORY + -3; it is returned as a transaction for the caller to commit.
     */
    public Transaction addInventory(String inventoryId, BigDecimal count){
        return SqlEx.update("t_sys_product_inventory")
                .column("INVENTORY")
                .value(new StringBuilder("INVENTORY + " + count))
                .where("INVENTORY_ID = '" + inventoryId + "'").toTransaction();
    }

    @Override
    public String getName() {
        return "同步逻辑库存";
    }

    @Override
    public String getManager() {
        return "王明";
    }

    @Override
    public String getHoursPoint() {
        return "6";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
