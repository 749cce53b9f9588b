/*
 * Holds one product group's data as mutable properties with a copy constructor, in the same style
 * as ProductBean. Unlike ProductBean, the two prices are BigDecimal, so exact decimal arithmetic
 * needs no parsing, while times stay as text. Setters store values unchanged and enforce no limits
 * or relations between fields.
 */
package com.beltabex.service.sold.product.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductGroupBean implements Serializable {

    /**
     * The Integer fields default to null, so unset counts and limits must be null-checked before
     * unboxing.
     */
    private Integer status;
    private Integer sort;
    /**
     * balanceCount, limitBuyCount and limitCount are separate values; nothing here keeps one
     * within another.
     */
    private Integer balanceCount;
    private Integer limitBuyCount;
    private Integer limitCount;
    private Integer moduleTemplateId;
    private Integer showState;
    private String groupId;
    private String groupName;
    private String createTime;
    private String deleteTime;
    private String groupUnit;
    private String summary;
    private String content;
    private String detailTemplateFile;
    private String listTemplateFile;
    private String groupOtherName;
    /**
     * salePrice and price are independent, so setting price to 10.00 leaves salePrice as it was.
     */
    private BigDecimal salePrice;
    private BigDecimal price;



    public ProductGroupBean() {}

    /**
     * Copies all nineteen fields. Each is an Integer, String or BigDecimal, all immutable, so
     * sharing the references has the effect of a deep copy. A null argument throws
     * NullPointerException.
     */
    public ProductGroupBean(ProductGroupBean bean) {
        this.status = bean.status;
        this.sort = bean.sort;
        this.balanceCount = bean.balanceCount;
        this.limitBuyCount = bean.limitBuyCount;
        this.limitCount = bean.limitCount;
        this.moduleTemplateId = bean.moduleTemplateId;
        this.showState = bean.showState;
        this.groupId = bean.groupId;
        this.groupName = bean.groupName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.groupUnit = bean.groupUnit;
        this.summary = bean.summary;
        this.content = bean.content;
        this.detailTemplateFile = bean.detailTemplateFile;
        this.listTemplateFile = bean.listTemplateFile;
        this.groupOtherName = bean.groupOtherName;
        this.salePrice = bean.salePrice;
        this.price = bean.price;

    }


    /**
     * Each pair stores or returns its field unchanged, with no validation and no effect on other
     * fields.
     */
    public void setStatus(Integer status){this.status = status;};
    public Integer getStatus(){return this.status;};

    public void setSort(Integer sort){this.sort = sort;};
    public Integer getSort(){return this.sort;};

    public void setBalanceCount(Integer balanceCount){this.balanceCount = balanceCount;};
    public Integer getBalanceCount(){return this.balanceCount;};

    public void setLimitBuyCount(Integer limitBuyCount){this.limitBuyCount = limitBuyCount;};
    public Integer getLimitBuyCount(){return this.limitBuyCount;};

    public void setLimitCount(Integer limitCount){this.limitCount = limitCount;};
    public Integer getLimitCount(){return this.limitCount;};

    public void setModuleTemplateId(Integer moduleTemplateId){this.moduleTemplateId = moduleTemplateId;};
    public Integer getModuleTemplateId(){return this.moduleTemplateId;};

    public void setShowState(Integer showState){this.showState = showState;};
    public Integer getShowState(){return this.showState;};

    public void setGroupId(String groupId){this.groupId = groupId;};
    public String getGroupId(){return this.groupId;};

    public void setGroupName(String groupName){this.groupName = groupName;};
    public String getGroupName(){return this.groupName;};

    public void setCreateTime(String createTime){this.createTime = createTime;};
    public String getCreateTime(){return this.createTime;};

    public void setDeleteTime(String deleteTime){this.deleteTime = deleteTime;};
    public String getDeleteTime(){return this.deleteTime;};

    public void setGroupUnit(String groupUnit){this.groupUnit = groupUnit;};
    public String getGroupUnit(){return this.groupUnit;};

    public void setSummary(String summary){this.summary = summary;};
    public String getSummary(){return this.summary;};

    public void setContent(String content){this.content = content;};
    public String getContent(){return this.content;};

    public void setDetailTemplateFile(String detailTemplateFile){this.detailTemplateFile = detailTemplateFile;};
    public String getDetailTemplateFile(){return this.detailTemplateFile;};

    public void setListTemplateFile(String listTemplateFile){this.listTemplateFile = listTemplateFile;};
    public String getListTemplateFile(){return this.listTemplateFile;};

    public void setGroupOtherName(String groupOtherName){this.groupOtherName = groupOtherName;};
    public String getGroupOtherName(){return this.groupOtherName;};

    /**
     * BigDecimal keeps the scale it was given, so 10.0 and 10.00 are stored as passed. Use
     * compareTo rather than equals when the scale may differ.
     */
    public void setSalePrice(BigDecimal salePrice){this.salePrice = salePrice;};
    public BigDecimal getSalePrice(){return this.salePrice;};

    public void setPrice(BigDecimal price){this.price = price;};
    public BigDecimal getPrice(){return this.price;};

}
