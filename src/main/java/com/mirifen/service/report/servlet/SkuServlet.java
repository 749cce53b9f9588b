/*
 * Serves SKU report endpoints under the report_sku path through methods registered with
 * @WebMethod. Each handler reads its request parameters from JsonParams and hands them to one of
 * three injected report components: skuService, sku or skuDepart. It then returns the result
 * wrapped by BackResult.data. A KW_ID of "999999" is swapped for Constants.getDcType("8") before
 * querying. Some results are post-processed: production flow rows gain per-product totals and
 * offline-type fields, and the estimate results are reshaped by date and PRO_ID.
 */
package com.mirifen.service.report.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.service.report.logic.Sku;
import com.mirifen.service.report.logic.SkuDepartment;
import com.mirifen.service.report.service.SkuService;
import com.mirifen.service.report.service.dic.Accuracy;
import com.mirifen.service.report.service.dic.AccuracyTypeMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class SkuServlet extends PreparedFilterServlet {
    @Resource
    SkuService skuService;
    @Resource
    Sku sku;
    @Resource
    SkuDepartment skuDepart;

    @WebMethod("report_sku/getProFlowByProductionDate")
    public Object getProFlowByProductionDate(JsonParams q) {
        String productionDate = q.checkGetString("productionDate");
        RecordSet rs = sku.getProFlowByProductionDate(productionDate);
        // Rows are grouped by PRO_ID so that each row can carry the total QUANTITY of its whole
        // group. For example, two rows for one product with quantities 3 and 5 both get
        // SUM_QUANTITY 8. The map lookup cannot miss, because every key comes from rs itself.
        Map<String, RecordSet> sumRs = rs.toRecordSetMap("PRO_ID");
        for (Record e : rs) {
            e.put("SUM_QUANTITY", sumRs.get(e.getString("PRO_ID")).sumInt("QUANTITY"));
        }
        // The offline-type records are joined onto each row through its OFFLINE_TYPE_ID, after the
        // totals are computed.
        rs.leftJoin("OFFLINE_TYPE_ID", GlobalLogics.getOffline().query_offlineType());
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/getSumChannelOutQuantity")
    public Object getSumChannelOutQuantity(JsonParams q) {
        String date = q.checkGetString("date");
        // Only the year and month of the date reach the service, so any two dates in the same
        // month give the same result.
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        RecordSet rs = skuService.getSumChannelOutQuantity(year, month);
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/getAccuracyForOne")
    public Object getAccuracyForOne(JsonParams q) {
        String estimateDate = q.checkGetString("estimateDate");
        String kwId = q.checkGetString("KW_ID");
        // Only the exact string "999999" is replaced with the value of Constants.getDcType("8").
        // Any other KW_ID is passed through unchanged.
        if (kwId.equals("999999")) kwId = Constants.getDcType("8");
        // PRO_ID is read with getArrayDef rather than a checkGet call, unlike the other
        // parameters.
        List proId = q.getArrayDef("PRO_ID");
        int type = q.checkGetInt("type");
        // The integer type selects the Accuracy implementation, which the service then uses to
        // compute the result.
        Accuracy accuracy = AccuracyTypeMap.getImplByType(type);
        Record rs = skuService.getAccuracyForOne(estimateDate, kwId, proId, accuracy);
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/getAccuracyForMany")
    public Object getAccuracyForMany(JsonParams q) {
        String beginEstimateDate = q.checkGetString("beginEstimateDate");
        String endEstimateDate = q.checkGetString("endEstimateDate");
        List proId = q.getArrayDef("PRO_ID");
        String kwId = q.checkGetString("KW_ID");
        if (kwId.equals("999999")) kwId = Constants.getDcType("8");
        int type = q.checkGetInt("type");
        Accuracy accuracy = AccuracyTypeMap.getImplByType(type);
        Record rs = skuService.getAccuracyForMany(beginEstimateDate, endEstimateDate, kwId, proId, accuracy);
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/test")
    public Object test(JsonParams q) {
        // Both dates and the KW_ID are fixed here, so only PRO_ID comes from the request.
        String beginEstimateDate = "2017-12-01";
        String endEstimateDate = "2017-12-13";
        List proId = q.getArrayDef("PRO_ID");
        String kwId = "3081977233866209944";
        RecordSet rs = skuService.getYcSjTemp(beginEstimateDate, endEstimateDate, kwId, proId);
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/day_duanhuo")
    public Object day_duanhuo(JsonParams q) {
        String beginEstimateDate = q.checkGetString("beginEstimateDate");
        String endEstimateDate = q.checkGetString("endEstimateDate");
        RecordSet rs = skuService.day_duanhuo(beginEstimateDate, endEstimateDate);
        return BackResult.data(rs);
    }

    @WebMethod("report_sku/weixin_esti")
    public Object weixin_esti(JsonParams q) {
        String beginEstimateDate = q.checkGetString("beginEstimateDate");
        String endEstimateDate = q.checkGetString("endEstimateDate");
        String kwId = q.checkGetString("KW_ID");
        if (kwId.equals("999999")) kwId = Constants.getDcType("8");
        RecordSet rs = skuDepart.weixin_esti(beginEstimateDate, endEstimateDate, kwId);
        // The rows are reshaped by their date and PRO_ID columns before they are returned, instead
        // of being sent as a flat list.
        return BackResult.data(rs.toRecordMapping("date", "PRO_ID"));
    }

    @WebMethod("report_sku/day_estimate_channel")
    public Object day_estimate_channel(JsonParams q) {
        String estimateBeginDate = q.checkGetString("estimateBeginDate");
        String estimateEndDate = q.checkGetString("estimateEndDate");
        List proId = q.getArrayDef("PRO_ID");
        // Note the argument order: proId comes first here, whereas it comes after the dates in the
        // accuracy calls.
        RecordSet rs = skuService.estimate_channel(proId,estimateBeginDate, estimateEndDate);
        return BackResult.data(rs.toRecordMapping("date", "PRO_ID"));
    }

}
