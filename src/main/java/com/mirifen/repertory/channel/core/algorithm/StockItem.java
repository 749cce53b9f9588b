/*
 * Holds the computed stock figures for one product: the product record, daily limit, estimate,
 * occupancy and sellable inventory, plus a total occupancy that strategy quotas may set. The
 * setters are package-private, so only code in the algorithm package, such as MallStockAlg, can
 * change an item after it is built.
 */
package com.mirifen.repertory.channel.core.algorithm;

import com.mirifen.basedevss.base.data.Record;

public class StockItem {
    /**
     * Equals occupy at construction; doExtLogic replaces it with the occupancy over a strategy's
     * date range.
     */
    private long totalOccupy;//特殊逻辑总占用量
    private long occupy;//预占用数
    /**
     * Normally estimate minus occupy; a strategy quota replaces it with the quota quantity minus
     * totalOccupy.
     */
    private long inventory;//实际可售
    private long estimate;//预测可售数
    private long limit;//每日限购
    private String proName;
    private String proId;
    private Record product;

    public long getTotalOccupy() {
        return totalOccupy;
    }

    void setTotalOccupy(long totalOccupy) {
        this.totalOccupy = totalOccupy;
    }

    public long getOccupy() {
        return occupy;
    }

    void setOccupy(long occupy) {
        this.occupy = occupy;
    }

    public long getInventory() {
        return inventory;
    }

    void setInventory(long inventory) {
        this.inventory = inventory;
    }

    public long getEstimate() {
        return estimate;
    }

    void setEstimate(long estimate) {
        this.estimate = estimate;
    }

    public long getLimit() {
        return limit;
    }

    void setLimit(long limit) {
        this.limit = limit;
    }

    public String getProName() {
        return proName;
    }

    void setProName(String proName) {
        this.proName = proName;
    }

    public String getProId() {
        return proId;
    }

    void setProId(String proId) {
        this.proId = proId;
    }

    public Record getProduct() {
        return product;
    }

    void setProduct(Record product) {
        this.product = product;
    }

    /**
     * The name and id are read from the product record's PRO_NAME_SX and PRO_ID columns rather
     * than passed in.
     */
    public StockItem(Record product, long occupy, long totalOccupy, long inventory, long estimate, long limit) {
        this.proName = product.getString("PRO_NAME_SX");
        this.proId = product.getString("PRO_ID");
        this.totalOccupy = totalOccupy;
        this.product = product;
        this.occupy = occupy;
        this.inventory = inventory;
        this.estimate = estimate;
        this.limit = limit;
    }

    /**
     * The output lists every field except totalOccupy.
     */
    @Override
    public String toString() {
        return "StockQuantityVO{" +
                "occupy=" + occupy +
                ", inventory=" + inventory +
                ", estimate=" + estimate +
                ", limit=" + limit +
                ", proName='" + proName + '\'' +
                ", proId='" + proId + '\'' +
                ", product=" + product +
                '}';
    }
}
