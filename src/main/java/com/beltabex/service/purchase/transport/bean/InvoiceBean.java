/*
 * Holds one transport invoice record, the header row of the erp_transport_invoice table. It does
 * so by passing that table name up to Bean in the no-argument constructor. InvoiceDao reads rows
 * of the same table into this type and writes its fields back column by column. Dates and times
 * are kept as plain strings, and status and reference state are nullable Integers. The copy
 * constructor lets the BO and VO subclasses start from a loaded record.
 */
package com.beltabex.service.purchase.transport.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

/*
 * 运费发票对象
 */

public class InvoiceBean extends Bean implements Serializable {

    /**
     * The primary key marked for Bean; InvoiceDao matches it against TRANSPORT_INVOICE_ID in every
     * lookup, update and soft delete.
     */
    @Id
    private String transportInvoiceId;//运费发票ID
    private String transportInvoiceCode;//运费发票编码
    /**
     * Kept as a string; InvoiceDao.getList filters this column by comparing it with quoted begin
     * and end strings.
     */
    private String invoiceDate;//发票日期
    private String talkUserId;//运费结算人ID
    private String talkUserName;//运费结算人名称
    private String createTime;//创建时间
    /**
     * Null marks a live invoice: InvoiceDao's reads add DELETE_TIME IS NULL, and removeById fills
     * this column with the current time instead of removing the row.
     */
    private String deleteTime;//删除时间
    private Integer status;//状态
    private String createUserId;//创建人ID
    private String createUserName;//创建人名称
    private String title;//抬头
    private String memo;//备注
    private Integer refStatus;//订单引用状态

    /**
     * Every other constructor of this class and its subclasses ends up here, so the table name is
     * always set.
     */
    public InvoiceBean() {
        super("erp_transport_invoice");
    }

    /**
     * 【整单对象】粗略拷贝一个对象
     * @param bean 提供需要复制内容的运费发票对象
     */
    public InvoiceBean(InvoiceBean bean){
        // Runs first so the copy is tied to erp_transport_invoice just like a freshly built bean.
        this();
        // Each field is assigned by reference; all of them are Strings or Integers, which cannot
        // change, so this shallow copy gives an independent header.
        transportInvoiceId = bean.transportInvoiceId;
        transportInvoiceCode = bean.transportInvoiceCode;
        invoiceDate = bean.invoiceDate;
        talkUserId = bean.talkUserId;
        talkUserName = bean.talkUserName;
        createTime = bean.createTime;
        deleteTime = bean.deleteTime;
        status = bean.status;
        createUserId = bean.createUserId;
        createUserName = bean.createUserName;
        title=bean.title;
        memo=bean.memo;
        refStatus=bean.refStatus;

    }

    public void setTransportInvoiceId(String transportInvoiceId) {
        this.transportInvoiceId = transportInvoiceId;
    }

    public String getTransportInvoiceId() {
        return transportInvoiceId;
    }

    public void setTransportInvoiceCode(String transportInvoiceCode) {
        this.transportInvoiceCode = transportInvoiceCode;
    }

    public String getTransportInvoiceCode() {
        return transportInvoiceCode;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setTalkUserId(String talkUserId) {
        this.talkUserId = talkUserId;
    }

    public String getTalkUserId() {
        return talkUserId;
    }

    public void setTalkUserName(String talkUserName) {
        this.talkUserName = talkUserName;
    }

    public String getTalkUserName() {
        return talkUserName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getRefStatus() {
        return refStatus;
    }

    public void setRefStatus(Integer refStatus) {
        this.refStatus = refStatus;
    }
}
