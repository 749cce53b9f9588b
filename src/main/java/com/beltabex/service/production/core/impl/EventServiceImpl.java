/*
 * Spring service that implements the combined event interface. It routes warehouse events to
 * per-source handlers and turns sales and production-plan events into stream records. Each stock
 * event reads the source id from its VO, looks up a StockEvent in a map filled on first use, and
 * returns that handler's verdict; an unmapped source id allows the operation by returning true.
 * Sales events go to the sold-stream service and plan events to the production-stream service,
 * with create and update calling the same method. A returned true means the operation may proceed
 * and false means it is refused.
 */
package com.beltabex.service.production.core.impl;

import com.beltabex.service.production.core.event.EventService;
import com.beltabex.service.production.core.event.StockEvent;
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
import com.beltabex.service.production.outof.service.impl.OutOfEventServiceImpl;
import com.beltabex.service.production.plan.service.impl.PickMaterialEventServiceImpl;
import com.beltabex.service.production.scrap.service.impl.ScrapEventServiceImpl;
import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;
import com.beltabex.service.production.stream.bean.vo.StreamSoldVO;
import com.beltabex.service.production.stream.service.StreamProductionService;
import com.beltabex.service.production.stream.service.StreamSoldService;
import com.beltabex.service.production.stream.service.impl.StreamProductionServiceImpl;
import com.beltabex.service.production.stream.service.impl.StreamSoldServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class EventServiceImpl implements EventService{

    /**
     * These three handlers are keyed by source id in getStockEventMap; the stream services below
     * serve the sales and plan events.
     */
    @Resource(type = OutOfEventServiceImpl.class)
    StockEvent outofEvent;

    @Resource(type = ScrapEventServiceImpl.class)
    StockEvent scrapEvent;

    @Resource(type = PickMaterialEventServiceImpl.class)
    StockEvent pickMaterialEvent;

    @Resource(type = StreamSoldServiceImpl.class)
    StreamSoldService streamSoldService;

    @Resource(type = StreamProductionServiceImpl.class)
    StreamProductionService streamProductionService;

    /**
     * Starts empty and is filled by getStockEventMap on first use. By then the injected handler
     * fields are set; filling it in this initializer would store nulls, because field injection
     * runs after construction.
     */
    private Map<Integer,StockEvent> stockEventMap = new HashMap<>();

    /**
     * 延迟加载event
     * @return
     */
    private Map<Integer,StockEvent> getStockEventMap(){
        // The isEmpty check fills the map once per instance. Source id 11 maps to the out-of
        // handler, 101 to scrap and 51 to pick-material; any other id finds no handler.
        if(stockEventMap.isEmpty()){
            stockEventMap.put(11, outofEvent);
            stockEventMap.put(101, scrapEvent);
            stockEventMap.put(51, pickMaterialEvent);
        }
        return stockEventMap;
    }


    @Override
    public Boolean onOutboundPassBefore(OnOutboundPassBeforeVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        // No handler for this source id means no checks apply, so the operation is allowed. A null
        // sourceId also finds nothing in the HashMap and lands here.
        if(event == null){
            return true;
        }
        return event.onOutboundPassBefore(vo);
    }

    @Override
    public Boolean onInboundPassBefore(OnInboundPassBeforeVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        return event.onInboundPassBefore(vo);
    }

    @Override
    public Boolean onOutboundCreate(OnOutboundCreateVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        // The handler's Boolean is unboxed into a primitive, so a null verdict from the handler
        // throws NullPointerException instead of passing through.
        boolean b = event.onOutboundCreate(vo);
        return b;
    }

    @Override
    public Boolean onInboundCreate(OnInboundCreateVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        boolean b = event.onInboundCreate(vo);
        return b;
    }

    @Override
    public Boolean onOutboundOver(OnOutboundOverVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        boolean b = event.onOutboundOver(vo);
        return b;
    }

    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {
        Integer sourceId = vo.getSourceId();
        // Same lookup as the other stock events; holding it as Object and casting back gives the
        // same handler.
        Object eventObj = getEvent(sourceId);
        if(eventObj == null){
            return true;
        }
        StockEvent event = (StockEvent) eventObj;
        boolean b = event.onInboundOver(vo);
        return b;
    }

    @Override
    public Boolean onBackOutboundOver(OnBackboundOverVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        // Back-outbound events are routed through the source-id map like the other stock events.
        boolean b = event.onBackOutboundOver(vo);
        return b;
    }

    @Override
    public Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        boolean b = event.onRemoveOutboundBefore(vo);
        return b;
    }

    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        boolean b = event.onRemoveOutboundOver(vo);
        return b;
    }

    @Override
    public Boolean onBackInboundOver(OnBackboundOverVO vo) {
        // Always allows, without consulting any handler, even though onBackOutboundOver routes the
        // same VO type by source id.
        return true;
    }

    @Override
    public Boolean onWarehouseDispatchOver(OnDispatchOverVO vo) {
        Integer sourceId = vo.getSourceId();
        StockEvent event = getEvent(sourceId);
        if(event == null){
            return true;
        }
        boolean b = event.onWarehouseDispatchOver(vo);
        return b;
    }

    @Override
    public Boolean onSoldOrderCreate(OnSoldOrderCreateVO vo) {
        StreamSoldVO streamSoldVO = vo.getStream();
        String orderNo = vo.getOrderNo();
        // Records an outbound sold stream under the order number; the stream service's result is
        // returned as the verdict.
        boolean s = streamSoldService.createOutStream(orderNo,streamSoldVO);
        return s;
    }

    @Override
    public Boolean onSoldOrderQuantityUpdate(OnSoldOrderQuantityUpdateVO vo) {
        StreamSoldVO streamSoldVO = vo.getStream();
        String orderNo = vo.getOrderNo();

        // A quantity update calls the same createOutStream as order creation, so updates take the
        // creation path with the VO's new stream data.
        boolean s = streamSoldService.createOutStream(orderNo,streamSoldVO);

        return s;
    }

    @Override
    public Boolean onProductionPlanQuantityInputCreate(OnProductionPlanQuantityInputCreateVO vo) {
        StreamProductionVO stream = vo.getStream();
        String planCode = vo.getPlanCode();
        // Records an inbound production stream under the plan code; plan quantity updates below
        // call the same createInStream.
        boolean s = streamProductionService.createInStream(planCode,stream);
        return s;
    }

    @Override
    public Boolean onProductionPlanQuantityInputUpdate(OnProductionPlanQuantityInputUpdateVO vo) {
        StreamProductionVO stream = vo.getStream();
        String planCode = vo.getPlanCode();
        boolean s = streamProductionService.createInStream(planCode,stream);
        return s;
    }

    private StockEvent getEvent(Integer sourceId) {
        // Goes through getStockEventMap rather than reading the field, so the map is filled before
        // the first lookup.
        StockEvent event = this.getStockEventMap().get(sourceId);
        return event;
    }
}
