/*
 * Serializable value for one pick: its code, its time as a string, and a list of PickTrueItemVO
 * lines, each naming a pick item and a quantity.
 */
package com.beltabex.service.production.plan.bean.vo;

import java.io.Serializable;
import java.util.List;

public class PickTrueVO implements Serializable {

    private String pickCode;

    /**
     * Kept as plain text; no format is parsed or checked here.
     */
    private String pickTime;

    /**
     * PickTrueItemVO also implements Serializable, so the lines can be serialized along with the
     * pick.
     */
    private List<PickTrueItemVO> pickTrueItemList;


    public String getPickTime() {
        return pickTime;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    public String getPickCode() {
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public List<PickTrueItemVO> getPickTrueItemList() {
        return pickTrueItemList;
    }

    public void setPickTrueItemList(List<PickTrueItemVO> pickTrueItemList) {
        this.pickTrueItemList = pickTrueItemList;
    }
}
