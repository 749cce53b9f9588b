/*
 * Holds the four totals getOrder returns: orders and boxes, each paired with how many are already
 * printed. The fields are boxed Integer, so a fresh instance reports null for any counter that has
 * not been set.
 */
package com.mirifen.service.webservice;

import java.io.Serializable;

public class WebserviceOrder  implements Serializable {

    private Integer order_count;
    private Integer box_count;
    private Integer order_count_print_already;
    private Integer box_count_print_already;

    public Integer getOrder_count() {
        return order_count;
    }

    public void setOrder_count(Integer order_count) {
        this.order_count = order_count;
    }

    public Integer getBox_count() {
        return box_count;
    }

    public void setBox_count(Integer box_count) {
        this.box_count = box_count;
    }

    public Integer getOrder_count_print_already() {
        return order_count_print_already;
    }

    public void setOrder_count_print_already(Integer order_count_print_already) {
        this.order_count_print_already = order_count_print_already;
    }

    public Integer getBox_count_print_already() {
        return box_count_print_already;
    }

    public void setBox_count_print_already(Integer box_count_print_already) {
        this.box_count_print_already = box_count_print_already;
    }
    /**
     * Sets all four counts to 0, the same values getOrder yields when no sold records match.
     */
    public static WebserviceOrder dummy()
    {
        WebserviceOrder o = new WebserviceOrder();
        o.setBox_count(0);
        o.setBox_count_print_already(0);
        o.setOrder_count(0);
        o.setOrder_count_print_already(0);
        return o;
    }
}
