/*
 * Allocates the ordered quantity of each product against warehouse inventory one production date
 * at a time, oldest first, and gathers the allocations in pool. The constructor loads the
 * inventory once. point() then consumes it in place, lowering each record's INVENTORY and removing
 * visited records, so one point() call per instance gives meaningful results. Two specific product
 * ids in one specific warehouse draw from a separate inventory set with a fixed six-day window.
 * Any uncovered quantity either aborts the call or is booked against the pick date.
 */
package com.mirifen.repertory.offlineOrder.logic.point;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_sys_product;

import java.util.List;

public class PointCommon {
    RecordSet pool = new RecordSet(); //产出结果池
    int lowestPoint = 5; //单日最低起点
    RecordSet inventory; //全体产品这些天内的库存
    String mustOrderTicket = ""; //必填产品提单号
    String unInventoryMessage = ""; //缺货提示信息
    String pickDate; //提货日期
    /**
     * minDate is the first production date considered: pickDate minus maxAge days.
     */
    String minDate;
    String productionDate;
    List<OrderImportProductEntity> pros; //本次点的产品
    String kwId; // 仓库id
    RecordSet specialInventory; //特殊产品从另一仓库取的库存

    /**
     * @param pros 点的产品
     * @param pickDate 提货日期
     * @param mustOrderTicket 必填产品提单号
     * @param unInventoryMessage 缺货提示信息
     * @param maxAge 库龄
     */
    public PointCommon(List<OrderImportProductEntity> pros, String pickDate, String mustOrderTicket,String unInventoryMessage,Integer maxAge,String kwId){
        init(pros,pickDate,mustOrderTicket,unInventoryMessage,maxAge,kwId);
    }

    /**
     * Inventory is gathered once per warehouse for the order and is consumed in place by
     * point().
     */
    private void init(List<OrderImportProductEntity> pros, String pickDate, String mustOrderTicket,String unInventoryMessage,Integer maxAge,String kwId) {
        this.pros = pros;
        this.pickDate = pickDate;
        this.kwId = kwId;
        inventory = new RecordSet();
        specialInventory = new RecordSet();
        // Thanks to the loaded flags, each inventory set is queried at most once. The special set
        // uses age 6 and a fixed source warehouse, and the normal set uses maxAge and kwId;
        // maxAges only carries the value for the call being made.
        int maxAges = 0;
        boolean specialLoaded = false;
        boolean normalLoaded = false;
        for (OrderImportProductEntity pro : pros) {
            //特殊产品在该仓库下按固定库龄从另一仓库取库存
            if((pro.getProductId().equals("3199032003782692786") || pro.getProductId().equals("3203197841100951890")) && kwId.equals("3040500995282352673")){
               maxAges = 6;
               if (!specialLoaded) {
                   specialInventory.addAll(GlobalLogics.getProduction_factory().query_factoryProInventory(maxAges,pickDate,"3183277396074720824")) ;
                   specialLoaded = true;
               }
            }else {
                maxAges = maxAge;
                if (!normalLoaded) {
                    inventory.addAll(GlobalLogics.getProduction_factory().query_factoryProInventory(maxAges,pickDate,kwId));
                    normalLoaded = true;
                }
            }
        }

        // minDate always uses maxAge; the special products ignore it and build their own dates in
        // point().
        minDate = DateUtils.getAddDateByDay(pickDate, -maxAge, "yyyy-MM-dd");
        this.mustOrderTicket = mustOrderTicket;
        this.unInventoryMessage = unInventoryMessage;
    }

    public RecordSet point() throws ServerException {
        // defaultLen is the number of days between minDate and pickDate; the loop visits minDate
        // plus 0 up to len-1 days.
        int defaultLen = (int) DateUtils.getDateDiff(minDate,pickDate);
        for (OrderImportProductEntity e:pros) {
            int quantity = e.getQuantity();//本次点货数量
            String proId = e.getProductId();//本次点货产品
            t_sys_product product = GlobalLogics.getSysProduct().getProductById(proId);
            // need_now shrinks as dates are consumed, while quantity keeps the original amount for
            // the low-stock rule in eatInventory.
            long need_now = quantity;
            int len = defaultLen;
            RecordSet invSet = inventory;
            if((proId.equals("3199032003782692786") || proId.equals("3203197841100951890")) && kwId.equals("3040500995282352673")){
                len = 6;
                invSet = specialInventory;
            };

            for (int i = 0;i< len ;i++){
                String productionDate = DateUtils.getAddDateByDay(minDate, i, "yyyy-MM-dd");
                if((proId.equals("3199032003782692786") || proId.equals("3203197841100951890")) && kwId.equals("3040500995282352673")){
                  // Special products count from six days before pickDate, so i from 0 to 5 covers
                  // pickDate-6 through pickDate-1.
                  productionDate = DateUtils.getAddDateByDay(DateUtils.getAddDateByDay(pickDate, -6, "yyyy-MM-dd"), i, "yyyy-MM-dd");//0-5
                }
                Record inv = invSet.findEq("PRODUCTION_DATE",productionDate,"PRO_ID", proId);
                long eat = eatInventory(inv,need_now,quantity,product);//需要点的 = 需要点的 - 吃掉的
                need_now -= eat;
                // The visited record leaves the set even if stock remains, so a later entry for
                // the same product in pros does not draw from that date again.
                invSet.remove(inv);
                if(eat>0){
                    addPoint(productionDate,proId,eat);
                }
            }
            // An uncovered remainder aborts with error 20300 naming the product, unless
            // mustOrderTicket is "all" or the product type is not inventory-checked; in that case
            // the remainder is booked with pickDate as its production date.
            if(need_now>0){
                //实物
                boolean isUnCheck = !GlobalLogics.getChannelManage().getOrder().isCheckInventory(product.getProTypeId());
                if (!("all".equals(mustOrderTicket)) && !isUnCheck) {
                    throw new ServerException(20300,e.getProductName()+unInventoryMessage);
                }else{
                    //临时
                    addPoint(pickDate,proId,need_now);
                }
            }
        }
        return pool;
    }

    private void addPoint(String productionDate,String proId,long eat){
        pool.add(Record.of("PRODUCTION_DATE",productionDate).set("PRO_ID",proId).set("INVENTORY", eat));
    }

    /**
     * Returns how much is taken from r and writes the remainder back. With INVENTORY 10, a request
     * of 7 leaves 3 and returns 7, and a request of 12 leaves 0 and returns 10. Yogurt-type
     * products skip a record holding fewer than 5 when the line orders more than 5: 4 in stock
     * against 10 ordered returns 0.
     */
    private long eatInventory(Record r, long eat, long quantity, t_sys_product product) throws ServerException{
        if(r==null||r.isEmpty()){
            return 0;
        }
        long inv = r.getInt("INVENTORY");
        if(inv<=0){
            return 0;
        }
        //特殊处理 常温奶订单  剩余产品库存小于单日最低起点 且当前商品订单数量大于单日最低起点时 那么这个产品就删除掉
        boolean isYogurt = Constants.PRO_TYPE_YOGURT_ID.toString().equals(String.valueOf(product.getProTypeId()));
        if(inv<lowestPoint&&quantity>lowestPoint && isYogurt){
            return 0;
        }
        if(eat>=inv){
            r.set("INVENTORY",0);
            return inv;
        }else{
            long newInv = inv - eat;
            r.set("INVENTORY",newInv);
            return eat;
        }
    }

}
