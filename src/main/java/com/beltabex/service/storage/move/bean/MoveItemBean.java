/*
 * Carries one line of a stock-move bill: which item moves, how much, and its rack and barcode
 * before and after the move. MoveBO keeps a list of these. MoveDao.createMoveItem writes each one
 * as a row of erp_storage_move_item, and getMoveItemById reads them back by bill id. Rack and
 * item-type names sit beside their ids in the same row. The copy constructor duplicates a line
 * field by field.
 */
package com.beltabex.service.storage.move.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
* 移库单明细
*/
public class MoveItemBean implements Serializable {

    /**
     * Packing conversion factor, stored as given. MoveDao saves moveCount separately and does not
     * scale it by this factor.
     */
    private Integer unit; //包装转换系数
    /**
     * A BigDecimal, so fractional quantities are stored and read back without floating-point
     * rounding.
     */
    private BigDecimal moveCount; //移库数量
    private String moveItemId; //移库单明细id
    /**
     * Links the line to its bill. When a bill is created, createMoveItem ignores this value and
     * writes the parent MoveBO's moveId instead, so it matters mainly on rows read back.
     */
    private String moveId; //移库单id
    private String itemId; //物料id
    private String itemName; //物料名称
    private String productionDate; //入库时间
    /**
     * fromRack/toRack and the two barcode fields form the before/after pairs of the move. Each
     * rack id has a matching name field, and nothing in this class ties an id to its name.
     */
    private String fromRack; //原货架id
    private String toRack; //新货架id
    private String fromItemBarCode; //原条形码
    private String toItemBarCode; //新条形码
    /**
     * Stored next to itemTypeName. The two are written side by side and are not checked against
     * each other.
     */
    private Integer itemTypeId; //原材料分类id
    private String itemTypeName; //原材料分类名称
    private String fromRackName; //原货架名称
    private String toRackName; //新货架名称
    private String unitName; //包装转换系数入库数量

    public MoveItemBean() {

    }

    /**
     * Copies all sixteen fields. moveCount is a BigDecimal, which is immutable, so the two copies
     * can share it without later edits leaking across.
     */
    public MoveItemBean(MoveItemBean bean) {
        this.unit = bean.unit;
        this.moveCount = bean.moveCount;
        this.moveItemId = bean.moveItemId;
        this.moveId = bean.moveId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.productionDate = bean.productionDate;
        this.fromRack = bean.fromRack;
        this.toRack = bean.toRack;
        this.fromItemBarCode = bean.fromItemBarCode;
        this.toItemBarCode = bean.toItemBarCode;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.fromRackName = bean.fromRackName;
        this.toRackName = bean.toRackName;
        this.unitName = bean.unitName;
    }

    public void setUnit(Integer value) {
        this.unit = value;
    }

    public Integer getUnit() {
        return this.unit;
    }

    public BigDecimal getMoveCount() {
        return moveCount;
    }

    public void setMoveCount(BigDecimal moveCount) {
        this.moveCount = moveCount;
    }

    public void setMoveItemId(String value) {
        this.moveItemId = value;
    }

    public String getMoveItemId() {
        return this.moveItemId;
    }

    public void setMoveId(String value) {
        this.moveId = value;
    }

    public String getMoveId() {
        return this.moveId;
    }

    public void setItemId(String value) {
        this.itemId = value;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemName(String value) {
        this.itemName = value;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setProductionDate(String value) {
        this.productionDate = value;
    }

    public String getProductionDate() {
        return this.productionDate;
    }

    public void setFromRack(String value) {
        this.fromRack = value;
    }

    public String getFromRack() {
        return this.fromRack;
    }

    public void setToRack(String value) {
        this.toRack = value;
    }

    public String getToRack() {
        return this.toRack;
    }

    public String getFromItemBarCode() {
        return fromItemBarCode;
    }

    public void setFromItemBarCode(String fromItemBarCode) {
        this.fromItemBarCode = fromItemBarCode;
    }

    public String getToItemBarCode() {
        return toItemBarCode;
    }

    public void setToItemBarCode(String toItemBarCode) {
        this.toItemBarCode = toItemBarCode;
    }

    public Integer getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(Integer itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getFromRackName() {
        return fromRackName;
    }

    public void setFromRackName(String fromRackName) {
        this.fromRackName = fromRackName;
    }

    public String getToRackName() {
        return toRackName;
    }

    public void setToRackName(String toRackName) {
        this.toRackName = toRackName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
