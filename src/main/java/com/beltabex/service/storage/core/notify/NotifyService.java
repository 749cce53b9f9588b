/*
 * Declares the hooks that inbound and outbound orders fire when created, passed, removed or rolled
 * back, each overloaded for InboundBO and OutboundBO. Both pass-before hooks and the outbound
 * remove-before hook may throw UnmodifiableOrderException to stop the operation.
 */
package com.beltabex.service.storage.core.notify;

import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;

public interface NotifyService {
    /*
        触发出入库后事件
     */
    void notifyPassAfter(InboundBO bo);
    void notifyPassAfter(OutboundBO bo);

    /*
        触发出入库 出入库响应前操作
     */
    void notifyPassBefore(InboundBO bo) throws UnmodifiableOrderException;
    void notifyPassBefore(OutboundBO bo) throws UnmodifiableOrderException;


    /*
        创建单据后 触发操作
     */
    void notifyCreateAfter(InboundBO bo);
    void notifyCreateAfter(OutboundBO bo);

    /*
        删除单据 单据删除后触发的 操作
     */
    void notifyRemoveAfter(InboundBO bo);
    void notifyRemoveAfter(OutboundBO bo);

    /*
        删除单据前 触发操作
     */
    void notifyRemoveBefore(InboundBO bo);
    /**
     * Only the outbound overload declares the exception, so inbound removal cannot be vetoed
     * through it.
     */
    void notifyRemoveBefore(OutboundBO bo) throws UnmodifiableOrderException;

    /*
        出入库回滚 调用
     */
    void notifyPassRollback(InboundBO bo);
    void notifyPassRollback(OutboundBO bo);
}
