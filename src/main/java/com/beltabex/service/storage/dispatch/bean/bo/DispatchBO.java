/*
 * Extends the dispatch record with display names, region ids, a spec text, a box count, a package
 * plan and the list of dispatch items. The constructor taking a plain DispatchBean copies only the
 * base fields and leaves the added ones null or 0. The constructor taking a DispatchBO also copies
 * the added fields. Java picks between these two by the declared type of the argument, so a
 * DispatchBO passed through a DispatchBean variable loses its extra fields.
 */
package com.beltabex.service.storage.dispatch.bean.bo;

import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.storage.dispatch.bean.DispatchBean;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;

import java.util.List;

public class DispatchBO extends DispatchBean {

	private String toKwName;
	private String fromKwName;
	private String dispatchTypeName;
	private String statusName;
	private String isOutName;
	private String isInName;
	private String isSendName;
	private String cityId;
	private String areaId;
	private String provinceId;
	private String spec;
	/**
	 * Primitive int, so it reads 0 when never set, unlike the nullable fields of the parent.
	 */
	private int boxCount;

	private PackagePlanBO packagePlan;
	/**
	 * Wildcard type: a list of DispatchItemBO or of any other subtype can be set, but nothing
	 * except null can be added through the list the getter returns.
	 */
	private List<? extends DispatchItemBean> dispatchItemList;

	public DispatchBO() {
	}

	public DispatchBO(DispatchBean object) {
		super(object);
	}
	
	public DispatchBO(DispatchBO object) {
		super(object);

		// The item list and the package plan are shared by reference, not copied, so changing them
		// through one object shows in the other.
		dispatchItemList = object.dispatchItemList;
		areaId = object.areaId;
		cityId = object.cityId;
		provinceId = object.provinceId;
		toKwName = object.toKwName;
		fromKwName = object.fromKwName;
		dispatchTypeName = object.dispatchTypeName;
		statusName = object.statusName;
		isOutName = object.isOutName;
		isInName = object.isInName;
		isSendName = object.isSendName;
		packagePlan = object.packagePlan;
		spec = object.spec;
		boxCount = object.boxCount;
	}

	public PackagePlanBO getPackagePlan() {
		return packagePlan;
	}

	public void setPackagePlan(PackagePlanBO packagePlan) {
		this.packagePlan = packagePlan;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getIsOutName() {
		return isOutName;
	}

	public void setIsOutName(String isOutName) {
		this.isOutName = isOutName;
	}

	public String getIsInName() {
		return isInName;
	}

	public void setIsInName(String isInName) {
		this.isInName = isInName;
	}

	public String getIsSendName() {
		return isSendName;
	}

	public void setIsSendName(String isSendName) {
		this.isSendName = isSendName;
	}

	public String getToKwName() {
		return toKwName;
	}

	public void setToKwName(String toKwName) {
		this.toKwName = toKwName;
	}

	public String getFromKwName() {
		return fromKwName;
	}

	public String getDispatchTypeName() {
		return dispatchTypeName;
	}

	public void setDispatchTypeName(String dispatchTypeName) {
		this.dispatchTypeName = dispatchTypeName;
	}

	public void setFromKwName(String fromKwName) {
		this.fromKwName = fromKwName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public List<? extends DispatchItemBean> getDispatchItemList() {
		return dispatchItemList;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public int getBoxCount() {
		return boxCount;
	}

	public void setBoxCount(int boxCount) {
		this.boxCount = boxCount;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through the getter.
	 */
	public void setDispatchItemList(List<? extends DispatchItemBean> dispatchItemList) {
		this.dispatchItemList = dispatchItemList;
	}
}
