/*
 * Builds SQL against t_sys_order and t_sys_order_product by pasting escaped ids into quoted
 * literals. A removed order is marked with a DELETE_TIME, and order lookups skip rows that have
 * one.
 */
package com.beltabex.service.purchase.order.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.purchase.order.bean.OrderBean;
import com.beltabex.service.purchase.order.bean.OrderItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OrderDao {

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escape(String value) {
        // Backslashes are doubled and single quotes doubled. For example, O'Brien becomes O''Brien
        // and a\b becomes a\\b. A null value becomes the text null through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public Transaction removeOrderById(String id){
        // Marks the row rather than deleting it. Once DELETE_TIME is set, getOrderById no longer
        // finds the order.
        return SqlEx.update("t_sys_order").columnAndValue("DELETE_TIME",DateUtils.now()).where("ORDER_ID = '"+ escape(id)+"'").toTransaction();
    }

    /**
     * limit(1L) returns at most one order even if several rows share the id.
     */
    public OrderBean getOrderById(String id){
        return  SqlEx.dql().select("*").from("t_sys_order").where("ORDER_ID = '"+escape(id)+"'")
                .and("DELETE_TIME IS NULL").limit(1L).toEntity(OrderBean.class);
    }


    public List<OrderItemBean> getOrderItemByOrderId(String id){
        // Unlike getOrderById, this query has no DELETE_TIME filter, so it still returns items of
        // a marked order.
        return SqlEx.dql().select("*").from("t_sys_order_product").where("ORDER_ID = '"+escape(id)+"'").toEntityList(OrderItemBean.class);
    }

    public boolean changeOrderStatus(String id, Integer statusId) {
        return  SqlEx.update("t_sys_order").column("STATUS").value(statusId).where("ORDER_ID='"+escape(id)+"'").toResult();
    }

    public boolean changeOrderVerifyStatus(String id) {
        // Sets VERIFY_STATUS to "1" and records the verifier from Current.getUser(), so it needs a
        // current user in the calling context.
        return  SqlEx.update("t_sys_order").columnAndValue("VERIFY_STATUS","1","VERIFY_USER_ID", Current.getUser().getUserId()).where("ORDER_ID='"+escape(id)+"'").toResult();
    }


}
