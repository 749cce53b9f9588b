/*
 * Builds a SoldOrderBO for one order number from two lookups. OrderUtil supplies the order record,
 * which gives consignee, pickup, delivery and remark fields. The sold logic supplies the order's
 * package rows, which give the spec and the box count. The result is a new object built on each
 * call; none of the injected fields are read here.
 */
package com.beltabex.service.sold.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.sold.product.bean.bo.SoldOrderBO;
import com.beltabex.service.sold.product.service.ProductService;
import com.beltabex.service.sold.rpc.RpcManage;
import com.beltabex.service.sold.service.SoldOrderService;
import com.beltabex.service.storage.web.WarehouseRpcService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SoldOrderServiceImpl implements SoldOrderService {

    @Resource
    RpcManage rpcManage;

    @Resource
    ProductService productService;

    @Resource
    WarehouseRpcService warehouseRpcService;

    @Override
    public SoldOrderBO getOrderInfoByOrderNo(String orderNo) {
        // Sender tel and user are set to empty strings, while the other fields are copied from the
        // order record.
        SoldOrderBO soldOrderBean = new SoldOrderBO();

        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        soldOrderBean.setPickupDate(order.getString("PICKUP_TIME"));

        soldOrderBean.setCityName(order.getString("CONSIGNEE_CITYNAME"));
        soldOrderBean.setProvinceName(order.getString("CONSIGNEE_PROVINCENAME"));
        soldOrderBean.setAddr(order.getString("CONSIGNEE_ADDR"));
        soldOrderBean.setAreaName(order.getString("CONSIGNEE_AREANAME"));
        soldOrderBean.setContactTel(order.getString("CONSIGNEE_PHONE"));
        soldOrderBean.setContactUser(order.getString("CONSIGNEE_NAME"));

        // DELIVER_DATE goes through DateUtils.formatDate with the yyyy-MM-dd pattern, so the BO
        // carries a date-only string; DELIVER_TIME is copied as is.
        soldOrderBean.setDeliverDate(DateUtils.formatDate(order.getString("DELIVER_DATE"),"yyyy-MM-dd"));
        soldOrderBean.setDeliverTime(order.getString("DELIVER_TIME"));
        soldOrderBean.setSendTel("");
        soldOrderBean.setSendUser("");

        // The spec comes only from the first package row, and the box count is the number of rows.
        // For example, three rows whose first EPEC_TYPE is 2 give spec 2 and box count 3. The
        // method reads get(0), so it expects the order to have at least one package row.
        RecordSet packageSet = Logic.getSoldLogic().getPackageCodeByOrderNo(orderNo);
        int spec = (int)packageSet.get(0).getInt("EPEC_TYPE");
        soldOrderBean.setSpec(spec);
        soldOrderBean.setBoxCount(packageSet.size());

        soldOrderBean.setRemark(order.getString("REMARK"));

        return soldOrderBean;
    }

}
