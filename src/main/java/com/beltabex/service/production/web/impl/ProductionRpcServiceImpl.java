/*
 * Implements the combined interface by forwarding every call unchanged to one of two injected
 * delegates. Query methods go to a DataServiceImpl bean, and on... event callbacks go to an
 * EventServiceImpl bean. No method adds checks, conversion or state of its own. Each one returns
 * exactly what its delegate returns and lets the delegate's exceptions pass through to the caller.
 * A method added to either contract needs a matching one-line forward here, and behaviour changes
 * belong in the delegates.
 */
package com.beltabex.service.production.web.impl;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.production.core.data.DataService;
import com.beltabex.service.production.core.event.EventService;
import com.beltabex.service.production.core.impl.DataServiceImpl;
import com.beltabex.service.production.core.impl.EventServiceImpl;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnDispatchOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputUpdateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnSoldOrderCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnSoldOrderQuantityUpdateVO;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;
import com.beltabex.service.production.web.ProductionRpcService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ProductionRpcServiceImpl extends RpcService implements ProductionRpcService {

    /**
     * Without the type attribute, a lookup by DataService could also match this class, which
     * implements DataService through ProductionRpcService. Naming DataServiceImpl avoids that.
     */
    @Resource(type = DataServiceImpl.class)
    DataService data;

    /**
     * Narrowed to EventServiceImpl for the same reason: this class is itself an EventService.
     */
    @Resource(type = EventServiceImpl.class)
    EventService event;

    /**
     * Query methods from here through getStreamReport pass every argument to data in the same
     * order. Null or empty arguments reach the delegate as given.
     */
    @Override
    public TodoTaskItemBean findTaskItem(String taskCode, String itemId, String productionDate, String kwId) {
        return data.findTaskItem(taskCode,itemId,productionDate,kwId);
    }

    @Override
    public ProductionPlanBO getPlanByCode(String planCode) {
        return data.getPlanByCode(planCode);
    }

    @Override
    public String getMainPlanId(String productionDate, String kwId) {
        return data.getMainPlanId(productionDate,kwId);
    }

    /**
     * A NotFoundOrderException from the delegate is rethrown as is, not turned into null.
     */
    @Override
    public PickMaterialBO getPickMaterialByCode(String pickCode) throws NotFoundOrderException {
        return data.getPickMaterialByCode(pickCode);
    }

    @Override
    public ScrapBO getScrapByCode(String code) throws NotFoundOrderException {
        return data.getScrapByCode(code);
    }

    @Override
    public List<TodoTaskBean> getTodoScrapList(String status, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        return data.getTodoScrapList(status,houseIdList,minPlanBoundTime,maxPlanBoundTime);
    }

    @Override
    public List<TodoTaskBean> getTodoPickMaterialList(String status, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        return data.getTodoPickMaterialList(status,houseIdList,minPlanBoundTime,maxPlanBoundTime);
    }

    @Override
    public List<TodoTaskBean> getTodoList(String status, List<String> houseIdList, List<Integer> applyType, String minPlanBoundTime, String maxPlanBoundTime) {
        return data.getTodoList(status,houseIdList,applyType,minPlanBoundTime,maxPlanBoundTime);
    }

    @Override
    public List<StreamReportVO> getStreamReport(String itemId, String kwId, String pickupTime) {
        return data.getStreamReport(itemId,kwId,pickupTime);
    }

    /**
     * Event callbacks from here to the end go to event and return its Boolean unchanged. Because
     * the type is boxed, the result is null whenever the delegate returns null.
     */
    @Override
    public Boolean onOutboundPassBefore(OnOutboundPassBeforeVO vo) {
        return event.onOutboundPassBefore(vo);
    }

    @Override
    public Boolean onInboundPassBefore(OnInboundPassBeforeVO vo) {
        return event.onInboundPassBefore(vo);
    }

    @Override
    public Boolean onOutboundCreate(OnOutboundCreateVO vo) {
        return event.onOutboundCreate(vo);
    }

    @Override
    public Boolean onInboundCreate(OnInboundCreateVO vo) {
        return event.onInboundCreate(vo);
    }

    @Override
    public Boolean onOutboundOver(OnOutboundOverVO vo) {
        return event.onOutboundOver(vo);
    }

    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {
        return event.onInboundOver(vo);
    }

    /**
     * onBackOutboundOver and onBackInboundOver both take OnBackboundOverVO; they differ only in
     * which event method receives it.
     */
    @Override
    public Boolean onBackOutboundOver(OnBackboundOverVO vo) {
        return event.onBackOutboundOver(vo);
    }

    @Override
    public Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo) {
        return event.onRemoveOutboundBefore(vo);
    }

    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        return event.onRemoveOutboundOver(vo);
    }

    @Override
    public Boolean onBackInboundOver(OnBackboundOverVO vo) {
        return event.onBackInboundOver(vo);
    }

    @Override
    public Boolean onWarehouseDispatchOver(OnDispatchOverVO vo) {
        return event.onWarehouseDispatchOver(vo);
    }

    @Override
    public Boolean onSoldOrderCreate(OnSoldOrderCreateVO vo) {
        return event.onSoldOrderCreate(vo);
    }

    @Override
    public Boolean onSoldOrderQuantityUpdate(OnSoldOrderQuantityUpdateVO vo) {
        return event.onSoldOrderQuantityUpdate(vo);
    }

    @Override
    public Boolean onProductionPlanQuantityInputCreate(OnProductionPlanQuantityInputCreateVO vo) {
        return event.onProductionPlanQuantityInputCreate(vo);
    }

    @Override
    public Boolean onProductionPlanQuantityInputUpdate(OnProductionPlanQuantityInputUpdateVO vo) {
        return event.onProductionPlanQuantityInputUpdate(vo);
    }
}
