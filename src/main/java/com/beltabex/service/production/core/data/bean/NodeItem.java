/*
 * Read view of one line: item id and name, unit id and name, and quantity.
 */
package com.beltabex.service.production.core.data.bean;

import java.math.BigDecimal;

public interface NodeItem {
    String getItemId();
    String getItemName();
    Integer getUnitId();
    String getUnitName();
    BigDecimal getQuantity();
}
