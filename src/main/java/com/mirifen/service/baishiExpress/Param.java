package com.mirifen.service.baishiExpress;

/**
 * Holds the fields of one API call: service type, business data, partner id and key, and the
 * signature.
 */
public class Param {
	
	private String serviceType;
	private String bizData;
	private String partnerKey;
	private String partnerID;
	private String sign;//数字签名
	/**
	 * @return the serviceType
	 */
	public String getServiceType() {
		return serviceType;
	}
	/**
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	/**
	 * @return the bizData
	 */
	public String getBizData() {
		return bizData;
	}
	/**
	 * @param bizData the bizData to set
	 */
	public void setBizData(String bizData) {
		this.bizData = bizData;
	}
	/**
	 * @return the partnerKey
	 */
	public String getPartnerKey() {
		return partnerKey;
	}
	/**
	 * @param partnerKey the partnerKey to set
	 */
	public void setPartnerKey(String partnerKey) {
		this.partnerKey = partnerKey;
	}
	public String getPartnerID() {
		return partnerID;
	}
	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}
	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}
	/**
	 * @param sign the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}
	

}
