/*
 * One waybill returned by the apply service, read by Jackson from an element of the reply's
 * EDIPrintDetailList array, with undeclared fields ignored. Besides the assigned mailNo it carries
 * routing and site codes, and toString condenses them into one line.
 */
package com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百世电子面单申请结果：一张面单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EDIPrintDetailList {

	/**
	 * Same key as in the request entry, so a returned waybill can be paired with the entry it
	 * answers.
	 */
	private String txLogisticID;
	/**
	 * Stays null when the reply entry has no mailNo key.
	 */
	private String mailNo;
	private String markDestination;
	private String sortingSiteName;
	private String sortingSiteCode;
	private String sortingCode;
	private String pkgCode;
	private String billProvideSiteName;
	private String billProvideSiteCode;

	public String getTxLogisticID() {
		return txLogisticID;
	}

	public void setTxLogisticID(String txLogisticID) {
		this.txLogisticID = txLogisticID;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getMarkDestination() {
		return markDestination;
	}

	public void setMarkDestination(String markDestination) {
		this.markDestination = markDestination;
	}

	public String getSortingSiteName() {
		return sortingSiteName;
	}

	public void setSortingSiteName(String sortingSiteName) {
		this.sortingSiteName = sortingSiteName;
	}

	public String getSortingSiteCode() {
		return sortingSiteCode;
	}

	public void setSortingSiteCode(String sortingSiteCode) {
		this.sortingSiteCode = sortingSiteCode;
	}

	public String getSortingCode() {
		return sortingCode;
	}

	public void setSortingCode(String sortingCode) {
		this.sortingCode = sortingCode;
	}

	public String getPkgCode() {
		return pkgCode;
	}

	public void setPkgCode(String pkgCode) {
		this.pkgCode = pkgCode;
	}

	public String getBillProvideSiteName() {
		return billProvideSiteName;
	}

	public void setBillProvideSiteName(String billProvideSiteName) {
		this.billProvideSiteName = billProvideSiteName;
	}

	public String getBillProvideSiteCode() {
		return billProvideSiteCode;
	}

	public void setBillProvideSiteCode(String billProvideSiteCode) {
		this.billProvideSiteCode = billProvideSiteCode;
	}

	/**
	 * Joins each site name and code with @ and leaves out txLogisticID; e.g. sortingSiteName S and
	 * sortingSiteCode 12 give sortingSite=S@12, and unset fields print as null, as in mailNo=null.
	 */
	@Override
	public String toString() {
		return "mailNo=" + mailNo + ",markDestination=" + markDestination + ",sortingSite=" + sortingSiteName + "@" + sortingSiteCode
				+ ",sortingCode=" + sortingCode + ",pkgCode=" + pkgCode + ",billProvideSite=" + billProvideSiteName + "@" + billProvideSiteCode;
	}

}
