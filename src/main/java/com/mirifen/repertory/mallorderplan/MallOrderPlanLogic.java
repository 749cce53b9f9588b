/*
 * Declares the order-plan service: it reads plan configuration and a customer's plan, saves plan
 * settings, generates and sends reminder messages, places and pays for plan orders, records plan
 * logs, and builds date-range reports. Callers get an implementation from GlobalLogics and
 * exchange Record and RecordSet maps with it, so the keys inside those maps are part of the
 * contract.
 */
package com.mirifen.repertory.mallorderplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_plan_log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MallOrderPlanLogic {

    Record getOrderPlanConfig();

    Record getCustomerOrderPlan(String customerId);

    Record SaveOrderPlan(String customerId,Record r);

    Record generateOrderPlanMessage(String yyyymmdd);

    Record sendOrderPlanMessage(String customerId);

    void batchSendOrderPlanMessage();

    String sendTextMessage(String openid,String textMessage);

    Record getCustomerOrderPlanForEditOrder(String customerId,String addrid,RecordSet productList);

    Record topay(String customerId, HttpServletRequest req, HttpServletResponse resp);

    Record checkOrderPlan(String customerId);

    /**
     * topay passes getFrom 4, and passes isOpenOrderPlan as "-1" when the request sent "0" or sent
     * nothing.
     */
    Record SaveOrderPlanByOrder(String customerId,String mainOrderNo,String isOpenOrderPlan,int getFrom);

    String getOrderPlanEnablecashTicket(String customerId,String bindcode);

    ServiceResult orderSuccessUpdateOrderPlanMessage(String customerId, Record orderPlanMessage, String orderNo, String source);
    /**
     * The servlet's topay calls this overload with source "3" and passes the request's source
     * parameter as api_version.
     */
    ServiceResult orderSuccessUpdateOrderPlanMessage(String customerId, Record orderPlanMessage, String orderNo, String source,String api_version);

    Record getLastOrderPlanMessage(String customerId);

    /**
     * The getCustomerOrderPlan web method passes its addrId query value as this second argument.
     */
    Record getCustomerOrderPlan(String customerId,String yyyymm);

    boolean saveOrderPlanLog(t_mall_order_plan_log plan_log);

    Record getOrderPlanOpenReport(String sdate,String edate,int logPlanType);

    RecordSet getOrderPlanTimeReport(String sdate,String edate);

    RecordSet getOrderPlanOrderReport(String sdate,String edate);

    RecordSet getOrderPlanOrderReport1(String sdate,String edate);

    Record getOrderPlan(String customerId);

    long getOrderPlanOpenCount(String sdate);

    ServiceResult orderPaySuccessUpdateOrderPlan(t_mall_order_main order);

    RecordSet getOrderPlanOrderReportV2(String sdate, String edate);
}
