package com.mirifen.alipay.model.hb;

/**
 * Kinds of machine a heartbeat can describe.
 */
public enum Type {

    CR, // Coca-Cola refrigerator 可口可乐机
    STORE, // 面包机
    VM, // Vending machine
    MD, // Mcdonald's food vending machine 麦当劳机
    SOFT_POS, // 手机Pos机
    POS, // 电梯POS机
    ALI_POS, // 支付宝POS机

}
