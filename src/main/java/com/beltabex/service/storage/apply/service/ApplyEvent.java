/*
 * Callback contract that takes an apply id; the implementation shown marks that apply as in
 * progress.
 */
package com.beltabex.service.storage.apply.service;

public interface ApplyEvent {
    void onInboundAfter(String applyId);
}
