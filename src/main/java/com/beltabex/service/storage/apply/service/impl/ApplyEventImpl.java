/*
 * Handles the callback by delegating to ApplyService.applyIng and discards its boolean result. A
 * NotFoundOrderException is caught and ignored, so an unknown apply id does not reach the caller;
 * other exceptions still propagate.
 */
package com.beltabex.service.storage.apply.service.impl;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.apply.service.ApplyEvent;
import com.beltabex.service.storage.apply.service.ApplyService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ApplyEventImpl implements ApplyEvent {

    @Resource
    ApplyService applyService;

    @Override
    public void onInboundAfter(String applyId) {
        try {
            applyService.applyIng(applyId);
        } catch (NotFoundOrderException e) {
        }
    }
}
