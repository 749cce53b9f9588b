/*
 * Maps the root element xml of an incoming message or event onto fields by their XStreamAlias
 * names. Message.acceptMessage reads it with unknown elements ignored, so any element absent from
 * a given message leaves its field null. One class serves every message kind, so which fields are
 * filled depends on what the sender includes. Numbers are boxed types, so a missing number stays
 * null rather than becoming zero.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A message or event WeChat posts to the account's server address, read from its XML.
 * MsgId is the id of an ordinary message; MsgID, Status and the counts come with the
 * MASSSENDJOBFINISH event.
 */
@XStreamAlias("xml")
public class InputMessage {
	@XStreamAlias("ToUserName")
	private String ToUserName;

	@XStreamAlias("FromUserName")
	private String FromUserName;

	/**
	 * Read as a Long; the element text must be numeric for the conversion to succeed.
	 */
	@XStreamAlias("CreateTime")
	private Long CreateTime;

	@XStreamAlias("MsgType")
	private String MsgType;

	/**
	 * MsgId and MsgID differ only in the case of one letter. XML names are case-sensitive, so each
	 * alias matches only its own spelling; renaming either field's alias would break that mapping.
	 */
	@XStreamAlias("MsgId")
	private Long MsgId;

	@XStreamAlias("Content")
	private String Content;

	@XStreamAlias("PicUrl")
	private String PicUrl;

	@XStreamAlias("MediaId")
	private String MediaId;

	@XStreamAlias("Event")
	private String Event;

	@XStreamAlias("EventKey")
	private String EventKey;

	@XStreamAlias("Ticket")
	private String Ticket;

	/**
	 * Latitude and Longitude stay strings, so callers parse them themselves; Scale, by contrast,
	 * is converted to a Long.
	 */
	@XStreamAlias("Latitude")
	private String Latitude;

	@XStreamAlias("Longitude")
	private String Longitude;

	@XStreamAlias("Scale")
	private Long Scale;

	/**
	 * Filled only when the posted XML has a KfAccount element.
	 */
	@XStreamAlias("KfAccount")
	private String KfAccount;

	@XStreamAlias("MsgID")
	private Long MsgID;

	@XStreamAlias("Status")
	private String Status;

	/**
	 * The counts are Integer, so an absent count reads as null; callers that unbox one must test
	 * it for null first.
	 */
	@XStreamAlias("TotalCount")
	private Integer TotalCount;

	@XStreamAlias("FilterCount")
	private Integer FilterCount;

	@XStreamAlias("SentCount")
	private Integer SentCount;

	@XStreamAlias("ErrorCount")
	private Integer ErrorCount;

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		this.ToUserName = toUserName;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.FromUserName = fromUserName;
	}

	public Long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(Long createTime) {
		this.CreateTime = createTime;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		this.MsgType = msgType;
	}

	public Long getMsgId() {
		return MsgId;
	}

	public void setMsgId(Long msgId) {
		this.MsgId = msgId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		this.PicUrl = picUrl;
	}

	public String getMediaId() {
		return MediaId;
	}

	public void setMediaId(String mediaId) {
		this.MediaId = mediaId;
	}

	public String getEvent() {
		return Event;
	}

	public void setEvent(String event) {
		this.Event = event;
	}

	public String getEventKey() {
		return EventKey;
	}

	public void setEventKey(String eventKey) {
		this.EventKey = eventKey;
	}

	public String getTicket() {
		return Ticket;
	}

	public void setTicket(String ticket) {
		this.Ticket = ticket;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		this.Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		this.Longitude = longitude;
	}

	public Long getScale() {
		return Scale;
	}

	public void setScale(Long scale) {
		this.Scale = scale;
	}

	public String getKfAccount() {
		return KfAccount;
	}

	public void setKfAccount(String kfAccount) {
		this.KfAccount = kfAccount;
	}

	public Long getMsgID() {
		return MsgID;
	}

	public void setMsgID(Long msgID) {
		this.MsgID = msgID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public Integer getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.TotalCount = totalCount;
	}

	public Integer getFilterCount() {
		return FilterCount;
	}

	public void setFilterCount(Integer filterCount) {
		this.FilterCount = filterCount;
	}

	public Integer getSentCount() {
		return SentCount;
	}

	public void setSentCount(Integer sentCount) {
		this.SentCount = sentCount;
	}

	public Integer getErrorCount() {
		return ErrorCount;
	}

	public void setErrorCount(Integer errorCount) {
		this.ErrorCount = errorCount;
	}

}
