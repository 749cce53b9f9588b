/*
 * Routes order operations (create, update, cancel, region lookup, waybill lookup and batch
 * creation) to one of four carrier-specific OrderExportLogic implementations, which are held in
 * instance fields and created on first need. createOrder picks the carrier from the
 * ORDER_INTERFACE_FLAG of the order's deliver record. updateOrder, cancelOrder and
 * getRegionByAddress go through selectOrderToExpress, which picks by the configured deliverEnum
 * or, when that matches nothing, probes every carrier's getRegionByAddress. getWayBillInfo picks
 * by the order's numeric deliver id. batchCreateOrder reads push rules and eligible orders from
 * the database and sends each order number through createOrder, returning the records that did not
 * succeed.
 */
package com.mirifen.repertory.orderinterface;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_order;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.orderinterface.orderinstance.BaiduWaiMai;
import com.mirifen.repertory.orderinterface.orderinstance.Jingdong;
import com.mirifen.repertory.orderinterface.orderinstance.Jingdongcc;
import com.mirifen.repertory.orderinterface.orderinstance.SfExpress;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/*
 *@描述： 订单导出工厂类
 */
public class OrderExportImpl extends SQLExecutorBase implements OrderExportLogic {
    private static final Logger L = Logger.getLogger(OrderExportImpl.class);
    /**
     * Set only by the one-argument constructor or the setter, and both also run createInstance. It
     * stays null with the default constructor, which sends selectOrderToExpress into its probing
     * branch.
     */
    private OrderConstants.OrderDeliverEnum deliverEnum;

    /**
     * The four carrier fields start null and are filled lazily by createInstance, createOrder,
     * selectOrderToExpress or selectDeliver. Once created, a carrier object is reused by every
     * later call on this instance.
     */
    private OrderExportLogic orderExportLogic_sfExpress;
    private OrderExportLogic orderExportLogic_jd;
    private OrderExportLogic orderExportLogic_jdcc;
    private OrderExportLogic orderExportLogic_bdwm;



    public OrderConstants.OrderDeliverEnum getDeliverEnum() {
        return deliverEnum;
    }

    /**
     * Replacing the enum also pre-creates the matching carrier. Carriers created for an earlier
     * enum stay in their fields and are not cleared.
     */
    public void setDeliverEnum(OrderConstants.OrderDeliverEnum deliverEnum) {
        this.deliverEnum = deliverEnum;
        createInstance(deliverEnum);
    }

    /**
     * Pre-creates the carrier for this enum, so the Jingdong, Jingdongcc and BaiduWaiMai branches
     * of selectOrderToExpress find their field already filled.
     */
    public OrderExportImpl(OrderConstants.OrderDeliverEnum deliverEnum) {
        this.deliverEnum = deliverEnum;
        createInstance(deliverEnum);
    }

    /**
     * Leaves deliverEnum null. Routing then comes from the deliver record in createOrder, from
     * probing in selectOrderToExpress, or from the deliver id in selectDeliver.
     */
    public OrderExportImpl() {
    }

    @Override
    public Record createOrder(String orderNo) {

        // The deliver id comes from the order's deliver info and is cast to int. That id then
        // fetches the deliver record whose ORDER_INTERFACE_FLAG chooses the carrier.
        int deliver_id=(int)GlobalLogics.getSysSold().getOrderDeliverInfo(orderNo).getInt("DELIVER_ID");
        Record deliver=GlobalLogics.getSysSold().getDeliver(String.valueOf(deliver_id));
        String ORDER_INTERFACE_FLAG=deliver.getString("ORDER_INTERFACE_FLAG");

        List<OrderExportLogic> ls_logic = new ArrayList<>();
        // A deliver id of 0 skips all four branches. The list stays empty and the caller gets the
        // status-0 record below.
        if(deliver_id!=0&&ORDER_INTERFACE_FLAG.equals("SF")) {
            if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
            ls_logic.add(orderExportLogic_sfExpress);
        }
        if(deliver_id!=0&&ORDER_INTERFACE_FLAG.equals("JD")) {
            if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
            ls_logic.add(orderExportLogic_jd);
        }
        if(deliver_id!=0&&ORDER_INTERFACE_FLAG.equals("BDWM")) {
            if (orderExportLogic_bdwm == null) orderExportLogic_bdwm = new BaiduWaiMai();
            ls_logic.add(orderExportLogic_bdwm);
        }
        if(deliver_id!=0&&ORDER_INTERFACE_FLAG.equals("JDCC")) {
            if (orderExportLogic_jdcc == null) orderExportLogic_jdcc = new Jingdongcc();
            ls_logic.add(orderExportLogic_jdcc);
        }

        Record r = new Record();
        // The list is always non-null here, so only the size test matters. An unknown flag such as
        // "XX" also ends here with status 0 and the fixed message.
        if (ls_logic == null || ls_logic.size() == 0) {
            r.put("status", 0);
            r.put("message", "根据订单无法找到对应的快递公司");
            return r;
        }

        // Carriers report success as either "status" or "state" equal to "1", so both keys are
        // checked. If nothing succeeds, the last carrier's record is returned as it came back.
        for (OrderExportLogic e : ls_logic) {
            r = e.createOrder(orderNo);
            if (r.has("status") && r.getString("status").equals("1")) break;
            if (r.has("state") && r.getString("state").equals("1")) break;
        }

        return r;
    }

    @Override
    public Record updateOrder(String orderNo) {
        // In the probing branch of selectOrderToExpress the list can hold up to four carriers, in
        // the order SfExpress, Jingdong, Jingdongcc, BaiduWaiMai. They are tried in that order
        // until one reports "1".
        List<OrderExportLogic> exportLogic = selectOrderToExpress(orderNo);
        Record r = new Record();
        if (exportLogic == null || exportLogic.size() == 0) {
            r.put("status", 0);
            r.put("message", "根据订单无法找到对应的快递公司");
            return r;
        }
        // For example, if SfExpress returns status "0" and Jingdong returns state "1", the loop
        // stops at Jingdong and returns its record. If both fail, Jingdong's failing record is
        // returned.
        for (OrderExportLogic e : exportLogic) {
            r = e.updateOrder(orderNo);
            if (r.has("status") && r.getString("status").equals("1")) break;
            if (r.has("state") && r.getString("state").equals("1")) break;

        }
        return r;
    }

    @Override
    public Record cancelOrder(String orderNo) {
        // Uses the same selection and stop-on-first-success rule as updateOrder, so a cancel is
        // attempted with each candidate carrier in turn.
        List<OrderExportLogic> exportLogic = selectOrderToExpress(orderNo);
        Record r = new Record();
        if (exportLogic == null || exportLogic.size() == 0) {
            r.put("status", 0);
            r.put("message", "根据订单无法找到对应的快递公司");
            return r;
        }
        for (OrderExportLogic e : exportLogic) {
            r = e.cancelOrder(orderNo);
            if (r.has("status") && r.getString("status").equals("1")) break;
            if (r.has("state") && r.getString("state").equals("1")) break;

        }
        return r;
    }

    @Override
    public Record getRegionByAddress(String orderNo) {
        // When selectOrderToExpress probes, every carrier's getRegionByAddress runs once during
        // selection. Each selected carrier then runs it again in the loop below.
        List<OrderExportLogic> exportLogic = selectOrderToExpress(orderNo);
        Record r = new Record();
        if (exportLogic == null || exportLogic.size() == 0) {
            r.put("status", 0);
            r.put("message", "根据订单无法找到对应的快递公司");
            return r;
        }
        for (OrderExportLogic e : exportLogic) {
            r = e.getRegionByAddress(orderNo);
            if (r.has("status") && r.getString("status").equals("1")) break;
            if (r.has("state") && r.getString("state").equals("1")) break;

        }
        return r;
    }

    @Override
    public Record ExportExcel(HttpServletResponse response) throws IOException {
        return null;
    }

    @Override
    public Record getNotify(Object orderProcess) {
        return null;
    }

    @Override
    public RecordSet batchCreateOrder(){
        // Both limits come from global configuration. Defaults are 50 orders per push rule and 3
        // export attempts per order.
        Configuration conf= GlobalConfig.get();

        int batchExportCount=(int)conf.getInt("meishisong.batchExportCount",50L);
        int tryCount=(int)conf.getInt("meishisong.trycount",3L);

        // formatter yields the current time of day, used to pick active push rules. formatter1
        // yields today's date, which is combined with a rule's ORDER_END_TIME below.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        String time=formatter.format(new Date());
        // Picks push rules with FLAG=1 whose begin_time to end_time window contains the current
        // HH:mm:ss, in SORT order. For example, at 14:05:00 a rule spanning 09:00:00 to 18:00:00
        // qualifies.
        String sql="select * from t_mall_order_express_push where '"+time+"' between begin_time and end_time AND FLAG=1 ORDER BY SORT";
        RecordSet rs=getSqlExecutor_Read().executeRecordSet(sql,10);
        List<String> order_nos = new ArrayList<>();
        // Each active rule contributes its own query. Rules are processed in SORT order, and that
        // order decides which order numbers appear first in the batch.
        for(Record r:rs){
            String sql0="select t1.ORDER_NO from t_mall_order t1 inner join t_mall_order_main t2 on t1.order_main_no=t2.order_main_no where 1=1 ";
            // AREA_TYPE 0 keeps only consignees whose province name is 北京, and 1 keeps everyone
            // else. Any other value adds no province filter.
            if((int)r.getInt("AREA_TYPE")==0)
                sql0+=" AND t1.CONSIGNEE_PROVINCENAME='北京' ";
            if((int)r.getInt("AREA_TYPE")==1)
                sql0+=" AND t1.CONSIGNEE_PROVINCENAME!='北京' ";
            // The pickup date must equal today plus PUSH_DAYS days; PUSH_DAYS 1 selects orders due
            // for pickup tomorrow. EXPORT_COUNT below tryCount means that, with the default of 3,
            // orders already exported three times are no longer picked up.
            sql0+=" and t1.STATUS=3 and t1.PICKUP_TIME='"+ DateUtils.getAddDateByDay(DateUtils.date(),(int)r.getInt("PUSH_DAYS"),"yyyy-MM-dd")+"' AND t1.EXPORT_COUNT<"+tryCount+" ";
            // A blank ORDER_END_TIME means no cutoff. Otherwise only main orders created up to
            // today's date at that time of day are included.
            if(!r.getString("ORDER_END_TIME").isEmpty())
                sql0+=" and t2.Create_Time<='"+formatter1.format(new Date())+" "+r.getString("ORDER_END_TIME")+"' ";
            // DELIVER_IDS is spliced into the IN list as written, so the rule must hold a
            // comma-separated list of deliver ids.
            sql0+=" and t1.DELIVER_ID in ("+r.getString("DELIVER_IDS")+") ";
            sql0+=" and t2.CHANNEL_ID != 7 AND t2.ORDER_CLASS=1 ";
            // Oldest main orders come first, and each rule returns at most batchExportCount rows.
            // The total batch can therefore reach that count times the number of active rules,
            // minus duplicates.
            sql0+=" ORDER BY t2.create_time LIMIT 0,"+batchExportCount;

            RecordSet recs=getSqlExecutor_Read().executeRecordSet(sql0,10);
            // An order matched by several rules is kept once, at the position of its first match.
            // The list contains check is linear, which is acceptable at these batch sizes.
            for(Record record:recs){
                if(!order_nos.contains(record.getString("ORDER_NO")))
                    order_nos.add(record.getString("ORDER_NO"));
            }

        }

        RecordSet recordSet = new RecordSet();

        Record record = null;
        // Each order goes through createOrder, so the carrier is chosen from its deliver record,
        // not from deliverEnum.
        for(String r:order_nos){
            record = this.createOrder(r);
            // Success is judged here by the "state" key alone. Every other record is tagged with
            // its order number and returned, so the caller receives only the orders that were not
            // pushed.
            if(record.getInt("state") != 1){
                record.set("orderNo",r);
                recordSet.add(record);
            }
        }

        return recordSet;
    }

    /**
     * Maps each listed enum to its carrier. All shunfeng cases create SfExpress, jingdong_hb,
     * jingdong_sx, jingdong_shanghai and jingdong_xn create Jingdong, jingdong_cc creates
     * Jingdongcc, and baiduwaimai_bj creates BaiduWaiMai. Every other enum falls to default and
     * creates nothing.
     */
    private void createInstance(OrderConstants.OrderDeliverEnum oe) {
        switch (oe) {
            case shunfengsx:
                // Each check-and-create runs under a lock on the carrier's class object. The same
                // carrier class is therefore never instantiated twice through this switch by
                // concurrent calls on one instance.
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglybj:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglyhn:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglyhb:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglyhz:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglycd:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglyxn:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglysz:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglysh:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfenglyjzw:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_dl:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_sy:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_xm:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_xa:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_jn:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_zz:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_ty:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_cc:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_heb:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_qd:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case shunfengly_cs:
                synchronized (SfExpress.class) {
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                }
                break;
            case jingdong_hb:
                synchronized (Jingdong.class) {
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                }
                break;
            case jingdong_sx:
                synchronized (Jingdong.class) {
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                }
                break;
            case jingdong_shanghai:
                synchronized (Jingdong.class) {
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                }
                break;
            case jingdong_xn:
                synchronized (Jingdong.class) {
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                }
                break;
            case jingdong_cc:
                synchronized (Jingdongcc.class) {
                    if (orderExportLogic_jdcc == null) orderExportLogic_jdcc = new Jingdongcc();
                }
                break;
            case baiduwaimai_bj:
                synchronized (BaiduWaiMai.class) {
                    if (orderExportLogic_bdwm == null) orderExportLogic_bdwm = new BaiduWaiMai();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns a single carrier when deliverEnum is set and recognised. Otherwise it returns every
     * carrier whose region lookup for the order answers status "1", which may be none.
     */
    private List<OrderExportLogic> selectOrderToExpress(String orderNo) {
        List<OrderExportLogic> lst = new ArrayList<>();
        if (deliverEnum != null && ((deliverEnum == OrderConstants.OrderDeliverEnum.shunfengsx
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglybj
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglyhn
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglyhz
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglyhb
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglysz
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglysh
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglyjzw

                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglycd


                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengrep


                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_dl
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_sy
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_xm
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_xa
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_jn
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_zz
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_ty
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_cc
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_heb
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_qd
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfengly_cs
                ||deliverEnum== OrderConstants.OrderDeliverEnum.shunfenglyxn))

        ) {
            // Some SF enums, such as shunfengrep, are not handled by createInstance, so the
            // SfExpress logic is created here when missing. baiduwaimai_bj is not listed in the
            // condition above and takes the BaiduWaiMai branch further down.
            if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
            // The returned list holds exactly one entry, and callers stop looping after it.
            lst.add(orderExportLogic_sfExpress);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.jingdong_hb) {
            // orderExportLogic_jd is added without a null check. This relies on deliverEnum having
            // been set only through the constructor or setter, whose createInstance call has
            // already built Jingdong for this enum.
            lst.add(orderExportLogic_jd);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.jingdong_sx) {
            lst.add(orderExportLogic_jd);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.jingdong_xn) {
            lst.add(orderExportLogic_jd);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.jingdong_shanghai) {
            lst.add(orderExportLogic_jd);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.jingdong_cc) {
            // jingdong_cc maps to the separate Jingdongcc carrier, not to Jingdong. Its field is
            // likewise filled by createInstance when the enum is set.
            lst.add(orderExportLogic_jdcc);
            return lst;
        }else if (deliverEnum != null && deliverEnum == OrderConstants.OrderDeliverEnum.baiduwaimai_bj) {
            lst.add(orderExportLogic_bdwm);
            return lst;
        }else {
            //轮询可用节点
            Record r = new Record();

            // Each carrier is created if missing and then asked for the region of the order's
            // address. A "status" of "1" puts that carrier into the candidate list, kept in this
            // fixed order.
            if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();

            // For example, if only Jingdong and BaiduWaiMai answer "1", the list is [Jingdong,
            // BaiduWaiMai]. update and cancel then try Jingdong first.
            r = orderExportLogic_sfExpress.getRegionByAddress(orderNo);
            if (r.getString("status").equals("1")) lst.add(orderExportLogic_sfExpress);

            if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();

            r = orderExportLogic_jd.getRegionByAddress(orderNo);
            if (r.getString("status").equals("1")) lst.add(orderExportLogic_jd);

            if (orderExportLogic_jdcc == null) orderExportLogic_jdcc = new Jingdongcc();

            r = orderExportLogic_jdcc.getRegionByAddress(orderNo);
            if (r.getString("status").equals("1")) lst.add(orderExportLogic_jdcc);

            if (orderExportLogic_bdwm == null) orderExportLogic_bdwm = new BaiduWaiMai();

            r = orderExportLogic_bdwm.getRegionByAddress(orderNo);
            if (r.getString("status").equals("1")) lst.add(orderExportLogic_bdwm);
        }

        return lst;
    }

    @Override
    public void createOrderbyOrderMainNo( String orderMainNo) {
        try {

            // An empty main order number does nothing.
            if (!orderMainNo.isEmpty()) {//推送订单到送货单接口
                RecordSet order = GlobalLogics.getMallOrderLogic().getOrderList(orderMainNo);
                // The try block wraps the whole loop. An exception from one order prints its stack
                // trace and skips the remaining orders, and the caller sees no error.
                for (Record o : order) {
                    this.createOrder(o.getString("ORDER_NO"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        // An order whose carrier cannot be resolved gets an empty RecordSet rather than null.
        OrderExportLogic l = this.selectDeliver(order);
        if (l == null) return new RecordSet();
        return l.getWayBillInfo(order);
    }

    /**
     * Picks a carrier from the order's own deliver id, ignoring deliverEnum. Ids 2, 7 to 19, 26
     * and 31 to 36 go to SfExpress. Ids 22, 23, 25 and 27 go to Jingdong, 24 to Jingdongcc, and 60
     * to BaiduWaiMai.
     */
    private  OrderExportLogic selectDeliver(t_mall_order order){
        // The null check comes before the unboxing switch. A null deliver id would otherwise throw
        // when the Integer is unboxed for the switch.
        if(order.getDeliverId() != null && order.getDeliverId() != 0){
            switch (order.getDeliverId()){
                case 2:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 7:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 8:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 9:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 10:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 11:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 12:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 13:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 14:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 15:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 16:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 17:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 18:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 19:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 22:
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                    return orderExportLogic_jd;
                case 23:
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                    return orderExportLogic_jd;
                case 24:
                    if (orderExportLogic_jdcc == null) orderExportLogic_jdcc = new Jingdongcc();
                    return orderExportLogic_jdcc;
                case 25:
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                    return orderExportLogic_jd;
                case 26:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 27:
                    if (orderExportLogic_jd == null) orderExportLogic_jd = new Jingdong();
                    return orderExportLogic_jd;
                case 31:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 32:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 33:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 34:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 35:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 36:
                    if (orderExportLogic_sfExpress == null) orderExportLogic_sfExpress = new SfExpress();
                    return orderExportLogic_sfExpress;
                case 60:
                    if (orderExportLogic_bdwm == null) orderExportLogic_bdwm = new BaiduWaiMai();
                    return orderExportLogic_bdwm;
                default:
                    break;
            }

        }

        // When the deliver id is null, 0 or not matched above, this falls back to
        // selectOrderToExpress and takes its first entry. If that list comes back empty (no
        // carrier reports status "1" for the address), null is returned.
        List<OrderExportLogic> lst = this.selectOrderToExpress(order.getOrderNo());
        return lst.isEmpty() ? null : lst.get(0);

    }



}
