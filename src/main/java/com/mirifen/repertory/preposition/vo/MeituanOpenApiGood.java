/*
 * Plain bean for one goods line with count, name, price and unit, and no logic. Price is a
 * BigDecimal so amounts keep their scale, and count is a primitive int that defaults to 0 while
 * the other fields default to null.
 */
package com.mirifen.repertory.preposition.vo;

import java.math.BigDecimal;

/**
 * 美团配送订单中的一种商品
 */
public class MeituanOpenApiGood {

    private int goodCount;
    private String goodName;
    private BigDecimal goodPrice;
    private String goodUnit;

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public BigDecimal getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(BigDecimal goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodUnit() {
        return goodUnit;
    }

    public void setGoodUnit(String goodUnit) {
        this.goodUnit = goodUnit;
    }

}
