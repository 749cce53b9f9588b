/*
 * Turns one offline order request, given as JSON parameters, into a stored mall order together
 * with its inventory occupation. The constructor checks the required keys and derives the member,
 * warehouse location, pick date, deliverer and product lines from the request. create() then
 * either parks the request as a waiting order when the pick date lies too far ahead, or builds the
 * main order, order, offline-record and inventory SQL, occupies stock for each product and runs
 * all the SQL in one transaction. After a successful commit it sends queue messages, starts
 * packaging in the background and files a sales stock-out application. The fields orderMainNo,
 * orderNo, sourceId and occupyBatchId are filled in that order during createOrder, and the later
 * steps read them.
 */
package com.mirifen.repertory.offlineOrder.order;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.OrderImportDeliverEntity;
import com.mirifen.entity.order.OrderImportEntity;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.OrderLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.ChannelOrderNeedEntity;
import com.mirifen.repertory.channel.entity.Member;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.offlineOrder.logic.point.PointInventory;
import com.mirifen.repertory.offlineOrder.logic.point.SumBoxAmount;
import com.mirifen.repertory.proStorage.ProStorageLogic;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.service.express.ExpressService;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.storage.web.StorageRpcService;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;
import com.beltabex.service.storage.web.bean.StockApplySoldVO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Each instance holds the state of a single order: the constructor fills every request-derived
 * field, and create() fills the order numbers and batch ids as it goes.
 */
public class OrderCreate implements Order {

    private static final Logger L = Logger.getLogger(OrderCreate.class);

    /**
     * Written as the import entity's channel id and passed to ExpressService as the channel when
     * the deliverer is looked up.
     */
    private static final Integer offlineChannelId = 7;
    private static final Integer ORDER_CLASS = ChannelManage.ORDER_CLASS;
    private static final String DEFAULT_CUSTOMER_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Resolved once when the class loads and shared by every instance, as are orderLogic and exe
     * below.
     */
    private static ProStorageLogic proStorage = GlobalLogics.getProStorage();
    private static OrderLogic orderLogic = GlobalLogics.getChannelManage().getOrder();
    /**
     * A single shared executor runs the transactional SQL batch for every order created by this
     * class.
     */
    private static OrmSQLExecutorBase exe = new OrmSQLExecutorBase();

    /**
     * Only create() sets this, from the final result; it stays false when an exception escapes
     * before that assignment.
     */
    private boolean success = false;

    /**
     * 参数
     */
    private boolean isPointProduct;  //是否是点货商品下单
    private String orderNo;          //订单号(订单)
    private String orderMainNo;      //订单号(主单)
    private String sourceId;         //线下来源id
    private String createTime;        //创建时间
    private String createUserId;      //创建人ID
    private String pickDate;          //提货时间
    /**
     * This ticket and the two below only change behaviour when they equal the literal "all"; any
     * other value, including empty, leaves the checks on.
     */
    private String mustOrderTicket;  //下单不做校验ticket
    private String uncheckEstimateTicket;  //跳过所有预测检验,慎用
    private String mustGenTicket; //立即生成

    /**
     * Written to SHOW_STATUS of the t_offline_order row; defaults to
     * InventoryConfig.offlineOrderShowStatus_show.
     */
    private Integer showStatus;        //下单后管理员页面是否展示

    private Integer packageSize;       //装箱方式
    private String packageTypeId;

    private Integer offlineType;       //线下类型标示
    private Integer channelId;
    /**
     * A request value of 0 counts as not sent, and initParams then derives the id from
     * offlineType.
     */
    private Integer soldTypeId;        //未传时根据offlineType生成
    private Integer soldDeptId;        //未传时根据offlineType生成

    /**
     * 依赖
     */
    private Member member;
    private t_mall_deliver deliver;
    private EventNotify listener;
    private ChannelOrderNeedEntity channelEntity;   //一开始是构造的.所以不为null
    private OrderImportEntity importEntity;

    /**
     * 重要
     */
    private JsonParams qp;

    /**
     * Collects a failure in the result instead of throwing, so the constructor can read the first
     * message and throwable and rethrow them.
     */
    public static ServiceResult checkOrderParams(JsonParams qp) {
        ServiceResult result = new ServiceResult();
        try {
            qp.check("OFFLINE_TYPE", "package_size", "CREATE_DATE", "send_time", "CONSIGNEE_NAME", "TEL", "ADDRESS",
                    "count", "price", "pro_id", "free","DELIVER_TIME");
        } catch (ServerException e) {
            result.addThrowable(e);
            result.addErrorMessage(e.getMessage() + "");
        }
        return result;
    }

    /**
     * Fails fast on missing keys before any parsing; after that, initParams must run before
     * saveMember because it creates the member, and the listener is made last because it receives
     * the finished instance.
     */
    public OrderCreate(JsonParams qp) throws ServerException {
        ServiceResult checkResult = checkOrderParams(qp);
        if (!checkResult.success()) {
            String msg = checkResult.getFirstErrorMessage();
            // The error code is the message's hashCode, so the same missing-key message always
            // yields the same code.
            throw new ServerException(msg.hashCode(), checkResult.getFirstThrowable(), msg);
        }
        this.qp = qp;
        initParams();
        saveMember(member);
        listener = new EventNotify(this);
    }

    public static Integer getOfflineChannelId() {
        return offlineChannelId;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public String getOrderMainNo() {
        return orderMainNo;
    }

    @Override
    public String getProvince() {
        // buildImportEntity always creates exactly one deliver entity (buyFlag is 1), so index 0
        // exists once construction has finished.
        return this.getImportEntity().getOrderDeliverEntities().get(0).getConsigneeProvince();
    }

    @Override
    public String getCity() {
        return this.getImportEntity().getOrderDeliverEntities().get(0).getConsigneeCity();
    }

    public Member getMember() {
        return member;
    }

    public Integer getPackageSize() {
        return packageSize;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getPackageTypeId() {
        return packageTypeId;
    }

    public ChannelOrderNeedEntity getChannelEntity() {
        return channelEntity;
    }

    public OrderImportEntity getImportEntity() {
        return importEntity;
    }

    public List<OrderImportProductEntity> getOrderProductEntities() {
        // Returns the same list object that every deliver entity shares, so changes through it
        // show up in all of them.
        return this.getImportEntity().getOrderDeliverEntities().get(0).getOrderProductEntities();
    }

    @Override
    public String getPickDate() {
        return pickDate;
    }

    @Override
    public t_mall_deliver getDeliver() {
        return deliver;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setMustOrderTicket(String mustOrderTicket) {
        this.mustOrderTicket = mustOrderTicket;
    }

    /**
     * Gives the listener the first word: if notifyStart fails, its result is returned and nothing
     * is created.
     */
    @Override
    public ServiceResult create() {
        ServiceResult result = new ServiceResult();
        try {
            ServiceResult listenerResult = listener.notifyStart();
            // The finally block still runs on this return, but it passes the fresh empty result to
            // notifyResult, not listenerResult.
            if (!listenerResult.success()) return listenerResult;

            // checkNext returns false once the request has been saved as a waiting order; no mall
            // order is written in that case.
            if (checkNext())
                result = createOrder();
            else result = new ServiceResult();

            success = result.success();
        } catch (Throwable e) {
            result.addThrowable(e);
            result.addErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
            return result;
        } finally {
            listener.notifyResult(result);
        }
        return result;
    }

    public JsonParams getBaseParams() {
        return qp;
    }

    /**
     * The order of steps matters: offlineType and packageSize must be set before
     * buildChannelEntity reads them, and member must exist before it receives the age limit and
     * location.
     */
    private void initParams() {
        createTime = DateUtils.now();
        createUserId = qp.getString("CREATE_USER_ID", Current.getUser().getUserId());
        isPointProduct = qp.getBoolean("isPointProduct", false);
        packageSize = qp.getInteger("package_size");
        packageTypeId = qp.getString("PACKAGE_TYPE_ID");   //packageType
        offlineType = qp.getInteger("OFFLINE_TYPE");
        pickDate = qp.getStringDef("PICK_DATE");

        mustOrderTicket = qp.getStringDef("mustOrderTicket");
        mustGenTicket = qp.getStringDef("mustGenTicket");
        uncheckEstimateTicket = qp.getStringDef("uncheckEstimateTicket");
        showStatus = qp.getInt("showStatus", InventoryConfig.offlineOrderShowStatus_show);

        String kwId = qp.getStringDef("KW_ID");
        soldTypeId = qp.getInt("SOLD_TYPE_ID", 0);
        soldDeptId = qp.getInt("SOLD_DEPT_ID", 0);
        // A zero department or sold type, whether sent or defaulted, is derived from offlineType
        // by the two mapping methods below.
        if(soldDeptId==0)
            soldDeptId = parserDeptFromOfflineType(offlineType);
        if(soldTypeId==0)
            soldTypeId = parserSoldTypeIdFromOfflineTypeId(offlineType);

        member = new Member()
                .setKwId(kwId)
                .setOfflineTypeId(offlineType)
                .setMemberName(qp.getString("MEMBER_NAME"));
        // channelEntity is built first because buildImportEntity copies its deliver times, and
        // because building it also resolves pickDate, the deliverer and the member's location.
        channelEntity = buildChannelEntity();
        importEntity = buildImportEntity();

        String memberId = qp.getString("MEMBER_ID");
        // For this offline type the partner number comes from the consignee city, which overrides
        // MEMBER_ID; this needs the city name stored in channelEntity.
        if (InventoryConfig.diTuiId.intValue() == offlineType.intValue())
            memberId = ChannelUtil.getDTPartnerNoByCity(channelEntity.getConsigneeCityName());
        member.setMemberId(memberId);
        // Writes the resolved pick date back into the request, so the copy saved by checkNext as a
        // waiting order carries it.
        qp.set("PICK_DATE", pickDate);
    }

    /**
     * Maps an offline type to a department id; any type not listed, such as 6, 7 or 14, keeps the
     * default 4.
     */
    public static int parserDeptFromOfflineType(int offlineType){
        int DEPT_ID=4;
        if(offlineType==1) DEPT_ID=3;
        else if(offlineType==2) DEPT_ID=14;
        else if(offlineType==3) DEPT_ID=12;
        else if(offlineType==4) DEPT_ID=14;
        else if(offlineType==5) DEPT_ID=2;
        else if(offlineType==8) DEPT_ID=5;
        else if(offlineType==9) DEPT_ID=6;
        else if(offlineType==10) DEPT_ID=5;
        else if(offlineType==11) DEPT_ID=4;
        else if(offlineType==12) DEPT_ID=5;
        else if(offlineType==13) DEPT_ID=7;
        return DEPT_ID;
    }


    /**
     * Maps an offline type to a sold type id; any type not listed, such as 6 or 7, keeps the
     * default 10, and type 4 also maps to 10.
     */
    public static int parserSoldTypeIdFromOfflineTypeId(int offlineType){
        int SOLD_TYPE_ID=10;
        if(offlineType==1) SOLD_TYPE_ID=11;
        else if(offlineType==2) SOLD_TYPE_ID=18;
        else if(offlineType==3) SOLD_TYPE_ID=13;
        else if(offlineType==4) SOLD_TYPE_ID=10;
        else if(offlineType==5) SOLD_TYPE_ID=17;
        else if(offlineType==8) SOLD_TYPE_ID=20;
        else if(offlineType==9) SOLD_TYPE_ID=16;
        else if(offlineType==10) SOLD_TYPE_ID=22;
        else if(offlineType==11) SOLD_TYPE_ID=12;
        else if(offlineType==12) SOLD_TYPE_ID=22;
        else if(offlineType==13) SOLD_TYPE_ID=23;
        return SOLD_TYPE_ID;
    }


    /**
     * 根据线下类型和价格体系确定销售类型
     * @param offlineType
     * @param frame
     * @return
     */
    public static int parserSoldTypIdFromOfflineTypeAndFrame(int offlineType,int frame){
        // Default 1; for a listed type, frame 2 or 3 picks a specific id, e.g. (4,2) gives 21 and
        // (4,3) gives 10. Types 8 and 10 are not listed, so (8,3) stays 1, as does any frame other
        // than 2 or 3.
        int SOLD_TYPE_ID=1;
        if(offlineType==1){
            if(frame==2) SOLD_TYPE_ID=3;
            else if(frame==3) SOLD_TYPE_ID=11;
            else SOLD_TYPE_ID=1;
        }
        else if(offlineType==2) {
            if(frame==2) SOLD_TYPE_ID=4;
            else if(frame==3) SOLD_TYPE_ID=18;
        }
        else if(offlineType==3) {
            if(frame==2) SOLD_TYPE_ID=6;
            else if(frame==3) SOLD_TYPE_ID=13;
        }
        else if(offlineType==4) {
            if(frame==2) SOLD_TYPE_ID=21;
            else if(frame==3) SOLD_TYPE_ID=10;
        }
        else if(offlineType==5) {
            if(frame==2) SOLD_TYPE_ID=9;
            else if(frame==3) SOLD_TYPE_ID=17;
        }


        else if(offlineType==9) {
            if(frame==2) SOLD_TYPE_ID=15;
            else if(frame==3) SOLD_TYPE_ID=16;
        }
        else if(offlineType==11) {
            if(frame==2) SOLD_TYPE_ID=5;
            else if(frame==3) SOLD_TYPE_ID=12;
        }
        else if(offlineType==12) {
            if(frame==2) SOLD_TYPE_ID=8;
            else if(frame==3) SOLD_TYPE_ID=22;
        }
        else if(offlineType==13) {
            if(frame==2) SOLD_TYPE_ID=7;
            else if(frame==3) SOLD_TYPE_ID=23;
        }

        return SOLD_TYPE_ID;
    }


    /**
     * A location already set on the member, for example from KW_ID, wins; otherwise the offline
     * logic chooses the point location for the consignee area and offline type.
     */
    private t_sys_kw getPointKw(int areaId, int offlineTypeId) {
        if (!member.getKwId().isEmpty()) return ChannelUtil.getKw(member.getKwId());  //usrId 关联后(设定了默认库位)将直接使用

        t_sys_kw kw = GlobalLogics.getOffline().getPointKwByArea(areaId, offlineTypeId);
        String kwId = kw.getKwId();
        return kw;
    }

    /**
     * A member with no id gets the default partner number for its offline type before save(), so
     * save() always runs with an id unless that lookup returns none.
     */
    private void saveMember(Member member) {
        String id = member.getMemberId();
        if (id == null || id.isEmpty()) {
            Integer offlineTypeId = member.getOfflineTypeId();
            String defaultPartnerNo = ChannelUtil.getDefaultPartnerNo(offlineTypeId);  //tob等
            member.setMemberId(defaultPartnerNo);
        }
        member.save();
    }


    /**
     * Fetches the forecast stock for every ordered product on the pick date at the given location
     * and lets orderLogic compare it with the ordered quantities.
     */
    private void checkEstimate(String dcNo, String pickDate, List<OrderImportProductEntity> pros, int occupyType) throws Exception {
        Set<String> proIds = new TreeSet<>();
        for (OrderImportProductEntity p : pros)
            proIds.add(p.getProductId());
        // The TreeSet drops duplicate product ids and sorts them before they are joined into one
        // comma list.
        String proIdsJoin = SqlUtils.joinUnique(",", proIds);
        RecordSet stock;
        // Groups the stock query by partner number; it is set before each getStock call in the
        // branches below.
        StockUtil.setStockGroup("PARTNER_NO", false);

        // Channel and operations types pool stock over all partner numbers of the member's person
        // plus the always-unlocked partners of that type; store and ground-promotion types use
        // only the member's own number.
        if (occupyType == InventoryConfig.channelId) {
            List<String> partnerNo = new ArrayList<>();
            partnerNo.addAll(ChannelUtil.getPersonAllPartnerNoByAnyPartnerNo(member.getMemberId()));
            partnerNo.addAll(ChannelUtil.getUnlockStockTobPartnerNo(InventoryConfig.channelId));//一直有效partnerNo字段
            stock = StockUtil.getStock(pickDate, pickDate, dcNo, proIdsJoin, "", SqlUtils.joinUnique(",", partnerNo));
        } else if (occupyType == InventoryConfig.menDianId) {
            stock = StockUtil.getStock(pickDate, pickDate, dcNo, proIdsJoin, "", member.getMemberId());
        } else if (occupyType == InventoryConfig.yunyingId) {//一直有效partnerNo字段
            List<String> partnerNo = new ArrayList<>();
            partnerNo.addAll(ChannelUtil.getPersonAllPartnerNoByAnyPartnerNo(member.getMemberId()));
            partnerNo.addAll(ChannelUtil.getUnlockStockTobPartnerNo(InventoryConfig.yunyingId));
            stock = StockUtil.getStock(pickDate, pickDate, dcNo, proIdsJoin, "", SqlUtils.joinUnique(",", partnerNo));
        } else if (occupyType == InventoryConfig.diTuiId) { //地推的时候 一定是 diTuiPartnerNo是某地推user的partnerNo
            stock = StockUtil.getStock(pickDate, pickDate, dcNo, proIdsJoin, "", member.getMemberId());
        } else {
            // Any other type queries by the occupy type passed as a string, with no partner
            // filter.
            stock = StockUtil.getStock(pickDate, pickDate, dcNo, proIdsJoin, occupyType+"", "");
        }
        GlobalLogics.getChannelManage().getOrder().checkEstimate(stock, pickDate, pros);
    }

    /**
     * True only when the offline type locks inventory and mustOrderTicket is not "all"; an
     * uncheckEstimateTicket of "all" turns the check off whatever the other two say.
     */
    private boolean isCheckEstimate(int occupyType) {
        boolean isCheckYc = (GlobalLogics.getOffline().isLockInventory(occupyType)) && (!"all".equals(mustOrderTicket));
        if ("all".equals(uncheckEstimateTicket)) isCheckYc=false;
        return isCheckYc;
    }

    /**
     * All-or-nothing per call: the first product that cannot be occupied throws, and later
     * products are not attempted.
     */
    private void lockProductInventory(String dcNo, String pickDate, String deliverDate, List<OrderImportProductEntity> pros, int occupyType) throws Exception {
        boolean isCheckEstimate = isCheckEstimate(occupyType);
        if (isCheckEstimate) checkEstimate(dcNo, pickDate, pros, occupyType);

        for (OrderImportProductEntity e : pros) {
            String proId = e.getProductId();
            int quantity = e.getQuantity();

            // Occupies against this.pickDate and the instance's order numbers, so createOrder must
            // have assigned orderNo and orderMainNo first.
            if (!saveOccupy(occupyType, quantity, proId, dcNo, member, this.pickDate, orderNo, orderMainNo)) {
                // The error names the product by its PRO_NAME_SX from the product query, with code
                // 20300.
                throw new ServerException(20300, orderLogic.query_product("").findEq("PRO_ID", proId).getString("PRO_NAME_SX") + " 预测 设置的库存不足");
            }
        }
    }

    /**
     * Channel orders lock through orderLogic with the member as the partner; every other type
     * occupies through proStorage under the member id.
     */
    private boolean saveOccupy(int occupyType, int quantity, String proId,
                               String dcNo, Member member, String pickDate,
                               String orderNo, String orderMainNo) {
        if (occupyType == InventoryConfig.channelId)
            return orderLogic.lockInventory(quantity, proId, dcNo, member, pickDate, orderNo, orderMainNo);  //memberID作为库位-partner表

        if (!proStorage.saveOccupy0(proId, pickDate, quantity, orderNo, dcNo, orderMainNo, occupyType, member.getMemberId())) { //kwId设为 partnerName
            // On failure, every occupation already recorded for this order and type is released
            // before false is returned.
            proStorage.freeOccupy(orderNo, occupyType);
            return false;
        }
        return true;
    }


    /**
     * Returns a result carrying an error message instead of throwing; createOrder turns the first
     * message into an exception.
     */
    private ServiceResult checkOrder(String pickDate, String kwId) {
        ServiceResult result = new ServiceResult();

        if ("all".equals(mustOrderTicket)) return result;

        // Cut-off example: with OFFLINE_CLOSE_ORDER_HOUR 18, an order picking up today is refused
        // from 18:00 on but allowed at 17:59; orders for later days skip this test.
        int hours = (int) InventoryConfig.getInventoryConfig(kwId).getInt("OFFLINE_CLOSE_ORDER_HOUR");
        if (DateUtils.getDateDiff(pickDate, DateUtils.date()) == 0)
            if (new Date().getHours() >= hours) {
                result.addErrorMessage(hours + "点前才能创建当天提货 tob已经截单");
                return result;
            }

        // During the factory stock-count window for the location, orders are refused whatever the
        // pick date.
        if (InventoryConfig.isFactoryEditTime(kwId)) {
            result.addErrorMessage("现在是工厂盘点时间,  ");
            return result;
        }

        return result;
    }

    /**
     * True means the order is too far ahead to create now and should go to the waiting list;
     * mustGenTicket "all" forces false.
     */
    public boolean isSaveWait() {  //满足条件的不更新
        if ("all".equals(mustGenTicket)) return false;  //一定不放到提前截单列表

        JsonParams config = Enable.getConfig(Enable.channelTobPreparedOrder);
        int preparedDay = config.getInt("preparedDay", 1);
        // With preparedDay 1, a day difference of 1 gives false and the order is created now,
        // while a difference of 3 gives true and the order waits.
        boolean b = DateUtils.getDateDiff(createTime, pickDate) <= preparedDay;
        return !b;
    }

    /**
     * 满足条件的不更新
     *
     * @return
     */
    private boolean checkNext() throws Exception {
        if (!isSaveWait()) return true;   //一定不放到提前截单列表

        // A waiting order is not created now, so its forecast is checked here; without this a
        // shortfall would only show up much later.
        boolean isCheckEstimate = isCheckEstimate(offlineType);
        if (isCheckEstimate)                         //不满足条件时,预测是无效的, 需要在此检测
            checkEstimate(channelEntity.getDcId(), channelEntity.getPickDate(), importEntity.getOrderDeliverEntities().get(0).getOrderProductEntities(), offlineType);

        // The whole request, with PICK_DATE already resolved, is stored; an empty id means the
        // save failed and nothing was stored.
        String waitId = GlobalLogics.getOffline().save_waitOrder(qp);
        if (waitId.isEmpty()) {
            throw new ServerException("出错请联系管理员");
        }
        return false;
    }


    /**
     * Checks the cut-off rules, builds the SQL, occupies stock, then commits; stock occupation
     * happens outside the SQL transaction, which is why a failed commit calls rollBack.
     */
    private ServiceResult createOrder() throws Exception {
        ServiceResult check = checkOrder(pickDate, member.getKwId());
        if (!check.success())
            throw new ServerException(20300, check.getFirstErrorMessage());

        List<OrderImportProductEntity> orderImportProductEntities = importEntity.getOrderDeliverEntities().get(0).getOrderProductEntities();

        // buildOrder writes the orderMainNo field into its rows and buildFactoryDataSource writes
        // both numbers, so these three calls must keep this order.
        Map.Entry<String, List> orderMain = buildOrderMain();
        orderMainNo = orderMain.getKey();
        Map.Entry<String, List> order = buildOrder();
        orderNo = order.getKey();
        Map.Entry<String, List> source = buildFactoryDataSource();
        sourceId = source.getKey();

        Map.Entry<List, List> inventory;
        // Ground-promotion orders for point products take inventory by consignee city; every other
        // order goes through the general path, which gets the force ticket and prompt text for the
        // forced-order case.
        if (InventoryConfig.diTuiId.intValue() == offlineType && isPointProduct)
            inventory = PointInventory.ditui(orderNo, pickDate, channelEntity.getConsigneeCityName(), orderImportProductEntities, channelEntity.getDcId());
        else inventory = PointInventory.other(orderNo, offlineType, orderImportProductEntities, pickDate,
                mustOrderTicket, " 仓库没库存了,是否强制下单 当天库存变为负数?", member.getAgeMax(), channelEntity.getDcId());
        // The batch ids returned with the inventory SQL are kept on the instance for later steps.
        occupyBatchId = inventory.getKey();


        // The statements run in this order inside one transaction: main order and payment, order
        // lines and order, offline record, then inventory.
        List sql = new ArrayList<>();
        sql.addAll(orderMain.getValue());
        sql.addAll(order.getValue());
        sql.addAll(source.getValue());
        sql.addAll(inventory.getValue());

        // Occupation runs before the transaction; if it throws, no SQL has run yet and saveOccupy
        // has already freed what it could.
        lockProductInventory(channelEntity.getDcId(), channelEntity.getPickDate(), channelEntity.getDeliverDate(),
                orderImportProductEntities, offlineType);

        // On a failed commit rollBack frees the stock occupied above; on success, errors from
        // onSuccess are only printed so the committed order still reports success.
        ServiceResult result = exe.sqlExe_updateWithTrans(sql);
        if (result.success()) {
            try {
                onSuccess();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else rollBack();

        return result;
    }

    /**
     * 下单成功后发送消息、装箱并创建出库申请
     */
    private void onSuccess() {
        L.info(null, "onSuccess：" + orderNo);

        //用户下单
        Map<String, Object> cot = new HashMap<>();
        cot.put("userId", getImportEntity().getUserId());//userId
        cot.put("orderMainNo", orderMainNo);//订单编号
        cot.put("ticketNo", getImportEntity().getCashTicketNo());      //优惠券
        // Three events go to the message queue in turn: order submitted with ticket number, order
        // paid with channel id, and order detail; all carry the fixed customer id and the main
        // order number.
        MessageQueue.getInstance().send(SensorsEventConstant.submitOrder, cot);

        //支付成功 发消息
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("userId", getImportEntity().getUserId());
        messageBody.put("orderMainNo", orderMainNo);
        messageBody.put("channelId", getImportEntity().getChannelId());
        MessageQueue.getInstance().send(SensorsEventConstant.payOrder, messageBody);

        //订单详情消息
        Map<String, Object> detailmessageBody = new HashMap<>();
        detailmessageBody.put("userId", getImportEntity().getUserId());
        detailmessageBody.put("orderMainNo", orderMainNo);
        MessageQueue.getInstance().send(SensorsEventConstant.orderDetail, detailmessageBody);

        L.info(null, "onSuccess 包装：" + orderNo);
        // Packaging is handed to a thread pool and may still be running when createApply starts.
        packageOrder(orderNo, packageSize);
        createApply();

    }


    /**
     * Builds one sales stock-out application from the order's occupy batches; any failure is
     * logged and swallowed, so the order stays created.
     */
    private void createApply() {
        try {
            SumBoxAmount sum = new SumBoxAmount(orderNo);
            // The box count for the order comes from SumBoxAmount and is sent as text.
            String boxQuantity = sum.getBoxAmount() + "";

            StorageRpcService storageRpcService = Global.get().getInstance(StorageRpcService.class);
            StockApplySoldVO stockApplySoldVO = new StockApplySoldVO();
            stockApplySoldVO.setKwId(member.getKwId());
            stockApplySoldVO.setIsBack(0);
            // The transaction code is the current date as yyyyMMdd followed by a random int, which
            // may be negative.
            stockApplySoldVO.setTranCode(DateUtils.formatDate(DateUtils.now(),"yyyyMMdd") + new Random().nextInt());
            stockApplySoldVO.setMemo(importEntity.getRemark());
            stockApplySoldVO.setSourceCode(orderNo);
            stockApplySoldVO.setApplyType(14);  // 销售出库
            stockApplySoldVO.setSourceCodeType(13);  //销售单类型
            stockApplySoldVO.setPlanBoundTime(pickDate);
            stockApplySoldVO.setApplyUserName(GlobalLogics.getUser().getUserById(createUserId).getDisplayName());
            stockApplySoldVO.setApplyTime(DateUtils.now());
            stockApplySoldVO.setApplyUserId(createUserId);
            stockApplySoldVO.setOfflineTypeId(member.getOfflineTypeId().toString());
            stockApplySoldVO.setPartnerNo(member.getMemberId());
            stockApplySoldVO.setPartnerName(member.getMemberName());
            stockApplySoldVO.setInOutType(0);   //0出库 1入库
            stockApplySoldVO.setBoxQuantity(boxQuantity);//箱件数
            List<StockApplyItemVO> stockApplyItemVOList = new ArrayList<>();

            // One application line per occupy batch, so a product split across batches with
            // different production dates gives several lines.
            RecordSet all = GlobalLogics.getOffline().getOccupyBatchAll(orderNo);
            for (Record product : all) {
                String proId = product.getString("PRO_ID");
                long quantity = product.getInt("PRO_COUNT");
                String productionDate = product.getString("PRODUCTION_DATE");
                StockApplyItemVO vo = getApplyItemMap().get(proId);
                // A batch product with no priced template in the map is logged with the map
                // contents and left out of the application.
                if(vo==null){
                    LogService.getService().addEventLog("创通知单丢失存货", "产品"+proId, getApplyItemMap());
                    continue;
                }
                // Copies the template so each batch line gets its own count and production date,
                // while the cached template stays unchanged.
                StockApplyItemVO vo0 = new StockApplyItemVO(vo);
                vo0.setApplyCount(new BigDecimal(quantity));
                vo0.setProductionDate(productionDate);
                stockApplyItemVOList.add(vo0);
            }
            stockApplySoldVO.setStockApplyItemList(stockApplyItemVOList);
            storageRpcService.createStockApplyBySold(stockApplySoldVO);
        } catch (Throwable t) {
            LogService.getService().addErrLog(t, "2.0销售申请出错", this);
        }
    }

    /**
     * Filled once on first use and reused for every later call on this instance; keyed by product
     * id.
     */
    Map<String, StockApplyItemVO> applyItemMap = new HashMap<>();
    private Map<String, StockApplyItemVO> getApplyItemMap() {
        if(!applyItemMap.isEmpty()) return applyItemMap;
        ItemRpcService itemRpcService = Global.get().getInstance(ItemRpcService.class);
        SoldRpcService soldRpcService = Global.get().getInstance(SoldRpcService.class);

        for (OrderImportProductEntity product : importEntity.getOrderDeliverEntities().get(0).getOrderProductEntities()) {
            String proId = product.getProductId();
            String itemId = soldRpcService.toItemId(proId);
            int totalQuantity = product.getQuantity();
            // Worked example: total 10, free 2, unit price 5.0 gives buyQuantity 8, amount 40.0
            // and avgPrice 4.0, so free units lower the average price.
            int buyQuantity = totalQuantity - product.getFreeQuantity();

            double unitPrice = product.getUnitPrice();
            double amount = buyQuantity * unitPrice;
            // buildImportEntity only keeps lines whose quantity is at least 1, so totalQuantity is
            // never zero here.
            double avgPrice = amount / totalQuantity;
            StockApplyItemVO vo = new StockApplyItemVO();
            vo.setItemId(itemId);
            vo.setUnitId(itemRpcService.getItemById(itemId).getUnitId());
            vo.setAmount(new BigDecimal(amount));
            vo.setPrice(new BigDecimal(unitPrice));
            vo.setAvgPrice(new BigDecimal(avgPrice));
            vo.setApplyCount(new BigDecimal(totalQuantity));
            applyItemMap.put(proId, vo);
        }
        return applyItemMap;
    }

    /**
     * Releases all stock occupied for this order under its offline type; a failed release is only
     * recorded as an event log entry.
     */
    private void rollBack() {
        boolean b = proStorage.freeOccupy(orderNo, offlineType);
        if(!b) LogService.getService().addEventLog("tob订单回滚失败","订单号="+orderNo,b);
    }

    /**
     * Occupy batch ids from PointInventory, set in createOrder; null before that.
     */
    private List<String> occupyBatchId;

    private void syncOccupyBatch() {
        GlobalLogics.getOffline().sync_order_offline_trueTotal(orderNo);

        for (Object OCCUPY_BATCH_ID : occupyBatchId) {
            GlobalLogics.getOffline().sync_occupy_batch_proCount(OCCUPY_BATCH_ID.toString());
        }
    }

    /**
     * Only failures while handing the task to the pool are caught here; errors inside run() are
     * not caught by this method.
     */
    private void packageOrder(String orderNo, Integer packageSize) {
        try {
            Global.get().getThreadPoolSmall().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalLogics.getSysSold().packageOrderProduct(null, orderNo, packageSize);
                }
            });
        } catch (Exception e) {
            LogService.getService().addErrLog(e, "订单创建装箱错误", orderNo);
        }
    }

    /**
     * Returns a new random offline id with one insert into t_offline_order that links it to both
     * order numbers.
     */
    private EntryNode<String, List> buildFactoryDataSource() {
        List sql = new ArrayList();

        String sourceId = RandomUtils.generateStrId();
        // When the request sends no TOTAL_AMOUNT, the import entity's quantity is written in its
        // place.
        Object TOTAL_AMOUNT = qp.get("TOTAL_AMOUNT");
        sql.add(SqlEx.insert("t_offline_order")
                .column("OFFLINE_ID", "ORDER_NO", "ORDER_MAIN_NO", "OFFLINE_TYPE_NAME", "OFFLINE_TYPE_ID",
                        "CREATE_TIME", "OFFLINE_MEMBER_ID", "OFFLINE_MEMBER_NAME", "PROVINCE",
                        "CITY", "AREA", "ADDRESS", "CONSIGNEE_NAME", "CONSIGNEE_PHONE", "TOTAL_AMOUNT",
                        "REMARK", "PICK_DATE", "KW_ID", "SHOW_STATUS", "CREATE_USER_ID", "PACKAGE_TYPE_ID")
                .value(sourceId, orderNo, orderMainNo,
                        GlobalLogics.getOffline().query_offlineType_by_id(offlineType).getString("OFFLINE_TYPE_NAME"),
                        offlineType, createTime, member.getMemberId() == null ? "" : member.getMemberId(), member.getMemberName() == null ? "" : member.getMemberName(),
                        channelEntity.getConsigneeProvinceName(), channelEntity.getConsigneeCityName(), channelEntity.getConsigneeAreaName(), channelEntity.getConsigneeAddr(),
                        channelEntity.getConsigneeName(), channelEntity.getConsigneeTel(), TOTAL_AMOUNT == null ? importEntity.getQuantity() : TOTAL_AMOUNT,
                        importEntity.getRemark(), channelEntity.getPickDate(), channelEntity.getDcId(), showStatus, createUserId, packageTypeId)
                .toString());
        return new EntryNode(sourceId, sql);
    }


    /**
     * Parses the request's product arrays and address into the order import entity with a single
     * deliver entity; amounts count only bought units, free units add quantity but no money.
     */
    private OrderImportEntity buildImportEntity() {

        String PSRQ = qp.checkGetString("send_time");                //配送时间
        String REMARK = qp.getStringDef("REMARK");                   //备注信息
        String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");//接收人
        String CONSIGNEE_PHONE = qp.checkGetString("TEL");
        // ADDRESS is split on "@" as province, city, area and an optional street part; fewer than
        // three parts makes the indexing below throw.
        String[] address = qp.checkGetString("ADDRESS").split("@");
        JSONArray counts = qp.getJSONArray("count");
        JSONArray price = qp.getJSONArray("price");
        JSONArray pro_id = qp.getJSONArray("pro_id");
        JSONArray free = qp.getJSONArray("free");

        if (counts == null) counts = new JSONArray();
        if (price == null) price = new JSONArray();
        if (pro_id == null) pro_id = new JSONArray();
        if (free == null) free = new JSONArray();

        String CONSIGNEE_ADDR = address.length >= 4 ? address[3] : "";
        String PROVINCE = address[0];
        String CITY = address[1];
        String AREA = address[2];
        // Product names are looked up from the full product list keyed by PRO_ID.
        Map<String, Record> pros = GlobalLogics.getChannelManage().getOrder().query_product("").toRecordMap("PRO_ID");

        OrderImportEntity oe = new OrderImportEntity();//保存所有的数据
        oe.setRemark(REMARK);
        oe.setStatus(3);
        oe.setCreateTime(createTime);

        oe.setBuyFlag(1);
        oe.setCashTicketAmount(0F);
        oe.setCashTicketNo("");
        oe.setChannelId(offlineChannelId);
        // A random numeric id, later stored as CHANNEL_ORDER_NO on the main order.
        oe.setMainOrderNo(RandomUtils.generateId() + "");
        oe.setUserId(DEFAULT_CUSTOMER_ID);
        oe.setOpenId(DEFAULT_CUSTOMER_ID);
        oe.setFreight(0F);
        oe.setOrderType(1);  //普通订单
        oe.setPayTime(createTime);
        oe.setPayType(7); // 第三方支付    支付类型不明确
        oe.setSuccessPay(0);
        oe.setUserName("渠道用户");
        oe.setOrderClass(ORDER_CLASS);
        oe.setSoldTypeId(soldTypeId);
        oe.setSoldDeptId(soldDeptId);

        float orderAmount = 0F;
        int quantity = 0;
        List<OrderImportDeliverEntity> odList = new ArrayList<>();
        List<OrderImportProductEntity> opList = new ArrayList<>();
        // Lines whose bought plus free count is below 1 are skipped, so a line with count 0 and
        // free 0 never becomes an order product.
        for (int i = 0; i < counts.size(); i++) {  //去掉数量为0的key,勾选需要放在前端
            Integer count = counts.getInteger(i);
            Integer fre = free.getInteger(i);
            if (count + fre < 1) continue;
            String pro = pro_id.getString(i);
            // The price array is read as text and parsed as a float.
            Float unitPrice = Float.parseFloat(price.getString(i));  //直接获取单价

            OrderImportProductEntity op = new OrderImportProductEntity();
            op.setGroupId("");
            op.setGroupName("");
            op.setGroupType(4);//普通订单
            op.setOriginalPrice(unitPrice);
            op.setProductId(pro);
            op.setProductName(pros.get(pro).getString("PRO_NAME"));
            // Quantity is bought plus free; buyQuantity and freeQuantity keep the split for the
            // amount and average-price formulas.
            op.setQuantity(count + fre);
            op.setFreeQuantity(fre);
            op.setBuyQuantity(count);

            op.setTicketAmount(0F);
            op.setTicketFlag(0);
            op.setUnitPrice(unitPrice);
            op.setProductOrderNo(RandomUtils.generateStrId());
            opList.add(op);
            // Example: count 3, free 1, price 2.5 gives quantity 4 and adds 7.5 to the order
            // amount.
            orderAmount += count * unitPrice;
            quantity += op.getQuantity();
        }

        // buyFlag is set to 1 above, so exactly one deliver entity is created and its deliver date
        // is send_time plus 0 days.
        int buyFlag = oe.getBuyFlag();//购物单条数,如果为1则是单条订单
        for (int i = 0; i < buyFlag; i++) {
            OrderImportDeliverEntity od = new OrderImportDeliverEntity();//派送单
            od.setDeliverRequest(REMARK);
            od.setConsigneeAddress(CONSIGNEE_ADDR);
            od.setConsigneeArea(AREA);
            od.setConsigneeCity(CITY);
            od.setConsigneeProvince(PROVINCE);
            od.setConsigneeName(CONSIGNEE_NAME);
            od.setConsigneePhone(CONSIGNEE_PHONE);
            od.setDeliverDate(DateUtils.getAddDateByDay(PSRQ, i, "yyyy-MM-dd"));
            od.setDeliverTimes(channelEntity.getDeliverTimes());
            od.setFreight(oe.getFreight());

            od.setOrderNo(String.valueOf(RandomUtils.generateId()));
            // Every deliver entity gets the same product list object rather than a copy.
            od.setOrderProductEntities(opList);
            od.setQuantity(quantity);
            od.setStatus(oe.getStatus());
            od.setSpec(packageSize);
            odList.add(od);
        }

        oe.setOrderAmount(orderAmount);
        oe.setPayAmount(orderAmount);                       // 在目前的业务中 剩余付款金额就是 所有订单的金额 ...
        oe.setQuantity(quantity);
        // Freight is 0, so the total amount equals the order amount.
        oe.setTotalAmount(orderAmount + oe.getFreight());
        oe.setSigin(GlobalLogics.getOrderImportLogic().sigin(oe, ""));
        oe.setOrderDeliverEntities(odList);
        return oe;
    }

    /**
     * Fills the channel entity and, as side effects, sets this.deliver, this.pickDate and the
     * member's age limit and location.
     */
    private ChannelOrderNeedEntity buildChannelEntity() {
        String PSRQ = qp.checkGetString("send_time");
        String createDate = qp.checkGetString("CREATE_DATE");       //创建日期
        String IS_INVOICE = qp.getString("IS_INVOICE", "0");      //是否发票
        String BILL = qp.getStringDef("BILL");
        String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");//接收人
        String TEL = qp.checkGetString("TEL");                        //phone
        JSONArray counts = qp.getJSONArray("count");
        JSONArray free = qp.getJSONArray("free");
        JSONArray pro_id = qp.getJSONArray("pro_id");
        JSONArray DELIVER_TIME = qp.getJSONArray("DELIVER_TIME"); //配送时间

        String[] address = qp.checkGetString("ADDRESS").split("@");
        String CONSIGNEE_ADDR = "";
        if (address.length >= 4)
            CONSIGNEE_ADDR = address[3].replace("\n", "");       //地址
        String PROVINCE = address[0];
        String CITY = address[1];
        String AREA = address[2];

        ChannelOrderNeedEntity channelEntity = new ChannelOrderNeedEntity();//构建数据,
        // Stored on the instance before it is complete; initParams assigns the returned object
        // again.
        this.channelEntity = channelEntity;
        for (int i = 0; i < counts.size(); i++) {  //去掉数量为0的key,勾选也是这么干的
            // Uses the same skip rule as buildImportEntity, so both entities hold the same
            // products.
            if (counts.getIntValue(i) + free.getIntValue(i) < 1) continue;

            String pro = pro_id.getString(i);
            channelEntity.getBuyProductId().add(pro);//购买的产品
            channelEntity.getBuyQuantity().put(pro, counts.getInteger(i));
            channelEntity.getFreeQuantity().put(pro, free.getIntValue(i));
        }
        channelEntity.setPackageSize(packageSize);
        channelEntity.setConsigneeAreaName(AREA);
        channelEntity.setConsigneeCityName(CITY);
        channelEntity.setConsigneeProvinceName(PROVINCE);
        channelEntity.setConsigneeAddr(CONSIGNEE_ADDR);
        channelEntity.setConsigneeTel(TEL);
        // Example: DELIVER_TIME [9,18,"30","00"] for the channel type gives "8:30 - 18:00", since
        // that type starts one hour earlier; [9,18] for another type gives "9:00 - 18:00".
        int beginDeliverTime = DELIVER_TIME.getInteger(0);
        if(offlineType.intValue()==InventoryConfig.channelId.intValue()) beginDeliverTime--;
        if(DELIVER_TIME.size()>=4)
            channelEntity.setDeliverTimes(beginDeliverTime + ":" + DELIVER_TIME.get(2) + " - " + DELIVER_TIME.get(1) + ":" + DELIVER_TIME.get(3));
        else  channelEntity.setDeliverTimes(beginDeliverTime + ":00" + " - " + DELIVER_TIME.get(1) + ":00");
        channelEntity.setConsigneeName(CONSIGNEE_NAME);
        channelEntity.setDeliverDate(PSRQ);

        channelEntity.setCreateDate(createDate);
        // IS_INVOICE "0" means no invoice (flag 2, type 0); any other value is parsed as the
        // invoice type, flag 1, with BILL as the title.
        if (!"0".equals(IS_INVOICE)){
            channelEntity.setInvoiceTitle(BILL);   //有发票必须传发票信息
            channelEntity.setInvoiceType(Integer.valueOf(IS_INVOICE)); //直接当作type
            channelEntity.setInvoiceFlag(1);
        }else{
            channelEntity.setInvoiceType(0);
            channelEntity.setInvoiceFlag(2);
        }

        // An AGE_MAX of 0 or a missing one is replaced by the value for the consignee city and
        // offline type.
        int ageMax = qp.getInt("AGE_MAX",0);  //未传时按城市和线下类型取
        member.setAgeMax(ageMax==0? OrderUtil.getAgeMax(channelEntity.getConsigneeCityName(),offlineType):ageMax);

        Record area = GlobalLogics.getMallCommonLogic().getArea(channelEntity.getConsigneeCityName(), channelEntity.getConsigneeAreaName());
        int areaId = (int) area.getInt("AREA_ID");

        // No deliverer found gives an empty name and id 0 rather than an error.
        t_mall_deliver deliver = ExpressService.getToBDeliver(getOfflineChannelId(), PROVINCE, CITY, offlineType);
        String deliverName = deliver == null ? "" : deliver.getDeliverName();
        int deliverId = deliver == null ? 0 : deliver.getDeliverId();
        this.deliver = deliver;

        // Sets the member's location, which becomes the DC id below and the location used for
        // stock and cut-off checks.
        member.setKwId(getPointKw(areaId, offlineType).getKwId());
        int pickAdd = InventoryConfig.getPickAddDay(channelEntity.getConsigneeCityName());
        // A pick date from the request wins; otherwise it is send_time plus the city's pick offset
        // in days.
        if (this.pickDate.isEmpty()) this.pickDate = DateUtils.getAddDateByDay(PSRQ, pickAdd, "yyyy-MM-dd");
        channelEntity.setPickDate(this.pickDate);  //this.pickDate有多种设置情况

        channelEntity.setDeliverId(deliverId);
        channelEntity.setDcId(member.getKwId());
        channelEntity.setDeliverName(deliverName);
        channelEntity.setAreaId((long) areaId);
        return channelEntity;
    }


    /**
     * Takes a new main order number and returns it with two inserts: the main order row and its
     * payment row.
     */
    private Map.Entry<String, List> buildOrderMain() {
        OrderImportEntity e = importEntity;           //分开为了处理方便
        ChannelOrderNeedEntity c = channelEntity;
        DecimalFormat df = new DecimalFormat("#.00");  //实际金额

        List<String> sql = new ArrayList<>();
        String orderMainNo = GlobalLogics.getMallCommonLogic().getNextCounter("t_mall_order_main");
        // Throws code 20300 with an empty message if no deliver entity exists.
        if (e.getOrderDeliverEntities().isEmpty())
            throw new ServerException(20300, "");
        OrderImportDeliverEntity oe = e.getOrderDeliverEntities().get(0);  // 合并为一单

        float all_real_Price = 0f;
        float all_total_Price = 0f;
        // Totals include free units while real amounts do not: price 2.5, buy 3, free 1 gives
        // total 10.00 and real 7.50.
        for (OrderImportProductEntity op : oe.getOrderProductEntities()) {             //每一个商品一条 detailOrder(只有一张总的订单)
            double totalAllPrice = op.getUnitPrice() * (op.getBuyQuantity() + op.getFreeQuantity());  //详细单总金额
            double totalRealPrice = op.getUnitPrice() * op.getBuyQuantity();  //子订单实际支付金额
            all_real_Price += totalRealPrice;
            all_total_Price += totalAllPrice;
        }
        // TOTAL_AMOUNT and ORDER_AMOUNT get the free-inclusive total and PAY_AMOUNT the real
        // amount, each formatted with "#.00", so 0.5 is written as ".50".
        sql.add(SqlEx.insert("t_mall_order_main")
                .column(
                        "ORDER_MAIN_NO", "CHANNEL_ID", "CHANNEL_ORDER_NO", "CUSTOMER_ID", "CREATE_TIME", "INVOICE_FLAG", "INVOICE_TITLE",
                        "INVOICE_TYPE", "INVOICE_CONTENT", "STATUS", "ORDER_TYPE", "BUY_TYPE", "REMARK", "TOTAL_AMOUNT", "ORDER_AMOUNT",
                        "PAY_AMOUNT", "FREIGHT", "REMARK2", "BUY_FLAG", "IMPORT_TIME", "PAY_TIME", "QUANTITY", "DELIVER_PERIOD",
                        "DELIVER_COUNT", "FX_USER_ID", "ORDER_CLASS", "SOLD_TYPE_ID", "SOLD_DEPT_ID"
                ).value(
                        orderMainNo, e.getChannelId(), e.getMainOrderNo(), e.getUserId(), e.getCreateTime(), c.getInvoiceFlag(),
                        c.getInvoiceTitle(), c.getInvoiceType(), c.getInvoiceContent(), e.getStatus(), e.getOrderType(), 0, e.getRemark(),
                        df.format(all_total_Price), df.format(all_total_Price), df.format(all_real_Price), e.getFreight(),
                        e.getRemark(), e.getBuyFlag(), createTime, e.getPayTime(), e.getQuantity(), e.getPeriod(),
                        e.getOrderDeliverEntities().size(), e.getUserId(), e.getOrderClass(), e.getSoldTypeId(), e.getSoldDeptId()
                ).toString());

        //----------------------t_mall_order_pay
        sql.add(SqlEx.insert("t_mall_order_pay")
                .column("PAY_ID", "ORDER_MAIN_NO", "PAYTYPE_ID", "PAYTYPE_NAME", "PAYAMOUNT", "CREATE_TIME", "ISSUCCESS", "SUCCESS_TIME")
                .value(RandomUtils.generateStrId(), orderMainNo, e.getPayType(), OrderConstants.OrderPayType.getPayTypeName(e.getPayType()),
                        df.format(all_real_Price), e.getCreateTime(), e.getSuccessPay(), e.getPayTime())
                .toString());
        return new EntryNode<>(orderMainNo, sql);
    }


    /**
     * Takes a new order number and returns it with per-product rows plus the single order row; it
     * reads the orderMainNo field, so buildOrderMain must have run first.
     */
    private Map.Entry<String, List> buildOrder() {
        OrderImportEntity e = importEntity;           //分开为了处理方便
        ChannelOrderNeedEntity c = channelEntity;
        DecimalFormat df = new DecimalFormat("#.00");

        if (e.getOrderDeliverEntities().isEmpty())
            throw new ServerException(20300, "");

        List<String> sql = new ArrayList<>();
        String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter("t_mall_order");
        OrderImportDeliverEntity oe = e.getOrderDeliverEntities().get(0);  // 合并为一单

        for (OrderImportProductEntity op : oe.getOrderProductEntities()) {             //每一个商品一条 detailOrder(只有一张总的订单)
            // Each product gets its own counter number, which links its product row and its group
            // row.
            String orderProductNo = GlobalLogics.getMallCommonLogic().getNextCounter("t_mall_order_product");
            t_sys_product product = GlobalLogics.getSysProduct().getProductById(op.getProductId());

            double totalRealPrice = op.getUnitPrice() * op.getBuyQuantity();  //子订单实际支付金额


            // TOTAL_PRICE counts only bought units, QUANTITY includes free ones, and
            // ORIGINAL_PRICE comes from the product master rather than the request.
            sql.add(SqlEx.insert("t_mall_order_product")
                    .column("ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "GROUP_TYPE", "GROUP_ID", "PRODUCT_ID", "PRODUCT_NAME",
                            "UNIT_PRICE", "QUANTITY", "TOTAL_PRICE", "TICKET_FLAG", "TICKET_AMOUNT", "ORIGINAL_PRICE", "CHANNEL_ORDERPRODUCT_NO")
                    .value(orderProductNo, orderMainNo, orderNo, op.getGroupType(), 0, product.getProId(), op.getProductName(),
                            op.getUnitPrice(), op.getQuantity(), df.format(totalRealPrice), op.getTicketFlag(), 0, product.getProPrice(), op.getProductOrderNo())
                    .toString());
            sql.add(SqlEx.insert("t_mall_order_group_product")
                    .column("ORDER_GROUP_ID", "ORDER_PRODUCT_NO", "ORDER_MAIN_NO", "ORDER_NO", "GROUP_TYPE", "GROUP_ID", "PRODUCT_ID", "PRODUCT_NAME",
                            "UNIT_PRICE", "QUANTITY")
                    .value(RandomUtils.generateStrId(), orderProductNo, orderMainNo, orderNo, op.getGroupType(), 0, product.getProId(), product.getProName(),
                            op.getUnitPrice(), op.getQuantity())
                    .toString());
        }
        // The consignee phone fills both TEL and PHONE, PICK_UP_NO is the order number's hashCode,
        // and the amounts are the import entity's, which count only bought units.
        sql.add(SqlEx.insert("t_mall_order")
                .column("ORDER_NO", "ORDER_MAIN_NO", "CONSIGNEE_NAME", "CONSIGNEE_TEL", "CONSIGNEE_PHONE", "CONSIGNEE_ADDR", "CONSIGNEE_POSTCODE",
                        "CONSIGNEE_PROVINCENAME", "CONSIGNEE_CITYNAME", "CONSIGNEE_AREANAME", "CONSIGNEE_AREAID", "DELIVER_DATE", "DELIVER_TIME", "DELIVER_REQUEST", "DELIVER_ID", "DELIVER_NAME"
                        , "STATUS", "TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT", "FREIGHT", "PICK_UP_NO", "CHANNEL_ORDERDEDAIL_NO", "PICKUP_TIME", "CONSIGNEE_AC", "QUANTITY", "PS_TIMES", "DC_ID", "SPEC","REMARK","SOLD_TYPE_ID","SOLD_DEPT_ID")
                .value(orderNo, orderMainNo, oe.getConsigneeName(), oe.getConsigneePhone(), oe.getConsigneePhone(), oe.getConsigneeAddress(), "",
                        oe.getConsigneeProvince(), oe.getConsigneeCity(), oe.getConsigneeArea(), c.getAreaId(), oe.getDeliverDate(), oe.getDeliverTimes(), oe.getDeliverRequest(), c.getDeliverId(), c.getDeliverName()
                        , oe.getStatus(), e.getTotalAmount(), e.getOrderAmount(), e.getPayAmount(), oe.getFreight(), orderNo.hashCode(),
                        RandomUtils.generateStrId(), c.getPickDate(), 0, oe.getQuantity(), 1, c.getDcId(), packageSize,e.getRemark(),e.getSoldTypeId(),e.getSoldDeptId())
                .toString());

        return new EntryNode<>(orderNo, sql);
    }

    /**
     * Used as the context object when createApply logs an error, so it includes the request and
     * the cached item map.
     */
    @Override
    public String toString() {
        return "OrderCreate{" +
                "success=" + success +
                ", orderNo='" + orderNo + '\'' +
                ", orderMainNo='" + orderMainNo + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", pickDate='" + pickDate + '\'' +
                ", mustOrderTicket='" + mustOrderTicket + '\'' +
                ", uncheckEstimateTicket='" + uncheckEstimateTicket + '\'' +
                ", mustGenTicket='" + mustGenTicket + '\'' +
                ", packageSize=" + packageSize +
                ", offlineType=" + offlineType +
                ", channelId=" + channelId +
                ", qp=" + qp +
                ", applyItemMap=" + applyItemMap +
                '}';
    }
}
