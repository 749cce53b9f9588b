/*
 * Maps "plan/..." web method paths to plan logic reached through GlobalLogics, with one handler
 * per path. Every handler first calls PortalContext.getContext with the request and query
 * parameters. It then reads its inputs from QueryParams and passes them to getPlan() or to the
 * storage, product-storage, product and factory logic. The write handlers share one input format:
 * PRO_VALUES is a comma-separated list of "productId@count" entries, split first on "," and then
 * on "@". Several handlers load the plan's base record to reuse its PLAN_CODE and END_DATE. The
 * servlet keeps no state of its own between requests.
 */
package com.mirifen.repertory.plan;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class PlanServlet extends WebMethodServlet {

    /**
     * Calls GlobalConfig.get() before super.init(), so whatever that call sets up is in place
     * before the base servlet initializes.
     */
    @Override
    public void init() throws ServletException
    {
        GlobalConfig.get();
        super.init();
    }
    /**
     * Removes every "-", " " and ":" from DateUtils.now() and prefixes "B". If now() returns a
     * form such as "yyyy-MM-dd HH:mm:ss", the result is "ByyyyMMddHHmmss", so its precision is one
     * second.
     */
    public  String  generatePlanId(){
        String DATE= DateUtils.now().replace("-","").replace(" ","")
                .replace(":","");
        return "B"+DATE;
    }
    @WebMethod("plan/getPlanUseProduct")
    public Object getPlanUseProduct(HttpServletRequest req, QueryParams qp){
        PortalContext.getContext(req,qp,true,true);
        // FACTID falls back to 1 when the parameter is absent.
        int FACTID = (int)qp.getInt("FACTID",1);
        RecordSet  pro=GlobalLogics.getPlan().getPlanUseProduct(FACTID);
      // Returns the same product set twice: as an ordered list, and as a record map keyed by
      // PRO_ID for direct lookup.
      return   Record.of("list",pro,"map",pro.toRecordMap("PRO_ID"));
    }
    @WebMethod("plan/insertPlanUseProduct")
    public Object  insertPlanUseProduct(HttpServletRequest req, QueryParams qp){
        PortalContext.getContext(req,qp,true,true);
        int FACTID = (int)qp.getInt("FACTID",1);
        String proId=qp.checkGetString("PRO_ID");
        // SORT is required; checkGetInt yields a long, which is narrowed to int for the logic
        // call.
        long sort=qp.checkGetInt("SORT");
        boolean s= GlobalLogics.getPlan().insertPlanUseProduct(proId, (int)sort,FACTID);
        return  BackResult.success(s);
    }
    @WebMethod("plan/deletePlanUseProduct")
    public Object  deletePlanUseProduct(HttpServletRequest req, QueryParams qp){
        PortalContext.getContext(req,qp,true,true);
        int FACTID = (int)qp.getInt("FACTID",1);
        String proId=qp.checkGetString("PRO_ID");
        boolean s= GlobalLogics.getPlan().deletePlanUseProduct(proId,FACTID);
     return BackResult.success(s);
    }
    @WebMethod("plan/create_main")
    public boolean  create_main(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req,qp,true,true);
    return true;
    }
    @WebMethod("plan/update_main")
    public boolean  update_main(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        // PLAN_ID, PLAN_CODE and PRO_VALUES are required; the begin and end dates default to empty
        // strings.
        String PLAN_ID= qp.checkGetString("PLAN_ID");
        String PLAN_CODE=qp.checkGetString("PLAN_CODE");
        String  BEGIN_DATE = qp.getString("BEGIN_DATE","");
        String  END_DATE = qp.getString("END_DATE","");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        // The plan header is updated first. If that fails, the method returns false and leaves the
        // plan's products untouched.
        boolean b =  GlobalLogics.getPlan().updatePlanMain(PLAN_ID, BEGIN_DATE,END_DATE);
        if(!b){
          return   false;
        }
      // With no product entries, only the header update takes effect.
      if(ls_p.isEmpty()){
          return true;
      }
        List<String> ls_pro_new = new ArrayList<>();
        List<String> ls_pro_old= new ArrayList<>();

        // Each entry is classified as new or existing with ExistsPlanPro before anything is
        // written. A malformed entry stops the loop, so later entries are dropped. For example,
        // with "P1@5,P2,P3@2", P1 is classified, "P2" splits into one part and breaks the loop,
        // and P3 is never processed.
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
        ///查询当前产品是否存在 并返回记录
       Record  rec_order_pro_ = GlobalLogics.getPlan().ExistsPlanPro(PLAN_ID,lp.get(0));
        //新建
            if(rec_order_pro_.isEmpty()){
                ls_pro_new.add(pro_str);
            }else{
                ls_pro_old.add(pro_str);
            }
        }
        // Each new product gets a fresh plan-product code derived from PLAN_CODE. It is saved only
        // when its count is positive, so "P1@0" for a product not yet on the plan writes nothing.
        // A non-numeric count makes Integer.parseInt throw NumberFormatException.
        if(ls_pro_new.size()>0) {
            for (String pro_str : ls_pro_new) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                if (lp.size() < 2) {
                    break;
                }
                //保存订单-----商品 关系
                String  PLAN_PRO_CODE = GlobalLogics.getPlan().genPlanProCode(PLAN_CODE);
                   int  PRO_COUNT = Integer.parseInt(lp.get(1));
                if(PRO_COUNT > 0) {
                    GlobalLogics.getPlan().savePlanPro(PLAN_ID,lp.get(0),PLAN_PRO_CODE,PRO_COUNT);
                }

            }
        }
        // For products already on the plan, a positive count replaces the stored quantity. A count
        // of zero or less deletes the plan-product row and then removes that product's inventory
        // for this plan through the factory logic.
        if(ls_pro_old.size()>0) {
            for (String pro_str : ls_pro_old) {
                List<String> lp = StringUtils2.splitList(pro_str, "@", true);
                if (lp.size() < 2) {
                    // b is true here, because a false header update already returned earlier.
                    return  b;
                }
                int PRO_COUNT = Integer.parseInt(lp.get(1));
                String  proId = lp.get(0);
                if(PRO_COUNT >0){
                 /////数量 更新
                    GlobalLogics.getPlan().updatePlanPro(PLAN_ID,lp.get(0),Integer.parseInt(lp.get(1)))
                    .commit().success();
                }else{
                    ////数量归零后 删除
                    GlobalLogics.getPlan().deletePlanPro(PLAN_ID,lp.get(0));
                    GlobalLogics.getProduction_factory().removeProductInventory(PLAN_ID,proId).commit().success();
                }
            }
            return  b;
        }
       return  b;
    }
    @WebMethod("plan/update_pro_finish")
    public boolean  update_pro_finish(HttpServletRequest req,QueryParams qp) throws  IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID= qp.checkGetString("PLAN_ID");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        if(ls_p.isEmpty()){

            return true;
        }
        // PRO_COUNT is reassigned for each entry; only the current entry's value is used.
        int  PRO_COUNT = 0;
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
            PRO_COUNT = Integer.parseInt(lp.get(1));
            // Writes the actual produced count for each product. A malformed entry ends the loop,
            // but the plan is still marked finished below.
            GlobalLogics.getPlan().updatePlanProReallyCount(PLAN_ID,lp.get(0),PRO_COUNT);
        }
        //更新主订单状态为 已完成
       GlobalLogics.getPlan().finishPlanMain(PLAN_ID, ctx.getUser_id());
         return  true;
    }
    //////生产单调拨
    //////参数 计划ID 商品id values 产品数量 弟调入仓库id
    @WebMethod("plan/update_pro_trans")
    public boolean   update_pro_trans(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID= qp.checkGetString("PLAN_ID");
        // The plan's base record supplies PLAN_CODE for every transfer row.
        Record  plan = GlobalLogics.getPlan().getSinglePlanMainBase(PLAN_ID);
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        ///调入仓库id
        String KW_ID = qp.checkGetString("KW_ID");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
            // Each entry becomes one transfer row with a new random id and the target store. The
            // count is passed on as the raw string, without parsing, and the store name is looked
            // up again for every entry.
            GlobalLogics.getPlan().savePlanTrans(String.valueOf(RandomUtils.generateId()),PLAN_ID,
                    lp.get(0),plan.getString("PLAN_CODE"),lp.get(1),KW_ID,GlobalLogics.getStorageLogic().getSingleKwName(KW_ID));
        }
        return  true;
    }
    /////仓库调入
    @WebMethod("plan/update_pro_trans_in")
    public boolean   update_pro_trans_in(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
            // Entries here carry no plan id; the first part of each entry and its parsed count are
            // all that savePlanTransIn receives.
            GlobalLogics.getPlan().savePlanTransIn(lp.get(0),Integer.parseInt(lp.get(1)));
        }
        return  true;
    }
    @WebMethod("plan/main_trans_get_all")
    public RecordSet main_trans_get_all(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        // PLAN_ID is required; the PRO_ID and KW_ID filters default to empty strings.
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID = qp.getString("KW_ID","");
        RecordSet recs = GlobalLogics.getPlan().getAllPlanTrans(PLAN_ID,PRO_ID,KW_ID);
        return  recs;
    }
    /////查询 调出库存 信息 入库情况
    @WebMethod("plan/main_trans_to_repo_get_all")
    public RecordSet main_trans_to_repo_get_all(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        String PRO_ID = qp.getString("PRO_ID","");
        String KW_ID = qp.getString("KW_ID","");
        RecordSet recs = GlobalLogics.getPlan().getAllPlanTransToRepo(PLAN_ID,PRO_ID,KW_ID);
        return  recs;
    }
    @WebMethod("plan/main_trans_get_all_for_repo")
    public RecordSet main_trans_get_all_for_repo(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        String KW_ID = qp.getString("KW_ID","");
        RecordSet recs = GlobalLogics.getPlan().getAllPlanTransForRepo(PLAN_ID,KW_ID);
        return  recs;
    }
    @WebMethod("plan/main_trans_get_all_for_trans_in")
    public RecordSet main_trans_get_all_for_trans_in(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        String KW_ID = qp.getString("KW_ID","");
        RecordSet recs = GlobalLogics.getPlan().getAllPlanTransForTransIn(PLAN_ID,KW_ID);
        return  recs;
    }
    @WebMethod("plan/main_trans_finish")
    public boolean  main_trans_finish(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        // Records the requesting user together with the plan whose transfer-out step is closed.
        GlobalLogics.getPlan().updatePlanTransFinish(ctx.getUser_id(),PLAN_ID);
        return true;
    }
    @WebMethod("plan/main_trans_in_finish")
    public boolean  main_trans_in_finish(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        // Same pattern as main_trans_finish, for the transfer-in step.
        GlobalLogics.getPlan().updatePlanTransInFinish(ctx.getUser_id(), PLAN_ID);
        return true;
    }
    @WebMethod("plan/main_repo_in_finish")
    public boolean  main_repo_in_finish(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        // Same pattern, for the warehouse-entry step.
        GlobalLogics.getPlan().updatePlanRepoInFinish(ctx.getUser_id(), PLAN_ID);
        return true;
    }
    @WebMethod("plan/update_pro_transtorepo")
    public boolean  update_pro_transtorepo(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID= qp.checkGetString("PLAN_ID");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        String KW_ID = qp.checkGetString("KW_ID");
        // The store name is resolved once here for the stock history, though savePlanProRepo below
        // resolves it again per entry.
        String  KW_NAME = GlobalLogics.getStorageLogic().getSingleKwName(KW_ID);
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        Record  plan = GlobalLogics.getPlan().getSinglePlanMainBase(PLAN_ID);
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
           int  PRO_COUNT = Integer.parseInt(lp.get(1));
            // Entries with a count of zero or less are skipped entirely.
            if (PRO_COUNT > 0) {
              /////-->>  保存 计划商品 -- 入库information
                GlobalLogics.getPlan().savePlanProRepo(String.valueOf(RandomUtils.generateId()), PLAN_ID,
                        lp.get(0),plan.getString("PLAN_CODE"),lp.get(1),KW_ID, GlobalLogics.getStorageLogic().getSingleKwName(KW_ID));
                ///记录库存流水
                boolean b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID,lp.get(0),30,1,
                        PRO_COUNT,KW_ID,KW_NAME,ctx.getUser_id());
                // The product repository detail, carrying the plan's END_DATE, is written only
                // when insertKcHistory returns true. The repo record saved just before it is kept
                // either way.
                if(b){
                    ///keep pro inventory flow
                    GlobalLogics.getSysProduct().saveProductRepoDetail(PLAN_ID,plan.getString("PLAN_CODE"),lp.get(0),KW_ID,PRO_COUNT,
                            plan.getString("END_DATE"));
                }
            }
        }
        return  true;
    }
    @WebMethod("plan/pro_into_repo_final")
    public boolean   pro_into_repo_final(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID= qp.checkGetString("PLAN_ID");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        ///调入仓库id
        String KW_ID = qp.checkGetString("KW_ID");
        // The store name is resolved once and reused for the transfer, repo and history rows.
        String  KW_NAME = GlobalLogics.getStorageLogic().getSingleKwName(KW_ID);
        List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
        Record  plan = GlobalLogics.getPlan().getSinglePlanMainBase(PLAN_ID);
        for (String pro_str : ls_p) {
            List<String> lp = StringUtils2.splitList(pro_str, "@", true);
            if (lp.size() < 2) {
                break;
            }
            int  PRO_COUNT = Integer.parseInt(lp.get(1));
            // One pass does the whole flow per positive entry: update the actual count, record a
            // one-time transfer, record the repo entry, insert stock history, and, if that insert
            // succeeded, save the repository detail.
            if (PRO_COUNT > 0) {
                ///-->  更新 计划-- 商品
                GlobalLogics.getPlan().updatePlanProReallyCount(PLAN_ID,lp.get(0),PRO_COUNT);
                /////添加调入仓库
                String TRANS_ID = String.valueOf(RandomUtils.generateId());
                GlobalLogics.getPlan().savePlanTransForOneTime(TRANS_ID, PLAN_ID,
                        lp.get(0),plan.getString("PLAN_CODE"),lp.get(1),KW_ID,KW_NAME);
                //添加入库仓库
                GlobalLogics.getPlan().savePlanProRepo(String.valueOf(RandomUtils.generateId()), PLAN_ID,
                        lp.get(0),plan.getString("PLAN_CODE"),lp.get(1),KW_ID, KW_NAME);
                //同时更新仓库库存
                boolean b = GlobalLogics.getProStorage().insertKcHistory(PLAN_ID,lp.get(0),30,1,
                        PRO_COUNT,KW_ID,KW_NAME,ctx.getUser_id());
                if(b){
                    GlobalLogics.getSysProduct().saveProductRepoDetail(PLAN_ID,plan.getString("PLAN_CODE"),
                            lp.get(0),KW_ID,PRO_COUNT,plan.getString("END_DATE"));
                }
               }

        }
        // The plan is closed after the loop, even when a malformed entry stopped it early or no
        // entry had a positive count.
        GlobalLogics.getPlan().finishPlanMainForOneTime(ctx,PLAN_ID,KW_ID);
        return  true;
    }

    @WebMethod("plan/main_get_single")
    public Record  main_get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
       // Unlike getSinglePlanMainBase used elsewhere, this lookup also receives the request
       // context.
       return GlobalLogics.getPlan().getSinglePlanMain(ctx, PLAN_ID);
    }
    @WebMethod("plan/main_delete")
    public boolean  get_single(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        return GlobalLogics.getPlan().deletePlanMain(PLAN_ID);
    }
    ////用于选择调入仓库
    @WebMethod(value = "plan/kw_get_all_base_for_trans_in")
    public RecordSet kw_get_all_base(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req,qp,true,true);
        String USER_ID = qp.getString("USER_ID","");
        String PLAN_ID = qp.getString("PLAN_ID","");
        // USER_ID and PLAN_ID default to empty strings and KF_FLAG defaults to 1.
        int KF_FLAG = (int)qp.getInt("KF_FLAG",1);
        return  GlobalLogics.getPlan().getAllKwBaseForTransIN(PLAN_ID,USER_ID,KF_FLAG);
    }
    @WebMethod("plan/main_send")
    public boolean main_send(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        boolean success = GlobalLogics.getPlan().sendPlanMain(PLAN_ID);
        return success;
    }
    @WebMethod("plan/main_finish")
    public boolean main_finish(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
     return GlobalLogics.getPlan().finishPlanMain(PLAN_ID, ctx.getUser_id());
    }
    @WebMethod("plan/get_all_page_list")
    public Record get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_CODE = qp.getString("PLAN_CODE","");
        String PRO_ID=qp.getString("PRO_ID","");
        String START_TIME=qp.getString("START_TIME","");
        String END_TIME=qp.getString("END_TIME","");
        // STATE defaults to 9 and FACTID defaults to 1.
        int STATE=(int)qp.getInt("STATE",9);
        int FACTID=(int)qp.getInt("FACTID",1);
        // The KW_ID default depends on FACTID: 1 selects InventoryConfig.getDefaultPlanKwId(), and
        // any other value selects getHuiShanShengchanKw().
        String kwId=qp.getString("KW_ID",FACTID==1?InventoryConfig.getDefaultPlanKwId():InventoryConfig.getHuiShanShengchanKw());
        // PAGE stays 0 when the parameter is missing or empty; only a non-empty value is read as
        // an int.
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) { //如果参数为空的话，不进行int转换
        PAGE = (int) qp.getInt("PAGE", 0);
        }
        String c = qp.getString("COUNT","");
        int COUNT  = 0;
        // COUNT falls back to 20 when missing or empty. For example, COUNT="" gives 20 and
        // COUNT="50" gives 50.
        if (c.equals("")) { //如果参数为空的话，不进行int转换
            COUNT=20;
        } else {
            COUNT = (int) qp.getInt("COUNT", 20);
        }
     return  GlobalLogics.getPlan().getAllPlanMainPageList(ctx, PLAN_CODE, PRO_ID,
       START_TIME, END_TIME, STATE, PAGE, COUNT,kwId,FACTID);
    }

    @WebMethod("plan/get_all_page_list_for_sel")
    public RecordSet get_all_page_list_for_sel(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        // The store defaults to the configured plan store and is the only filter passed on.
        String kwId=qp.getString("KW_ID",InventoryConfig.getDefaultPlanKwId());
        return  GlobalLogics.getPlan().getAllPlanMainPageListForKcSel(ctx,kwId);


    }
    @WebMethod("plan/get_all_page_list_for_transport")
    public Record get_all_page_list_for_transport(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String PLAN_CODE = qp.getString("PLAN_CODE","");
        String PRO_ID=qp.getString("PRO_ID","");
        String START_TIME=qp.getString("START_TIME","");
        String END_TIME=qp.getString("END_TIME","");
        String kwId=qp.getString("KW_ID",InventoryConfig.getDefaultPlanKwId());
        // FACTID defaults to 999 here, not the 1 used by get_all_page_list.
        int factId=(int)qp.getInt("FACTID",999);
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if (!p.equals("")) { //如果参数为空的话，不进行int转换
            PAGE = (int) qp.getInt("PAGE", 0);
        }
        String c = qp.getString("COUNT","");
        int COUNT  = 0;
        if (c.equals("")) { //如果参数为空的话，不进行int转换
            COUNT=20;
        } else {
            COUNT = (int) qp.getInt("COUNT", 20);
        }
        return GlobalLogics.getPlan().getAllPlanMainForTransportPageList(ctx, PLAN_CODE, PRO_ID, START_TIME,
        END_TIME, PAGE, COUNT,kwId,factId);


    }
  @WebMethod("plan/get_all_page_list_for_transport_repo")
  public Record  get_all_page_list_for_transport_repo(HttpServletRequest req, QueryParams qp) throws IOException{
      Context ctx = PortalContext.getContext(req, qp, true, true);
      String PLAN_CODE = qp.getString("PLAN_CODE","");
      String PRO_ID=qp.getString("PRO_ID","");
      // Takes the same paging defaults as the transport list, but passes no state or factory
      // filter.
      String kwId=qp.getString("KW_ID",InventoryConfig.getDefaultPlanKwId());
      String START_TIME=qp.getString("START_TIME","");
      String END_TIME=qp.getString("END_TIME","");
      String p = qp.getString("PAGE","");
      int PAGE = 0;
      if (!p.equals("")) { //如果参数为空的话，不进行int转换
      PAGE = (int) qp.getInt("PAGE", 0);
      }
      String c = qp.getString("COUNT","");
      int COUNT  = 0;
      if (c.equals("")) { //如果参数为空的话，不进行int转换
          COUNT=20;
      } else {
          COUNT = (int) qp.getInt("COUNT", 20);
      }
      return GlobalLogics.getPlan().getAllPlanMainForTransportRepoPageList(ctx, PLAN_CODE, PRO_ID,
      START_TIME, END_TIME, PAGE, COUNT,kwId);
  }

  //获取计划的用料清单
    @WebMethod("plan/get_wl_by_plan")
    public RecordSet  get_wl_by_plan(HttpServletRequest req, QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        // PLAN_ID is read without a default value.
        String PLAN_ID = qp.getString("PLAN_ID");
        return GlobalLogics.getPlan().getWlByPlan(PLAN_ID);
    }
    @WebMethod("plan/get_all_factory")
    public RecordSet get_all_factory(HttpServletRequest req, QueryParams qp) throws IOException{
        // Unlike every other handler here, it passes false as the last getContext argument.
        Context ctx = PortalContext.getContext(req, qp, true, false);
       return   GlobalLogics.getPlan().getAllFactory(ctx);
   }
}
