/*
 * Extends a package plan with its list of items, which PackagePlanDao reads when it inserts the
 * item rows.
 */
package com.beltabex.service.deliver.bean.bo;

import com.beltabex.service.deliver.bean.PackagePlanBean;
import com.beltabex.service.deliver.bean.PackagePlanItemBean;

import java.util.List;

public class PackagePlanBO extends PackagePlanBean {

	public PackagePlanBO(){}
	
	public PackagePlanBO(PackagePlanBean source){
		super(source);
	}
	
	/**
	 * The bean copy constructor does not set this list, so it stays null until it is set.
	 */
	private List<PackagePlanItemBean> packagePlanItemList;

	public List<PackagePlanItemBean> getPackagePlanItemList() {
		return packagePlanItemList;
	}

	public void setPackagePlanItemList(
			List<PackagePlanItemBean> packagePlanItemList) {
		this.packagePlanItemList = packagePlanItemList;
	}
	
}
