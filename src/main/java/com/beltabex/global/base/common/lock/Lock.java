package com.beltabex.global.base.common.lock;

/**
 * 锁类型: each lock has one Key, handed out by KeyManager to one session at a time.
 */
public enum Lock {
    /** 库存 */
    INVENTORY
}
