/*
 * Passes order lifecycle callbacks to each OrderEvent listener held for one Order. notifyStart
 * calls onStart; notifyResult calls onOver and then onSuccess or onUnSuccess, depending on
 * isSuccess. Both go through eachEvent, which keeps one listener's failure from stopping the rest
 * and gathers every failure into the returned ServiceResult instead of throwing it.
 */
package com.mirifen.repertory.offlineOrder.order;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.offlineOrder.order.event.OrderEvent;

import java.util.ArrayList;
import java.util.List;

public class EventNotify {

    private Order order;
    /**
     * Filled in initEventPool, which leaves it empty, so with no listeners each notify call
     * returns a fresh result holding no errors.
     */
    private List<OrderEvent> eventPool;

    public EventNotify(Order order) {
        this.order = order;
        initEventPool();
    }

    private void initEventPool() {
        eventPool = new ArrayList<>();
        // 可在这里注册任意类型乐订单事件通过接口
    }

    public ServiceResult notifyStart() {
        return eachEvent(new Function<OrderEvent, Object>() {
            @Override
            public Object call(OrderEvent event) throws ServerException {
                event.onStart(order);
                return null;
            }
        });
    }

    public ServiceResult notifyResult(ServiceResult result) {
        return eachEvent(new Function<OrderEvent, Object>() {
            @Override
            public Object call(OrderEvent event) throws ServerException {
                event.onOver(order, result);
                // isSuccess is read again for each listener, so the order's outcome must already
                // be settled when notifyResult runs; if onOver throws, this listener's success or
                // failure callback is skipped.
                if (order.isSuccess()) {
                    event.onSuccess(order);
                } else {
                    event.onUnSuccess(order);
                }
                return null;
            }
        });
    }

    // 对每个事件进行回调
    private ServiceResult eachEvent(Function<OrderEvent, Object> fn) {
        ServiceResult result = new ServiceResult();

        for (OrderEvent event : eventPool) {
            try {
                fn.call(event);
            } catch (Throwable t) {
                // Both the exception and its message are recorded, and the loop goes on with the
                // next listener.
                result.addThrowable(t);
                result.addErrorMessage(t.getMessage());
            }
        }

        return result;
    }
}
