/*
 * Exposes warehouse and rack HTTP endpoints under the v2_warehouse prefix, each reading its inputs
 * from JsonParams or the session user and delegating to the injected WarehouseService. Lookups are
 * wrapped with BackResult.data and writes with BackResult.success, while the two rack listings
 * return the service's RecordSet directly. Rack creation combines request fields, a generated id,
 * the session user and a warehouse name fetched by id. The inventory-flow report is served both as
 * data and, through exportExcel, as a spreadsheet that gives each item seven rows and one column
 * per day.
 */
package com.beltabex.service.storage.warehouse.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.warehouse.bean.RackBean;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseOrgBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;

@Controller
public class WarehouseServlet extends PreparedFilterServlet {

    /**
     * Injected by the container; every endpoint below delegates to it.
     */
    @Resource
    WarehouseService warehouseService;

    @WebMethod("v2_warehouse/getProductionWarehouseList")
    public Object getProductionWarehouseList(){
        String userId = Current.getUser().getUserId();
        // Lists production orgs for the session user; the second argument is the fixed value 999,
        // not anything taken from the request.
        List<WarehouseOrgBO> list = warehouseService.getProductionOrgList(userId, 999);
        return BackResult.data(list);
    }

    @WebMethod("v2_warehouse/getPrepositionListByPower")
    public Object getPrepositionListByPower(){
        String userId = Current.getUser().getUserId();
        // Same pattern as above for the preposition list, again passing the fixed value 999.
        List<WarehouseOrgBO> list = warehouseService.getPrepositionList(userId, 999);
        return BackResult.data(list);
    }

    @WebMethod("v2_warehouse/createWarehouseRack")
    public Object createWarehouseRack( JsonParams qp) throws NotFoundOrderException {
        // The rack id is generated on each call and never taken from the request.
        String RACK_ID = String.valueOf(RandomUtils.generateId());
        String KW_ID = qp.getString("KW_ID");
        String RACK_NAME = qp.getString("RACK_NAME");
        Integer RACK_TYPE = qp.getInteger("RACK_TYPE");
        String RACK_CODE = qp.getString("RACK_CODE");
        String RACK_DESC = qp.getString("RACK_DESC");
        // The warehouse is looked up before the bean is built so its name can be stored on the
        // rack; if this lookup throws NotFoundOrderException, nothing is saved.
        String KW_NAME = warehouseService.getWarehouseById(KW_ID).getKwName();

        RackBean bean = new RackBean();
        bean.setRackId(RACK_ID);
        bean.setRackName(RACK_NAME);
        bean.setRackType(RACK_TYPE);
        bean.setRackCode(RACK_CODE);
        bean.setRackDesc(RACK_DESC);
        bean.setHouseId(KW_ID);
        // New racks start with status 1; changeRackStatus later overwrites this field.
        bean.setStatus(1);
        bean.setCreateTime(DateUtils.now());
        // Creator id and display name come from the session user, not from request parameters.
        bean.setCreateUserId(Current.getUser().getUserId());
        bean.setCreateUserName(Current.getUser().getDisplayName());
        bean.setHouseName(KW_NAME);
        boolean b = warehouseService.createWarehouseRack(bean);
        return BackResult.success(b);
    }

    @WebMethod("v2_warehouse/getRacksByKw")
    public RecordSet getRacksByKw(JsonParams qp){
        String KW_ID = qp.getString("KW_ID");
        // Passing false here and true in getInvalidRacksByKw is the only difference between the
        // two rack listings.
        return  warehouseService.getRackByKw(KW_ID, false);
    }

    @WebMethod("v2_warehouse/getInvalidRacksByKw")
    public RecordSet getInvalidRacksByKw(JsonParams qp){
        String KW_ID = qp.getString("KW_ID");
        return  warehouseService.getRackByKw(KW_ID, true);
    }

    @WebMethod("v2_warehouse/changeRackStatus")
    public Object changeRackStatus(JsonParams qp){
        String RACK_ID = qp.getString("RACK_ID");
        // STATUS is forwarded unchanged as a string.
        String STATUS = qp.getString("STATUS");
        boolean b = warehouseService.changeRackStatus(RACK_ID, STATUS);
        return  BackResult.success(b);
    }

    @WebMethod("v2_warehouse/getOrgListByUser")
    public Object getOrgListByUser(JsonParams q){
        String userId = Current.getUser().getUserId();
        // factId falls back to 999 when the request omits it; getWarehouseList below makes the
        // identical call.
        int factId = q.getInt("factId", 999);
        List<WarehouseOrgBO> list = warehouseService.getOrgList(userId, factId);
        return BackResult.data(list);
    }

    @WebMethod("v2_warehouse/getHouseListByOrg")
    public Object getHouseListByOrg(JsonParams q){
        String orgHouseId = q.checkGetString("orgHouseId");
        String userId = Current.getUser().getUserId();
        List<WarehouseBO> list = warehouseService.getHouseListByOrg(userId, orgHouseId);
        return BackResult.data(list);
    }

    /**
     * 根据用户查询 [可以访问的仓库列表]
     */
    @WebMethod("v2_warehouse/getWarehouseList")
    public Object getWarehouseList(JsonParams q){
        String userId = Current.getUser().getUserId();
        int factId = q.getInt("factId", 999);
        List<WarehouseOrgBO> list = warehouseService.getOrgList(userId, factId);
        return BackResult.data(list);
    }

    /**
     * 获取仓库详情
     */
    @WebMethod("v2_warehouse/getWarehouseById")
    public Object getWarehouseById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("kwId");
        WarehouseBO bo = warehouseService.getWarehouseById(id);
        return BackResult.data(bo);
    }

    /**
     * 进销存，历史
     */
    @WebMethod("v2_warehouse/getWarehouseJXC")
    public Object getWarehouseJXC(JsonParams q){
        // All five filters use getStringDef, so any of them may be left out of the request.
        String jxcMonth = q.getStringDef("jxcMonth");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String status = q.getStringDef("status");
        String kwId = q.getStringDef("kwId");
        RecordSet recordSet = warehouseService.getWarehouseJXC(jxcMonth, itemType, itemId, status, kwId);
        return BackResult.data(recordSet);
    }

    /**
     * 进销存
     */
    @WebMethod("v2_warehouse/getWarehouseJXCDays")
    public Object getWarehouseJXCDays(JsonParams q){
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String wlType = q.checkGetString("WL_TYPE");
        // WL_NAME is optional and trimmed, so surrounding spaces do not change the name filter.
        String wlName = q.getStringDef("WL_NAME").trim();
        RecordSet rs = warehouseService.getJXCResult(beginDate, endDate, wlType, wlName);
        return BackResult.data(rs);
    }

    /**
     * 进销存 导出表格
     */
    @WebMethod("v2_warehouse/exportExcel")
    public Object exportExcel(HttpServletRequest req,JsonParams q) throws IOException {
        // Uses the same parameters and the same getJXCResult call as getWarehouseJXCDays, so the
        // sheet holds that endpoint's data.
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String wlType = q.checkGetString("WL_TYPE");
        String wlName = q.getStringDef("WL_NAME").trim();

        ExcelContext ec = new ExcelContext();
        // 开始日期到截止日期相差的天数，每天一列
        int diff = (int) DateUtils.getDateDiff(beginDate,endDate);
        RecordSet exportData = warehouseService.getJXCResult(beginDate, endDate, wlType, wlName);
        // Six fixed header columns come first, and the loop below appends the date columns after
        // them.
        List title = new ArrayList();
        title.add("编号");
        title.add("存货类型");
        title.add("存货名称");
        title.add("规格");
        title.add("单位");
        title.add("数据类型");
        // Each item becomes one export row per entry here, seven in all; these strings must match
        // the literals tested below, because an entry that matches none falls into the final
        // branch and exports inventory.
        List dataType = Arrays.asList("入库数量", "入库含税金额", "入库未税金额", "出库数量", "出库含税金额", "出库未税金额" , "现存量" );
        // The range includes both ends: if endDate is three days after beginDate, diff is 3 and i
        // runs from 0 to 3, adding four date columns for ten headers in total.
        for (int i = 0;i<=diff;i++){
            String date = DateUtils.getAddDateByDay(beginDate,i,"yyyy-MM-dd");
            title.add(date);
        }
        ec.titles.addAll(title);
        for (Record e : exportData) {
            // Per-day figures are keyed by the yyyy-MM-dd date string, which is the same format
            // used for the column titles.
            Record jxcData = e.getRecord("jxcData");
            for (int j = 0; j < dataType.size(); j++) {
                Record record = new Record();
                record.set("WL_CODE", e.getString("WL_CODE"));
                record.set("WL_TYPE", e.getString("WL_TYPE"));
                record.set("WL_NAME", e.getString("WL_NAME"));
                record.set("WL_SPEC", e.getString("WL_SPEC"));
                record.set("WL_DW", e.getString("WL_DW"));
                // dtype decides which field of each day's record is copied into this row.
                String dtype = String.valueOf(dataType.get(j));
                record.set("DATA_TYPE", dtype);
                for (int i = 0; i <=diff; i++) {
                    String date = DateUtils.getAddDateByDay(beginDate,i,"yyyy-MM-dd");
                    Record r = jxcData.getRecord(date);
                    if ("入库数量".equals(dtype)){
                        // Keys join a field name with the date, so each of the seven rows carries
                        // only its own type's value for every day.
                        record.set("inbound_count_"+date,r.getString("inbound_count"));
                    }else if ("入库含税金额".equals(dtype)) {
                        record.set("inbound_amount_"+date,r.getString("inbound_amount"));
                    }else if ("入库未税金额".equals(dtype)){
                        record.set("INBOUND_VAT_EXCLUDED_PRICE_"+date,r.getString("INBOUND_VAT_EXCLUDED_PRICE"));
                    }else if ("出库数量".equals(dtype)) {
                        record.set("outbound_count_"+date,r.getString("outbound_count"));
                    }else if ("出库含税金额".equals(dtype)) {
                        record.set("outbound_amount_"+date,r.getString("outbound_amount"));
                    }else if ("出库未税金额".equals(dtype)) {
                        record.set("OUTBOUND_VAT_EXCLUDED_PRICE_"+date,r.getString("OUTBOUND_VAT_EXCLUDED_PRICE"));
                    }else {
                        // Reached only for 现存量 while dataType keeps its current seven entries.
                        record.set("inventory_"+date,r.getString("inventory"));
                    }
                }
                // One row is added per item and type, so N items produce 7×N rows.
                ec.data.add(record);
            }
        }
        ec.sheetName = "仓库存货进销存";
        // Tools.excelResult builds the response from the titles, rows and sheet name set above.
        return  Tools.excelResult(ec);
    }



}
