/*
 * Holds one dispatch record as a serializable, mutable set of fields: ids, codes, warehouse keys,
 * address parts, contact data, user names, Integer status codes and a print count. Every time
 * value is kept as a String and every status as a nullable Integer. No method parses, checks or
 * converts any of them, so rules on format and range are left to callers. The no-argument
 * constructor leaves every field null, and the copy constructor fills all of them from another
 * instance. Each getter and setter pair reads or replaces a single field and has no other effect.
 */
package com.beltabex.service.storage.dispatch.bean;

import java.io.Serializable;

public class DispatchBean implements Serializable {

    /**
     * Both bounds are plain strings and nothing here compares them, so this class does not keep
     * the minimum at or before the maximum.
     */
    private String useMinTime;
    private String useMaxTime;
    /**
     * These are wrapper types, so null stands for a value not yet set; unboxing a null one into an
     * int throws NullPointerException.
     */
    private Integer dispatchType;
    private Integer status;
    
    private Integer outStatus;//出库状态
    private Integer inStatus;//入库状态
    private Integer sendStatus;//派送状态
    
    /**
     * Starts as null rather than 0, so code that adds to it must treat null as having no count
     * yet.
     */
    private Integer printCount;//打印次数
    private String dispatchId;
    private String dispatchCode;
    private String billTime;
    private String fromKw;
    private String toKw;
    private String cityName;
    private String areaName;
    private String provinceName;
    private String addr;
    private String pickupTime;
    private String deliverTime;
    private String useTime;
    private String contactName;
    private String contactTel;
    private String remark;
    private String createUserName;
    private String createTime;
    private String deleteTime;
    private String sendUser;
    private String sendTime;
    private String auditUser;
    private String auditTime;
    private Integer offlineTypeId;
    private String departmentId;
    
    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public DispatchBean() {}
    
    /**
     * Copies each of the fields from object, one assignment per field. All of them are String or
     * Integer, which are immutable, so a later setter call on either instance never changes the
     * other. A null object throws NullPointerException at the first read. A field added to the
     * class must also be added here, or copies will leave it null.
     */
    public DispatchBean(DispatchBean object) {
    	useMinTime = object.useMinTime;
		useMaxTime = object.useMaxTime;
		inStatus = object.inStatus;
		outStatus = object.outStatus;
		sendStatus = object.sendStatus;
		sendTime = object.sendTime;
		auditTime = object.auditTime;
		auditUser = object.auditUser;
		sendUser = object.sendUser;
		provinceName = object.provinceName;
		areaName = object.areaName;
		dispatchType = object.dispatchType;
		status = object.status;
		printCount = object.printCount;
		dispatchId = object.dispatchId;
		dispatchCode = object.dispatchCode;
		billTime = object.billTime;
		fromKw = object.fromKw;
		toKw = object.toKw;
		cityName = object.cityName;
		addr = object.addr;
		pickupTime = object.pickupTime;
		deliverTime = object.deliverTime;
		useTime = object.useTime;
		contactName = object.contactName;
		contactTel = object.contactTel;
		remark = object.remark;
		createUserName = object.createUserName;
		createTime = object.createTime;
		deleteTime = object.deleteTime;
		offlineTypeId = object.offlineTypeId;
		departmentId = object.departmentId;
	}
    
	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public Integer getOfflineTypeId() {
		return offlineTypeId;
	}

	public void setOfflineTypeId(Integer offlineTypeId) {
		this.offlineTypeId = offlineTypeId;
	}

	public String getUseMinTime() {
		return useMinTime;
	}

	public void setUseMinTime(String useMinTime) {
		this.useMinTime = useMinTime;
	}

	public String getUseMaxTime() {
		return useMaxTime;
	}

	public void setUseMaxTime(String useMaxTime) {
		this.useMaxTime = useMaxTime;
	}   
    
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * Accepts any value, null included; the meaning of each number is not defined in this class.
	 */
	public void setDispatchType(Integer dispatchType) {
        this.dispatchType = dispatchType;
    }

    public Integer getDispatchType() {
        return dispatchType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getPrintCount() {
        return printCount;
    }

    /**
     * Overwrites the count and does not increment it, so a caller tracking prints must read the
     * value, add to it and set it back.
     */
    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    public void setDispatchId(String dispatchId) {
        this.dispatchId = dispatchId;
    }

    public String getDispatchId() {
        return dispatchId;
    }

    public void setDispatchCode(String dispatchCode) {
        this.dispatchCode = dispatchCode;
    }

    public String getDispatchCode() {
        return dispatchCode;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setFromKw(String fromKw) {
        this.fromKw = fromKw;
    }

    public String getFromKw() {
        return fromKw;
    }

    public void setToKw(String toKw) {
        this.toKw = toKw;
    }

    public String getToKw() {
        return toKw;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddr() {
        return addr;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

	/**
	 * Only holds the value; setting it does not make any getter of this class treat the record as
	 * deleted.
	 */
	public String getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public Integer getOutStatus() {
		return outStatus;
	}

	public void setOutStatus(Integer outStatus) {
		this.outStatus = outStatus;
	}

	public Integer getInStatus() {
		return inStatus;
	}

	public void setInStatus(Integer inStatus) {
		this.inStatus = inStatus;
	}

	public Integer getSendStatus() {
		return sendStatus;
	}

	/**
	 * Like the in and out statuses, this is stored with no check against the other statuses, so
	 * any combination of them can be set.
	 */
	public void setSendStatus(Integer sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(String auditUser) {
		this.auditUser = auditUser;
	}

	public String getAuditTime() {
		return auditTime;
	}

	/**
	 * Like the other setters, it takes the string as given, with no trimming or format check.
	 */
	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}
    
}
