/*
 * Jackson holder for one line item in OrderDetail.products; unknown keys are ignored on read.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度外卖订单中的一个菜品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    /**
     * dish_id and dish_number are primitives, so a missing key leaves 0. With default Jackson
     * settings, a JSON null also becomes 0 rather than an error.
     */
    private int dish_id;
    private String dish_name;
    /**
     * Unit and total prices are separate text fields. The class never multiplies the unit price by
     * dish_number, so the total is whatever the sender put.
     */
    private String dish_unit_price;
    private long dish_number;
    private String dish_total_price;
    private String unit_name;

    public int getDish_id() {
        return dish_id;
    }

    public void setDish_id(int dish_id) {
        this.dish_id = dish_id;
    }

    public String getDish_name() {
        return dish_name;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public String getDish_unit_price() {
        return dish_unit_price;
    }

    public void setDish_unit_price(String dish_unit_price) {
        this.dish_unit_price = dish_unit_price;
    }

    public long getDish_number() {
        return dish_number;
    }

    public void setDish_number(long dish_number) {
        this.dish_number = dish_number;
    }

    public String getDish_total_price() {
        return dish_total_price;
    }

    public void setDish_total_price(String dish_total_price) {
        this.dish_total_price = dish_total_price;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

}
