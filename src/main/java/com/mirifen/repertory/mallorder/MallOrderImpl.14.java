package com.mirifen.repertory.mallorder;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.repertory.channel.utils.sql.Q;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable{

    @Override
    public RecordSet getOrderProduct(String orderNo, String customerId) {
        RecordSet productList = GlobalLogics.getMallProductLogic().getBaseShowProductList();
        String sql = "select t3.pro_type_id,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.UNIT_PRICE,t1.QUANTITY from t_mall_order_group_product t1  inner join t_mall_order_main t2 on  t1.order_main_no=t2.order_main_no   inner join t_sys_product t3 on t3.pro_id=t1.product_id  where t1.order_no='" + sqlValue(orderNo) + "' and t2.customer_id='" + sqlValue(customerId) + "'";
        RecordSet orderProducts = getSqlExecutor_Read().executeRecordSet(sql);
        for (Record r : productList) {
            Record p = orderProducts.find("PRODUCT_ID", r.getString("PRO_ID"));
            if (p != null && p.size() > 0) {
                r.put("QUANTITY", p.getInt("QUANTITY"));
            } else {
                r.put("QUANTITY", 0);
            }
            // editable when another shown product has the same price and the order holds a product at that price
            if (r.getInt("PRO_TYPE_ID") != 4L) {
                RecordSet rs = productList.find0("PRO_PRICE", r.getString("PRO_PRICE"));
                if (rs != null && rs.size() > 1) {
                    // Matches order lines by the float value of the list price, so a price of
                    // "12.50" matches UNIT_PRICE 12.5.
                    RecordSet rs1 = orderProducts.findFloat("UNIT_PRICE", Float.parseFloat(r.getString("PRO_PRICE")));
                    if (rs1 != null && rs1.size() > 0) {
                        r.put("isedit", 1);
                    } else {
                        r.put("isedit", 0);
                    }
                } else {
                    r.put("isedit", 0);
                }
            } else {
                r.put("isedit", 0);
            }
        }
        // Adds ordered products that the base list does not show. They are editable unless their
        // type is 4, and LIMIT_BUY_COUNT -1 marks them as having no limit from the list.
        for (Record r : orderProducts) {
            if (productList.find("PRO_ID", r.getString("PRODUCT_ID")) == null) {
                Record nr = new Record();
                nr.put("PRO_ID", r.getString("PRODUCT_ID"));
                nr.put("PRO_CODE", "");
                nr.put("PRO_NAME", r.getString("PRODUCT_NAME"));
                nr.put("PRO_PRICE", r.getString("UNIT_PRICE"));
                nr.put("LIMIT_BUY_COUNT", -1);
                nr.put("QUANTITY", r.getInt("QUANTITY"));
                if (r.getInt("pro_type_id") != 4L) {
                    nr.put("isedit", 1);
                } else {
                    nr.put("isedit", 0);
                }
                productList.add(nr);
            }
        }
        // drop non-editable products that are not in the order
        RecordSet rem = productList.find0("isedit", 0);
        productList.removeAll(rem.find0("QUANTITY", 0));
        return productList;
    }

    @Override
    public Record editOrderProduct(Context cxt, HttpServletRequest req, List<GroupProductEntity> groupProductEntities, String orderNo, int orderType) {
        t_mall_order order = queryEntity(t_mall_order.class, orderNo, true);
        t_mall_order_main orderMain = queryEntity(t_mall_order_main.class, order.getOrderMainNo(), true);
        Record orderRd = new Record();
        orderRd.put("ORDER_NO", order.getOrderNo());
        orderRd.put("DELIVER_DATE", order.getDeliverDate());
        orderRd.put("STATUS", order.getStatus());
        orderRd.put("PICKUP_TIME", order.getPickupTime());
        int channelId = orderMain.getChannelId();
        // The edit is refused unless iseditOrder accepts this order's status, dates and pickup
        // time for the current user.
        boolean isEdit = iseditOrder(orderRd, cxt.getUser_id());
        if (!isEdit) {
            return Record.of("status", 0, "message", "该订单不能修改");
        }
        RecordSet orderProduct = getSqlExecutor_Read().executeRecordSet("select t1.*,cast(t2.pro_price as decimal(10,2))*t1.QUANTITY as PRO_PRICE from t_mall_order_product t1 left join t_sys_product t2 on t1.product_id=t2.pro_id" + " where t1.order_no='" + sqlValue(orderNo) + "'");
        if (orderProduct == null || orderProduct.size() == 0) {
            return Record.of("status", 0, "message", "修改商品失败，商品不存在");
        }
        // Collects only the increase per product compared with the current order, since only added
        // units need stock from the deliver lookup. A product that goes from 3 to 5 units gives 2,
        // and one that goes from 5 to 3 is left out. A product new to the order counts with its
        // full quantity.
        List<GroupProductEntity> groupProductEntitiesInv = new ArrayList();
        for (GroupProductEntity g : groupProductEntities) {
            Record r = orderProduct.find("PRODUCT_ID", g.getProductId());
            int q = g.getQuantity();
            if (r != null) {
                q = g.getQuantity() - (int) r.getInt("QUANTITY");
            }
            if (q > 0) {
                GroupProductEntity e = new GroupProductEntity();
                e.setProductId(g.getProductId());
                e.setProductName(g.getProductName());
                e.setQuantity(q);
                groupProductEntitiesInv.add(e);
            }
        }
        float ticketAmount = (float) orderProduct.sumFloat("TICKET_AMOUNT");
        int orderQuantity = (int) orderProduct.sumInt("QUANTITY");
        float orderAmount = (float) orderProduct.sumFloat("PRO_PRICE");
        int quantity = 0;
        float amount = 0.0f;
        RecordSet rtnProducts = new RecordSet();
        String sqlpic = "";
        for (GroupProductEntity g : groupProductEntities) {
            quantity += g.getQuantity();
            t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
            if (product.getProState().intValue() != 1) {
                return Record.of("status", 0, "message", "修改商品失败，商品" + product.getProName() + "已下架");
            }
            amount += Float.parseFloat(product.getProPrice()) * g.getQuantity();
            // Spreads the order's total ticket amount over the new lines by quantity share. With
            // 10 units and a ticket amount of 5.0, a line of 4 units gets 4/10*5.0 = 2.0.
            // orderQuantity is not zero here, because the product list was checked to be non-empty
            // above.
            g.setTicketAmount(((float) g.getQuantity() / (float) orderQuantity) * ticketAmount);
            g.setUnit(product.getProDw());
            g.setFactPrice(Float.parseFloat(product.getProPrice()));
            g.setProductName(product.getProName());
            g.setGroupType(4);
            g.setPrice(Float.parseFloat(product.getProPrice()));
            g.setTicketFlag(ticketAmount > 0.0f ? 1 : 0);
            Record prod = new Record();
            prod.put("PRODUCT_NAME", product.getProName());
            prod.put("QUANTITY", Integer.valueOf(g.getQuantity()));
            prod.put("TOTAL_PRICE", g.getPrice() * g.getQuantity());
            prod.put("ORDER_CLASS", 1);
            prod.put("UNIT_PRICE", Float.valueOf(g.getPrice()));
            String proId = g.getProductId();
            // Every entity was given group type 4 in this loop, so the branches for group type 2
            // and for product groups are not taken here, and the unit comes from the product.
            if (g.getGroupType() == 2) {
                proId = g.getGroupId();
            }
            if (g.getGroupType() == 4) {
                if (product != null) {
                    prod.put("PRO_DW", product.getProDw());
                }
            } else {
                t_sys_product_group group = GlobalLogics.getMallProductLogic().getProductGroup(proId);
                if (group != null) {
                    prod.put("PRO_DW", group.getGroupUnit());
                }
            }
            // Takes the newest picture of type 5 for each product, meaning the highest pic_id. The
            // result is cached for 300 through the executor.
            sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_type=5 and " +
                    " pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) and PRO_ID='" + sqlValue(proId) + "'";
            RecordSet rrs = getSqlExecutor().executeRecordSet(sqlpic, 300);
            prod.put("PIC_ADDR5", "");
            for (Record pic : rrs) {
                // The built path always contains at least "_O.", so the emptiness check below is
                // always true.
                String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = ImageMerge.getProductImageServerPath(picStr);
                }
                prod.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
            }
            rtnProducts.add(prod);
        }
        // The total quantity must stay the same: products may be swapped but the number of units
        // may not change.
        if (quantity != orderQuantity) {
            return Record.of("status", 0, "message", "修改后的数量不等于原数量");
        }
        // The amount is compared as a float. It must match only when the main order has a deliver
        // count of 1. For other deliver counts only the quantity is checked.
        if (amount != orderAmount && orderMain.getDeliverCount().intValue() == 1) {
            return Record.of("status", 0, "message", "修改后的金额不等于原金额");
        }
        // Checks stock against the added units only. A missing deliver entity, or one whose
        // deliver id is 0, means the change can't be supplied.
        DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliverFromCache(0, 0, order.getConsigneeAreaid(), order.getDeliverDate(), groupProductEntitiesInv, false, order.getConsigneeAddr(), 1, orderType);
        if (deliverEntity == null || deliverEntity.getDeliverId() == 0) {
            return Record.of("status", 0, "message", "所修改商品的库存不足，无法修改");
        }
        // The old product rows are deleted and the new ones written in one transaction, so a
        // failure leaves the order's products as they were.
        List<String> sql = new ArrayList();
        sql.add("delete from t_mall_order_product where order_no='" + sqlValue(orderNo) + "'");
        sql.add("delete from t_mall_order_group_product where order_no='" + sqlValue(orderNo) + "'");
        OrderDeliverEntity od = new OrderDeliverEntity();
        od.setGroupProductEntities(groupProductEntities);
        sql.addAll(buildOrderProduct(cxt, order.getOrderMainNo(), orderNo, DateUtils.now(), od));
        ServiceResult s1 = getSqlExecutorExtend().updateWithTrans(sql);
        if (s1.success()) {
            // These steps run only after the commit. The print data and the stock occupation of
            // the old products are dropped, then stock is occupied again for the products now
            // stored, at the pick date and DC of the new deliver entity.
            GlobalLogics.getSysSold().deletePackagePrint(orderNo);
            GlobalLogics.getMallHooksLogic().freeOccupy(orderNo, orderType);
            RecordSet order_pro = getOrderProductList(orderNo);
            for (Record r : order_pro) {
                GlobalLogics.getMallHooksLogic().saveOccupy(r.getString("PRODUCT_ID"), deliverEntity.getPickDate(), (int) r.getInt("QUANTITY"), orderNo, deliverEntity.getDcId(), r.getString("ORDER_MAIN_NO"), orderType, channelId);
            }
            GlobalLogics.getSysSold().packageOrderProductRetry(cxt, orderNo, order.getSpec(), false);
            String oldProduct = Arrays.toString(orderProduct.getStringColumnValues("PRODUCT_ID").toArray());
            String newProduct = Arrays.toString(order_pro.getStringColumnValues("PRODUCT_ID").toArray());
            GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, order.getOrderMainNo(), orderNo, req.getRemoteAddr(), Constants.orderUpdateType_update_product, oldProduct, newProduct, "商城");
            return Record.of("status", 1, "message", "", "products", rtnProducts);
        }
        return Record.of("status", 0, "message", "修改商品失败");
    }

    @Override
    public List<GroupProductEntity> getGroupProducts(String orderNo) {
        List<GroupProductEntity> groupProductEntities = new ArrayList();
        String sql = "select GROUP_TYPE as groupType,product_id as productId,product_name as productName,unit_price as Price,\n"
                + "unit_price as factPrice,quantity from t_mall_order_group_product where order_no='" + sqlValue(orderNo) + "'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        for (Record r : rs) {
            GroupProductEntity gp = new GroupProductEntity();
            gp.setGroupType((int) r.getInt("groupType"));
            gp.setProductId(r.getString("productId"));
            gp.setProductName(r.getString("productName"));
            gp.setPrice(r.getFloat0("Price"));
            gp.setFactPrice(r.getFloat0("factPrice"));
            gp.setQuantity((int) r.getInt("quantity"));
            groupProductEntities.add(gp);
        }
        return groupProductEntities;
    }

    @Override
    public Record batchEditOrderDeliver(HttpServletRequest req, Context cxt, String beginDate, String endDate, String deliverIds, int orderType) {
        String err = "";
        try {
            beginDate = DateUtils.formatDate(beginDate, "yyyy-MM-dd");
            endDate = DateUtils.formatDate(endDate, "yyyy-MM-dd");
            if (deliverIds.isEmpty()) {
                return Record.of("status", 0, "message", "请选择物流公司。");
            }
            String sql = "select t1.order_main_no,t1.order_no,t1.deliver_id,t1.deliver_name,t1.deliver_date,t1.CONSIGNEE_AREAID from t_mall_order t1  where t1.deliver_date>='" + sqlValue(beginDate) + "' and t1.deliver_date<='" + sqlValue(endDate) + "' and t1.status in(1,3) ";
            if (!deliverIds.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (String id : deliverIds.split(",")) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append("'").append(sqlValue(id.trim())).append("'");
                }
                sql += " and t1.deliver_id in(" + ids + ")";
            }
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
            if (rs.size() <= 0) {
                return Record.of("status", 0, "message", "没有可修改的数据。");
            }
            int i = 0;
            for (Record r : rs) {
                DeliverEntity deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliver(0, 0, (int) r.getInt("CONSIGNEE_AREAID"), DateUtils.getDateFromString(r.getString("deliver_date"), "yyyy-MM-dd"), null, false, "", 1, orderType);
                // An order is updated only when the lookup finds a different, non-zero deliver id.
                // The history entry is saved even if the update fails.
                if (deliverEntity != null && deliverEntity.getDeliverId() != 0 && deliverEntity.getDeliverId() != r.getInt("deliver_id")) {
                    boolean b = getSqlExecutorExtend().updateWithTrans("update t_mall_order set deliver_id=" + deliverEntity.getDeliverId() + ",deliver_name='" + sqlValue(deliverEntity.getDelivername()) + "' where order_no='" + sqlValue(r.getString("order_no")) + "'").success();
                    if (b) {
                        i++;
                    }
                    GlobalLogics.getSysSold().saveOrderUpdateHistory(cxt, r.getString("order_main_no"), r.getString("order_no"), req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_name, r.getString("deliver_name"), deliverEntity.getDelivername(), "批量修改配送公司");
                }
            }
            if (i > 0) {
                return Record.of("status", 1, "message", "修改成功，共修改" + i + "条数据。");
            }
            return Record.of("status", 0, "message", "没有可修改的数据。");
        } catch (Exception e) {
            e.printStackTrace();
            err = e.getMessage();
            return Record.of("status", 0, "message", err);
        }
    }

    @Override
    public String[] getCurOrderAfterUndeliverOrder(String orderMainNo, Record order) {
        String sql = "select ORDER_NO from t_mall_order where status=3 and order_main_no='" + sqlValue(orderMainNo) + "' and deliver_date>='" + sqlValue(order.getString("DELIVER_DATE"))
                + "' and order_no!='" + sqlValue(order.getString("ORDER_NO")) + "'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs.size() > 0) {
            String[] strs = new String[rs.size()];
            for (int i = 0; i < rs.size(); i++) {
                strs[i] = rs.get(i).getString("ORDER_NO");
            }
            return strs;
        }
        return new String[0];
    }

    @Override
    public t_mall_order getFirstOrder(String customerId) {
        // Takes the customer's earliest main order with order_class 1 by create time, then any one
        // of its orders. It returns null when the customer has no such main order.
        String sql = "select ORDER_MAIN_NO from t_mall_order_main where customer_id='" + sqlValue(customerId) + "' and order_class=1 order by create_time limit 1";
        Object o = getSqlExecutorExtend_Read().executeScalar(sql);
        if (o != null) {
            sql = "select * from t_mall_order where ORDER_MAIN_NO='" + sqlValue(o.toString()) + "' limit 1";
            return getSqlExecutorExtend_Read().query(t_mall_order.class, sql);
        }
        return null;
    }

    @Override
    public int getBindCodePayOrderCount(String bindCode) {
        // Counts main orders with this bind code that have status 3 or higher, and returns 0 when
        // the query gives no value.
        String sql1 = "SELECT count(1) from t_mall_order_main where BIND_CODE='" + sqlValue(bindCode) + "' and status>=3";
        Object o = getSqlExecutor_Read().executeScalar(sql1);
        if (o == null) {
            return 0;
        }
        return Integer.valueOf(o.toString());
    }

    @Override
    public Record getXianshiActiveOrderData(String startDate, String endDate) {
        String sqlWhere = "";
        // With no dates given, the range starts on the first day of the current month. A single
        // date bounds only one side.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(startDate) && org.apache.commons.lang3.StringUtils.isNotEmpty(endDate)) {
            sqlWhere += " and create_time between '" + sqlValue(startDate) + " 00:00:00' and '" + sqlValue(endDate) + " 23:59:59' ";
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(startDate)) {
            sqlWhere += " and create_time > '" + sqlValue(startDate) + " 00:00:00' ";
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(endDate)) {
            sqlWhere += " and create_time < '" + sqlValue(endDate) + " 23:59:59' ";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal_1 = Calendar.getInstance();//获取当前日期
            cal_1.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
            sqlWhere += " and create_time > '" + format.format(cal_1.getTime()) + " 00:00:00' ";
        }
        String activeNameSQL = "select create_date,active_name,count(ORDER_MAIN_NO) as num from t_mall_active a "
                + "left join (select ORDER_MAIN_NO,BIND_CODE,LEFT(create_time,10) as create_date from t_mall_order_main "
                + "where cancel_time is null " + sqlWhere + ") b " + "on a.BIND_CODE=b.BIND_CODE " + "where a.active_name like '限时特惠%' "
                + "group by b.create_date,a.active_name " + "order by b.create_date desc,a.active_name";
        System.out.println("[xianshi]   :    " + activeNameSQL);
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(activeNameSQL);
        if (rs == null && rs.size() == 0) {
            return null;
        }
        System.out.println("[xianshi]   :    " + rs.toString());
        Set<String> activeNames = new HashSet<>();
        // key:create_date    value:{key:active_name    value:num}
        Map<String, Map<String, Integer>> data = new LinkedHashMap<>();
        // Rows with an empty create_date come from activities that have no orders in range. Their
        // names are still collected, but they add no day entry. LinkedHashMap keeps the query's
        // newest-first date order.
        for (Record r : rs) {
            if (!activeNames.contains(r.getString("active_name"))) {
                activeNames.add(r.getString("active_name"));
            }
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(r.getString("create_date"))) {
                if (data.keySet().contains(r.getString("create_date"))) {
                    Map<String, Integer> dayData = data.get(r.getString("create_date"));
                    dayData.put(r.getString("active_name"), (int) r.getInt("num"));
                    data.put(r.getString("create_date"), dayData);
                } else {
                    Map<String, Integer> dayData = new HashMap<>();
                    dayData.put(r.getString("active_name"), (int) r.getInt("num"));
                    data.put(r.getString("create_date"), dayData);
                }
            }
        }
        System.out.println("[xianshi]2   :    " + activeNames.toString());
        return Record.of("activeNames", activeNames, "data", data);
    }

    @Override
    public RecordSet getMallStoreOrderlist(Context ctx, String orderNo, String beginDate, String status, String kwId) {
        // Only orders with deliver id 69 or 83 are listed. The first filter matches the text
        // against the order number, the consignee name or the consignee phone.
        String sql = "select * from t_mall_order where (DELIVER_ID = 69 or DELIVER_ID = 83)";
        if (!StringUtil.isEmpty(orderNo)) {
            sql += " and ( ORDER_NO='" + sqlValue(orderNo) + "' or CONSIGNEE_NAME ='" + sqlValue(orderNo) + "' or  CONSIGNEE_PHONE='" + sqlValue(orderNo) + "')";
        }
        if (!StringUtil.isEmpty(beginDate)) {
            sql += " and PICKUP_TIME='" + sqlValue(beginDate) + " 00:00:00'";
        }
        if (!StringUtil.isEmpty(status)) {
            sql += " and STATUS='" + sqlValue(status) + "'";
        }
        if (!StringUtil.isEmpty(kwId)) {
            sql += " and DC_ID='" + sqlValue(kwId) + "'";
        }
        RecordSet storeOrderList = Q.list(sql);
        return storeOrderList;
    }

    @Override
    public int getChannelOrderCount(String customerId, String orderMainNo, int channelId) {
        int rank = 1;
        String channels = "";
        if (channelId != 0) {
            channels = " and CHANNEL_ID=" + channelId;
        }
        String sql = "SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE STATUS>=3 AND order_class=1 " +
                "  AND customer_id='" + sqlValue(customerId) + "' " + channels;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (orderMainNo.isEmpty()) {
            return rs.size();
        }
        for (int i = 0; i < rs.size(); i++) {
            if (orderMainNo.equals(rs.get(i).getString("ORDER_MAIN_NO"))) {
                rank += i;
                break;
            }
        }
        return rank;
    }

    /**
     * Escapes a value for embedding between single quotes in SQL: each backslash is doubled, then
     * each quote is doubled, so O'Brien becomes O''Brien. Backslashes go first so the quote step
     * adds none that would be doubled again. A null input returns null, which string concatenation
     * turns into the text null inside the quotes.
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
