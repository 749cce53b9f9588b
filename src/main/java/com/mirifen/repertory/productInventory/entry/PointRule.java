/*
 * Holds a low and a high integer bound, set once through the constructor (low first, then high)
 * and only read afterwards.
 */
package com.mirifen.repertory.productInventory.entry;

public class PointRule {

    private Integer high;
    private Integer low;

    public PointRule(Integer low, Integer high) {
        this.high = high;
        this.low = low;
    }

    public Integer getHigh() {
        return high;
    }

    public Integer getLow() {
        return low;
    }
}
