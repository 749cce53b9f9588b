/*
 * Extends SupplierBean with a list of SupplierItemBO. Both constructors leave that list null until
 * setSupplierItemList is called.
 */
package com.beltabex.service.base.supplier.bean.bo;

import com.beltabex.service.base.supplier.bean.SupplierBean;

import java.util.List;

public class SupplierBO extends SupplierBean{
	private List<SupplierItemBO> supplierItemList;

	public SupplierBO(){}
	public SupplierBO(SupplierBean bean)
	{
		super(bean);
	}
	public List<SupplierItemBO> getSupplierItemList() {return supplierItemList;}
	public void setSupplierItemList(List<SupplierItemBO> supplierItemList) {this.supplierItemList = supplierItemList;}
}
