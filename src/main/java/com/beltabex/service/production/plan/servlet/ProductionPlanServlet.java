/*
 * Exposes production-plan operations as web methods. Each handler reads its parameters from
 * JsonParams or QueryParams and hands the work to one of three places: ProductionPlanService, the
 * RPC services in RpcManage, or the plan and channel logic behind GlobalLogics. Results come back
 * wrapped in BackResult or as a bare RecordSet. The plan lifecycle calls (remove, pass, roll back,
 * fetch) pass only a plan code through, while create fills in ids, codes, timestamps, creator,
 * department and item details before saving. The quantity-table handlers write and read per-date
 * counts, and the warehouse handlers build lists of warehouse records from hard-coded ids and
 * names.
 */
package com.beltabex.service.production.plan.servlet;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.core.constant.Constant;
import com.beltabex.service.production.plan.bean.ProductionPlanItemBean;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.plan.service.ProductionPlanService;
import com.beltabex.service.production.rpc.RpcManage;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;

@Controller
public class ProductionPlanServlet extends PreparedFilterServlet {

    @Resource
    ProductionPlanService productionPlanService;

    @Resource
    RpcManage rpcManage;

    /**
     * Takes the required code and returns the service's boolean outcome wrapped in
     * BackResult.success.
     */
    @WebMethod("v2_productionPlan/removeByCode")
    public Object removeByCode(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException, NotAuthorityException {
        String code = q.checkGetString("code");
        boolean s = productionPlanService.removeByCode(code);
        return BackResult.success(s);
    }

    @WebMethod("v2_productionPlan/pass")
    public Object pass(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        boolean s = productionPlanService.pass(code);
        return BackResult.success(s);
    }

    /**
     * Same shape as pass, but moves the plan identified by code back to the waiting state through
     * the service.
     */
    @WebMethod("v2_productionPlan/rollbackToWait")
    public Object rollbackToWait(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        boolean s = productionPlanService.rollbackToWait(code);
        return BackResult.success(s);
    }


    /**
     * Builds a complete plan from the request entity plus generated and looked-up values, then
     * saves it with one createPlan call.
     */
    @WebMethod("v2_productionPlan/create")
    public Object create(JsonParams q) throws RepeatExistError, UnmodifiableOrderException {
        ProductionPlanBO bo = q.getEntity(ProductionPlanBO.class);
        // Plans of type 1 are refused with an UnmodifiableOrderException, so only other plan types
        // can be created through this endpoint.
        if (1 == bo.getPlanTypeId()){
            throw ExceptionFactory.newUnmodifiableOrderException(null, "暂不开放在这里创建日常计划");
        }
        // The plan id and plan code must be set before the item loop, because every item copies
        // the id and derives its own code from the plan code.
        bo.setPlanId(RandomUtils.generateStrId());
        bo.setPlanCode(productionPlanService.newPlanCode(bo.getEndDate(), bo.getPlanTypeId()));
        bo.setCreateTime(DateUtils.now());
        // New plans always start in state 0 and carry the current user's id and display name as
        // creator.
        bo.setState(0);
        bo.setCreateUser(Current.getUser().getUserId());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        //设置部门名
        bo.setDepartmentName(rpcManage.getBaseDataRpcService().getDepartmentById(bo.getDepartmentId()+"").getDepartmentName());
        //设置工厂
        bo.setFactid(q.getInt("FACTID", 1));
        // Each item costs one item RPC lookup and one newPlanItemCode call, so a plan with 5 items
        // makes 5 lookups and 5 code requests before saving. Item name, type and unit are taken
        // from the looked-up item, overwriting whatever the request carried.
        for (ProductionPlanItemBean e : bo.getPlanItemList()) {
            ItemBO item = rpcManage.getItemRpcService().getItemById(e.getItemId());
            e.setPlanId(bo.getPlanId());
            e.setPlanProCode(productionPlanService.newPlanItemCode(bo.getPlanCode()));
            e.setItemName(item.getName());
            e.setItemTypeName(item.getItemTypeName());
            e.setItemTypeId(item.getItemTypeId());
            e.setUnitName(item.getUnit());
            e.setUnitId(item.getUnitId());
        }
        boolean s = productionPlanService.createPlan(bo);
        return BackResult.success(s);
    }

    @WebMethod("v2_productionPlan/getByCode")
    public Object getByCode(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        ProductionPlanBO bo = productionPlanService.getPlanByCode(code);
        return BackResult.data(bo);
    }

    /**
     * Turns a 1-based page number into a row offset: begin=3 and size=20 give offset (3-1)*20 =
     * 40. With no parameters, the defaults give offset 0 and one row.
     */
    @WebMethod("v2_productionPlan/getPlanList")
    public Object getPlanList(JsonParams q) {
        int begin = q.getInt("begin", 1);
        int size = q.getInt("size", 1);
        begin = (begin - 1) * size;
        // The code filter is trimmed, so leading or trailing spaces in the request do not change
        // the match.
        String code = q.getStringDef("code").trim();
        String beginDate = q.getStringDef("beginDate");
        String endDate = q.getStringDef("endDate");
        String status = q.getStringDef("status");
        // Without factId the filter value is 999, and without kwId the default warehouse constant
        // is used.
        int factId = q.getInt("factId", 999);
        String kwId = q.getString("kwId", Constant.DEFAULT_WORK_HOUSE);
        List<ProductionPlanBO> productionPlanList = productionPlanService.getList(code, kwId, status, beginDate, endDate, begin, size, factId);
        return BackResult.data(productionPlanList);
    }

    /**
     * Saves a new count for a product, type and date in a warehouse, then records the change from
     * the old count to the new one.
     */
    @WebMethod("v2_productionPlan/savePlanTableQuantity")
    public boolean savePlanTableQuantity(HttpServletRequest req, QueryParams qp1, JsonParams qp) throws InterruptedException, RepeatExistError {
        Context ctx = PortalContext.getContext(req, qp1, true, false);

        String TYPE_ID = qp.getString("TYPE_ID", "");
        String PRO_ID = qp.getString("PRO_ID", "");
        String DATA_DATE = qp.getString("DATA_DATE", "");
        // PRO_COUNT is required, while OLD_COUNT defaults to 0 and is used only in the update
        // record.
        int PRO_COUNT = qp.checkGetInt("PRO_COUNT");
        int OLD_COUNT = qp.getInt("OLD_COUNT", 0);
        String kwId = qp.getString("KW_ID", Constant.DEFAULT_WORK_HOUSE);

        String userId = Current.getUser().getUserId();
        // The save is attributed to Current's user id, while the update record uses the context's
        // user id.
        boolean b = productionPlanService.savePlanTableQuantity(userId, TYPE_ID, PRO_ID, DATA_DATE, 1, PRO_COUNT, kwId);
        // The update record is written only when the save reports success, so a failed save leaves
        // no history entry.
        if (b) {
            GlobalLogics.getPlan().savePlanUpdate(ctx.getUser_id(), PRO_ID, DATA_DATE, OLD_COUNT, PRO_COUNT, TYPE_ID, kwId);
        }
        return b;
    }

    @WebMethod("v2_productionPlan/getPlanTableQuantity")
    public RecordSet getPlanTableQuantity(HttpServletRequest req, QueryParams qp1, JsonParams qp) throws InterruptedException, RepeatExistError {
        PortalContext.getContext(req, qp1, true, false);
        String PRO_ID = qp.getString("PRO_ID", "");
        String TYPE_ID = qp.getString("TYPE_ID", "");
        String DATA_DATE_BEGIN = qp.getString("DATA_DATE_BEGIN", "");
        String kwId = qp.getString("KW_ID", Constant.DEFAULT_WORK_HOUSE);
        String DATA_DATE_END = qp.getString("DATA_DATE_END", "");
        // Empty-string defaults for product, type and date bounds are passed straight through to
        // the lookup.
        RecordSet recs = GlobalLogics.getPlan().getAllPlanUpdate(PRO_ID, DATA_DATE_BEGIN, DATA_DATE_END, kwId, TYPE_ID);
        return recs;
    }

    @WebMethod("v2_productionPlan/get_plan_kw")
    public RecordSet get_plan_kw(HttpServletRequest req, QueryParams qp1, JsonParams qp) throws InterruptedException, RepeatExistError {
        PortalContext.getContext(req, qp1, true, false);
        RecordSet recs = GlobalLogics.getPlan().getAllPlanKw();
        return recs;
    }

    /**
     * Works out a province from the partner address given by aid and returns the same warehouse
     * list as the province-based method.
     */
    @WebMethod("v2_productionPlan/get_tob_order_kw")
    public RecordSet get_tob_order_kw(HttpServletRequest req, QueryParams qp) throws InterruptedException, RepeatExistError {
        PortalContext.getContext(req, qp, true, false);
        String id = qp.getString("aid");
        Record address = GlobalLogics.getChannelManage().getPartner().getAddress(id).getFirstRecord();
        String PROVINCE = "";
        // When the address lookup yields an empty record, a fixed default province is used instead
        // of reading PROVINCE.
        if (address.isEmpty()){
            PROVINCE = "北京";
        }else{
            PROVINCE = address.getString("PROVINCE");
        }
        // Writing the province into the same parameters and calling the province method directly
        // keeps a single copy of the selection logic.
        qp.put("PROVINCE", PROVINCE);
        RecordSet out_recs = get_tob_order_kw_province(req, qp);
        return out_recs;
    }

    @WebMethod("v2_productionPlan/get_tob_order_kw_province")
    public RecordSet get_tob_order_kw_province(HttpServletRequest req, QueryParams qp) throws InterruptedException, RepeatExistError {
        PortalContext.getContext(req, qp, true, false);
        String PROVINCE = qp.getString("PROVINCE");

        RecordSet out_recs = new RecordSet();
        //上海路运开关，0 表示未开通
        int shanghai_luyun_open = 0;

        // The flag is a local set to 0, so this branch runs and all four warehouse records are
        // returned whatever PROVINCE holds.
        if (shanghai_luyun_open == 0) {
            Record out_rec = new Record();
            out_rec.put("KW_ID", "3040500995282352673");
            out_rec.put("KW_NAME", "北京总仓-老仓");
            out_recs.add(out_rec);

            Record out_rec1 = new Record();
            out_rec1.put("KW_ID", "3126399029040393368");
            out_rec1.put("KW_NAME", "苹果社区门店");
            out_recs.add(out_rec1);

            Record out_rec2 = new Record();
            out_rec2.put("KW_ID", "3095901450406408540");
            out_rec2.put("KW_NAME", "上海分仓");
            out_recs.add(out_rec2);

            Record out_rec3 = new Record();
            out_rec3.put("KW_ID", "3183277396074720824");
            out_rec3.put("KW_NAME", "辉山成品仓库");
            out_recs.add(out_rec3);
        }
        //上海路运开通后
        else {
            // Both spellings of the Shanghai province are matched; for them the result holds only
            // the Shanghai warehouse record.
            if (PROVINCE.equals("上海") || PROVINCE.equals("上海市")) {
                Record out_rec2 = new Record();
                out_rec2.put("KW_ID", "3095901450406408540");
                out_rec2.put("KW_NAME", "上海分仓");
                out_recs.add(out_rec2);
            }
            //非上海地区
            else {
                // Every other province gets the remaining three warehouses and not the Shanghai
                // one.
                Record out_rec = new Record();
                out_rec.put("KW_ID", "3040500995282352673");
                out_rec.put("KW_NAME", "北京总仓-老仓");
                out_recs.add(out_rec);

                Record out_rec1 = new Record();
                out_rec1.put("KW_ID", "3126399029040393368");
                out_rec1.put("KW_NAME", "苹果社区门店");
                out_recs.add(out_rec1);

                Record out_rec3 = new Record();
                out_rec3.put("KW_ID", "3183277396074720824");
                out_rec3.put("KW_NAME", "辉山成品仓库");
                out_recs.add(out_rec3);
            }
        }

        return out_recs;
    }

}
