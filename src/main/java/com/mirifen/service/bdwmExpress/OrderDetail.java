/*
 * Jackson holder for an order's price breakdown and its list of Product entries. It is nested
 * inside both PostData and PostDataTemp as order_detail.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;

/**
 * 百度外卖订单明细
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail {

    /**
     * Prices are kept as strings, so the decimal text passes through unchanged; nothing here sums
     * or checks them.
     */
    private String box_price;
    private String send_price;
    private String product_price;
    /**
     * Null when the JSON has no products key.
     */
    private ArrayList<Product> products;

    public String getBox_price() {
        return box_price;
    }

    public void setBox_price(String box_price) {
        this.box_price = box_price;
    }

    public String getSend_price() {
        return send_price;
    }

    public void setSend_price(String send_price) {
        this.send_price = send_price;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

}
