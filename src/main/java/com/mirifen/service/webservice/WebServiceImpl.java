/*
 * A Spring-managed SOAP endpoint. It repeats the three order operations of OrderServiceImpl under
 * WMS_API names and hands the warehouse job, work and item operations to the injected
 * WMSWorkService. The first three methods read through the static GlobalLogics accessors. The
 * others only delegate, so their results, and what they do on bad input, come from WMSWorkService.
 * ServicePublish publishes the instance taken from Global rather than building one with new.
 */
package com.mirifen.service.webservice;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_APPLY;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_BOOLEAN;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_ITEM;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_JOB;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_USER;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK;
import com.mirifen.service.webservice.entity.WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.wrok.service.WMSWorkService;

import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.springframework.stereotype.Service;

@Service()
@WebService
public class WebServiceImpl implements  WebServiceLogic {

    @Resource
    InventoryService inventoryService;
    @Resource
    RpcManage rpcManage;
    /**
     * Every job, work and item operation below goes through this service.
     */
    @Resource
    WMSWorkService wmsWorkService;

    /**
     * Same lookup as OrderServiceImpl.getOrder. It counts sold records for the user's DELIVER_IDS,
     * with the first ten characters of DateUtils.now() as both bounds. The four totals stay 0 when
     * nothing matches.
     */
    @Override
    public WebserviceOrder getOrder(@WebParam(name = "value", targetNamespace = "http://erp-service.example/", mode = WebParam.Mode.IN)String user_id) {

        Record r = GlobalLogics.getFactoryUserLogic().getSinglePackageUser(user_id);
        String DELIVER_IDS = r.getString("DELIVER_IDS");

        RecordSet all = GlobalLogics.getSysSold().getAllSoldByWlNameWebservice(DateUtils.now().substring(0, 10), DateUtils.now().substring(0, 10), DELIVER_IDS);

        int order_count = 0;
        int order_print_count = 0;
        int box_count = 0;
        int box_print_count = 0;

        for(Record rec: all)
        {
            order_count += rec.getInt("ORDER_COUNT");
            order_print_count  += rec.getInt("YIDY_ORDER");
            box_count += rec.getInt("YINGTH");
            box_print_count  += rec.getInt("YIDY");
        }

        WebserviceOrder o= new WebserviceOrder();
        o.setOrder_count(order_count);
        o.setOrder_count_print_already(order_print_count);
        o.setBox_count(box_count);
        o.setBox_count_print_already(box_print_count);

        return o;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_UpdatePackageFlag(String package_code)
    {
        WMS_WEBSERVICE_RESULT_BOOLEAN o= new WMS_WEBSERVICE_RESULT_BOOLEAN();

        // An empty package code returns false without calling updatePackageFlag.
        if (package_code.length() > 0) {
        }
        else {
            o.setResult(false);
            return o;
        }

        // strip quote, ampersand and comma characters from the code before the update
        boolean b = GlobalLogics.getSysSold().updatePackageFlag(package_code.replace("'", "").replace("&", "").replace(",", ""));
        o.setResult(b);

        return o;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_USER WMS_API_UserLogin(String user_name, String password)
    {
        WMS_WEBSERVICE_RESULT_USER o = new WMS_WEBSERVICE_RESULT_USER();
        // Empty strings in all three fields form the failure reply. Every early return sends them
        // back unchanged.
        o.setUSER_NAME("");
        o.setDISPLAY_NAME("");
        o.setUSER_ID("");

        if (user_name.length() > 0 && password.length() > 0)
        {
        }
        else
            return o;

        Record u = GlobalLogics.getUser().getUserByUserName(user_name);

        String p = u.getString("USER_PASSWORD");
        int VERIFY = (int) u.getInt("VERIFY");
        // A mismatched password is rejected. So is a USER_TYPE 2 account whose VERIFY is 0: type
        // 2, VERIFY 0 and the correct password still get empty fields.
        if (!p.equals(password) || (u.getInt("USER_TYPE") == 2L && VERIFY == 0))
            return o;

        o.setUSER_NAME(u.getString("USER_NAME"));
        o.setDISPLAY_NAME(u.getString("DISPLAY_NAME"));
        o.setUSER_ID(u.getString("USER_ID"));

        return o;
    }



    /**
     * The three filter strings pass through unchanged, and the service's list comes back as it is.
     */
    @Override
    public List<WMS_WEBSERVICE_RESULT_APPLY> WMS_API_GetJobList(String status, String userId, String inOutTypeId){
        List<WMS_WEBSERVICE_RESULT_APPLY> list = wmsWorkService.getWorkList(status, userId, inOutTypeId);
        return list;
    }

    /**
     * sourceTypeId is a boxed Integer, so it can reach getJobByTaskSourceCode as null.
     */
    @Override
    public  WMS_WEBSERVICE_RESULT_JOB WMS_API_GetJobByCode(String sourceCode,Integer sourceTypeId){
        WMS_WEBSERVICE_RESULT_JOB job = wmsWorkService.getJobByTaskSourceCode(sourceCode,sourceTypeId);
        return job;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_WORK WMS_API_GetWorkByCode(String sourceCode){
        WMS_WEBSERVICE_RESULT_WORK work = wmsWorkService.getWorkByTaskSourceCode(sourceCode);
        return work;
    }

    /**
     * The reply is whatever saveWorkItem reports; nothing is checked here.
     */
    @Override
    public  WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_SaveWork(WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM workItem, String userId){
        WMS_WEBSERVICE_RESULT_BOOLEAN result = wmsWorkService.saveWorkItem(workItem,userId);
        return result;
    }

    @Override
    public  WMS_WEBSERVICE_RESULT_ITEM WMS_API_GetItemByCode(String itemCode){
        WMS_WEBSERVICE_RESULT_ITEM wmsItem = wmsWorkService.getItemByCode(itemCode);
        return wmsItem;
    }

    /**
     * Finishing a work and removing a work item each hand the user id to the service together with
     * the code or id.
     */
    @Override
    public  WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_OverWork(String sourceCode, String userId){
        WMS_WEBSERVICE_RESULT_BOOLEAN result = wmsWorkService.overWork(sourceCode, userId);
        return result;
    }

    @Override
    public WMS_WEBSERVICE_RESULT_BOOLEAN WMS_API_RemoveWorkItem(String workItemId, String userId){
        WMS_WEBSERVICE_RESULT_BOOLEAN result = wmsWorkService.removeWorkItem(workItemId, userId);
        return result;
    }


}
