/*
 * Status codes for a stock-move bill: 1 until the bill is reviewed, 2 once it is reviewed.
 */
package com.beltabex.service.storage.move.core.constant;

/**
 * @ClassName Constant
 */
public class Constant {

    /*=====================移库单状态(@Status)=======================*/
    public static final int MOVE_STATUS_NEW = 1; //移库单状态：未审核
    public static final int MOVE_STATUS_END = 2; //移库单状态：已审核
}
