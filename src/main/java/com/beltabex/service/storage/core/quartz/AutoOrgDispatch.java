/*
 * Scheduled job that, for one dispatch configuration, asks the sold RPC service for two automatic
 * dispatch drafts in turn. It completes each draft with a new id, a new code, a creator and
 * starting statuses, fills in item details from the item RPC service, and saves it through
 * DispatchService. For the first draft it also builds one record per item and posts them as a
 * finished-goods inbound request to the ERP host named in GlobalConfig. The configuration is read
 * by id on every call, so the enable flag, the name and the run hour always follow the stored
 * values. method() returns a text summary of both dispatch codes and both save results.
 */
package com.beltabex.service.storage.core.quartz;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.HttpClient;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.sold.util.InventoryUtil;
import com.beltabex.service.sold.web.bean.Response;
import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.service.DispatchConfigService;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.rpc.RpcManage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoOrgDispatch implements JobLog {
    @Resource
    DispatchConfigService configService;

    @Resource
    RpcManage rpcManage;

    @Resource
    DispatchService dispatchService;

    protected  final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Id of the dispatch configuration this job serves; it is the job's only own state, and equals
     * compares jobs by it.
     */
    private String configId;

    public AutoOrgDispatch(String configId) {
        this.configId = configId;
    }

    @Override
    public String method() {
        // Reads the configuration fresh and stops with a short message unless its status equals
        // the enabled constant, so disabling a configuration takes effect on the next run.
        DispatchConfigBean warehouseDispatchBean = configService.getConfigById(this.configId);
        if(warehouseDispatchBean.getStatus() != InventoryUtil.kw_fenCangConfig_enableStatus){
            return "Function stop";
        }
        DispatchBO bo = new DispatchBO();
        String time = DateUtils.now();
        // Loaded again by the same id; the builders and the department id use this copy, while the
        // warehouse check below uses the first one.
        DispatchConfigBean config = getConfig();
        boolean success = false;
        boolean success2 = false;
        // Codes of the two saved dispatches; each stays empty, and its flag stays false, when its
        // builder response is not successful, and the summary still prints it.
        String yogurt = "";
        String gsx = "";
        // First draft; if it is not successful, control goes straight to the second builder.
        Response<DispatchBO> response2 =  rpcManage.getSoldRpcService().buildAutoDispatch2(time,config);

         if(response2.isSuccess()) {
               DispatchBO auto = response2.getResult();
               // Copies the draft and clears the send and audit data, so the saved dispatch starts
               // unsent and unaudited, with status 5 and send, in and out status all 0.
               bo = new DispatchBO(auto);
               bo.setSendUser("");
               bo.setSendTime("");
               bo.setAuditUser("");
               bo.setAuditTime("");
               bo.setPrintCount(0);
               bo.setDispatchId(RandomUtils.generateStrId());
               // newCode is called once per dispatch, so each pass gets its own code.
               bo.setDispatchCode(dispatchService.newCode());
               bo.setCreateTime(DateUtils.now());
               bo.setCreateUserName(Tools.getSystemUserName());
               bo.setStatus(5);
               bo.setSendStatus(0);
               bo.setInStatus(0);
               bo.setOutStatus(0);
               bo.setOfflineTypeId(InventoryUtil.supplyChain);
               bo.setDepartmentId(config.getDepartmentId());
               // Target warehouse of the draft, used as store_id on every ERP record.
               String kwId = bo.getToKw();
               int preparedEstimateAdd = config.getPrepared();
               String pickDate = bo.getPickupTime();

               // Production date is the pickup date plus the configured prepared days, formatted
               // yyyy-MM-dd; for example, a prepared value of 2 gives the day two days after
               // pickup.
               String productionDate = DateUtils.getAddDateByDay(pickDate, preparedEstimateAdd, "yyyy-MM-dd");
               //成品入库
               RecordSet set = new RecordSet();
               // Each line gets the dispatch id, its own new line id, and the name, type and unit
               // read from the item service, with one RPC lookup per line.
               for (DispatchItemBean e : bo.getDispatchItemList()) {
                   e.setDispatchId(bo.getDispatchId());

                   ItemBO item = rpcManage.getItemRpcService().getItemById(e.getItemId());

                   e.setDispatchId(bo.getDispatchId());
                   e.setDispatchItemId(RandomUtils.generateStrId());
                   e.setItemName(item.getName());
                   e.setItemTypeId(item.getItemTypeId());
                   e.setItemTypeName(item.getItemTypeName());
                   e.setUnit(item.getUnitId());
                   e.setUnitName(item.getUnit());
                   //构建调用erp入库接口参数

                   String proId = item.getItemId();
                   BigDecimal iUnitQty = e.getDispatchCount();
                   // One ERP row per line holds the item id, the target warehouse, the dispatched
                   // quantity and the production date.
                   set.add(Record.of("mat_id", proId , "store_id", kwId, "iUnitQty", iUnitQty, "dcreatetime", productionDate));
               }
               // The dispatch is saved before the ERP call, so an ERP failure is only logged and
               // the saved dispatch stays.
               success2 = dispatchService.createDispatch(bo);
                gsx = bo.getDispatchCode();
               //调用成品入库
               if(set.size()>0){
                   Map<String, String> params = new HashMap<>();
                   // The record list is sent as a JSON array string in the single form field
                   // params.
                   JSONArray listArray = JSONArray.fromObject(set);
                   params.put("params", listArray.toString());
                   log.info("调用成品入库接口参数:{}"+listArray.toString());
                   try {
                       String  res = HttpClient.post("http://" + GlobalConfig.get().getString("server.erp3.host") + "/ic/outPut/saveToOutPut.ht", params);
                       JSONObject json = JSONObject.fromObject(res);
                       // Anything other than the text true in the success field counts as a
                       // failure and logs the Msg field; neither this nor an exception stops the
                       // job.
                       if (!json.getString("success").equals("true")){
                           log.error("成品入库失败:{}"+json.getString("Msg"));
                       }
                   }catch (Exception e){
                       log.error("成品入库失败:{}"+e.getMessage());
                   }
               }


               // For these three warehouse ids the job ends after the first pass and reports only
               // its result; any other warehouse also runs the second builder.
               if (warehouseDispatchBean.getKwId().equals("3128007969820188838") || warehouseDispatchBean.getKwId().equals("3095902084835930764") || warehouseDispatchBean.getKwId().equals("3126399029040393368")) {

                   return "调拨:"+gsx+"-"+success2;
               }
         }
        // Second draft, built from the same time and configuration and given the same header
        // values as the first.
        Response<DispatchBO> response =  rpcManage.getSoldRpcService().buildAutoDispatch(time,config);
        if(response.isSuccess()) {
                 DispatchBO auto = response.getResult();
                 bo = new DispatchBO(auto);
                 bo.setSendUser("");
                 bo.setSendTime("");
                 bo.setAuditUser("");
                 bo.setAuditTime("");
                 bo.setPrintCount(0);
                 bo.setDispatchId(RandomUtils.generateStrId());
                 bo.setDispatchCode(dispatchService.newCode());
                 bo.setCreateTime(DateUtils.now());
                 bo.setCreateUserName(Tools.getSystemUserName());
                 bo.setStatus(5);
                 bo.setSendStatus(0);
                 bo.setInStatus(0);
                 bo.setOutStatus(0);
                 bo.setOfflineTypeId(InventoryUtil.supplyChain);
                 bo.setDepartmentId(config.getDepartmentId());
            RecordSet set = new RecordSet();
               // Fills in line ids and item details as in the first pass.
               for (DispatchItemBean e : bo.getDispatchItemList()) {
                   e.setDispatchId(bo.getDispatchId());

                        ItemBO item = rpcManage.getItemRpcService().getItemById(e.getItemId());

                   e.setDispatchId(bo.getDispatchId());
                   e.setDispatchItemId(RandomUtils.generateStrId());
                   e.setItemName(item.getName());
                   e.setItemTypeId(item.getItemTypeId());
                   e.setItemTypeName(item.getItemTypeName());
                   e.setUnit(item.getUnitId());
                   e.setUnitName(item.getUnit());
               }
                 success = dispatchService.createDispatch(bo);
               yogurt = bo.getDispatchCode();
            //调用成品入库
            if(set.size()>0){
               Map<String, String> params = new HashMap<>();
               JSONArray listArray = JSONArray.fromObject(set);
               params.put("params", listArray.toString());
               log.info("调用成品入库接口参数:{}"+listArray.toString());
               try {
                   String  res = HttpClient.post("http://" + GlobalConfig.get().getString("server.erp3.host") + "/ic/outPut/saveToOutPut.ht", params);
                   JSONObject json = JSONObject.fromObject(res);
                   if (!json.getString("success").equals("true")){
                       log.error("成品入库失败:{}"+json.getString("Msg"));
                   }
               }catch (Exception e){
                   log.error("成品入库失败:{}"+e.getMessage());
               }
            }


        }

        // The summary holds both codes and both save flags, e.g. when both passes succeed it shows
        // the second code and true followed by the first code and true.
        return "酸奶调拨:"+yogurt+"-"+success+"果蔬昔调拨: "+gsx+"-"+success2+"";
    }

    private DispatchConfigBean getConfig(){
        return configService.getConfigById(this.configId);
    }

    @Override
    public String getName() {
        // The label is the member name from the stored configuration plus a fixed suffix; toString
        // uses it, so printing the job reads the configuration.
        DispatchConfigBean warehouseDispatchBean = getConfig();
        return warehouseDispatchBean.getMemberName() + " 下单[2.0]";
    }

    @Override
    public String getManager() {
        return "王明";
    }

    @Override
    public String getHoursPoint() {
        DispatchConfigBean warehouseDispatchBean = getConfig();
        // The run hour comes from the configuration and is turned into text.
        return warehouseDispatchBean.getJobExeHour() + "";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Hands this job to the log service instead of running method here.
        LogService.getService().addJobLog(this);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        // Two jobs are equal when they serve the same configuration id.
        if(obj instanceof AutoOrgDispatch){
            AutoOrgDispatch an = (AutoOrgDispatch)obj;
            boolean eq = this.configId.equals(an.configId);
            return eq;
        }
        return false;
    }
}
