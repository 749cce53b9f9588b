/*
 * Web endpoints for pick orders, made of a header record and detail rows linked by PICK_ORDER_NO.
 * Creation splits the request JSON into the header and its info_ref rows, stamps both with one new
 * number and commits them in one transaction. The other endpoints read pick types with their
 * addresses, list orders by date and warehouse, load one order with its rows, and delete by
 * number.
 */
package com.mirifen.repertory.offlineOrder.servlet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.logic.PickOrder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Controller;

@Controller
public class PickOrderServlet extends PreparedFilterServlet {

    @WebMethod("offline_pickOrder/create_pick_order")
    public Object create_pick_order(JsonParams q) {
        PickOrder pickOrder = GlobalLogics.getOfflinePickOrder();

        // 创建主表信息
        JsonParams info = q.clone();

        // Made first so the same number goes on the header and on every kept row.
        String pickOrderNo = pickOrder.newPickOrderNo(); // 调拨单号

        info.put("PICK_ORDER_NO", pickOrderNo);
        info.put("CREATE_TIME", DateUtils.now());
        info.put("CREATE_USER_ID", Current.getUser().getUserId());

        // 取出子表
        JSONArray ref = info.checkGetArray("info_ref");
        // Removed so the row array is not written as a header field.
        info.remove("info_ref");


        // 清理无用参数
        info.remove("REF_ID");
        // ORDER_NO and REF_ID are per-row keys, as the loop below shows; removing them and the
        // other listed keys keeps row-level values out of the header map.
        info.remove("ORDER_NO");
        info.remove("CODE");
        info.remove("DELIVER_INFO");
        info.remove("REMARK");
        info.remove("BOX_AMOUNT");
        info.remove("BOX_UNIT");
        info.remove("DELETE_TIME");
        info.remove("BOX_SPEC");

        List infoRef = new ArrayList<>();
        // 过滤空白商品
        for (int i = 0; i < ref.size(); i ++) {
            JSONObject e = ref.getJSONObject(i);
            String orderNo = e.getString("ORDER_NO");

            // For example, three rows where one has ORDER_NO "" leave two rows in infoRef.
            if (orderNo == null || orderNo.isEmpty()) {
                continue;
            }

            e.put("REF_ID", RandomUtils.generateStrId());
            e.put("PICK_ORDER_NO", pickOrderNo);

            infoRef.add(e);
        }

        Transaction tr = SqlEx.transaction();

        // Both writes go into the same transaction, and the one commit below decides the returned
        // success flag.
        tr.putTr("主表信息", pickOrder.createPickOrderInfo(info));
        tr.putTr("子表关系", pickOrder.createPickOrderRef(infoRef));

        boolean s = tr.commit().success();
        return BackResult.success(s);
    }

    /**
     * Used as both the request key and the join column for address rows.
     */
    private static final String TYPE_ID = "TYPE_ID"; // 调拨类型id

    // 查询调拨类型
    @WebMethod("offline_pickOrder/query_pick_type")
    public Object query_pick_type(JsonParams q) {
        PickOrder pickOrder = GlobalLogics.getOfflinePickOrder();

        String typeId = q.checkGetString(TYPE_ID);

        Record type = pickOrder.queryPickType(typeId);
        RecordSet address = pickOrder.queryPickTypeAddress(typeId);

        // The one type record is wrapped in a RecordSet so that each address row picks up the
        // type's columns through a left join on TYPE_ID.
        address.leftJoin(TYPE_ID, new RecordSet(new Record[]{type}));

        return Record.of("data", address.sort("SORT", true));
    }

    // 查询调拨单
    @WebMethod("offline_pickOrder/query_pick_order")
    public Object query_pick_order(JsonParams q) {
        // Dates and KW_ID are required through checkGetString, while PICK_TO and PICK_ORDER_NO use
        // getStringDef and act as optional filters.
        String pickBeginDate = q.checkGetString("pick_beginDate");
        String pick_endDate = q.checkGetString("pick_endDate");

        String kwId = q.checkGetString("KW_ID"); // 仓库过滤
        String pickTo = q.getStringDef("PICK_TO"); // 目标仓库

        String pickOrderNo = q.getStringDef("PICK_ORDER_NO");

        RecordSet rs = GlobalLogics.getOfflinePickOrder().queryPickOrder(pickBeginDate, pick_endDate, kwId, pickOrderNo, pickTo);

        return BackResult.data(rs);
    }

    // 查询调拨单详情
    @WebMethod("offline_pickOrder/query_pick_order_by_id")
    public Object query_pick_order_by_id(JsonParams q) {
        String PICK_ORDER_NO = q.checkGetString("PICK_ORDER_NO");

        Record pickOrder = OrderUtil.getPickOrderByPickOrderNo(PICK_ORDER_NO);
        RecordSet pickOrderRef = OrderUtil.getPickOrderRefByPickOrderNo(PICK_ORDER_NO);

        // Header and rows come from two separate lookups and are returned together.
        Record data = Record.of("pickOrder", pickOrder, "pickOrderRef", pickOrderRef);

        return BackResult.data(data);
    }


    // 删除
    @WebMethod("offline_pickOrder/remove_pick_order")
    public Object remove_pick_order(JsonParams q) {
        String pickOrderNo = q.checkGetString("PICK_ORDER_NO");

        // removePickOrder returns a transaction that is committed here.
        boolean b = GlobalLogics.getOfflinePickOrder().removePickOrder(pickOrderNo).commit().success();

        return BackResult.success(b);
    }
}
