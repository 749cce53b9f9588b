/*
 * Serves the factory_production web methods for factory production data: machine records, filling
 * and waiting-install plans, mixing records, out-milk amounts, loss types, quality and tasting
 * check sheets, production persons, packaging figures, and purchase or channel pickup estimates.
 * Most handlers validate request parameters, add the logged-in user's display name where needed,
 * pass everything to GlobalLogics.getProduction_factory() and wrap the returned value in a Record.
 * Export handlers rerun the matching query handler with the same parameters, reshape its rows into
 * sheet rows, write the workbook to the configured StaticFileStorage and return only its URL. init
 * registers create, update and delete handlers for the before/after log hooks. The static
 * submitToken is shared by update_production_pro and its batch form across all requests.
 */
package com.mirifen.repertory.factoryProduction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.rocketmq.common.UtilAll;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.service.production.finish.service.FinishService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Controller;

@Controller
public class ProductionServlet extends PreparedFilterServlet implements Table {

    /**
     * Holds the last token accepted by checkDoubleSubmit. Because it is static, one value is
     * shared by all users and requests on this class, and volatile makes each write visible to
     * other threads. It starts as an empty string and is replaced by a new generated id at the
     * start of each batch update.
     */
    private volatile static String submitToken = new String();
    
    
    @Override
    public void init() throws ServletException {
       
        
        Set<String> apis = getInvokerApi();

        for(String oldApi : apis) {
            // The handler name is the part after the first "/", so
            // "factory_production/create_lossType" gives "create_lossType". A path without "/"
            // would throw ArrayIndexOutOfBoundsException here.
            String api = oldApi.split("/")[1];
            // Only names starting with create, update or delete are logged. remove_lossType,
            // save_plan_package_product and the query and excel handlers fall outside these
            // prefixes.
            if(api.startsWith("create") || api.startsWith("update") || api.startsWith("delete")) {
                super.getLogApiList().add(oldApi);
            }
        }

        // The log list is filled before the parent's init runs.
        super.init();
    }               
    
    @Override
    protected void logApiBefore(JsonParams qp, HttpServletRequest req, HttpServletResponse res) {
        String person = Current.getUser().getDisplayName();
        // The log type is the verb prefix of the handler name. For the URI
        // "/factory_production/update_out_milk", splitting on "/" gives "", "factory_production"
        // and "update_out_milk", and index 2 split on "_" yields "update". A URI with an extra
        // leading segment would shift these indexes.
        String type = req.getRequestURI().split("/")[2].split("_")[0];
        // Stores the full JSON parameters tagged "前" (before). logApiAfter writes the matching "后"
        // (after) entry for the same URI and user.
        GlobalLogics.getProduction_factory().save_log(qp.toJSONString(), person, req.getRequestURI(), type, "前");
    }
    
    @Override
    protected void logApiAfter(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
        String person = Current.getUser().getDisplayName();
        String type = req.getRequestURI().split("/")[2].split("_")[0];
        // A thrown error is logged by its message, which can be null, in place of the result.
        // Otherwise the result is turned into text with + "", so a null result is logged as
        // "null".
        if(t != null) {
            GlobalLogics.getProduction_factory().save_log(t.getMessage(), person, req.getRequestURI(), type, "后");
        }else {
            GlobalLogics.getProduction_factory().save_log(result + "", person, req.getRequestURI(), type, "后");
        }
    }

     /**
     * 创建下线奶类型
     */
    @WebMethod("factory_production/create_out_milk_type")
    public Record create_out_milk_type(JsonParams jp){
        // Only OUT_TYPE_NAME is checked. The whole parameter object is passed on, so the logic
        // layer sees every other field the client sent.
        jp.check("OUT_TYPE_NAME");
        boolean success = GlobalLogics.getProduction_factory().create_out_milk_type(jp);
        return Record.of("success",success);
    }
    
    /**
     * 创建机器档案
     */
    @WebMethod("factory_production/machine_create")
    public Record create_machine(JsonParams qp, HttpServletRequest req){
        String MACHINE_NAME = qp.checkGetString("MACHINE_NAME");
        String MACHINE_UNIT = qp.checkGetString("MACHINE_UNIT");
        int factId = qp.checkGetInt("FACTID");
        // MACHINE_TYPE is read as a Long here, while update_machine_by_id reads the same field as
        // a String.
        Long MACHINE_TYPE = qp.checkGetLong("MACHINE_TYPE");
        String userName = Current.getUser().getDisplayName(); //添加人
        boolean success = GlobalLogics.getProduction_factory().create_machine(MACHINE_UNIT, MACHINE_NAME, userName, MACHINE_TYPE, factId);
        return Record.of("success",success);
    }
    
    /**
     * 添加灌装计划
     */
    @WebMethod("factory_production/create_fillingInstall")
    public Record create_fillingInstall(JsonParams qp){
        String GYS_ID = qp.checkGetString("GYS_ID");
        String WL_ID = qp.checkGetString("WL_ID");
        // The creator comes from the CREATE_PERSON parameter, not from the logged-in user as in
        // most create handlers.
        String CREATE_PERSON = qp.checkGetString("CREATE_PERSON");
        String FILLING_INSTALL_DATE = qp.checkGetString("FILLING_INSTALL_DATE");
        String productId = qp.checkGetString("productId");
        String wlDate = qp.checkGetString("WL_DATE");
        int factId = qp.checkGetInt("FACTID");
        // FILLING_INSTALL_VALUE entry i belongs to FILLING_MACHINE_ID entry i. Both arrays are
        // required, and their lengths are not compared here.
        List FILLING_MACHINE_IDS = qp.checkGetArray("FILLING_MACHINE_ID");
        List FILLING_INSTALL_VALUES = qp.checkGetArray("FILLING_INSTALL_VALUE");
        boolean success = GlobalLogics.getProduction_factory().create_fillingInstall(wlDate,productId,FILLING_INSTALL_VALUES,FILLING_MACHINE_IDS,GYS_ID,WL_ID,CREATE_PERSON,FILLING_INSTALL_DATE,factId);
        return Record.of("success",success);
    }
    
    /**
     * 新增检测单类型
     */
    @WebMethod("factory_production/create_quality_check_type")
    public Record create_quality_check_type(JsonParams qp, HttpServletRequest req){
        String createPerson =  Current.getUser().getDisplayName();
        String CHECK_TYPE_NAME = qp.checkGetString("CHECK_TYPE_NAME");
        int factId = qp.checkGetInt("FACTID");
        // TYPE_VALUE and type_type are required along with the name. The creator is the session
        // user.
        String typeValue = qp.checkGetString("TYPE_VALUE");
        int type = qp.checkGetInt("type_type");
        boolean success = GlobalLogics.getProduction_factory().create_quality_check_type(CHECK_TYPE_NAME,createPerson,factId,typeValue,type);
        return Record.of("success",success);
    }
    
    /**
     * 创建损耗类型
     */
    @WebMethod("factory_production/create_lossType")
    public Record create_lossType(JsonParams qp, HttpServletRequest req){
        String lossName = qp.checkGetString("LOSS_TYPE_NAME");
        String createPerson =  Current.getUser().getDisplayName();
        // Loss types are stored with only a name and creator; no factory id is read here.
        boolean success = GlobalLogics.getProduction_factory().create_lossType(lossName, createPerson);
        return Record.of("success",success);
    }
    
    /**
     * 创建下线奶
     */
    @SuppressWarnings("unchecked")
    @WebMethod("factory_production/create_out_milk")
    public Record create_out_milk(JsonParams qp, HttpServletRequest req){
        // OUT_TYPE_ID and OUT_VALUE are parallel arrays that pair each out-milk type with its
        // amount for OUT_MILK_DATE. REMARK is optional.
        JSONArray OUT_TYPE_ID = qp.checkGetArray("OUT_TYPE_ID");
        JSONArray OUT_VALUE = qp.checkGetArray("OUT_VALUE");
        String outDate = qp.checkGetString("OUT_MILK_DATE");
        String createPerson =  Current.getUser().getDisplayName();
        String remark = qp.getString("REMARK");
        int factId = qp.checkGetInt("FACTID");
        boolean success = GlobalLogics.getProduction_factory().create_out_milk(OUT_TYPE_ID,OUT_VALUE,outDate,createPerson,remark,factId);
        return Record.of("success",success);
    }
    
    /**
     * 搅料 
     */
    @WebMethod("factory_production/create_mixed_material")
    public Record create_mixed_material(JsonParams qp, HttpServletRequest req){
        String userName = Current.getUser().getDisplayName();
        String WL_ID = qp.checkGetString("WL_ID");
        // Only the material id and the session user are passed on; no factory or date is read.
        boolean success = GlobalLogics.getProduction_factory().create_mixed_material(WL_ID, userName);
        return Record.of("success",success);
    }
    
    /**
     * 根据日期创建一张生产检测单
     */
    @WebMethod("factory_production/create_production_order")
    public Record create_production_order(JsonParams qp, HttpServletRequest req){
        String date = qp.checkGetString("PRODUCED_TIME"); //计划创建日期
        int factId = qp.checkGetInt("FACTID");
        int type = qp.checkGetInt("CHECK_TYPE_TYPE"); //检测单类型
        // KW_ID falls back to the configured default plan location when absent.
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        // Only one check sheet may exist per date, location and factory. If the lookup returns any
        // row, the request fails with code 10000 and nothing is created.
        RecordSet qualityCheck = GlobalLogics.getProduction_factory().query_quality_check(date,kwId, factId);
        if(!qualityCheck.isEmpty()){
            throw new ServerException(10000, "本次任务已经创建了");
        }
        String createPerson =  Current.getUser().getDisplayName();
        boolean success = GlobalLogics.getProduction_factory().create_quality_check(createPerson,date,kwId,factId,type);
        return Record.of("success",success);
    }
    
    /**
     * 根据待灌装计划位置，创建一条搅料记录
     */
    @SuppressWarnings("unchecked")
    @WebMethod("factory_production/create_mixed_material_record")
    public Record create_mixed_material_record(HttpServletRequest req, JsonParams qp){
        // As in create_fillingInstall, the creator is taken from the request rather than the
        // session.
        String userName =   qp.checkGetString("CREATE_PERSON"); //创建人
        String date =   qp.checkGetString("date");
        String MACHINE_ID = qp.checkGetString("MACHINE_ID"); //机器编号
        String ITEM = qp.checkGetString("ITEM");
        // MIXED_MATERIAL_ID and MIX_VALUE are parallel arrays of material and amount for one
        // machine, stage (ITEM) and date.
        List MIXED_MATERIAL_ID = qp.checkGetArray("MIXED_MATERIAL_ID"); //原料id
        List MIX_VALUE = qp.checkGetArray("MIX_VALUE");
        int factId = qp.checkGetInt("FACTID");
        boolean success = GlobalLogics.getProduction_factory().create_mixed_material_record(ITEM,MACHINE_ID,MIX_VALUE,MIXED_MATERIAL_ID, userName,date,factId);
        return Record.of("success",success);
    }
    
    /**
     * 新增人员
     */
    @SuppressWarnings("unchecked")
    @WebMethod("factory_production/create_production_person")
    public Record create_production_person(JsonParams qp){
        
        String userId = qp.checkGetString("USER_ID");
        String personType = qp.checkGetString("PERSON_TYPE");
        // REMARK is optional, while the user id and person type are required.
        String remark = qp.getStringDef("REMARK");
        boolean success = GlobalLogics.getProduction_factory().create_production_person(userId,personType,remark);
        return Record.of("success",success);
    }
    
    @SuppressWarnings("rawtypes")
    @WebMethod("factory_production/create_waitingInstall")
    public Record create_waitingInstall(JsonParams qp){
        // The milk amount and yield arrive as text and are passed on unparsed. CAGE_ENGE_VALUE and
        // MACHINE_ID are parallel arrays of per-machine amounts.
        String ORIGINAL_MILK_VALUE = qp.checkGetString("ORIGINAL_MILK_VALUE");
        String CREATE_PERSON =  qp.checkGetString("CREATE_PERSON");
        String YIELD_OF_PRIMARY_PRODUCT = qp.checkGetString("YIELD_OF_PRIMARY_PRODUCT");
        String date = qp.checkGetString("date");
        int factId = qp.checkGetInt("FACTID");
        List ENTER_CAGE_VALUES = qp.checkGetArray("CAGE_ENGE_VALUE");
        List MACHINE_IDS = qp.checkGetArray("MACHINE_ID");
        boolean success = GlobalLogics.getProduction_factory().create_waitingInstall(ORIGINAL_MILK_VALUE,CREATE_PERSON,YIELD_OF_PRIMARY_PRODUCT,date,ENTER_CAGE_VALUES,MACHINE_IDS,factId);
        return Record.of("success",success);
    }
    
    @WebMethod("factory_production/update_production_pro_all")
    public Record update_production_pro_all(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException{
        // Replacing the shared token with a new random id lets the first row pass
        // checkDoubleSubmit even if it carries the token stored by an earlier call. After that,
        // each row's token becomes the stored one, so two consecutive rows with the same token
        // make the second fail with 10001.
        submitToken = String.valueOf(RandomUtils.generateId());
        JSONArray data = qp.getJSONArray("data");
        StringBuffer sb = new StringBuffer();
        // Rows go one by one through update_production_pro. An exception in a row ends the loop,
        // so later rows are not run and no summary is returned.
        for(int i =0;i<data.size();i++) {
        	Object obj = data.get(i);
        	// Each element must be a JSON object. It is cast to Map and wrapped so the single-row
        	// handler can read it like a request.
        	JsonParams p = new JsonParams((Map)obj);
        	for(Map.Entry<String, Object> e:p.entrySet()) {
        		// Every value in the row is URL-decoded as UTF-8 and replaced by its string form,
        		// so numbers and arrays arrive as strings; a null value stays null.
        		if(e.getValue() != null)
        			e.setValue(URLDecoder.decode(e.getValue().toString(),"UTF-8" ));
        	}
        	
        	Record r = update_production_pro(req,p);
        	// Index and result are concatenated without a separator, so two successful rows give a
        	// summary such as "0true,1true,".
        	sb.append(i + r.getString("success") + ",");
        }
        // The count is the number of rows received, whatever the per-row results in sb say.
        return Record.of("success","批量更新"+data.size()+"条 - "+ sb);
    }
    
    /**
     * 根据生产记录更新具体一条生产记录
     */
    @WebMethod("factory_production/update_production_pro")
    public Record update_production_pro(HttpServletRequest req, JsonParams qp){
    	// The token check runs before any other parameter is read, so a rejected request writes
    	// nothing and the stored token stays unchanged.
    	checkDoubleSubmit(qp.checkGetString("submitToken"));
    	
        String userName = Current.getUser().getDisplayName();
        String planId = qp.checkGetString("PLAN_ID");
        String machineId = qp.checkGetString("MACHINE_ID");
        String PRODUCTION_ID = qp.checkGetString("PRODUCTION_ID");
        String proId = qp.checkGetString("PRO_ID");
        String remark = qp.getStringDef("REMARK");
        int factId = qp.checkGetInt("FACTID");
        String netContent = qp.checkGetString("NET_CONTENT");
        String TOP_MATERIAL = qp.checkGetString("TOP_MATERIAL");
        String beginTime = qp.getString("BEGIN_TIME");
        String endTime = qp.getString("END_TIME");
        
        // PLAN_COUNT is required even when the row already exists, though only the create branch
        // passes it on.
        long PLAN_COUNT = qp.checkGetLong("PLAN_COUNT");
        long TRUE_COUNT = qp.checkGetLong("TRUE_COUNT");
        // PRO_LOSS_VALUE and LOSS_TYPE_ID are parallel arrays of loss amounts per loss type.
        JSONArray pro_loss_value = qp.checkGetArray("PRO_LOSS_VALUE");
        JSONArray loss_type_id = qp.checkGetArray("LOSS_TYPE_ID");
        // An empty PRODUCTION_ID means no production header exists yet. A code from
        // FinishService.newCode and a generated id are used to create one first, and a false
        // result aborts with an error before any detail row is written.
        if(PRODUCTION_ID.isEmpty()){
            String code = Global.get().getInstance(FinishService.class).newCode();
            PRODUCTION_ID = RandomUtils.generateStrId();
            boolean s = GlobalLogics.getProduction_factory().create_production(PRODUCTION_ID, code, planId, userName);
            
            if(false==s) {
            	throw new ServerException("创建失败");
            }
        }
        boolean success;
        // The detail row is keyed by plan and product. An empty PRODUCTION_PRO_ID from the lookup
        // means none exists, so it is created under PRODUCTION_ID. Otherwise the existing row is
        // updated in place without PRODUCTION_ID or PLAN_COUNT.
        Record productionPro = GlobalLogics.getProduction_factory().query_productionPro_by_planIdAndProId(planId,proId);
        String productionProId = productionPro.getString("PRODUCTION_PRO_ID");
        if(productionProId.isEmpty()){
            //说明没有
            //创建
            productionProId = GlobalLogics.getProduction_factory().create_production_pro(planId,PRODUCTION_ID,machineId,TRUE_COUNT,PLAN_COUNT,proId,pro_loss_value,loss_type_id,remark,netContent,TOP_MATERIAL,beginTime,endTime,factId);
            // Creation reports success only by returning a non-empty id.
            success = !productionProId.isEmpty();
        }else{
            success = GlobalLogics.getProduction_factory().update_production_pro_by_id(productionProId,machineId,TRUE_COUNT,pro_loss_value,loss_type_id,remark,netContent,TOP_MATERIAL,beginTime,endTime,factId);
        }
        // productionProId is the created or found id, or empty when creation returned an empty id.
        return Record.of("success",success,"productionProId",productionProId);
    }
    
    /**
     * 更新下线奶
     */
    @WebMethod("factory_production/update_out_milk")
    public Record update_out_milk(JsonParams qp){
        JSONArray OUT_MILK_ID = qp.checkGetArray("OUT_MILK_ID");
        JSONArray OUT_VALUE = qp.checkGetArray("OUT_VALUE");
        String OUT_MILK_DATE = qp.checkGetString("OUT_MILK_DATE");
        String REMARK = qp.getStringDef("REMARK");
        int factId = qp.checkGetInt("FACTID");
        
        List<JsonParams> outMilks = new ArrayList<>();
        // Builds one parameter object per out-milk row, pairing OUT_MILK_ID[i] with OUT_VALUE[i].
        // OUT_VALUE must have at least as many entries, or getString(i) throws. Date, remark and
        // factory are copied into each object, and the whole list goes to the logic layer in one
        // call.
        for(int i = 0;i<OUT_MILK_ID.size();i++){
            JsonParams obj = new JsonParams().set("OUT_MILK_ID",OUT_MILK_ID.getString(i))
                        .set("OUT_VALUE",OUT_VALUE.getString(i))
                        .set("OUT_MILK_DATE",OUT_MILK_DATE)
                        .set("REMARK",REMARK).
                        set("FACTID",factId);
            outMilks.add(obj);
        }
        boolean success = GlobalLogics.getProduction_factory().update_out_milk(outMilks);
        return Record.of("success",success);
    }
    
    @SuppressWarnings("rawtypes")
    @WebMethod("factory_production/update_waitingInstall")
    public Record update_waitingInstall(JsonParams qp){
        String ORIGINAL_MILK_VALUE = qp.checkGetString("ORIGINAL_MILK_VALUE");
        String YIELD_OF_PRIMARY_PRODUCT = qp.checkGetString("YIELD_OF_PRIMARY_PRODUCT");
        String date = qp.checkGetString("date");
        // The record is chosen by WAITING_INSTALL_ID; the other fields mirror
        // create_waitingInstall without a creator.
        String WAITING_INSTALL_ID = qp.checkGetString("WAITING_INSTALL_ID");
        int factId = qp.checkGetInt("FACTID");
        List ENTER_CAGE_VALUES = qp.checkGetArray("CAGE_ENGE_VALUE");
        List MACHINE_IDS = qp.checkGetArray("MACHINE_ID");
        boolean success = GlobalLogics.getProduction_factory().update_waitingInstall(WAITING_INSTALL_ID,ORIGINAL_MILK_VALUE,YIELD_OF_PRIMARY_PRODUCT,date,ENTER_CAGE_VALUES,MACHINE_IDS,factId);
        return Record.of("success",success);
    }
    
    /**
     * 根据id 更新机器档案
     */
    @WebMethod("factory_production/update_machine_by_id")
    public Record update_machine_by_id(JsonParams qp){
        String machineId = qp.checkGetString("MACHINE_ID");
        String MACHINE_UNIT = qp.checkGetString("MACHINE_UNIT");
        String MACHINE_NAME = qp.checkGetString("MACHINE_NAME");
        String MACHINE_TYPE = qp.checkGetString("MACHINE_TYPE");
        int factId = qp.checkGetInt("FACTID");
        boolean success = GlobalLogics.getProduction_factory().update_machine_by_id(machineId,MACHINE_UNIT,MACHINE_NAME,MACHINE_TYPE,factId);
        return Record.of("success",success);
    }
    
    /**
     * 更新灌装计划
     */
    @SuppressWarnings("rawtypes")
    @WebMethod("factory_production/update_fillingInstall")
    public Record update_fillingInstall(JsonParams qp){
        String GYS_ID = qp.checkGetString("GYS_ID");
        String WL_ID = qp.checkGetString("WL_ID");
        // FILLING_INSTALL_DATE is optional here, unlike in create_fillingInstall where it is
        // required.
        String date = qp.getString("FILLING_INSTALL_DATE");
        String productId = qp.checkGetString("productId");
        String wlDate = qp.checkGetString("WL_DATE");
        String FILLING_INSTALL_ID = qp.checkGetString("FILLING_INSTALL_ID");
        int factId = qp.checkGetInt("FACTID");
        List FILLING_MACHINE_IDS = qp.checkGetArray("FILLING_MACHINE_ID");
        List FILLING_INSTALL_VALUES = qp.checkGetArray("FILLING_INSTALL_VALUE");
        boolean success = GlobalLogics.getProduction_factory().update_fillingInstall(FILLING_INSTALL_ID,wlDate,productId,FILLING_INSTALL_VALUES,FILLING_MACHINE_IDS,GYS_ID,WL_ID,date,factId);
        return Record.of("success",success);
    }
    
    /**
     * 修改生产检测单 备注
     */
    @WebMethod("factory_production/update_quality_check_remark")
    public Record update_quality_check_remark(JsonParams qp){
         String remark = qp.checkGetString("REMARK");
        String QUALITY_CHECK_ID =  qp.checkGetString("QUALITY_CHECK_ID");
        boolean success = GlobalLogics.getProduction_factory().update_quality_check_remark(remark,QUALITY_CHECK_ID);
        return Record.of("success",success);
    }
    
    
    @SuppressWarnings("rawtypes")
    @WebMethod("factory_production/update_mixed_material_record")
    public Record update_mixed_material_record(HttpServletRequest req, JsonParams qp){
        String date = qp.checkGetString("date");
        String MACHINE_ID = qp.checkGetString("MACHINE_ID"); //机器编号
        // The record is chosen by MIXED_RECORD_ID; the other fields mirror
        // create_mixed_material_record without a creator.
        String MIXED_RECORD_ID = qp.checkGetString("MIXED_RECORD_ID");
        String ITEM = qp.checkGetString("ITEM");
        List MIXED_MATERIAL_ID = qp.checkGetArray("MIXED_MATERIAL_ID"); //原料id
        List MIX_VALUE = qp.checkGetArray("MIX_VALUE");
        int factId = qp.checkGetInt("FACTID");
        boolean success = GlobalLogics.getProduction_factory().update_mixed_material_record(ITEM,MIXED_RECORD_ID,MACHINE_ID,MIX_VALUE,MIXED_MATERIAL_ID,date,factId);
        return Record.of("success",success);
    }
    
    /**
     * 修改人员
     */
    @SuppressWarnings("unchecked")
    @WebMethod("factory_production/update_production_person")
    public Record update_production_person(JsonParams qp){
        String personId = qp.checkGetString("PERSON_ID");
        String personType = qp.checkGetString("PERSON_TYPE");
        String remark = qp.getStringDef("REMARK");
        
        boolean success = GlobalLogics.getProduction_factory().update_production_person(personId,personType,remark);
        return Record.of("success",success);
    }
    
    @WebMethod("factory_production/update_quality_check_val")
    public Record update_quality_check_val(QueryParams qp, HttpServletRequest req){
        // The check value is written under the session user's display name, whether it is created
        // or updated.
        String person =  Current.getUser().getDisplayName();
        Context ctx = PortalContext.getContext(req, qp,true,false);
        String QUALITY_CHECK_ID = qp.checkGetString("QUALITY_CHECK_ID");
        String CHECK_TYPE_ID = qp.checkGetString("CHECK_TYPE_ID");
        String CHECK_TYPE_VALUE = qp.checkGetString("CHECK_TYPE_VALUE");

		RecordSet facts = GlobalLogics.getPlan().getAllFactory(ctx);
		// The literal text "null" in FACTID selects the FACT_ID of the first factory returned for
		// this context; any other value is parsed with 1 as the default. An empty factory list
		// makes get(0) fail. Several query handlers below repeat this rule.
		int factId = qp.getString("FACTID").equals("null") ? (int) facts.get(0).getInt("FACT_ID") : (int) qp.getInt("FACTID", 1);
        
        // The value is upserted by check sheet and check type. An empty TYPE_VALUE_ID means
        // nothing is stored yet, so a value is created with the factory id. Otherwise the existing
        // value id is updated and factId is not passed.
        Record old = GlobalLogics.getProduction_factory().query_quality_checkType_val(QUALITY_CHECK_ID,CHECK_TYPE_ID);
        String oldId = old.getString("TYPE_VALUE_ID");

        boolean success;
        if(oldId.isEmpty()){
            success = GlobalLogics.getProduction_factory().create_quality_checkType_val(person,QUALITY_CHECK_ID,CHECK_TYPE_ID,CHECK_TYPE_VALUE,factId);
        }else{
            success = GlobalLogics.getProduction_factory().update_quality_checkType_val(person,oldId,CHECK_TYPE_VALUE);
        }
        return Record.of("success",success);
    }
    
    /**
     * 修改检测单产品放行
     */
    @WebMethod("factory_production/update_quality_check_pass")
    public Record update_quality_check_pass(JsonParams qp){
        String proPass = qp.checkGetString("PRO_PASS");
        String QUALITY_CHECK_ID = qp.checkGetString("QUALITY_CHECK_ID");
        int type =  qp.getInt("type_type",9); //检测单类型
        // Only the pass value and the check sheet id reach the logic layer.
        boolean success = GlobalLogics.getProduction_factory().update_quality_check_pass(proPass,QUALITY_CHECK_ID);
        return Record.of("success",success);
    }
    
    /**
     * 更新检测单类型
     */
    @WebMethod("factory_production/update_quality_checkType_by_id")
    public Record update_quality_checkType_by_id(JsonParams qp){
        String checkTypeId = qp.checkGetString("CHECK_TYPE_ID");
        String checkTypeName = qp.checkGetString("CHECK_TYPE_NAME");
        String typeValue = qp.checkGetString("TYPE_VALUE");
        boolean success = GlobalLogics.getProduction_factory().update_quality_checkType_by_id(checkTypeId,checkTypeName,typeValue);
        return Record.of("success",success);
    }
    
    /**
     * 修改损耗类型
     */
    @WebMethod("factory_production/update_lossType")
    public Record update_lossType(JsonParams qp, HttpServletRequest req){
        String lossName = qp.checkGetString("LOSS_TYPE_NAME");
        String LOSS_TYPE_ID = qp.checkGetString("LOSS_TYPE_ID");
        boolean success = GlobalLogics.getProduction_factory().update_lossType(lossName, LOSS_TYPE_ID);
        return Record.of("success",success);
    }
    
    /**
     * 删除 损耗类型
     */
    @WebMethod("factory_production/remove_lossType")
    public Record remove_lossType(JsonParams qp){
        String LOSS_TYPE_ID = qp.checkGetString("LOSS_TYPE_ID");
        boolean success = GlobalLogics.getProduction_factory().remove_lossType_by_id(LOSS_TYPE_ID);
        return Record.of("success",success);
    }
    
    /**
     * 删除待入缸记录
     */
    @WebMethod("factory_production/delete_waitInstall")
    public Record delete_waitInstall(JsonParams q) {
        // The delete result flag from the logic layer is returned unchanged under success.
        boolean b = GlobalLogics.getProduction_factory().delete_waitInstall(q.checkGetString("WAITING_INSTALL_ID"));
        return Record.of("success",b);
    }
    
    
    /**
     * 根据id删除一条搅料记录
     */
    @WebMethod("factory_production/delete_mixed_material_record")
    public Record delete_mixed_material_record(JsonParams q){
         boolean b = GlobalLogics.getProduction_factory().delete_mixed_material_record(q.checkGetString("MIXED_RECORD_ID"));
         return Record.of("success",b);
    }
    
    /**
     * 删除人员
     */
    @SuppressWarnings("unchecked")
    @WebMethod("factory_production/delete_production_person")
    public Record delete_production_person(JsonParams qp){
        String personId = qp.checkGetString("PERSON_ID");
        boolean success = GlobalLogics.getProduction_factory().delete_production_person(personId);
        return Record.of("success",success);
    }
    
    /**
     * 根据物料id删除混料类型
     */
    @WebMethod("factory_production/delete_mixed_type_by_wlId")
    public Record delete_mixed_type_by_wlId(JsonParams qp){
        String WL_ID = qp.checkGetString("WL_ID");
        boolean success = GlobalLogics.getProduction_factory().delete_mixed_type_by_wlId(WL_ID);
        return Record.of("success",success);
    }
    
    
    /**
     * 删除灌装计划
     */
     @WebMethod("factory_production/delete_filling_install")
     public Record delete_filling_install(JsonParams jp){
         boolean success = GlobalLogics.getProduction_factory().delete_filling_install_by_id(jp.checkGetString("FILLING_INSTALL_ID"));
         return Record.of("success",success);
     }
    
    
    /**
     * 查询各省份的生产记录的产量
     */
    @WebMethod("factory_production/query_sumProduct_groupBy_province")
    public Record query_sumProduct_groupBy_province(JsonParams q){
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String PROVINCE = q.getStringDef("PROVINCE");
        // PROVINCE is optional. Both date bounds are required and passed on as text.
        Record data = GlobalLogics.getProduction_factory().query_sumProduct_groupBy_province(PROVINCE, beginDate,endDate);
        return Record.of("data",data);
    }
    
    /**
     * 根据下线奶做分页查询
     */
    @WebMethod("factory_production/query_out_milk_limit")
    public Record query_out_milk_limit(JsonParams qp){
        String out_beginDate = qp.getStringDef("out_beginDate");
        String out_endDate = qp.getStringDef("out_endDate");
        
        long begin= qp.getLong("begin",1),
            size = qp.getLong("size",10);
        // begin arrives as a 1-based page number and becomes a row offset. Page 3 with size 10
        // gives offset 20, page 1 gives 0, and page 0 gives -10.
        begin = (begin - 1)  * size;
        int factId = qp.checkGetInt("FACTID");
       Record data = GlobalLogics.getProduction_factory().query_out_milk_limit(begin,size,out_beginDate,out_endDate,factId);
        return Record.of("data",data);
    }
    
    
      /**
     * 查询工厂的所有机器
     */
    @WebMethod("factory_production/query_machine_all")
    public Record query_machine_all(QueryParams p, HttpServletRequest req){
        Context ctx = PortalContext.getContext(req, p,true,false);
		RecordSet facts = GlobalLogics.getPlan().getAllFactory(ctx);
		// FACTID is resolved as in update_quality_check_val.
		int factId = p.getString("FACTID").equals("null") ? (int) facts.get(0).getInt("FACT_ID") : (int) p.getInt("FACTID", 1);
        RecordSet data = GlobalLogics.getProduction_factory().query_machine_all(factId);
        // The same machine rows are returned as a list and as dataMap keyed by MACHINE_ID.
        return Record.of("data",data,"dataMap",data.toRecordMap("MACHINE_ID"));
    }
    
    
    /**
     * 根据日期获取当天生产计划及生产记录
     */
    @WebMethod("factory_production/query_proPlan_by_date")
    public Record query_proPlan_by_date(JsonParams qp){
        String nowDate = DateUtils.date();
        // date defaults to today's date from DateUtils.date().
        String date = qp.getString("date",nowDate);
        int factId = qp.checkGetInt("FACTID");
        // Factory 1 uses the default plan location, and any other factory uses
        // InventoryConfig.getHuiShanShengchanKw(). The numeric FACTID is still passed on.
        String kwId = (factId==1? InventoryConfig.getDefaultPlanKwId(): InventoryConfig.getHuiShanShengchanKw());
        Record proPlan = GlobalLogics.getProduction_factory().query_proPlan_by_date(date,kwId,factId);
        // The plan id read from the nested plan record drives the production lookup. An empty id
        // is passed on unchecked, unlike in the package variant below.
        String planId = proPlan.getRecord("plan").getString("PLAN_ID");
        
        Record pron = GlobalLogics.getProduction_factory().query_production_by_planId(planId);
        Record data = Record.of("proPlan",proPlan,"pron",pron);
        
        return Record.of("data",data);
    }
    
    
    /**
     * 包装车间 查询计划预算生产详情
     */
    @WebMethod("factory_production/query_proPlan_by_date_for_package")
    public Record query_proPlan_by_date_for_package(HttpServletRequest req, QueryParams qp) {
       
        Record record = new Record();
        String nowDate = DateUtils.date();
        
        // FACTID is read as text and defaults to "1". It fetches the factory and, through
        // Integer.valueOf, serves as the numeric id, so a non-numeric value throws
        // NumberFormatException.
        String FACTID = qp.getString("FACTID", "1");
        Record factory = GlobalLogics.getPlan().getSingleFactory(FACTID);
        
        String date = qp.getString("date",nowDate);
        record.put("DATE",date);
        // The factory's own DEF_KW_ID is preferred, with the default plan location as fallback.
        String kwId = factory.getString("DEF_KW_ID", InventoryConfig.getDefaultPlanKwId());
        record.put("KW_ID",kwId);
        
        Record proPlan = GlobalLogics.getProduction_factory().query_proPlan_by_date(date,kwId,Integer.valueOf(FACTID));
        
        String planId = proPlan.getRecord("plan").getString("PLAN_ID");
        record.put("PLAN_ID",planId);
        
        // Without a plan for the date, the response carries only DATE, KW_ID and the empty
        // PLAN_ID, with no DATA or DATA_TYPE.
        if(planId.length()<=0) {
            record.put("PLAN_ID",planId);
            return record;
        }
        
        RecordSet pron = GlobalLogics.getProduction_factory().queryProductionByPlanIdPackage(planId);
        
        // DATA_TYPE is 1 when packaging rows exist and 2 when the list is empty.
        int dType = 1;
        if(pron.size()<=0) {
           dType = 2;
        }
        
        record.put("DATA",pron);
        record.put("DATA_TYPE", dType);
        
        return record;
    }
    
    /**
     * 包装车间 查询 时间段内计划预算生产详情
     */
    @WebMethod("factory_production/query_proPlan_by_date_for_packages")
    public Record query_proPlan_by_date_for_packages(HttpServletRequest req, QueryParams qp) {
        
        Record record = new Record();
        String nowDate = DateUtils.date();
        
        String FACTID = qp.getString("FACTID", "1");
        Record factory = GlobalLogics.getPlan().getSingleFactory(FACTID);
        
        String sdate = qp.getString("startDate", nowDate);
        String edate = qp.getString("endDate", nowDate);
        
        String kwId = factory.getString("DEF_KW_ID", InventoryConfig.getDefaultPlanKwId());
        
        Record proPlan = GlobalLogics.getProduction_factory().query_proPlan_by_between_date(sdate, edate, kwId,Integer.valueOf(FACTID));
        
        // With no plans in the range, an empty Record is returned with no DATA or DATA_TYPE.
        if(proPlan.getRecordSet("plans").size()<=0) {
            return record;
        }
        
        // Production rows for every plan in the range are fetched in one call, bounded by the same
        // dates.
        RecordSet pron = GlobalLogics.getProduction_factory().queryProductionByPlanIdsPackage(sdate, edate, proPlan.getRecordSet("plans"));
        
        int dType = 1;
        if(pron.size()<=0) {
           dType = 2;
        }
        
        record.put("DATA",pron);
        record.put("DATA_TYPE", dType);
        
        return record;
    }
    

    /**
     * 包装车间 查询 时间段内计划预算生产详情
     * 输出Excel
     */
    @WebMethod("factory_production/export_package_records_excel")
    public Record export_package_records_excel(HttpServletRequest req, QueryParams qp) {
        
        // Reuses the range query, so FACTID, startDate and endDate mean the same here. The dates
        // are read again below to build the header.
        Record record = query_proPlan_by_date_for_packages(req,qp);
        
        String nowDate = DateUtils.date();
        String sdate = qp.getString("startDate", nowDate);
        String edate = qp.getString("endDate", nowDate);
        
        // num is the difference between the two bounds as computed by DateUtils.getDateDiff.
        long num = DateUtils.getDateDiff(sdate, edate);
        
        InnovExcel ie = new InnovExcel();
        
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        List<String> t1 = new ArrayList<String>();
        List<String> t2 = new ArrayList<String>();
        t1.addAll(Arrays.asList("序号","产品"));
        t2.add("生产");t2.add("包装");
        // The loop runs num+2 times. i = 0..num adds one MM-dd column per day counted from sdate,
        // and i = num+1 adds the total column. Each header cell in t1 is followed by a "0" filler
        // while t2 gets a 生产/包装 pair, so both rows stay the same length: with num = 2, each ends
        // with 10 cells.
        for(int i=0;i<=num+1;i++) {
            
            if(i==num+1) {
                t1.add("合计");
                t1.add("0");
            }else {
                t1.add(DateUtils.getAddDateByDay(sdate, i, "MM-dd"));
                t1.add("0");
            }
            
            t2.add("生产");t2.add("包装");
        }
        
        dataList.add(t1);dataList.add(t2);
        
        RecordSet rs = record.getRecordSet("DATA");
        
        int i = 1;
        List<String> t3 = null;
        // Each data row holds a 1-based index, the product name, the values of the row's list in
        // order, then sumTC and sumPC. Its length therefore depends on the size of list.
        for(Record r:rs) {
            t3 = new ArrayList<String>();
            
            t3.add(i++ + "");
            t3.add(r.getString("PRO_NAME"));
            
            // A null list or a null entry in it throws here.
            List<Double> pros = (List<Double>) r.get("list");
            for (Double d : pros) {
              t3.add(d.toString());
            }
            t3.add(r.get("sumTC").toString());
            t3.add(r.get("sumPC").toString());

            dataList.add(t3);
          }
        
        byte[] buff = ie.genInnovPackageRecordsBetweenDate(dataList,num);
        
        // 保存数据
        Configuration conf = GlobalConfig.get();
        // The storage class is named in configuration under service.export.excel.fileStorage and
        // instantiated by reflection on every export.
        StaticFileStorage sfs = ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        
        String rid = RandomUtils.generateNumString(4);
        
        // The name joins both date bounds with '-', ':' and spaces removed, plus the string from
        // RandomUtils.generateNumString(4), under a record_ prefix and .xls suffix.
        String file = "record_"+sdate.replace("-", "").replace(":", "").replace(" ", "")+"_"+edate.replace("-", "").replace(":", "").replace(" ", "")+"_" + rid + ".xls";
        OutputStream out = null;
        try {
          // Bytes are copied through a 16 KB buffer. An IOException becomes ServerException 9101,
          // and finally closes the stream quietly in all cases, including when sfs.create fails
          // and out is still null.
          out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
          IOUtils.copy(new ByteArrayInputStream(buff), out);
          out.flush();
        } catch (IOException e) {
          throw new ServerException(9101, e);
        } finally {
          IOUtils.closeQuietly(out);
        }
        
        // The URL formats the file name into the configured excelPattern, or into
        // /exportFileStorage/%s when no pattern is set.
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        ie = null;
        return Record.of("url", url0);
    }
    
    
    /**
     * 保存包装计划的包装数据
     */
    @WebMethod("factory_production/save_plan_package_product")
    public boolean save_plan_package_product(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        
        // Builds the portal context before any parameter is read; its return value is not kept.
        PortalContext.getContext(req, qp,true,true);
        String PLAN_ID = qp.checkGetString("PLAN_ID");
        // The plan's own KW_ID is looked up so each package figure is stored against that
        // location.
        Record plan = GlobalLogics.getPlan().getSinglePlanMainBase(PLAN_ID);
        String KW_ID = plan.getString("KW_ID");
        String PRO_VALUES = qp.checkGetString("PRO_VALUES");
        
        // PRO_VALUES is a comma-separated list of product@count pairs, for example "P1@5,P2@0".
        List<String> ls = StringUtils2.splitList(PRO_VALUES, ",", true);
        
        // An empty list skips both the reset and the updates, leaving stored figures as they were.
        if(ls.size()>0) {
            //支持更改在执行更新前进行重置
            GlobalLogics.getProduction_factory().resetPlanPackageProduct(PLAN_ID);
            
            for (String l : ls) {
                List<String> single = StringUtils2.splitList(l, "@", true);
                
                // Only counts above zero are written, so with "P1@5,P2@0" P1 gets 5 and P2 keeps
                // its reset value. The count must parse as an int: "2.5", or an entry without "@",
                // throws after the reset has already run, and no later entries are written.
                if(Integer.parseInt(single.get(1))>0) {
                    GlobalLogics.getProduction_factory().updatePlanPackageProductReal(PLAN_ID,single.get(0),new BigDecimal(single.get(1)),KW_ID);
                }
                
            }
        }
        
        // Returns true whenever no exception occurred.
        return true;
    }
    
    /**
     * 分页查询生产记录
     */
    @WebMethod("factory_production/query_proPlan_limit")
    public Record query_proPlan_limit(JsonParams qp){
        long begin= qp.getLong("begin",1),
            size = qp.getLong("size",10);
        // The page number becomes a row offset as in query_out_milk_limit.
        begin = (begin - 1)  * size;
        String beginDate = qp.checkGetString("BEGIN_DATE");
        String endDate = qp.checkGetString("END_DATE");
        String proId = qp.getStringDef("PRO_ID");
        String machineId = qp.getStringDef("MACHINE_ID");
        int factId = qp.checkGetInt("FACTID");
        // KW_ID falls back to the default plan location. PRO_ID and MACHINE_ID are optional
        // filters.
        String kwId = qp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        Record data = GlobalLogics.getProduction_factory().query_productionPro_limit(begin,size,beginDate,endDate,proId,machineId,kwId,factId);
            return Record.of("data",data);
    }
    
    /**
     * 查询所有预选损耗记录
     */
    @WebMethod("factory_production/query_lossType_all")
    public Record query_lossType_all(JsonParams p){
        // Loss types are returned only as a map keyed by LOSS_TYPE_ID, not as a list.
        Map lossTypes = GlobalLogics.getProduction_factory().query_lossType_all().toRecordMap("LOSS_TYPE_ID");
        return Record.of("data",lossTypes);
    }
    
    /**
     * 查询灌装机编号加上计划灌装量
     */
    @WebMethod("factory_production/query_machine_waitingInstall")
    public Record query_machine_waitingInstall(QueryParams p, HttpServletRequest req){
        Context ctx = PortalContext.getContext(req, p,true,false);
		RecordSet facts = GlobalLogics.getPlan().getAllFactory(ctx);
		// FACTID is resolved as in update_quality_check_val.
		int factId = p.getString("FACTID").equals("null") ? (int) facts.get(0).getInt("FACT_ID") : (int) p.getInt("FACTID", 1);
        RecordSet data = GlobalLogics.getProduction_factory().query_machine_waitingInstall(factId);
        return Record.of("data",data);
        
    }
    
     /**
     * 查询灌装机编号加上计划灌装量
     */
    @WebMethod("factory_production/query_machine_fillingInstall")
    public Record query_machine_fillingInstall(QueryParams p, HttpServletRequest req){
        Context ctx = PortalContext.getContext(req, p,true,false);
		RecordSet facts = GlobalLogics.getPlan().getAllFactory(ctx);
		int factId = p.getString("FACTID").equals("null") ? (int) facts.get(0).getInt("FACT_ID") : (int) p.getInt("FACTID", 1);
        RecordSet data = GlobalLogics.getProduction_factory().query_machine_fillingInstall(factId);
        // As with query_machine_all, the rows come both as a list and as a map keyed by
        // MACHINE_ID.
        return Record.of("data",data,"dataMap",data.toRecordMap("MACHINE_ID"));
        
    }
    
    
    /**
     * 获取单条生产检测单
     */
    @WebMethod("factory_production/query_check_order_by_id")
    public Record query_check_order_by_id(JsonParams qp){
        String QUALITY_CHECK_ID = qp.checkGetString("QUALITY_CHECK_ID");
        Record r = GlobalLogics.getProduction_factory().query_quality_check_by_id(QUALITY_CHECK_ID);
        return Record.of("data",r);
    }
    
    @WebMethod("factory_production/query_waitingInstall_by_installDate")
    public Record query_waitingInstall_by_installDate(JsonParams qp){
        String date = qp.checkGetString("date");
        // The lookup is by install date only; no FACTID is read.
        RecordSet rs = GlobalLogics.getProduction_factory().query_waitingInstall_by_installDate(date);
        return Record.of("data",rs);
    }
    
    
    /**
     * 根据id查询机器档案
     */
    @WebMethod("factory_production/query_machine_by_id")
    public Record query_machine_by_id(JsonParams qp){
        String machineId = qp.checkGetString("MACHINE_ID");
        Record rs = GlobalLogics.getProduction_factory().query_machine_by_id(machineId);
        return Record.of("data",rs);
    }
    
    /**
     * 查询灌装记录分页
     */
    @WebMethod("factory_production/query_fillingInstall_limit")
    public Record query_fillingInstall_limit(JsonParams qp){
        long begin= qp.getLong("begin",1),
            size = qp.getLong("size",10);
        // The page number becomes a row offset as in query_out_milk_limit.
        begin = (begin - 1)  * size;

        String filling_beginDate = qp.checkGetString("filling_beginDate");
        String filling_endDate = qp.checkGetString("filling_endDate");
        String wl_beginDate = qp.getStringDef("wl_beginDate");
        String wl_endDate = qp.getStringDef("wl_endDate");
        int factId = qp.checkGetInt("FACTID");
        // PRO_ID, GYS_ID and WL_ID are optional array filters. The filling date range is required,
        // while the material date range is optional.
        List proId = qp.getArrayDef("PRO_ID");
        List gysId = qp.getArrayDef("GYS_ID");
        List wlId = qp.getArrayDef("WL_ID");
        
        Record result = GlobalLogics.getProduction_factory().query_fillingInstall_limit(begin,size,filling_beginDate,filling_endDate,proId,gysId,wl_beginDate,wl_endDate,wlId,factId);
        
        return Record.of("data",result);
    }
    
    /**
     * 查询待入缸页面
     */
    @WebMethod("factory_production/query_waitingInstall_limit")
    public Record query_waitingInstall_limit(JsonParams qp){
        
        String waitingBeginDate = qp.getStringDef("waitingBeginDate");
        String waitingEndDate = qp.getStringDef("waitingEndDate");
        String YIELD_OF_PRIMARY_PRODUCT = qp.getStringDef("YIELD_OF_PRIMARY_PRODUCT");
        int factId = qp.checkGetInt("FACTID");
        
        long begin= qp.getLong("begin",1),
                size = qp.getLong("size",10);
        begin = (begin - 1)  * size;
        
        
        // Every filter here is optional except FACTID; the page offset is computed as in
        // query_out_milk_limit.
        Record result = GlobalLogics.getProduction_factory().query_waitingInstall_limit(YIELD_OF_PRIMARY_PRODUCT,waitingBeginDate,waitingEndDate,factId,begin,size);
         return Record.of("data",result);
    }
    
    /**
     * 查询所有原料
     */
    @WebMethod("factory_production/query_mixed_material_all")
    public Record query_mixed_material_all(){
        RecordSet rs = GlobalLogics.getProduction_factory().query_mixed_material_all();
        // Materials are returned both keyed by MIXED_MATERIAL_ID under data and as the plain list
        // under dataList. The mixing-machine handler below uses the opposite keys: data for the
        // list and dataMap for the map.
        Map data = rs.toRecordMap("MIXED_MATERIAL_ID");
        return Record.of("data",data,"dataList",rs);
    }
    
    /**
     * 查询所有搅料机
     */
    @WebMethod("factory_production/query_mixed_machine_all")
    public Record query_mixed_machine_all(){
         RecordSet rs = GlobalLogics.getProduction_factory().query_mixed_machine_all();
        Map data = rs.toRecordMap("MACHINE_ID");
        return Record.of("data",rs,"dataMap",data);
    }
     
    /**
     * 根据物料id查询混料类型
     */
    @WebMethod("factory_production/query_mixed_material_by_wlId")
    public Record query_mixed_material_by_wlId(JsonParams qp){
        String wlId = qp.checkGetString("WL_ID");
        // The logic layer's Record is returned directly rather than wrapped under data.
        return GlobalLogics.getProduction_factory().query_mixed_material_by_wlId(wlId);
    }
    
     /**
     * 分页查询混料记录
     */
    @WebMethod("factory_production/query_mixed_material_record_limit")
    public Record query_mixed_material_record_limit(JsonParams qp){
        String mix_beginDate = qp.checkGetString("mix_beginDate");
        String mix_endDate = qp.checkGetString("mix_endDate");
        int factId = qp.checkGetInt("FACTID");
        List MACHINE_ID = qp.getArrayDef("MACHINE_ID"); //机器id
        List M_ID = qp.getArrayDef("M_ID"); //原料id
        List M_ITEM = qp.getArrayDef("M_ITEM"); //阶段
        
        long begin= qp.getLong("begin",1),
            size = qp.getLong("size",10);
        // The page number becomes a row offset as in query_out_milk_limit.
        begin = (begin - 1)  * size;
        Record result = GlobalLogics.getProduction_factory().query_mixed_material_record_limit(MACHINE_ID,mix_beginDate,mix_endDate,begin,size,M_ID,M_ITEM,factId);
        return Record.of("data",result);
        
    }
    
    /**
     * 获取所有阶段
     */
    @WebMethod("factory_production/query_item_all")
    public Record query_item_all(JsonParams qp){
        RecordSet result = GlobalLogics.getProduction_factory().query_item_all();
        return Record.of("data",result);
    }
    
    /**
     * 获取所有的下线奶类型
     */
    @WebMethod("factory_production/query_out_milk_type")
    public Record query_out_milk_type(){
        RecordSet rs = GlobalLogics.getProduction_factory().query_out_milk_type();
        // Out-milk types are returned as list and as a map keyed by OUT_TYPE_ID.
        return Record.of("list",rs,"map",rs.toRecordMap("OUT_TYPE_ID"));
    }
    
    /**
     * 分页查询生产检测单
     */
    @WebMethod("factory_production/query_quality_check_limit")
    public Record query_quality_check_limit(JsonParams qp){
        long begin= qp.getLong("begin",1),
        size = qp.getLong("size",10);
        begin = (begin - 1)  * size;
        String PRODUCED_TIME = qp.getStringDef("PRODUCED_TIME");
        String KW_ID = qp.getStringDef("KW_ID");
        String proPass = qp.getStringDef("PRO_PASS");
        String proId = qp.getStringDef("PRO_ID");
        String QUALITY_CHECK_ID = qp.getStringDef("QUALITY_CHECK_ID");
        // CHECK_TYPE_TYPE and FACTID are required, while the other string filters are optional.
        String CHECK_TYPE_TYPE = qp.checkGetString("CHECK_TYPE_TYPE");
        int factId = qp.checkGetInt("FACTID");
        
        Record data = GlobalLogics.getProduction_factory().query_quality_check_limit(begin,size,CHECK_TYPE_TYPE,PRODUCED_TIME,KW_ID,proPass,proId,QUALITY_CHECK_ID, factId);
        // personType is -1 when the logged-in user has no production person record or the record
        // lacks PERSON_TYPE.
        long personType = getPerson().getInt("PERSON_TYPE", -1L);
        return Record.of("data",data,"personType",personType); //返回当前登录人的权限
    }
    
    /**
     * 分页查询试饮检测单
     */
    @WebMethod("factory_production/query_quality_check_foretaste_limit")
    public Record query_quality_check_foretaste_limit(JsonParams qp){
        long begin = qp.getLong("begin",1),
             size = qp.getLong("size", 100);
        begin = (begin - 1)  * size;
        // Both bounds are read from FORETASTE_DATE, so they are always equal. The first read is
        // optional, but the second makes the parameter required.
        String BEGIN_DATE = qp.getStringDef("FORETASTE_DATE");
        String END_DATE = qp.checkGetString("FORETASTE_DATE");
        String proPass = qp.getStringDef("PRO_PASS");
        String proId = qp.getStringDef("PRO_ID");
        String CHECK_TYPE_TYPE = qp.getStringDef("CHECK_TYPE_TYPE");
        int factId = qp.checkGetInt("FACTID");

        Record data = GlobalLogics.getProduction_factory().query_quality_check_foretaste_limit(begin,size,CHECK_TYPE_TYPE,BEGIN_DATE,END_DATE,proPass,proId, factId);
        long personType = getPerson().getInt("PERSON_TYPE", -1L);
        return Record.of("data", data, "personType", personType);
    }

    @WebMethod("factory_production/create_foretaste")
    public Object create_foretaste(JsonParams qp) {
        String FORETASTE_DATE = qp.checkGetString("FORETASTE_DATE");
        // Both arrays are read with getArray, so they are optional, and they are passed on
        // together with the tasting date.
        JSONArray productionDates = qp.getArray("TASTE_PRODUCTION_DATE");
        JSONArray proIds = qp.getArray("TASTE_PRO_ID");
        String personName = Current.getUser().getDisplayName();
        // checkGetInt("FACTID") is evaluated as the default argument before getInt runs, so FACTID
        // is required even when AFactId is given. AFactId wins when it is present.
        int factId = qp.getInt("AFactId", qp.checkGetInt("FACTID"));

        boolean success = GlobalLogics.getProduction_factory().create_foretaste(productionDates, proIds, FORETASTE_DATE, personName, factId);
        // A BackResult is returned here instead of a Record.
        return BackResult.success(success);
    }

    /**
     * 删除工厂关联的试饮检测单
     */
    @WebMethod("factory_production/remove_foretaste")
    public Object remove_foretaste(JsonParams qp) {
        String QUALITY_CHECK_ID = qp.checkGetString("QUALITY_CHECK_ID");
        String FORETASTE_DATE = qp.checkGetString("FORETASTE_DATE");
        // FACTID defaults to 1 here rather than being required.
        int factId = qp.getInt("FACTID", 1);

        boolean success = GlobalLogics.getProduction_factory().remove_foretaste(FORETASTE_DATE, QUALITY_CHECK_ID, factId);
        return BackResult.success(success);
    }
    
    /**
     * 查询所有未添加的人员
     */
    @WebMethod("factory_production/query_production_unPerson")
    public Record query_production_unPerson(JsonParams qp){
        String personName = qp.getStringDef("personName");
        // personName is an optional filter; when absent, getStringDef supplies its default.
        RecordSet rs = GlobalLogics.getProduction_factory().query_production_unPerson(personName);
        return Record.of("data",rs);
    }
    
    /**
     * 查询已添加生产人员列表
     */
    @WebMethod("factory_production/query_production_person")
    public Record query_production_person(JsonParams qp){
        String personName = qp.getStringDef("personName");
         RecordSet rs = GlobalLogics.getProduction_factory().query_production_person(personName);
         return Record.of("data",rs);
    }
    
    /**
     * 查询物料
     */
    @WebMethod("factory_production/query_wl")
    public Record query_wl(JsonParams q){
        String WL_NAME = q.getStringDef("WL_NAME");
        String WL_TYPE = q.getStringDef("WL_TYPE");
        // 转义类型和名称中的引号和反斜杠，避免拼接进SQL时被注入
        String[] wlTypes = WL_TYPE.split(",");
        for (int i = 0; i < wlTypes.length; i++) {
            wlTypes[i] = escapeSqlLiteral(wlTypes[i]);
        }
        // An empty WL_TYPE still splits into one element, but WL_TYPE is reset to "" so andIf
        // skips its IN clause. Otherwise the escaped types are joined by SqlUtils.joinStrUnique
        // into the IN list.
        WL_TYPE = WL_TYPE.isEmpty() ? "":SqlUtils.joinStrUnique(",", wlTypes);
        String wlNameSafe = escapeSqlLiteral(WL_NAME);
        // Reads t_sys_wl directly instead of going through the logic layer, keeping only rows
        // without DELETE_TIME. The escaped name is wrapped in %, so % and _ typed in WL_NAME still
        // act as LIKE wildcards.
        RecordSet rs = SqlEx.dql(60).select("*")
                .from("t_sys_wl").where("DELETE_TIME IS NULL")
                .andIf(!WL_TYPE.isEmpty(),"WL_TYPE in ("+WL_TYPE+")")
                .andIf(!WL_NAME.isEmpty(),"WL_NAME LIKE '%"+wlNameSafe+"%'")
                .toRecordSet();
        // Only the map keyed by WL_ID is returned.
        return Record.of("map",rs.toRecordMap("WL_ID"));
    }
    
    /**
     * 查询所有库位
     */
    @WebMethod("factory_production/query_kw_all")
    public Record query_kw_all(){
        RecordSet rs = GlobalLogics.getProduction_factory().query_kw_all();
       return Record.of("data",rs,"dataMap",rs.toRecordMap("KW_ID"));
    }
    
    /**
     * 查询检测单类型
     */
    @WebMethod("factory_production/query_quality_checkType_all")
    public Record query_quality_checkType_all(QueryParams p, HttpServletRequest req){
        Context ctx = PortalContext.getContext(req, p,true,false);
		RecordSet facts = GlobalLogics.getPlan().getAllFactory(ctx);
		// FACTID is resolved as in update_quality_check_val. TYPE is passed on as read.
		int factId = p.getString("FACTID").equals("null") ? (int) facts.get(0).getInt("FACT_ID") : (int) p.getInt("FACTID", 1);
		String type = p.getString("TYPE");
        RecordSet rs = GlobalLogics.getProduction_factory().query_checkType_by_type(type, factId);
        // The same check types are returned in three forms: the list, a map by CHECK_TYPE_ID, and
        // a TYPE-to-CHECK_TYPE_ID mapping built by toRecordMapping.
        return Record.of("data",rs,"dataMap",rs.toRecordMap("CHECK_TYPE_ID"),"typeList",rs.toRecordMapping("TYPE", "CHECK_TYPE_ID"));
    }
    
    /**
     * 导出下线奶Excel
     */
    @WebMethod("factory_production/excel_query_out_milk_limit")
    public Record excel_query_out_milk_limit(JsonParams qp){
        // Reruns the paged query with the same parameters, so only the requested page (10 rows by
        // default) is exported. Its result maps each date to a map from out-type id to record.
        Map<String,Map<String,Record>> data = (Map<String,Map<String,Record>>)query_out_milk_limit(qp).getRecord("data").get("result");
        RecordSet printData = new RecordSet();
        String sheetName = qp.getStringDef("out_beginDate") + "至" + qp.getStringDef("out_endDate");
        List title = new ArrayList();
        RecordSet outType = GlobalLogics.getProduction_factory().query_out_milk_type();
        
        // The header is 日期 followed by one column per out-milk type in the order of
        // query_out_milk_type. Each row fills its cells under the type ids in that same order.
        title.add("日期");   
        for(Record e:outType){
            title.add(e.getString("OUT_TYPE_NAME"));
        }
        
        for(Map.Entry<String,Map<String,Record>> e: data.entrySet()){
            Record newe = new Record();
            newe.set("日期",e.getKey());
            Map<String,Record> v = e.getValue();
            for(Record t:outType){
                String tId = t.getString("OUT_TYPE_ID");
                // A date that lacks any out-milk type throws NullPointerException here, because
                // v.get(tId) is used without a check.
                newe.set(tId,v.get(tId).getString("OUT_VALUE"));
            }
            printData.add(newe);
        }
        
       return excelResult(sheetName,title,printData);
    }
    
    /**
     * 导出生产检测记录Excel
     */
    @WebMethod("factory_production/excel_query_quality_check_limit")
    public Record excel_query_quality_check_limit(JsonParams qp, HttpServletRequest req){
        // Reuses the paged quality-check query, so only one page of check sheets is exported.
        Record data = query_quality_check_limit(qp).getRecord("data");
        RecordSet printData = new RecordSet();
        String sheetName = qp.checkGetString("PRODUCED_TIME");
        List title = new ArrayList();
        int factId = qp.checkGetInt("FACTID");
        Map<String,Record> pros =  GlobalLogics.getSysProduct().getAllProducts().toRecordMap("PRO_ID");
        RecordSet checkTypes = GlobalLogics.getProduction_factory().query_quality_checkType_all(factId);
        title.addAll(Arrays.asList("库位编码","产品线","产品","生产日期"));
        for(Record e:checkTypes){
            title.add(e.getString("CHECK_TYPE_NAME"));
        }
        title.addAll(Arrays.asList("备注","产品放行"));
        
        for(Record e:data.getRecordSet("result")){
                Record newe = new Record();
                // Product line and name come from the product map by PRO_ID, and the date keeps
                // the first 10 characters of PRODUCED_TIME. A product missing from the map, or a
                // time shorter than 10 characters, throws.
                newe.set("QUALITY_CHECK_ID",e.getString("QUALITY_CHECK_ID"))
                    .set("PRO_LINE",pros.get(e.getString("PRO_ID")).getString("PRO_TYPE"))
                    .set("PRO_NAME",pros.get(e.getString("PRO_ID")).getString("PRO_NAME"))
                    .set("PRODUCED_TIME",e.getString("PRODUCED_TIME").substring(0,10));
                // Check values are looked up per check type in the CHECK_TYPE_VALUE map, and
                // Tools.safe is applied to each before TYPE_VALUE is read.
                Map cvals = e.safeGet("CHECK_TYPE_VALUE",Map.class);
                for(Record c:checkTypes){
                    String cId = c.getString("CHECK_TYPE_ID");
                    newe.set(cId,Tools.safe(cvals.get(cId),Record.class).getString("TYPE_VALUE"));
                }
                newe.set("REMARK",e.getString("REMARK"))
                    .set("PRO_PASS_STR",e.getString("PRO_PASS_STR"));
               printData.add(newe);
            }
            
       return excelResult(sheetName,title,printData);
    }
    
    /**
     * 导出当天生产列表Excel
     */
    @WebMethod("factory_production/excel_query_proPlan_by_date")
    public Record excel_query_proPlan_by_date(JsonParams qp){
         // Reuses query_proPlan_by_date, so date and FACTID select the same plan and production
         // data.
         Record data = query_proPlan_by_date(qp).getRecord("data");
         Map<String,Record> proMap = GlobalLogics.getSysProduct().getAllProducts().toRecordMap("PRO_ID");
         RecordSet lossTypes = GlobalLogics.getProduction_factory().query_lossType_all();
         RecordSet planPro = data.getRecord("proPlan").getRecordSet("planPro");
         Map<String,Record> pronPro = (Map<String,Record>)data.getRecord("pron").get("pron_pro");
         RecordSet printData = new RecordSet();
         
         String sheetName = qp.checkGetString("date");
         List title = new ArrayList();
         title.addAll(Arrays.asList("产品编码","产品线","产品","生产机型","计划产量","实际产量","准确率(%)","报废率(%)","总报废"));
         for(Record e:lossTypes){
             title.add(e.getString("LOSS_TYPE_NAME"));
         }
         title.add("备注");
         
         for(Record e:planPro){
             Record newe = new Record();
             String proId = e.getString("PRO_ID");
             Record pro = proMap.get(proId);
             // A planned product without production data gets an empty record, so the reads below
             // come from an empty record.
             Record n = pronPro.get(proId);
             if(n == null){
                 n = new Record();
             }
             
             // ACCURACY_VALUE is stored as a fraction and exported as a percentage: 0.953 becomes
             // "95.30" and is parsed back to 95.3. An empty value becomes 0.
             String ACCURACY_VALUE = "";
             if(!n.getString("ACCURACY_VALUE").isEmpty()){
                 ACCURACY_VALUE = doubleFormat(100.0 * Double.valueOf(n.getString("ACCURACY_VALUE")));
             }
             
             // PRO_LOSS_ODDS gets the same fraction-to-percentage treatment with "0" as default,
             // while PRO_LOSS_VALUE must parse as a number. The product code, line and name
             // require the product to be in proMap.
             newe.set("PRO_CODE",pro.getString("PRO_CODE"))
                 .set("PRO_TYPE",pro.getString("PRO_TYPE"))
                 .set("PRO_NAME",pro.getString("PRO_NAME"))
                 .set("MACHINE_NAME",n.getString("MACHINE_NAME"))
                 .set("REALLY_PRO_COUNT",e.getInt("REALLY_PRO_COUNT"))
                 .set("TRUE_COUNT",n.getInt("TRUE_COUNT"))
                 .set("TRUE_COUNT",n.getString("TRUE_COUNT"))
                 .set("ACCURACY_VALUE",ACCURACY_VALUE.isEmpty() ? 0 : Double.valueOf(ACCURACY_VALUE))
                 .set("PRO_LOSS_ODDS",Double.valueOf(doubleFormat(100.0 * Double.valueOf(n.getString("PRO_LOSS_ODDS","0")))))
                 .set("PRO_LOSS_VALUE",Double.valueOf(n.getString("PRO_LOSS_VALUE")));
                 
             for(Record lt:lossTypes){
                 Object ltv = n.get("LOSS_TYPE_VAL");
                 // With no loss values for the row, each loss type writes an empty cell under its
                 // own id instead of a value.
                 if(ltv == null){
                     newe.set(lt.getString("LOSS_TYPE_ID"),"");
                     continue;
                 }
                 // When loss values exist, each loss type must be in the row's map, or
                 // lossVals.get(ltId) throws.
                 Map<String,Record> lossVals = (Map<String,Record>)ltv;
                 String ltId = lt.getString("LOSS_TYPE_ID");
                 newe.set(ltId,lossVals.get(ltId).getInt("LOSS_TYPE_VALUE"));
             }
             newe.set("REMARK",n.getString("REMARK"));
             
             printData.add(newe);
         }
         
         return excelResult(sheetName,title,printData);
    }
    
    /**
     * 防止导出NAN !null null
     */
    private String doubleFormat(Object val){
        // Returns "0" for null, empty text or the string "null". Anything else goes to
        // DecimalFormat "0.00", which rounds to two decimals (95.3 gives "95.30"). That formatter
        // needs a Number, so a non-numeric string throws IllegalArgumentException.
        if(null!=val && !val.toString().isEmpty() && !"null".equals(val)){
            return new DecimalFormat("0.00").format(val);
        }else{
            return "0";
        }
    }
    
    /**
     * 导出灌装计划
     */
    @WebMethod("factory_production/excel_query_fillingInstall_limit")
    public Record excel_query_fillingInstall_limit(JsonParams qp){
        // Reuses the paged filling query, so only the requested page is exported.
        RecordSet data = query_fillingInstall_limit(qp).getRecord("data").getRecordSet("result");
        String sheetName = qp.checkGetString("filling_beginDate") + "至"+ qp.checkGetString("filling_endDate");
        List title = new ArrayList();
        title.addAll(Arrays.asList("灌装日期","产品","物料","物料日期","供应商","灌装机","填充量"));
        RecordSet printData = new RecordSet();
        
        for(Record e:data){
            Record newe = new Record();
            newe.set("灌装日期",e.getString("FILLING_INSTALL_DATE"))
                .set("产品",e.getString("PRODUCT_NAME"))
                .set("物料",e.getString("WL_NAME"))
                .set("物料日期",e.getString("WL_DATE"))
                .set("供应商",e.getString("GYS_NAME"));
            RecordSet d = e.getRecordSet("DETAIL");
            // Machine cells are added per detail row under keys built from the machine name:
            // 机器+name holds the name and 机器量+name the amount. These keys do not appear in the
            // title list, which ends at 填充量.
            for(Record f :d){
                String n = f.getString("MACHINE_NAME");
                newe.set("机器"+n,n).set("机器量"+n,f.getString("FILLING_INSTALL_VALUE"));
            }
            
            printData.add(newe);
        }
        
        return excelResult(sheetName,title,printData);
    }
    
    /**
     * 导出混料记录Excel
     */
    @WebMethod("factory_production/excel_query_mixed_material_record_limit")
    public Record excel_query_mixed_material_record_limit(JsonParams qp){
        Record data = query_mixed_material_record_limit(qp);
        RecordSet rs = data.getRecord("data").getRecordSet("result");
        String sheetName = qp.checkGetString("mix_beginDate") + "至" + qp.checkGetString("mix_endDate");
         List title = new ArrayList();
         RecordSet printData = new RecordSet();
         title.addAll(Arrays.asList("日期","混料罐","总值"));
         RecordSet mat = GlobalLogics.getProduction_factory().query_mixed_material_all();
         for(Record e:mat){
             title.add(e.getString("MIXED_MATERIAL_NAME"));
         }
         for(Record e:rs){
            Record newe = new Record();
            List<Record> l = (List<Record>)e.get("MIX_CONSTITUTE");
            newe.set("MIXED_DATE",e.getString("MIXED_DATE"))
                .set("MACHINE_NAME",e.getString("MACHINE_NAME"))
                .set("MIXED_VALUE",e.getString("MIXED_VALUE"));
            // MIX_CONSTITUTE is indexed by MIXED_MATERIAL_ID. Each material of the full list is
            // then looked up, and one missing from a record throws NullPointerException at ev.
            HashMap<String,Record> m = toMapping(l,"MIXED_MATERIAL_ID");
            for(Record le:mat){
                Record ev = m.get(le.getString("MIXED_MATERIAL_ID"));
                // Cells are keyed by material name, the same text used for the matching title.
                newe.set(le.getString("MIXED_MATERIAL_NAME"),ev.getString("CONSTITUTE_VALUE"));
            }
            printData.add(newe);
         }
         
         return excelResult(sheetName,title,printData);
    }
    
    /**
     * 导出生产记录
     */
    @WebMethod("factory_production/excel_query_proPlan_limit")
    public Record excel_query_proPlan_limit(JsonParams qp){
         Record data = query_proPlan_limit(qp).getRecord("data");
         int factId = qp.checkGetInt("FACTID");
         RecordSet lossTypes = GlobalLogics.getProduction_factory().query_lossType_all();
         Map<String,Record> pros =  GlobalLogics.getSysProduct().getAllProducts().toRecordMap("PRO_ID");
         ExcelContext c = new ExcelContext();
         
         // The sheet name uses getStringDef for the date bounds, although query_proPlan_limit
         // above has already required them.
         c.sheetName = qp.getStringDef("BEGIN_DATE") + " 至 " + qp.getStringDef("END_DATE");
         c.titles.addAll(Arrays.asList("生产日期","产品","计划产量","实际产量","准确率"));
         for(Record e:lossTypes){
             c.titles.add(e.getString("LOSS_TYPE_NAME"));
         }
         c.titles.addAll(Arrays.asList("报废率","生产机型","顶料","备注"));
         
         
        // loss maps PRODUCTION_PRO_ID to a map from loss type id to loss record, and plans maps
        // PLAN_ID to the plan.
        LinkedHashMap lossVal = data.safeGet("loss",LinkedHashMap.class);
        LinkedHashMap plan = data.safeGet("plans", LinkedHashMap.class);
        for (Record e : data.getRecordSet("result")) {
            // First cell is the plan's END_DATE, looked up by PLAN_ID in the plans map; a plan
            // missing there throws. The counts are copied from the row, and accuracy is turned
            // from a fraction into a percentage.
            Record copy = new Record().set("END_DATE", ((Map) plan.get(e.getString("PLAN_ID"))).get("END_DATE") + "")
                    .set("PRO_NAME_SX", pros.get(e.getString("PRO_ID")).getString("PRO_NAME_SX"))
                    .set("PLAN_COUNT", e.get("PLAN_COUNT")).set("TRUE_COUNT", e.get("TRUE_COUNT"))
                    .set("ACCURACY_VALUE", StringUtils2.doubleFormat(e.getFloat("ACCURACY_VALUE") * 100.0));
            Map m = (Map) lossVal.get(e.getString("PRODUCTION_PRO_ID"));
            for (Record l : lossTypes) {
                // A row without loss data, or without a given type, shows 未填写 (not filled) for
                // that type instead of failing.
                Object loss = m == null ? null : m.get(l.getString("LOSS_TYPE_ID"));
                String lval = "未填写";
                if (loss != null) {
                    lval = ((Map)loss).get("LOSS_TYPE_VALUE") + "";
                }
                copy.set(l.getString("LOSS_TYPE_ID"), lval);
            }
            // PRO_LOSS_ODDS is also turned from a fraction into a percentage, through
            // StringUtils2.doubleFormat.
            copy.set("PRO_LOSS_ODDS", StringUtils2.doubleFormat(e.getFloat("PRO_LOSS_ODDS") * 100.0)).set("MACHINE_NAME", e.get("MACHINE_NAME"))
                    .set("TOP_MATERIAL", e.get("TOP_MATERIAL")).set("REMARK", e.get("REMARK"));
            c.data.add(copy);
         }
         // The workbook is built by Tools.excelResult from the ExcelContext rather than by the
         // private excelResult below.
         return Tools.excelResult(c);
    }
    
    /**
     * 导出待入缸记录
     */
    @WebMethod("factory_production/excel_query_waitingInstall_limit")
    public Record excel_query_waitingInstall_limit(JsonParams qp){
       RecordSet data = query_waitingInstall_limit(qp).getRecord("data").getRecordSet("result");
       String sheetName =  qp.checkGetString("waitingBeginDate") + "至"  +  qp.checkGetString("waitingEndDate");
       List title = new ArrayList();
       RecordSet printData = new RecordSet();
    
       title.addAll(Arrays.asList("日期","填写人","原奶量","入缸总量","出成率"));
       int factId = qp.checkGetInt("FACTID");
       // The machine list from query_machine_waitingInstall sets both the extra title columns and
       // the per-row lookups below.
       RecordSet machine = GlobalLogics.getProduction_factory().query_machine_waitingInstall(factId);
       for(Record e:machine){
          String name = e.getString("MACHINE_NAME");
          title.add(name);
       }
       
       for(Record e:data){
           Record newe = new Record();
           newe.set("WAITING_INSTALL_DATE",e.getString("WAITING_INSTALL_DATE"))
               .set("CREATE_PERSON",e.getString("CREATE_PERSON"))
               .set("ORIGINAL_MILK_VALUE",e.getString("ORIGINAL_MILK_VALUE"))
               .set("ENTER_CAGE_VALUE_ALL",e.getString("ENTER_CAGE_VALUE_ALL"))
               .set("YIELD_OF_PRIMARY_PRODUCT",e.getString("YIELD_OF_PRIMARY_PRODUCT"));
           Map<String,Record> enter = e.getRecordSet("CAGE_ENTER").toRecordMap("MACHINE_ID");
           for(Record c:machine){ //按机器顺序排列
               String id = c.getString("MACHINE_ID");
               // A machine with no cage amount in this record throws at enter.get(id).
               newe.set(id,enter.get(id).getString("ENTER_CAGE_VALUE"));
           }
          printData.add(newe);
       }
       return excelResult(sheetName,title,printData);
    }
    
    /**
     * 获取采购预估详情列表
     */
    @WebMethod("factory_production/getTakeEstimateGoods")
    public RecordSet getTakeEstimateGoods(JsonParams q) {
        String sdate = q.checkGetString("sdate");
		String edate = q.checkGetString("edate");
		String kwId = q.checkGetString("kwType");
		// kwType is translated by Constants.getDcType before being passed on.
		kwId = Constants.getDcType(kwId);
		int type = q.checkGetInt("type"); // 1.计划数预估 2.预算数预估
		int departType = q.checkGetInt("departType");
		
		return GlobalLogics.getProduction_factory().getTakeEstimateGoodsList(sdate, edate, kwId, type, departType);
    }
    
    /**
     * 导出预估采购各产品
     */
    @WebMethod("factory_production/exportTakeEstimateGoods")
    public Record exportTakeEstimateGoods(JsonParams q) {
        RecordSet resultRecords = getTakeEstimateGoods(q);
        
        String nowDate = DateUtils.date();
        String sdate = q.getString("startDate", nowDate);
        String edate = q.getString("endDate", nowDate);
        // Header dates come from startDate/endDate, which default to today, while the data query
        // above uses the required sdate/edate. num adds one to the difference so both bounds get a
        // column.
        int num = (int) DateUtils.getDateDiff(sdate, edate) + 1;

        List<List<String>> dataList = new ArrayList<List<String>>();

        List<String> t1 = new ArrayList<String>();
        List<String> t2 = null;
        
        t1.addAll(Arrays.asList("序号","产品","合计"));
        
        for(int i=0;i<num;i++) {
            t1.add(DateUtils.getAddDateByDay(sdate, i, "MM-dd"));
        }
        
        dataList.add(t1);
        
        InnovExcel ie = new InnovExcel();
        int i = 1;
        // Each row holds a 1-based index, proName, sumCount, then the values of the row's list in
        // order.
        for(Record r:resultRecords) {
            t2 = new ArrayList<String>();
            
            t2.add(i++ + "");
            t2.add(r.getString("proName"));
            t2.add(r.getString("sumCount"));
            
            List<Double> pros = (List<Double>) r.get("list");
            for (Double d : pros) {
                t2.add(d.toString());
            }

            dataList.add(t2);
          }
        byte[] buff = ie.genInnovTakeEstimateRecords(dataList);
        
        // 保存数据
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));

        String rid = RandomUtils.generateNumString(4);

        String file = "take_estimate_" + sdate.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + edate.replace("-", "").replace(":", "").replace(" ", "") + "_" + rid + ".xls";
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }

        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        ie = null;
        return Record.of("url", url0);
    }
    
    /**
     * 获取渠道经销商提货量
     */
    @WebMethod("factory_production/getChannelTakeGoods")
    public Record getChannelTakeGoods(JsonParams q) {
        String sdate = q.checkGetString("sdate");
        String edate = q.checkGetString("edate");
        int departType = q.checkGetInt("departType");
        String partnerNo = q.checkGetString("partnerNo");
        int dataType = q.checkGetInt("dataType");
        int frameType = q.checkGetInt("frameType");
        
        return GlobalLogics.getProduction_factory().getChannelTakeGoods(sdate, edate, departType, partnerNo, dataType, frameType);
    }
    
    /**
     * 导出渠道经销商各产品
     */
    @WebMethod("factory_production/exportChannelTakeGoods")
    public Record exportChannelTakeGoods(JsonParams q) {
        Record resultRecords = getChannelTakeGoods(q);
        RecordSet records = resultRecords.getRecordSet("recordSet");
        // titleNames supplies the product columns that follow the five fixed ones.
        List<String> titleNames = (List<String>) resultRecords.get("titleNames");
        
        String sdate = q.checkGetString("sdate");
		String edate = q.checkGetString("edate");

        List<List<String>> dataList = new ArrayList<List<String>>();

        List<String> t1 = new ArrayList<String>();
        List<String> t2 = null;
        
        t1.addAll(Arrays.asList("序号","订单日期","城市","备注","采购企业"));
        
        for(int i=0;i<titleNames.size();i++) {
            t1.add(titleNames.get(i));
        }
        
        dataList.add(t1);
        
        InnovExcel ie = new InnovExcel();
        int i = 1;
        for(Record r:records) {
            t2 = new ArrayList<String>();
            
            t2.add(i++ + "");
            t2.add(r.getString("date"));
            t2.add(r.getString("partnerAddr"));
            // The remark column is always written empty.
            t2.add("");
            t2.add(r.getString("partnerName"));
            
            
            List<Double> pros = (List<Double>) r.get("list");
            for (Double d : pros) {
                t2.add(d.toString());
            }

            dataList.add(t2);
          }
        byte[] buff = ie.genInnovChannelTakeRecords(dataList);
        
        // 保存数据
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));

        String rid = RandomUtils.generateNumString(4);

        String file = "channel_take_" + sdate.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + edate.replace("-", "").replace(":", "").replace(" ", "") + "_" + rid + ".xls";
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }

        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        ie = null;
        return Record.of("url", url0);
    }
    
    /**
     * Shared writer for the simple exports. It builds the sheet from the titles and row records,
     * writes it to the configured file storage and returns only the download URL. Write failures
     * surface as ServerException 9101, and the stream is closed quietly in finally.
     */
    private Record excelResult(String sheetName,List titles,List data){
        byte[] buff = InnovExcel.getNewInstance().createExcelBuffer(sheetName,titles,data);
         // 保存数据
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The file name is the current time down to the second with separators removed, plus a
        // generated id, so two exports in the same second get different names.
        String file = "production_" + DateUtils.now().replace("-","").replace(" ","").replace(":","") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try {
          out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
          IOUtils.copy(new ByteArrayInputStream(buff), out);
          out.flush();
        } catch (IOException e) {
          throw new ServerException(9101, e);
        } finally {
          IOUtils.closeQuietly(out);
        }

        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        return Record.of("url", url0);
    }
    
    /**
     * Doubles each backslash, then each single quote, so a'b becomes a''b. A null argument throws
     * NullPointerException.
     */
    private static String escapeSqlLiteral(String s){
        return s.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Indexes records by the string value of col. For a duplicate key, the later record replaces
     * the earlier one.
     */
    private HashMap<String,Record> toMapping(List<Record> l,String col){
        HashMap<String,Record> map = new HashMap<String,Record>();
        for(Record e :l){
            map.put(e.getString(col),e);
        }
        return map;
    }

    /**
     * 获得当前登录的人
     */
    private Record getPerson(){
        // Looks up the production person record of the logged-in user by user id. The paged
        // check-sheet queries read PERSON_TYPE from it.
        String uId = Current.getUser().getUserId();
        return GlobalLogics.getProduction_factory().query_production_person_by_userId(uId);
    }
    
    /**
     * A token equal to the stored one is refused with error 10001; any other token becomes the
     * stored one. So the same token sent twice in a row is rejected, but it is accepted again once
     * a different token has come in between.
     */
    private void checkDoubleSubmit(String token) {
    	if(token.equals(submitToken)) {
    		throw new ServerException(10001,"请刷新页面");
    	}
    	submitToken = token;
    }
    
  
}
