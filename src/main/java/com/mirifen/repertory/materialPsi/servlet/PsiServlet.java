/*
 * Maps the material_psi/ web methods to PsiService and the Psi logic bean. Each handler reads its
 * parameters from JsonParams, delegates the work and wraps the outcome in a BackResult. The query
 * returns its RecordSet as data, and every write returns a boolean flag. Updates routed through
 * Psi receive a Transaction that the handler commits itself, while PsiService methods are called
 * directly for their boolean result. saveInitInventory is the only handler that checks its input
 * beyond reading it: it rejects a range whose begin and end fall in different months.
 */
package com.mirifen.repertory.materialPsi.servlet;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.materialPsi.logic.Psi;
import com.mirifen.repertory.materialPsi.service.PsiService;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class PsiServlet extends PreparedFilterServlet{

    @Resource
    PsiService psiService;

    @Resource
    Psi psi;

    @WebMethod("material_psi/getPsiResult")
    public Object getPsiResult(JsonParams q){
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String wlType = q.checkGetString("WL_TYPE");
        // WL_NAME is optional, unlike the other three keys, and is trimmed before it is passed to
        // the service as the name filter.
        String wlName = q.getStringDef("WL_NAME").trim();
        RecordSet rs = psiService.getPsiResult(beginDate, endDate, wlType, wlName);
        return BackResult.data(rs);
    }

    @WebMethod("material_psi/syncPsi")
    public Object syncPsi(JsonParams q){
        String date = q.checkGetString("DATE");
        String wlId = q.checkGetString("WL_ID");
        String psiTypeId = q.checkGetString("PSI_TYPE_ID");
        // QUANTITY is read without the check used for the other keys, and an empty value is
        // replaced by "0" so the service receives a number string.
        String quantity = q.getString("QUANTITY");
        if(quantity.isEmpty()){
            quantity = "0";
        }
        // The service takes the material id before the date, which is the reverse of the order the
        // parameters are read in; the trailing true is passed through unchanged.
        boolean b = psiService.syncPsi(wlId ,date, quantity , psiTypeId, true);
        return BackResult.success(b);
    }

    @WebMethod("material_psi/saveInitInventory")
    public Object saveInitInventory(JsonParams q){
        String beginDate = q.checkGetString("beginDate");
        String endDate = q.checkGetString("endDate");
        String wlId = q.checkGetString("WL_ID");
        String quantity = q.checkGetString("INIT_QUANTITY");
        if(quantity.isEmpty()){
            quantity = "0";
        }
        // Initial inventory is saved for a single year and month taken from beginDate, so a range
        // that ends in another month returns an error and nothing is saved.
        if(!checkDate(beginDate, endDate)){
            return BackResult.error("开始结束月份必须相同");
        }
        boolean b = psiService.saveInitInventory(DateUtils.getYear(beginDate), DateUtils.getMonth(beginDate),wlId, quantity);
        return BackResult.success(b);
    }

    @WebMethod("material_psi/update_wlSafePeriod")
    public Object update_wlSafePeriod(JsonParams q){
        String SAFE_PERIOD = q.checkGetString("SAFE_PERIOD");
        String WL_ID = q.checkGetString("WL_ID");
        // The Psi call returns a Transaction; commit() executes it here, and success() becomes the
        // flag that is sent back.
        boolean b = psi.update_wlSafePeriod(SAFE_PERIOD, WL_ID).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("material_psi/update_wlCode")
    public Object update_wlCode(JsonParams q){
        String WL_CODE = q.checkGetString("WL_CODE");
        String WL_ID = q.checkGetString("WL_ID");
        boolean b = psi.update_wlCode(WL_CODE, WL_ID).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("material_psi/update_wlGysPeriod")
    public Object update_wlGysPeriod(JsonParams q){
        String GYS_PERIOD = q.checkGetString("GYS_PERIOD");
        String WL_ID = q.checkGetString("WL_ID");
        boolean b = psi.update_wlGysPeriod(GYS_PERIOD, WL_ID).commit().success();
        return BackResult.success(b);
    }

    @WebMethod("material_psi/update_wlDailyUse")
    public Object update_wlDailyUse(JsonParams q){
        String WL_DAILY_USED = q.checkGetString("WL_DAILY_USED");
        String WL_ID = q.checkGetString("WL_ID");
        boolean b = psiService.update_wlDailyUse(WL_DAILY_USED,WL_ID);
        return BackResult.success(b);
    }


    /**
     * Returns true only when both year and month match; the day of the month is ignored, so the
     * first and last day of the same month pass.
     */
    private boolean checkDate(String beginDate, String endDate) {
        int month = DateUtils.getMonth(beginDate);
        int year = DateUtils.getYear(beginDate);
        if(month == DateUtils.getMonth(endDate) && year == DateUtils.getYear(endDate)){
            return true;
        }
        return false;
    }
}
