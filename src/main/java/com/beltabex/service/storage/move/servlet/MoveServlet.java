/*
 * Exposes move-order operations, which shift items from one rack to another, as web methods under
 * the v2_move/ prefix. Each method reads a JsonParams request and wraps its answer in BackResult.
 * createMove fills in the order header and every line, taking item data from RpcServiceCache and
 * rack names from WarehouseService, before MoveService stores it. passMove and reversePassMove
 * load the order and check its status first, so a status-1 order can be passed but not reversed,
 * and a status-2 order the other way round. The other endpoints hand the request straight to
 * MoveService.
 */
package com.beltabex.service.storage.move.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.storage.move.bean.MoveItemBean;
import com.beltabex.service.storage.move.bean.bo.MoveBO;
import com.beltabex.service.storage.move.service.MoveService;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class MoveServlet extends PreparedFilterServlet {
    /**
     * Spring fills these collaborators after construction. The controller is a singleton by
     * default, so every request shares them.
     */
    @Resource
    MoveService moveService;
    @Resource
    WarehouseService warehouseService;
    @Resource
    RpcServiceCache rpcServiceCache;


    /**
     * 新建移位单
     * @param q
     * @return
     * @throws ParamsError
     */
    @WebMethod("v2_move/createMove")
    public Object createMove(JsonParams q) throws ParamsError{
        // The client supplies the lines with itemId, fromRack and toRack. The id, code, time,
        // creator and status set below overwrite whatever the client sent for those fields.
        MoveBO bo = q.getEntity(MoveBO.class);

        String id= RandomUtils.generateStrId();
        String code = moveService.newCode();
        bo.setMoveId(id);
        bo.setMoveCode(code);
        bo.setCreateTime(DateUtils.now());
        bo.setCreateUserName(Current.getUser().getDisplayName());
        // Status 1 is the starting state: passMove accepts it and reversePassMove refuses it.
        bo.setStatus(1);

        for(MoveItemBean moveItem : bo.getMoveItemList()){
            //冗余单据中明细相对应的信息
            ItemBO item = rpcServiceCache.getItemById(moveItem.getItemId());
            String fromRackId = moveItem.getFromRack();
            String toRackId = moveItem.getToRack();
            // Both racks are looked up for every line with no caching here, so an order with 3
            // lines makes 6 rack lookups and 3 item lookups.
            RackBO fromRack = warehouseService.getRackById(fromRackId);
            RackBO toRack = warehouseService.getRackById(toRackId);

            // Each line gets its own fresh id and is tied back to the parent through the move id
            // set a few lines above.
            String moveItemId = RandomUtils.generateStrId();
            moveItem.setMoveItemId(moveItemId);
            moveItem.setMoveId(bo.getMoveId());
            moveItem.setItemName(item.getName());
            // The item type id arrives as a string. A non-numeric value throws
            // NumberFormatException here, which ends the request before createMove runs, so
            // nothing is stored.
            moveItem.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
            moveItem.setItemTypeName(item.getItemTypeName());
            moveItem.setFromRackName(fromRack.getRackName());
            moveItem.setToRackName(toRack.getRackName());
            // The unit field takes the item's unit id and unitName takes the item's unit text.
            moveItem.setUnit(item.getUnitId());
            moveItem.setUnitName(item.getUnit());
        }
        // Storage happens only after every line has been filled in.
        boolean s = moveService.createMove(bo);
        return BackResult.success(s);
    }

    /**
     * 获取移位单列表
     * @param q
     * @return
     */
    @WebMethod("v2_move/getMoveList")
    public Object getMoveList(JsonParams q){
        String moveBeginDate = q.checkGetString("moveBeginDate");
        String moveEndDate = q.checkGetString("moveEndDate");
        // The end boundary is moved one day past the given end date and formatted as yyyy-MM-dd
        // HH:mm:ss before the query.
        moveEndDate = DateUtils.getAddDateByDay(moveEndDate,1,"yyyy-MM-dd HH:mm:ss");

        List<MoveBO> list = moveService.getMoveList(moveBeginDate,moveEndDate);
        return BackResult.data(list);
    }

    /**
     * 根据移位单ID获取移位单
     * @param q
     * @return
     * @throws NotFoundOrderException
     */
    @WebMethod("v2_move/getMoveById")
    public Object getMoveById(JsonParams q) throws NotFoundOrderException {
        // This endpoint reads the key MOVE_ID, while the other endpoints read id.
        String id = q.checkGetString("MOVE_ID");
        MoveBO bo = moveService.getMoveById(id);
        return BackResult.data(bo);
    }

    /**
     * 移位单通过
     * @param q
     * @return
     * @throws NotFoundOrderException
     */
    @WebMethod("v2_move/passMove")
    public Object passMove(JsonParams q) throws NotFoundOrderException, NotEnoughInventoryException {
        String id = q.checkGetString("id");
        MoveBO bo = moveService.getMoveById(id);
        // Only status 2 is refused here. Any other status goes on to the service.
        if(bo.getStatus()==2){
            return BackResult.error("该移位单已经完成！请先反审核！");
        }
        boolean s = moveService.passMove(id);
        return BackResult.success(s);
    }

    /**
     * 删除移位单
     * @param q
     * @return
     * @throws UnmodifiableOrderException
     * @throws NotFoundOrderException
     */
    @WebMethod("v2_move/removeMove")
    public Object removeMove(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        String id = q.checkGetString("id");
        // No status check is made here; the declared UnmodifiableOrderException can come from the
        // service call.
        boolean s = moveService.removeMoveById(id);
        return BackResult.success(s);
    }

    /**
     * 反审核
     * @param q
     * @return
     * @throws NotFoundOrderException
     * @throws NotEnoughInventoryException
     */
    @WebMethod("v2_move/reversePassMove")
    public Object reversePassMove(JsonParams q) throws NotFoundOrderException, NotEnoughInventoryException {
        String id = q.checkGetString("id");
        MoveBO bo = moveService.getMoveById(id);
        // Only status 1 is refused, so status 2 and any other value reach the service.
        if(bo.getStatus() ==1 ){
            return BackResult.error("该移位单未审核！不能进行反审核！");
        }
        boolean s = moveService.reversePassMove(id);
        return BackResult.success(s);
    }

}
