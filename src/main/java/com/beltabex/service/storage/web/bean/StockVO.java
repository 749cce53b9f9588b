/*
 * Wraps a single BigDecimal stock total. It stays null until setTotalQuantity is called, so
 * readers must allow for null.
 */
package com.beltabex.service.storage.web.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockVO implements Serializable {

private BigDecimal totalQuantity; //库存总数

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
}
