/*
 * Describes one delivery option: its id and name, freight, date texts and a date map, error type
 * and message, a delay flag, the grouped products it covers, and a few lookup ids. It only stores
 * values and derives no field from another, so whoever fills it must keep, for example, showDate
 * and dates consistent. Some strings start empty (delivername, showDate, showToday, delayDate,
 * errMessage). The others (delviverDate, pickDate, dcId, addressEndTime, addressDay, kcString,
 * prepositionId) start null, so callers must handle both cases.
 */
package com.mirifen.entity.order;

import com.mirifen.basedevss.base.data.RecordSet;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DeliverEntity implements Serializable {
	private int deliverId;//配送方式ID
	private String delivername="";//配送方式名称
	private String delviverDate;//配送日期描述
	private String showDate="";//显示配送日期描述
	private int isDefault=0;//是否默认 1默认
	/**
	 * A boxed Float defaulting to 0f; setFreight accepts null, and a caller that then unboxes the
	 * returned value gets a NullPointerException.
	 */
	private Float freight=0f;//运费
	/**
	 * Null until set; the getter returns the stored map itself, so edits by callers change this
	 * object.
	 */
	private Map<String,String> dates;//配送日期
	private String showToday="";//当天是否可配送
	private String pickDate;//提货时间
	private String dcId;
	/**
	 * Starts at 0 alongside an empty errMessage; the two are set separately and nothing keeps them
	 * in step.
	 */
	private int errType;//错误标示
	private String addressEndTime;//配送时间点 达到此时间点
	private String addressDay;//无时间限制则不显示时间
	private String kcString;
	/**
	 * Only 0 means no delay; any other value, positive or negative, counts as a delay, with
	 * delayDate holding its text (empty by default).
	 */
	private int delay=0;//0无需延迟 其他需要延迟
	private String delayDate="";
	/**
	 * Held exactly as passed in; this class neither reads nor copies it.
	 */
	private RecordSet rsPeriod;
	private int days;
	private String errMessage="";
	/**
	 * Defaults to 1, the same starting value that OrderCreateEntity uses for its field of this
	 * name.
	 */
	private int orderProType=1;
	/**
	 * Null until set; getGpList returns this same list rather than a copy.
	 */
	private List<GroupProductEntity> gpList;
	private int openCityStatus=0;
	private String prepositionId;
	
	public int getOpenCityStatus() {
		return openCityStatus;
	}

	public void setOpenCityStatus(int openCityStatus) {
		this.openCityStatus = openCityStatus;
	}

	public List<GroupProductEntity> getGpList() {
		return gpList;
	}

	public void setGpList(List<GroupProductEntity> gpList) {
		this.gpList = gpList;
	}

	public int getOrderProType() {
		return orderProType;
	}

	public void setOrderProType(int orderProType) {
		this.orderProType = orderProType;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public RecordSet getRsPeriod() {
		return rsPeriod;
	}

	public void setRsPeriod(RecordSet rsPeriod) {
		this.rsPeriod = rsPeriod;
	}

	public String getDelayDate() {
		return delayDate;
	}

	public void setDelayDate(String delayDate) {
		this.delayDate = delayDate;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getKcString() {
		return kcString;
	}

	public void setKcString(String kcString) {
		this.kcString = kcString;
	}

	public int getErrType() {
		return errType;
	}

	public void setErrType(int errType) {
		this.errType = errType;
	}

	/**配送时间点 达到此时间点
	 * 
	 * @return
	 */
	public String getAddressEndTime() {
		return addressEndTime;
	}

	public void setAddressEndTime(String addressEndTime) {
		this.addressEndTime = addressEndTime;
	}

	/**无时间限制则不显示时间
	 * 
	 * @return
	 */
	public String getAddressDay() {
		return addressDay;
	}

	public void setAddressDay(String addressDay) {
		this.addressDay = addressDay;
	}

	public String getDcId() {
		return dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	/**提货时间
	 * 
	 * @return
	 */
	public String getPickDate() {
		return pickDate;
	}

	public void setPickDate(String pickDate) {
		this.pickDate = pickDate;
	}

	/**当天是否可配送
	 * 
	 * @return
	 */
	public String getShowToday() {
		return showToday;
	}

	public void setShowToday(String showToday) {
		this.showToday = showToday;
	}

	/**配送日期
	 * 
	 * @return
	 */
	public Map<String, String> getDates() {
		return dates;
	}

	public void setDates(Map<String, String> dates) {
		this.dates = dates;
	}

	/**运费
	 * 
	 * @return
	 */
	public Float getFreight() {
		return freight;
	}

	public void setFreight(Float freight) {
		this.freight = freight;
	}

	/**显示配送日期描述
	 * 
	 * @return
	 */
	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	/**配送方式ID
	 * 
	 * @return
	 */
	public int getDeliverId() {
		return deliverId;
	}

	public void setDeliverId(int deliverId) {
		this.deliverId = deliverId;
	}

	/**配送方式名称
	 * 
	 * @return
	 */
	public String getDelivername() {
		return delivername;
	}

	public void setDelivername(String delivername) {
		this.delivername = delivername;
	}

	/**配送日期描述
	 * 
	 * @return
	 */
	public String getDelviverDate() {
		return delviverDate;
	}

	public void setDelviverDate(String delviverDate) {
		this.delviverDate = delviverDate;
	}

	/**是否默认 1默认
	 * 
	 * @return
	 */
	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getPrepositionId() {
		return prepositionId;
	}

	public void setPrepositionId(String prepositionId) {
		this.prepositionId = prepositionId;
	}
	
}
