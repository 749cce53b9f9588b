package com.beltabex.service.production.core.event;

/**
 *
 * 事件总服务(继承所有子事件)
 *
 */
public interface EventService extends StockEvent, SoldEvent, ProductionEvent{


}
