/*
 * Maps a row of table t_sys_gys, with the table name passed to Bean by the no-arg constructor and
 * gysId marked as the @Id field. Apart from plain getters and setters, it has a copy constructor.
 * SupplierBO uses that constructor to build itself from a loaded bean. SupplierDao.getSupplierById
 * returns instances of this class.
 */
package com.beltabex.service.base.supplier.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

public class SupplierBean extends Bean implements Serializable{
	
	private String supplierId;
	/**
	 * Because it is a boxed Integer, it can hold null.
	 */
	private Integer gysType;
	@Id
	private String gysId;
	private String gysName;
 	private String addr;
 	private String contactUser;
 	private String phone;
 	private String keyword;
 	/**
 	 * Both times are held as plain strings, and this class does no parsing or format check on
 	 * them.
 	 */
 	private String createTime;
 	private String deleteTime;
 	private String supportType;
 	private String memo;
 	private String bank;
 	private String bankUser;
 	private String bankNumber;
 	private String payType;
 	private String fkYd;
 	private String ifkp;
 	private String kpType;
 	private String tax;
 	/**
 	 * Every constructor, including the copy constructor and both SupplierBO constructors, ends up
 	 * here, so the table name is always set.
 	 */
 	public SupplierBean() {super("t_sys_gys");}
 	/**
 	 * Copies all twenty fields by reference. They are Strings and one Integer, all immutable, so
 	 * changing the copy cannot affect the source. A field added to the class must also be added
 	 * here, or copies made through SupplierBO will lose it. A null argument throws
 	 * NullPointerException at the first field read.
 	 */
 	public SupplierBean(SupplierBean supplierBean)
	{
		// Delegating to the no-arg constructor gives the copy the same table name as a new bean.
		this();
		this.supplierId = supplierBean.supplierId;
		this.gysType = supplierBean.gysType;
		this.gysId = supplierBean.gysId;
		this.gysName = supplierBean.gysName;
	 	this.addr = supplierBean.addr;
	 	this.contactUser = supplierBean.contactUser;
	 	this.phone = supplierBean.phone;
	 	this.keyword = supplierBean.keyword;
	 	this.createTime = supplierBean.createTime;
	 	this.deleteTime = supplierBean.deleteTime;
	 	this.supportType = supplierBean.supportType;
	 	this.memo = supplierBean.memo;
	 	this.bank = supplierBean.bank;
	 	this.bankUser = supplierBean.bankUser;
	 	this.bankNumber = supplierBean.bankNumber;
	 	this.payType = supplierBean.payType;
	 	this.fkYd = supplierBean.fkYd;
	 	this.ifkp = supplierBean.ifkp;
	 	this.kpType = supplierBean.kpType;
	 	this.tax = supplierBean.tax;
	}
	/**
	 * The accessors below are bare field access with no checks, so nulls and empty strings are
	 * stored as given.
	 */
	public void setSupplierId(String supplierId) {this.supplierId = supplierId;}
	public String getSupplierId() {return supplierId;}
	public void setGysType(Integer gysType) {this.gysType = gysType;}
	public Integer getGysType() {return gysType;}
	public void setGysId(String gysId) {this.gysId = gysId;}
	public String getGysId() {return gysId;}
	public void setGysName(String gysName) {this.gysName = gysName;}
	public String getGysName() {return gysName;}
	public void setAddr(String addr) {this.addr = addr;}
	public String getAddr() {return addr;}
	public void setContactUser(String contactUser) {this.contactUser = contactUser;}
	public String getContactUser() {return contactUser;}
	public void setPhone(String phone) {this.phone = phone;}
	public String getPhone() {return phone;}
	public void setKeyword(String keyword) {this.keyword = keyword;}
	public String getKeyword() {return keyword;}
	public void setCreateTime(String createTime) {this.createTime = createTime;}
	public String getCreateTime() {return createTime;}
	public void setDeleteTime(String deleteTime) {this.deleteTime = deleteTime;}
	public String getDeleteTime() {return deleteTime;}
	public void setSupportType(String supportType) {this.supportType = supportType;}
	public String getSupportType() {return supportType;}
	public void setMemo(String memo) {this.memo = memo;}
	public String getMemo() {return memo;}
	public void setBank(String bank) {this.bank = bank;}
	public String getBank() {return bank;}
	public void setBankUser(String bankUser) {this.bankUser = bankUser;}
	public String getBankUser() {return bankUser;}
	public void setBankNumber(String bankNumber) {this.bankNumber = bankNumber;}
	public String getBankNumber() {return bankNumber;}
	public void setPayType(String payType) {this.payType = payType;}
	public String getPayType() {return payType;}
	public void setFkYd(String fkYd) {this.fkYd = fkYd;}
	public String getFkYd() {return fkYd;}
	public void setIfkp(String ifkp) {this.ifkp = ifkp;}
	public String getIfkp() {return ifkp;}
	public void setKpType(String kpType) {this.kpType = kpType;}
	public String getKpType() {return kpType;}
	public void setTax(String tax) {this.tax = tax;}
	public String getTax() {return tax;}
}
