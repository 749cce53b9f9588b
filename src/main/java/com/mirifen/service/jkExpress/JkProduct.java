/*
 * Mutable holder for one product line of an order: a name and five int fields, with no logic
 * beyond getting and setting.
 */
package com.mirifen.service.jkExpress;

/**
 * 港客生活(gklife)下单时的一种商品：名称、单价、重量(磅)、数量、金额、配送品类
 */
public class JkProduct {

    private String name;
    /**
     * Int fields default to 0 and name to null until they are set.
     */
    private int price;
    private int value;
    private int quantity;
    /**
     * Stored as given; nothing here derives total from price and quantity or checks that they
     * agree.
     */
    private int total;
    private int deliver_cid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDeliver_cid() {
        return deliver_cid;
    }

    public void setDeliver_cid(int deliver_cid) {
        this.deliver_cid = deliver_cid;
    }
}
