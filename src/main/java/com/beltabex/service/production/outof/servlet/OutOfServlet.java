/*
 * Serves the web endpoints for outsourced consolidated shipping orders: create, remove, list by
 * creation date range, fetch by code, and send an inbound notice. Creation first fills the
 * submitted order in buildCreateOutOf and only then hands it to OutOfService to store. The filling
 * adds a new code, the creation time, a fixed status, the current user, the outsourcing user's
 * name, machine names, and item details fetched over RPC. The other endpoints read their
 * parameters, delegate to OutOfService and wrap the outcome in a BackResult, either as a success
 * flag or as data.
 */
package com.beltabex.service.production.outof.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.outof.bean.OutOfItemBean;
import com.beltabex.service.production.outof.bean.bo.OutOfBO;
import com.beltabex.service.production.outof.service.OutOfService;
import com.beltabex.service.production.ppe.bean.bo.MachineBO;
import com.beltabex.service.production.ppe.service.MachineService;
import com.beltabex.service.production.rpc.RpcManage;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/**
 * 外协集运单
 */
@Controller
public class OutOfServlet extends PreparedFilterServlet {

    @Resource
    OutOfService outOfService;
    @Resource
    MachineService machineService;
    @Resource
    RpcManage rpcManage;

    /**
     * 构建外协集运单信息
     */
    private void buildCreateOutOf(OutOfBO bo) throws ParamsError{
        // The code is generated once and written to the header and to every item below, so all
        // rows of one order share it.
        String outOfCode = outOfService.newCode();
        String now = DateUtils.now();
        // A new order always starts with status 5, whatever the request carried.
        Integer status = 5;
        String userId = Current.getUser().getUserId();
        String userName = Current.getUser().getDisplayName();
        String outUserId = bo.getOutUserId();
        String outUserName = rpcManage.getUserRpcService().getUserById(outUserId).getDisplayName();
        // The machine name and type come from the machine record and overwrite any values the
        // client sent; the filling machine contributes only its name.
        MachineBO machine = machineService.getMachineById(bo.getMachineId());
        bo.setMachineName( machine.getMachineName() );
        bo.setMachineType( machine.getMachineType() );

        MachineBO machine_f = machineService.getMachineById(bo.getFillingMachineId());
        bo.setFillingMachineName( machine_f.getMachineName() );

        bo.setCreateTime(now);
        bo.setStatus(status);
        bo.setCreateUserName(userName);
        bo.setCreateUserId(userId);
        bo.setOutCode(outOfCode);
        bo.setOutUserName(outUserName);

        // Each item gets its own random id, is looked up in the item service, and has its name,
        // unit, type and the header's factId copied in; an empty list skips this step.
        for (OutOfItemBean outOfItem : bo.getOutOfItemList()){
            String outItemId = RandomUtils.generateStrId();

            ItemBO item = rpcManage.getItemRpcService().getItemById(outOfItem.getItemId());
            if (item == null){
                // An unknown item id stops the build with a ParamsError carrying that id. Because
                // this runs before createOutOf, nothing is stored, although items already visited
                // keep their filled fields.
                throw ExceptionFactory.newParamsError(outOfItem.getItemId());
            }
            outOfItem.setOutCode(outOfCode);
            outOfItem.setItemName(item.getName());
            outOfItem.setUnitId(item.getUnitId());
            outOfItem.setUnitName(item.getUnit());
            outOfItem.setItemTypeId(item.getItemTypeId());
            outOfItem.setItemTypeName(item.getItemTypeName());
            outOfItem.setOutItemId(outItemId);
            outOfItem.setFactId(bo.getFactId());
        }
    }

    /**
     * 创建外协集运单
     */
    @WebMethod("v2_outof/createOutOf")
    public Object createOutOf(JsonParams q) throws ParamsError {
        OutOfBO outOfBO = q.getEntity(OutOfBO.class);
        buildCreateOutOf(outOfBO);
        boolean s = outOfService.createOutOf(outOfBO);
        return BackResult.success(s);
    }

    /**
     * 删除外协集运
     */
    @WebMethod("v2_outof/removeOutOf")
    public Object removeOutOf(JsonParams q){
        String outOfCode = q.checkGetString("outOfCode");
        boolean s = outOfService.removeOutOf(outOfCode);
        return BackResult.success(s);
    }

    /**
     * 查询已创建的外协集运列表(用户根据创单日期区间查询)
     */
    @WebMethod("v2_outof/getOutOfList")
    public Object getOutOfList(JsonParams q){
        String createBeginDate = q.checkGetString("createBeginDate");
        String createEndDate = q.checkGetString("createEndDate");
        int factId = q.getInt("factId",999);
        // The service receives the day after the chosen end date, in the pattern shown, so records
        // created on the end day itself can fall inside the range; factId falls back to 999 when
        // absent.
        createEndDate = DateUtils.getAddDateByDay(createEndDate,1,"yyyy-MM-dd HH:mm:ss");
        List<OutOfBO> list = outOfService.getOutOfList(createBeginDate,createEndDate,factId);
        return BackResult.data(list);
    }

    /**
     * 根据code获取外协集运单详情
     */
    @WebMethod("v2_outof/getOutOfByCode")
    public Object getOutOfByCode(JsonParams q) throws NotFoundOrderException {
        String outOfCode = q.checkGetString("outOfCode");
        OutOfBO bo = outOfService.getOutOfByCode(outOfCode);
        return BackResult.data(bo);
    }

    /**
     * 入库通知
     */
    @WebMethod("v2_outof/inboundNotify")
    public Object inboundNotify(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {
        String outOfCode = q.checkGetString("outOfCode");
        boolean s = outOfService.inboundNotify(outOfCode);
        return BackResult.success(s);
    }
}
