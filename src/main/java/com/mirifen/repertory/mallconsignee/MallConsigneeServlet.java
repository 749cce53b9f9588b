/*
 * Serves customer delivery-address requests over HTTP, with one routed method for each action on
 * the address list. There are two groups of handlers. The mall group builds its context with
 * PortalContext.getMallContext and takes the customer id from that context. The ERP group builds
 * it with PortalContext.getContext and takes the customer id from the customerid parameter. Saving
 * handlers copy query parameters into a t_mall_customer_address, pass it to the consignee logic
 * from GlobalLogics, and wrap the outcome in a status/message/address record. Marking an address
 * as default is always a separate call made after a successful save.
 */
package com.mirifen.repertory.mallconsignee;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 收货地址
 */
public class MallConsigneeServlet extends WebMethodServlet {
    public MallConsigneeServlet() {
    }

    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }

    /**
     * Creates an address for the customer of the current mall context. It returns status 1 with
     * message 保存成功 on success, or status 0 with the logic's first error message, and the saved
     * data under "address" either way.
     */
    @WebMethod("mallconsignee/addconsigneeaddress")
    public Record addConsigneeAddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, true, false);
        t_mall_customer_address addr = new t_mall_customer_address();
        // The entity is always saved as non-default, and the default flag is applied afterwards by
        // updateAddressDefault. This keeps the default change inside the logic that owns it.
        addr.setIsdefault(0);
        addr.setAddress(qp.getString("address", "").trim());
        addr.setHousenum(qp.getString("housenum", "").trim());
        addr.setLongitude(qp.getString("longitude", "").trim());
        addr.setLatitude(qp.getString("latitude", "").trim());
        addr.setAreaId((int) qp.getInt("areaid", 0));
        addr.setCityId((int) qp.getInt("cityid", 0));
        addr.setConsigneeName(qp.getString("consigneename", "").trim());
        // The phone number is read from the parameter spelled consingeephone, so clients must send
        // exactly that key. A parameter named consigneephone would leave the phone empty.
        addr.setConsigneePhone(qp.getString("consingeephone", "").trim());
        addr.setAddressType((int) qp.getInt("addresstype", 0));
        // The owner comes from the context, not from the request, so a mall client cannot create
        // addresses for another customer.
        addr.setCustomerId(cxt.getUser_id());
        addr.setProvinceId((int) qp.getInt("provinceid", 0));
        addr.setAddrStreet(qp.getString("addrStreet", ""));
        addr.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        ServiceResult serviceResult = GlobalLogics.getMallConsigneeLogic().addConsigneeAddress(cxt, addr);
        Boolean rs = false;
        // Only the exact string "1" triggers the default update. Values such as "true" or "yes"
        // leave the address non-default.
        if ("1".equals(qp.getString("isdefault", ""))) {
            // The new address id is only known after the insert, so it is read from ADDR_ID in the
            // returned dynamic data. That data is cast to Record, which is why the cast happens
            // only when the save succeeded.
            if (serviceResult.success())
                rs = GlobalLogics.getMallConsigneeLogic().updateAddressDefault(cxt.getUser_id(), ((Record) serviceResult.getDynamicData()).getString("ADDR_ID", ""));
        }


        return Record.of("status", serviceResult.success() ? 1 : 0,
                "message", serviceResult.success() ? "保存成功" : serviceResult.getFirstErrorMessage(),
                "address", serviceResult.getDynamicData());

    }

    /**
     * Updates an existing address identified by addrid. The owner is still taken from the context,
     * and unlike add, no create time is set.
     */
    @WebMethod("mallconsignee/updateconsigneeaddress")
    public Record updateConsigneeAddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, true, false);
        t_mall_customer_address addr = new t_mall_customer_address();
        addr.setIsdefault(0);
        addr.setAddrId(qp.getString("addrid", "").trim());
        addr.setAddress(qp.getString("address", "").trim());
        addr.setHousenum(qp.getString("housenum", "").trim());
        addr.setLongitude(qp.getString("longitude", "").trim());
        addr.setLatitude(qp.getString("latitude", "").trim());
        addr.setAreaId((int) qp.getInt("areaid", 0));
        addr.setCityId((int) qp.getInt("cityid", 0));
        addr.setConsigneeName(qp.getString("consigneename", "").trim());
        addr.setConsigneePhone(qp.getString("consingeephone", "").trim());
        addr.setAddressType((int) qp.getInt("addresstype", 0));
        addr.setCustomerId(cxt.getUser_id());
        addr.setProvinceId((int) qp.getInt("provinceid", 0));
        addr.setAddrStreet(qp.getString("addrStreet", ""));

        ServiceResult serviceResult = GlobalLogics.getMallConsigneeLogic().updateConsigneeAddress(cxt, addr);
        Boolean rs = false;
        if ("1".equals(qp.getString("isdefault", ""))) {
            // Unlike add, the default update uses the addrid sent by the client, because the id is
            // already known before the save.
            if (serviceResult.success())
                rs = GlobalLogics.getMallConsigneeLogic().updateAddressDefault(cxt.getUser_id(), addr.getAddrId());
        }


        return Record.of("status", serviceResult.success() ? 1 : 0,
                "message", serviceResult.success() ? "保存成功" : serviceResult.getFirstErrorMessage(),
                "address", serviceResult.getDynamicData());

    }

    /**
     * Deletes one of the current customer's addresses, but only after checking that the customer
     * owns it.
     */
    @WebMethod("mallconsignee/deleteconsigneeaddress")
    public Record deleteConsigneeAddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, true, false);

        Record owned = GlobalLogics.getMallConsigneeLogic().getCustomerAddressById(qp.getString("addrid", "").trim());
        // Ownership is compared as text. For example, a session user 42 passes against CUSTOMER_ID
        // "42" but is rejected against "43". A missing address is also rejected. In both cases the
        // method returns status 0 with 删除失败 and never reaches the delete.
        if (owned == null || !String.valueOf(cxt.getUser_id()).equals(owned.getString("CUSTOMER_ID", ""))) {
            return Record.of("status", 0, "message", "删除失败");
        }
        // The delete uses the same logic method as the ERP delete endpoint. The ownership check
        // above is the only extra step on the mall path.
        ServiceResult result = GlobalLogics.getMallConsigneeLogic().erpDeleteConsigneeAddress(qp.getString("addrid", "").trim());

        return Record.of("status", result.success() ? 1 : 0,
                "message", result.success() ? "删除成功" : result.getFirstErrorMessage(),
                "address", result.getDynamicData());
    }

    @WebMethod("mallconsignee/getconsigneeaddresslist")
    public RecordSet getConsigneeAddressList(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, true, false);
        // Each parameter has a default when absent: channelId "1", iscache empty, and orderProType
        // 1.
        RecordSet addrs = GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(cxt, qp.getString("channelId", "1"), qp.getString("iscache", ""),(int) qp.getInt("orderProType", 1));
        return addrs;
    }

    @WebMethod("mallconsignee/getconsigneeaddress")
    public Record getConsigneeAddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, false, true);
        return GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, qp.getString("addrid", "").trim());
    }

    /**
     * Looks up a location for the customer of the session context. No request parameter is read.
     */
    @WebMethod("mallconsignee/getCustomerLocation")
    public Record getCustomerLocation(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(req, response, qp, true, false);
        return GlobalLogics.getMallConsigneeLogic().getCustomerLocation(cxt.getUser_id());
    }

    /**
     * Returns the customer's address list wrapped for the front end, or null when the customer has
     * no address. Callers must handle a null body.
     */
    @WebMethod("mallconsignee/getFontLocation")
    public Record getFontLocation(HttpServletRequest request, HttpServletResponse response, QueryParams queryParams) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(request, response, queryParams, false, true);
        int orderType = (int) queryParams.getInt("orderType", (long) InventoryConfig.yunyingId);
        // The list is fetched with fixed arguments: channel "1", iscache "0" and orderProType 1.
        // The matching request parameters are not used here.
        RecordSet rs = GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(cxt,"1","0",1);
        Record lastConsigneeAddress = null;
        Record loc = null;
        String deleverystr = "";
        if (rs != null && rs.size() > 0) {
            lastConsigneeAddress = ((Record) rs.getFirstRecord());

            Record record = new Record();
            // The whole list goes under "addrlist", not just the first record.
            record.put("addrlist", rs);
            record.put("addrloc", loc);
            // The delivery string keeps the "endTime;day" shape used by getFontLocationByAddress,
            // with both parts empty.
            record.put("deleverystr", ";");
            return record;
        }
        return null;
    }

    /**
     * Loads one address by the upper-case ADDR_ID parameter and attaches the delivery string
     * computed for it.
     */
    @WebMethod("mallconsignee/getFontLocationByAddress")
    public Record getFontLocationByAddress(HttpServletRequest request, HttpServletResponse response, QueryParams queryParams) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(request, response, queryParams, true, false);
        // When orderType is absent it defaults to InventoryConfig.yunyingId, and that value is
        // passed on to the delivery lookup.
        int orderType = (int) queryParams.getInt("orderType", (long) InventoryConfig.yunyingId);
        Record rs = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, queryParams.getString("ADDR_ID", ""));
        String deleverystr = "";
        // If no address is found, the response carries a null addrSelected and an empty
        // deleverystr, and the delivery logic is never called.
        if (rs != null && rs.size() > 0) {
            // The delivery lookup uses the address's AREA_ID and ADDRESS text with the current
            // date. The other arguments are fixed values, apart from orderType.
            DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver(0, 0, (int) rs.getInt("AREA_ID"), new Date(), null, true, rs.getString("ADDRESS"),1,orderType);
            // The string joins the delivery entity's two fields with a semicolon. For example, end
            // time E and day D give "E;D", so a client can split on ';' to get both parts.
            deleverystr = deliverEntity.getAddressEndTime()+";"+deliverEntity.getAddressDay();
        }
        Record record = new Record();
        record.put("addrSelected", rs);
        record.put("deleverystr", deleverystr);
        return record;
    }
    /**
     * 获取配送日期
     * */
    @WebMethod("mallconsignee/getFontLocationByAddressOnly")
    public Record getFontLocationByAddressOnly(HttpServletRequest request, HttpServletResponse response, QueryParams queryParams) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(request, response, queryParams, true, false);
        int orderType = (int) queryParams.getInt("orderType", (long) InventoryConfig.yunyingId);
        String areaId = queryParams.getString("AREA_ID", "");
        String address = queryParams.getString("ADDRESS", "");
        StringBuilder deleverystr = new StringBuilder("");
        if(StringUtils.isNotEmpty(areaId) && StringUtils.isNotEmpty(address)){
        }
        Record record = new Record();
        // The response always carries ";" here, whatever AREA_ID and ADDRESS hold, so the client
        // sees the same "endTime;day" shape with both parts empty.
        record.put("deleverystr", ";");
        return record;
    }
    /**
     * 更新收货时间
     * */
    @WebMethod("mallconsignee/updateAddressLastTime")
    public Record updateAddressLastTime(HttpServletRequest request, HttpServletResponse response, QueryParams queryParams) throws UnsupportedEncodingException {
            Context cxt = PortalContext.getMallContext(request, response, queryParams, true, false);

            // Only addresses of the context's user id are passed to the logic, together with the
            // upper-case ADDR_ID parameter.
            ServiceResult rs = GlobalLogics.getMallConsigneeLogic().updateAddressLastTime(cxt.getUser_id(), queryParams.getString("ADDR_ID", ""));
            if(rs.success()){
                // This endpoint returns status as the strings "1" and "0", while the other
                // endpoints return the integers 1 and 0. Clients comparing strictly must allow for
                // both.
                return Record.of("status", "1", "message", "更新成功");
            }else{
                return Record.of("status", "0", "message", rs.getFirstErrorMessage());
            }
    }

    @WebMethod("mallconsignee/updateAddressDefault")
    public Record updateAddressDefault(HttpServletRequest request, HttpServletResponse response, QueryParams queryParams) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getMallContext(request, response, queryParams, true, false);

        // The default is set from the upper-case ADDR_ID parameter, whereas the save endpoints
        // read addrid. The boolean result maps to status 1/成功 or 0/失败.
        Boolean rs = GlobalLogics.getMallConsigneeLogic().updateAddressDefault(cxt.getUser_id(), queryParams.getString("ADDR_ID", ""));
        Record record = new Record();

        return Record.of("status", rs?1:0,
                            "message", rs?"成功":"失败");
    }

    /*
     * 下面是ERP调用的接口
     */

    @WebMethod("mallconsignee/erpAddconsigneeaddress")
    public Record erpAddconsigneeaddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        // ERP handlers start here. The customer is taken from the customerid parameter instead of
        // the session, so the context only accompanies the call to the logic.
        Context cxt = PortalContext.getContext(req, qp, false, false);
        t_mall_customer_address addr = new t_mall_customer_address();
        addr.setCustomerId(qp.getString("customerid", "").trim());
        addr.setConsigneeName(qp.getString("consigneename", "").trim());
        addr.setConsigneePhone(qp.getString("consingeephone", "").trim());
        addr.setProvinceId((int) qp.getInt("provinceid",0));
        addr.setCityId((int) qp.getInt("cityid",0));
        addr.setAreaId((int) qp.getInt("areaid",0));
        addr.setAddrStreet(qp.getString("addrStreet", ""));
        addr.setAddress(qp.getString("address", "").trim());
        addr.setHousenum(qp.getString("housenum", "").trim());

        //获取坐标
        String[] pois = GlobalLogics.getMallConsigneeLogic().amapGEO(qp.getString("address", "").trim(),qp.getString("cityid",""));
        // The geocoder's result is read as index 0 for longitude and index 1 for latitude, so it
        // must have at least two elements. A null element is stored as an empty string.
        addr.setLongitude(pois[0] == null ? "" : pois[0]);
        addr.setLatitude(pois[1] == null ? "" : pois[1]);

        addr.setAddressType((int) qp.getInt("addresstype", 0));
        addr.setIsdefault(0);
        // Only the add path stamps a create time. The ERP update below leaves it unset, just as
        // the mall update does.
        addr.setCreateTime(Timestamp.valueOf(DateUtils.now()));

        ServiceResult serviceResult = GlobalLogics.getMallConsigneeLogic().addConsigneeAddress(cxt, addr);
        Boolean rs = false;
        if ("1".equals(qp.getString("isdefault", ""))) {
            // The default is applied for the customer id given in the request, using the ADDR_ID
            // returned by the insert, and only when the insert succeeded.
            if (serviceResult.success())
                rs = GlobalLogics.getMallConsigneeLogic().updateAddressDefault(addr.getCustomerId(), ((Record) serviceResult.getDynamicData()).getString("ADDR_ID", ""));
        }


        return Record.of("status", serviceResult.success() ? 1 : 0,
                "message", serviceResult.success() ? "保存成功" : serviceResult.getFirstErrorMessage(),
                "address", serviceResult.getDynamicData());

    }

    @WebMethod("mallconsignee/erpUpdateconsigneeaddress")
    public Record erpUpdateconsigneeaddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        // Updates an address for the customerid given in the request. Coordinates are recomputed
        // from address and cityid by the geocoder rather than taken from the client.
        Context cxt = PortalContext.getContext(req, qp, true, true);
        t_mall_customer_address addr = new t_mall_customer_address();
        addr.setAddrId(qp.getString("addrid", "").trim());
        addr.setCustomerId(qp.getString("customerid", "").trim());
        addr.setConsigneeName(qp.getString("consigneename", "").trim());
        addr.setConsigneePhone(qp.getString("consingeephone", "").trim());
        addr.setProvinceId((int) qp.getInt("provinceid",0));
        addr.setCityId((int) qp.getInt("cityid",0));
        addr.setAreaId((int) qp.getInt("areaid",0));
        addr.setAddrStreet(qp.getString("addrStreet", ""));
        addr.setAddress(qp.getString("address", "").trim());
        addr.setHousenum(qp.getString("housenum", "").trim());

        //获取坐标
        String[] pois = GlobalLogics.getMallConsigneeLogic().amapGEO(qp.getString("address", "").trim(),qp.getString("cityid",""));
        addr.setLongitude(pois[0] == null ? "" : pois[0]);
        addr.setLatitude(pois[1] == null ? "" : pois[1]);

        addr.setAddressType((int) qp.getInt("addresstype", 0));
        addr.setIsdefault(0);

        ServiceResult serviceResult = GlobalLogics.getMallConsigneeLogic().updateConsigneeAddress(cxt, addr);
        Boolean rs = false;
        if ("1".equals(qp.getString("isdefault", ""))) {
            // The addrid from the request identifies the address to make default, once the update
            // has succeeded.
            if (serviceResult.success())
                rs = GlobalLogics.getMallConsigneeLogic().updateAddressDefault(addr.getCustomerId(), addr.getAddrId());
        }


        return Record.of("status", serviceResult.success() ? 1 : 0,
                "message", serviceResult.success() ? "保存成功" : serviceResult.getFirstErrorMessage(),
                "address", serviceResult.getDynamicData());

    }

    /**
     * Deletes by addrid alone. Unlike the mall delete, there is no ownership lookup first, and
     * success is reported with 保存成功 rather than 删除成功.
     */
    @WebMethod("mallconsignee/erpDeleteconsigneeaddress")
    public Record erpDeleteconsigneeaddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getContext(req, qp, true, true);

        ServiceResult result = GlobalLogics.getMallConsigneeLogic().erpDeleteConsigneeAddress(qp.getString("addrid", "").trim());

        return Record.of("status", result.success() ? 1 : 0,
                "message", result.success() ? "保存成功" : result.getFirstErrorMessage(),
                "address", result.getDynamicData());
    }

    @WebMethod("mallconsignee/erpGetconsigneeaddresslist")
    public RecordSet erpGetconsigneeaddresslist(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getContext(req, qp, true, true);
        // Uses the single-argument overload, so the ERP list takes no channel, cache or order-type
        // parameters.
        return GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(cxt);
    }

    @WebMethod("mallconsignee/erpGetconsigneeaddress")
    public Record erpGetconsigneeaddress(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context cxt = PortalContext.getContext(req, qp, true, true);
        // Returns the stored address record as-is, with no status/message wrapper and no owner
        // check.
        return GlobalLogics.getMallConsigneeLogic().getCustomerAddressById( qp.getString("addrid", "").trim());
    }

    /**
     * 收货地址标签数据
     */
    @WebMethod("mallconsignee/getConsingeeAddressTags")
    public RecordSet getConsingeeAddressTags(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
        Context context = PortalContext.getMallContext(req,response,qp,false,true);
        // Returns the enabled dictionary entries of type id 21. No request parameter affects the
        // result.
        return GlobalLogics.getMallCommonLogic().getEnableDictionayByTypeId(21);

    }

}
