/*
 * Holds one stock-source record: three JSON arrays of per-product values plus string fields for
 * source type, batch, date and remark, read and written through plain getters and setters with no
 * checks.
 */
package com.mirifen.repertory.productEstimate.entity;

import com.alibaba.fastjson.JSONArray;

public class SourceEntity {
    /**
     * The three arrays start empty, not null, so a new entity can be appended to at once; a getter
     * returns null only after a setter is given null.
     */
    private JSONArray proId = new JSONArray();              //商品Id
    private JSONArray proAmount = new JSONArray();          //数量
    private JSONArray proRemark = new JSONArray();          //商品在每个货源类型盘点的备注信息
    private String sourceTypeId;                            //货源类型
    private String productLine;                             //批次号
    private String sourceDate;                              //货源日期
    private String remark;                                  //备注信息

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Getters return the live array, so a caller that adds to it changes this entity; setters
     * likewise keep the caller's array rather than a copy.
     */
    public JSONArray getProId() {
        return proId;
    }

    public void setProId(JSONArray proId) {
        this.proId = proId;
    }

    public JSONArray getProAmount() {
        return proAmount;
    }

    public void setProAmount(JSONArray proAmount) {
        this.proAmount = proAmount;
    }

    public JSONArray getProRemark() {
        return proRemark;
    }

    public void setProRemark(JSONArray proRemark) {
        this.proRemark = proRemark;
    }

    public String getSourceTypeId() {
        return sourceTypeId;
    }

    public void setSourceTypeId(String sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
    }

    public String getProductLine() {
        return productLine;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }
}
