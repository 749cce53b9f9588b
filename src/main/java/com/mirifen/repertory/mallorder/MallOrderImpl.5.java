package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.entity.t_mall_order_log;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_mall_order_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.OrderConstants;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {

    /**
     * 构建订单商品插入语句
     */
    private List<String> buildOrderProduct(Context cxt, String orderMainNo, String orderNo, String createTime, OrderDeliverEntity od) {
        List<String> sql = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (GroupProductEntity gp : od.getGroupProductEntities()) {
            String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order_product.tableName);
            if (orderProductNo.isEmpty()) {
                orderProductNo = String.valueOf(RandomUtils.generateId());
            }
            //子订单产品
            sb.setLength(0);
            sb.append("insert into " + t_mall_order_product.tableName
                    + " (ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,"
                    + "UNIT_PRICE,QUANTITY,TOTAL_PRICE,TICKET_FLAG,TICKET_AMOUNT,ORIGINAL_PRICE,PROMOTION_PRODUCT_ID,FULL_CUT_AMOUNT) values(");
            sb.append("'" + orderProductNo + "',");
            sb.append("'" + orderMainNo + "',");
            sb.append("'" + orderNo + "',");
            sb.append(gp.getGroupType() + ",");
            sb.append("'" + gp.getGroupId() + "',");
            sb.append("'" + gp.getProductId() + "',");
            sb.append("'" + gp.getProductName() + "',");
            sb.append(gp.getFactPrice() + ",");//优惠价格
            sb.append(gp.getQuantity() + ",");
            sb.append(gp.getQuantity() * gp.getFactPrice() + ",");//实际支付价格
            sb.append(gp.getTicketFlag() + ",");
            sb.append(gp.getTicketAmount() + ",");
            sb.append(gp.getPrice() + ",'");//原始价格
            sb.append(gp.getPromotionProductId() + "',");
            sb.append(gp.getFullCutAmount());//满减金额
            sb.append(")");
            sql.add(sb.toString());
            //子订单产品套餐数据
            for (String pid : gp.getProductId().split(",")) {
                sb.setLength(0);
                t_sys_product p = GlobalLogics.getMallProductLogic().getProduct(pid);
                sb.append("insert into " + t_mall_order_group_product.tableName + " (ORDER_GROUP_ID,ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,"
                        + "GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY) values(");
                sb.append("'" + RandomUtils.generateId() + "',");
                sb.append("'" + orderProductNo + "',");
                sb.append("'" + orderMainNo + "',");
                sb.append("'" + orderNo + "',");
                sb.append(gp.getGroupType() + ",");
                sb.append("'" + gp.getGroupId() + "',");
                sb.append("'" + pid + "',");
                sb.append("'" + (p != null ? p.getProName() : "") + "',");
                sb.append((p != null ? p.getProPrice() : 0) + ",");
                int quantity = gp.getQuantity();
                if (gp.getGroupType() == 2) {
                    quantity = Integer.parseInt(getSqlExecutor_Read().executeScalar("select sum(PRO_COUNT) as quantity from t_sys_group_product  where GROUP_ID='" + gp.getGroupId() + "' and PRO_ID='" + pid + "' ", 1000).toString());
                    quantity *= gp.getQuantity();
                }
                sb.append(quantity);//默认和商品数量一致
                sb.append(")");
                sql.add(sb.toString());
            }
        }
        return sql;
    }

    /**
     * 构建订单支付插入语句
     */
    private List<String> buildOrderPay(Context cxt, String orderMainNo, String createTime, OrderCreateEntity oc) {
        List<String> sql = new ArrayList<>();
        if (oc.getTicketId() != 0 && oc.getTicketAmount() > 0) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.cashTicketType + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.cashTicketType) + "',"
                    + oc.getTicketId() + ",'" + oc.getTicketNo() + "'," + oc.getTicketAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',15)");
        }
        if (oc.getIsUseGiftBalance() == 1 && oc.getGiftBalanceAmount() > 0) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.giftBalance + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.giftBalance) + "',"
                    + 0 + ",'" + "',"
                    + oc.getGiftBalanceAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',18)");
        }
        if (oc.getActiveOrder() == 1) {
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,CREATE_TIME,ISSUCCESS,SUCCESS_TIME,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + OrderConstants.OrderPayType.giftPay + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(OrderConstants.OrderPayType.giftPay) + "',"
                    + 0 + ",'" + "',"
                    + oc.getGiftAmount() + ",'" + createTime + "',1,'" + createTime + "','" + payId + "','" + oc.getFormId() + "',21)");
        }
        if (oc.getPayAmount() > 0) {
            int subTypeId = 0;
            if (oc.getPaytype() == OrderConstants.OrderPayType.wechatType) {
                subTypeId = 12;
            }
            if (oc.getPaytype() == OrderConstants.OrderPayType.aliType) {
                subTypeId = 16;
            }
            String payId = String.valueOf(RandomUtils.generateId());
            sql.add("insert into t_mall_order_pay (PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYTYPE_NAME,CASHTICKET_ID,PAYAMOUNT,CREATE_TIME,ISSUCCESS,TRADE_NO,PRE_PAY_ID,PAY_SUBTYPE_ID) "
                    + "values('" + payId + "','" + orderMainNo + "'," + oc.getPaytype() + ",'"
                    + OrderConstants.OrderPayType.getPayTypeName(oc.getPaytype()) + "',"
                    + 0 + "," + oc.getPayAmount() + ",'" + createTime + "',0,'" + payId + "','" + oc.getFormId() + "'," + subTypeId + ")");
        }
        return sql;
    }

    /**
     * 保存订单日志
     */
    @Override
    public boolean saveOrderlog(String operator, boolean success, String summary, String content) {
        Map<String, String> map = new HashMap<>();
        map.put(t_mall_order_log.fields.content, content);
        map.put(t_mall_order_log.fields.createTime, DateUtils.now());
        map.put(t_mall_order_log.fields.operator, operator);
        map.put(t_mall_order_log.fields.summary, summary);
        map.put(t_mall_order_log.fields.issuccess, success ? "1" : "0");
        return insertIdentity(t_mall_order_log.class, map).success();
    }

    /**
     * 检测订单是否支付完成
     */
    @Override
    public ServiceResult checkOrderPayComplate(String mainOrderno, HttpServletRequest req) {
        ServiceResult result = new ServiceResult();
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, mainOrderno);
        if (orderMain != null && orderMain.getOrderClass() == OrderConstants.OrderClass.mallOrder) {
            String pickDate = getSqlExecutor().executeScalar("select min(PICKUP_TIME) PICKUP_TIME from t_mall_order where ORDER_MAIN_NO='" + escapeSql(mainOrderno) + "'").toString();
            if (DateUtils.getLongDateFromDateString(pickDate) < DateUtils.getLongDateFromDateString(DateUtils.date() + " 00:00:00")) {
                result.addErrorMessage("订单不能付款,已过提货日");
                return result;
            }
        }
        List<t_mall_order_pay> orderPay = getSqlExecutorExtend().queryList(t_mall_order_pay.class, "select * from t_mall_order_pay where ORDER_MAIN_NO='" + escapeSql(mainOrderno) + "'");
        if (orderMain != null) {
            if (orderMain.getStatus() == 3) {
                this.paySuccessAfter(orderMain.getOrderMainNo(), req);
                result.addErrorMessage("订单不能付款");
                return result;
            }
            if (orderMain.getStatus() != 1) {
                result.addErrorMessage("订单不能付款");
                return result;
            }
            log.info("订单：" + orderMain.getOrderMainNo() + "支付金额:" + orderMain.getPayAmount());
            if (orderMain.getPayAmount() <= 0f) {
                float payAmount = 0f;
                for (t_mall_order_pay pay : orderPay) {
                    if (pay.getIssuccess() == 1) {
                        payAmount += pay.getPayamount();
                    }
                }
                payAmount = Math.round(payAmount * 100) / 100f;
                log.info("订单：" + orderMain.getOrderMainNo() + ",金额是否相等：" + (payAmount == orderMain.getTotalAmount()) + "pay汇总金额:" + payAmount + ",总金额：" + orderMain.getTotalAmount());
                if (payAmount == orderMain.getTotalAmount() && orderMain.getTotalAmount() > 0) {
                    List<String> sql = new ArrayList<>();
                    int isCache = orderMain.getOrderSource()==null? 0 :orderMain.getOrderSource();
                    
                    boolean groupgflag = false;
                    if (StringUtil.isNotEmpty(orderMain.getActiveNo())) {
                        if (exists("SELECT 1 from t_mall_active_groupon_config c where c.ACTIVE_NO='" + orderMain.getActiveNo() + "' ") || isCache==14) {
                            groupgflag = true;
                            sql.add("update t_mall_order_main set PAY_TIME='"+DateUtils.now()+"',STATUS=" + 2 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                            sql.add("update t_mall_order set STATUS=" + 2 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                        }
                        
                    }
                    if (!groupgflag) {
                        sql.add("update t_mall_order_main set PAY_TIME='"+DateUtils.now()+"',STATUS=" + 3 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                        sql.add("update t_mall_order set STATUS=" + 3 + " where ORDER_MAIN_NO='" + mainOrderno + "'");
                    }
                    result = getSqlExecutorExtend().updateWithTrans(sql);
                    log.info("订单：" + orderMain.getOrderMainNo() + "更新订单状态:" + result.success() + ",message:" + result.getFirstErrorMessage());
                    if (!result.success()) {
                        return result;
                    }
                    this.paySuccessAfter(mainOrderno, req);
                    result.setDynamicData("success");
                }
                result.addErrorMessage("支付金额为零");
                return result;
            } else {
                String payId = "";
                float payAmount = 0f;
                for (t_mall_order_pay pay : orderPay) {
                    if (pay.getPaytypeId() == 2 || pay.getPaytypeId() == 6) {
                        payAmount = pay.getPayamount();
                        payId = pay.getPayId();
                        break;
                    }
                }
                payAmount = Math.round(payAmount * 100) / 100f;

                if (payAmount != orderMain.getPayAmount()) {
                    result.addErrorMessage("支付金额错误");
                    return result;
                }
                if (payId.isEmpty()) {
                    result.addErrorMessage("支付方式错误");
                    return result;
                }
                result.setDynamicData(payId);
                return result;
            }
        }
        result.addErrorMessage("订单不存在");
        return result;
    }

    /**
     * 返回导出订单列表
     */
    @Override
    public Record getUnExportExpressList(Context ctx, String wlInfo, String orderNo, String productName, String startTime, String endTime, int page, int count, String areaId) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_order_main t1 left join t_mall_order t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO WHERE t2.STATUS in(3,4) ";
        StringBuilder filter = new StringBuilder();
        if (productName.length() > 0 && !productName.equals("0")) {
            filter.append(" AND (t2.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_product WHERE PRODUCT_NAME LIKE '%" + escapeSql(productName) + "%')) ");
        }
        if (wlInfo.length() > 0 && !wlInfo.equals("0")) {
            String wl = escapeSql(wlInfo);
            filter.append(" AND (t2.CONSIGNEE_NAME LIKE '%" + wl + "%' OR t2.CONSIGNEE_PHONE LIKE '%" + wl + "%' OR t2.CONSIGNEE_ADDR LIKE '%" + wl + "%' OR t2.DELIVER_NAME LIKE '%" + wl + "%' OR t2.WAYBILL_NO LIKE '%" + wl + "%')");
        }
        if (!areaId.equals("-1") && !areaId.equals("0") && !areaId.equals("")) {
            filter.append(" AND t2.CONSIGNEE_AREAID='" + escapeSql(areaId) + "'");
        }
        if (orderNo.length() > 0 && !orderNo.equals("0")) {
            String no = escapeSql(orderNo);
            filter.append(" AND (t2.ORDER_NO  LIKE '%" + no + "%' OR t2.ORDER_MAIN_NO LIKE '%" + no + "%' )");
        }

        if (startTime.length() > 0) {
            filter.append(" AND t2.DELIVER_DATE >= '" + escapeSql(startTime) + "' ");
        }
        if (endTime.length() > 0) {
            filter.append(" AND t2.DELIVER_DATE <= '" + escapeSql(endTime) + "' ");
        }

        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1") + filter, null).getInt("COUNT1");

        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }

        String soldListColumn = "t1.ORDER_MAIN_NO,t2.ORDER_NO,t1.CREATE_TIME,t2.DELIVER_NAME,t2.WAYBILL_NO,t2.CONSIGNEE_NAME,t2.DELIVER_DATE,t2.TOTAL_AMOUNT,t2.STATUS,t2.CONSIGNEE_PROVINCENAME,t2.CONSIGNEE_CITYNAME,t2.CONSIGNEE_AREANAME";
        String sql = MessageFormat.format(sql0, soldListColumn) + filter;

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY t2.DELIVER_DATE LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);
        if (recs.size() > 0) {
            for (Record rec : recs) {
                rec.set("DELIVER_DATE", rec.getString("DELIVER_DATE"));
                rec = this.formatSoldDetailForList(rec);
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    
    @Override
    public Record getWayBillNo(Context ctx, String wlInfo, String orderNo, String productName, String startTime, String endTime, String areaId) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select t2.ORDER_NO from t_mall_order_main t1 left join t_mall_order t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO WHERE t2.STATUS in(3,4) ";
        if (productName.length() > 0 && !productName.equals("0")) {
            sql0 += " AND (t2.ORDER_NO IN (SELECT ORDER_NO FROM t_mall_order_product WHERE PRODUCT_NAME LIKE '%" + escapeSql(productName) + "%')) ";
        }
        if (wlInfo.length() > 0 && !wlInfo.equals("0")) {
            String wl = escapeSql(wlInfo);
            sql0 += " AND (t2.CONSIGNEE_NAME LIKE '%" + wl + "%' OR t2.CONSIGNEE_PHONE LIKE '%" + wl + "%' OR t2.CONSIGNEE_ADDR LIKE '%" + wl + "%' OR t2.DELIVER_NAME LIKE '%" + wl + "%' OR t2.WAYBILL_NO LIKE '%" + wl + "%')";
        }
        if (!areaId.equals("-1")) {
            sql0 += " AND t2.CONSIGNEE_AREAID='" + escapeSql(areaId) + "'";
        }
        if (orderNo.length() > 0 && !orderNo.equals("0")) {
            String no = escapeSql(orderNo);
            sql0 += " AND (t2.ORDER_NO  LIKE '%" + no + "%' OR t2.ORDER_MAIN_NO LIKE '%" + no + "%' )";
        }
        if (startTime.length() > 0) {
            sql0 += " AND t2.DELIVER_DATE >= '" + escapeSql(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            sql0 += " AND t2.DELIVER_DATE <= '" + escapeSql(endTime) + "' ";
        }
        RecordSet rs = se.executeRecordSet(sql0, null);

        for (Record record : rs) {
        }
        return Record.of("status", 1);
    }

    //格式化列表订单数据
    private Record formatSoldDetailForList(Record rec) {
        if (rec.isEmpty()) {
            return rec;
        }

        String sql = "SELECT PRODUCT_ID,PRODUCT_NAME,QUANTITY FROM t_mall_order_product WHERE ORDER_NO='" + escapeSql(rec.getString("ORDER_NO")) + "' ";
        SQLExecutor se = getSqlExecutor_Read();
        RecordSet recs_pro = se.executeRecordSet(sql, null);

        rec.put("SOLD_PRODUCTS", recs_pro);
        rec.put("STATUS_NAME", OrderConstants.OrderStatus.getName((int) rec.getInt("STATUS")));

        return rec;
    }

    @Override
    public int getCustomerOrderCount(String customerId) {
        String sql = "select count(1) count from t_mall_order_main where CUSTOMER_ID='" + escapeSql(customerId) + "' and status>=3 and status<20 and order_class in(1,4) ";
        Object o = getSqlExecutor_Read().executeScalar(sql);
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
