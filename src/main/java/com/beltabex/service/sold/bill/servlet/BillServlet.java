/*
 * Exposes bill and bill-type operations as web methods under the v2_bill/ prefix. Each method
 * reads request parameters, hands them to BillService or BillTypeService, and returns what the
 * service reports. Required ids are read with checkGetString. Optional fields use getString with a
 * default, so most absent fields reach the service as an empty string or a fixed value. Create
 * paths set the id, creation time and user here before delegating, while update paths pass only
 * the fields received. Most methods wrap results in BackResult, but the two delete methods return
 * a bare boolean and the export returns the service's Record unchanged.
 */
package com.beltabex.service.sold.bill.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.sold.bill.bean.BillBean;
import com.beltabex.service.sold.bill.bean.BillTypeBean;
import com.beltabex.service.sold.bill.bean.bo.BillTypeBO;
import com.beltabex.service.sold.bill.service.BillService;
import com.beltabex.service.sold.bill.service.BillTypeService;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;

@Controller
public class BillServlet extends PreparedFilterServlet {

    @Resource
    BillService billService;

    @Resource
    BillTypeService billTypeService;

    /**
     * NotFoundOrderException is declared so a failed lookup propagates out of the method instead
     * of being handled here.
     */
    @WebMethod("v2_bill/getBillById")
    public Object getItemById(JsonParams q) throws NotFoundOrderException {

        String billId = q.checkGetString("billId");

        BillBean billBean = billService.getBillById(billId);

        return BackResult.data(billBean);

    }

    /**
     * The id is read under the request key typeId, not billTypeId.
     */
    @WebMethod("v2_bill/getBillTypeById")
    public Object getBillTypeById(JsonParams q) throws NotFoundOrderException {

        String billTypeId = q.checkGetString("typeId");

        BillTypeBO billTypeBO = billTypeService.getById(billTypeId);

        return BackResult.data(billTypeBO);

    }

    /**
     * The id comes from billService.newId() turned into text, and the creation time and user come
     * from the server clock and the current user, never from the request.
     */
    @WebMethod("v2_bill/createBill")
    public Object createBill(JsonParams q) {

        String billId = billService.newId() + "";
        String bill_time = q.getString("billTime", "");
        String bill_name = q.getString("billName", "");
        // When billTypeId is absent the bill gets type 12; updateBill applies the same default.
        String bill_type_id = q.getString("billTypeId", "12");
        String remark = q.getString("remark", "");
        String sixFoam = q.getString("sixFoam", "");
        String sixPaper = q.getString("sixPaper", "");
        String deliverMod = q.getString("deliverMod", "");
        String fullBox = q.getString("fullBox", "");
        // orderNos is the only field read without a default.
        String orderNos = q.getString("orderNos");

        String CREATE_TIME = DateUtils.now();
        String CREATE_USER_ID = Current.getUser().getUserId();

        BillBean billBean = new BillBean();
        billBean.setBillId(billId);
        billBean.setBillName(bill_name);
        billBean.setRemark(remark);
        billBean.setCreateTime(CREATE_TIME);
        billBean.setCreateUser(CREATE_USER_ID);
        billBean.setBillTypeId(bill_type_id);
        billBean.setBillTime(bill_time);
        billBean.setSixFoam(sixFoam);
        billBean.setSixPaper(sixPaper);
        billBean.setFullBox(fullBox);
        billBean.setDeliverMod(deliverMod);
        billBean.setOrderNos(orderNos);

        // The service's boolean is wrapped in BackResult.success, so the caller learns whether the
        // insert reported success.
        boolean s = billService.createBill(billBean);

        return BackResult.success(s);

    }

    /**
     * Creation time and user are left unset. An update that omits billTypeId sends 12, and omitted
     * text fields are sent as empty strings.
     */
    @WebMethod("v2_bill/updateBill")
    public Object updateBill(JsonParams qp) throws  UnsupportedEncodingException {

        String bill_id = qp.checkGetString("billId");
        String bill_time = qp.getString("billTime", "");
        String bill_name = qp.getString("billName", "");
        String bill_type_id = qp.getString("billTypeId", "12");
        String remark = qp.getString("remark", "");
        String sixFoam = qp.getString("sixFoam", "");
        String sixPaper = qp.getString("sixPaper", "");
        String deliverMod = qp.getString("deliverMod", "");
        String fullBox = qp.getString("fullBox", "");
        String orderNos = qp.getString("orderNos");

        BillBean billBean = new BillBean();

        billBean.setBillId(bill_id);
        billBean.setBillName(bill_name);
        billBean.setRemark(remark);
        billBean.setSixFoam(sixFoam);
        billBean.setSixPaper(sixPaper);
        billBean.setFullBox(fullBox);
        billBean.setDeliverMod(deliverMod);
        billBean.setOrderNos(orderNos);
        billBean.setBillTypeId(bill_type_id);
        billBean.setBillTime(bill_time);

        boolean b = billService.updateBill(billBean);

        return BackResult.success(b);

    }

    @WebMethod("v2_bill/getBillList")
    public Object getBillList(JsonParams qp) {

        String beginTime = qp.getString("beginTime", "");
        String endTime = qp.getString("endTime", "");
        String billTypeId = qp.getString("billTypeId","");
        // When billName is absent it defaults to the text 999, as it does in exportOrderBill.
        String billName = qp.getString("billName","999");

        // PAGE and COUNT are first read as text so an absent value can be detected. An absent PAGE
        // gives 0 and an absent COUNT gives 20, so PAGE=3 with no COUNT asks for page 3 with 20
        // rows.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals(""))
            PAGE = qp.getInt("PAGE", 0);
        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals(""))
            COUNT = qp.getInt("COUNT", 20);
        else
            COUNT =20;

        // Arguments go in the order page, count, begin, end, name, type, which differs from the
        // order they were read.
        com.mirifen.basedevss.base.data.Record data = billService.getBillListByCondition(PAGE,COUNT,beginTime,endTime,billName,billTypeId);

        return BackResult.data(data);
    }

    @WebMethod("v2_bill/getBillTypeList")
    public Object getBillTypeList(JsonParams qp) {

        String billTypeName = qp.getString("billTypeName", "");
        String billTypeCode = qp.getString("billTypeCode","");

        // Paging follows the same rules as getBillList: an absent PAGE gives 0 and an absent COUNT
        // gives 20.
        String p = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!p.equals(""))
            PAGE = qp.getInt("PAGE", 0);
        String c = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!c.equals(""))
            COUNT = qp.getInt("COUNT", 20);
        else
            COUNT =20;

        com.mirifen.basedevss.base.data.Record data = billTypeService.getBillTypeListByCondition(PAGE,COUNT,billTypeName,billTypeCode);

        return BackResult.data(data);
    }

    /**
     * The id is read under the snake-case key bill_id, unlike the billId used by the other bill
     * methods, and the boolean is returned without BackResult.
     */
    @WebMethod("v2_bill/deleteBill")
    public boolean deleteBill(JsonParams qp) throws  UnsupportedEncodingException {

        String bill_id = qp.checkGetString("bill_id");

        boolean b = billService.deleteBill(bill_id);

        return b;
    }

    /**
     * This method reads bill_type_id and calls delete. removeBillTypeById is a separate path that
     * reads id and calls removeById.
     */
    @WebMethod("v2_bill/deleteBillType")
    public boolean deleteBillType(JsonParams qp) throws  UnsupportedEncodingException {

        String billTypeId = qp.checkGetString("bill_type_id");

        boolean b = billTypeService.delete(billTypeId);

        return b;
    }

    /**
     * The whole request is bound to a BillTypeBO and passed on unchanged, so no id, status or time
     * is set here.
     */
    @WebMethod("v2_bill/updateBillType")
    public Object updateBillType(JsonParams q) {

        BillTypeBO bo = q.getEntity(BillTypeBO.class);

        boolean b = billTypeService.update(bo);

        return BackResult.success(b);

    }

    @WebMethod("v2_bill/createBillType")
    public Object createBillType(JsonParams q) {

        BillTypeBO bo = q.getEntity(BillTypeBO.class);

        // The type id is the service's new id followed by the text billType, so a newId of 42
        // gives 42billType. The id, status 1, creation time and creating user set here replace any
        // values bound from the request.
        bo.setTypeId(billTypeService.newId()+"billType");
        bo.setTypeStatus("1");
        bo.setCreateTime(DateUtils.now());
        String CREATE_USER_ID = Current.getUser().getUserId();
        bo.setCreateUser(CREATE_USER_ID);

        boolean s = billTypeService.create(bo);

        return BackResult.success(s);

    }

    @WebMethod("v2_bill/removeBillTypeById")
    public Object removeBillTypeById(JsonParams q) {

        String id = q.checkGetString("id");

        boolean s = billTypeService.removeById(id);

        return BackResult.success(s);

    }

    /**
     * Returns every bill type with no paging or filter; the request is not read.
     */
    @WebMethod("v2_bill/getAllBillType")
    public Object getAllBillType(JsonParams qp) {

        List<BillTypeBean> billTypeList = billTypeService.getAllBillTypeList();

        return BackResult.data(billTypeList);
    }

    /**
     * Reads QueryParams rather than JsonParams and returns the service's Record directly; req is
     * accepted but not used here.
     */
    @WebMethod("v2_bill/export_tob_order_bill")
    public Record exportOrderBill(HttpServletRequest req, QueryParams qp) {

        String typeId = qp.getString("typeId", "");
        String billName = qp.getString("billName", "999");
        String beginTime = qp.getString("beginTime", "");
        String endTime = qp.getString("endTime", "");

        return billService.exportOrderBill(typeId,billName,beginTime,endTime);

    }

}
