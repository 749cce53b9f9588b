/*
 * Maps a row of table t_sys_gys_wl that links a gysId to a wlId, with supplierItemId as the @Id
 * field. SupplierDao.getItemById returns lists of this type, and SupplierItemBO extends it.
 */
package com.beltabex.service.base.supplier.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

public class SupplierItemBean extends Bean implements Serializable{

	private String gysId;
	private String wlId;
	@Id
	private Integer supplierItemId;
	public SupplierItemBean() {super("t_sys_gys_wl");}
	/**
	 * Copies the three fields after this() has set the table name. All three are immutable types,
	 * so the copy stays independent of its source.
	 */
	public SupplierItemBean(SupplierItemBean supplierItemBean)
	{
		this();
		this.gysId = supplierItemBean.gysId;
		this.wlId = supplierItemBean.wlId;
		this.supplierItemId = supplierItemBean.supplierItemId;
	}
  	public void setGysId(String gysId) {this.gysId = gysId;}
	public String getGysId() {return gysId;}
	public void setWlId(String wlId) {this.wlId = wlId;}
	public String getWlId() {return wlId;}
	public void setSupplierItemId(Integer supplierItemId) {this.supplierItemId = supplierItemId;}
	public Integer getSupplierItemId() {return supplierItemId;}
}
