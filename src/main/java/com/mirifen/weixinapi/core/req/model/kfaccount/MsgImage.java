package com.mirifen.weixinapi.core.req.model.kfaccount;

/**
 * Image part of a customer-service message.
 */
public class MsgImage {
	/**
	 * Serialized as media_id inside the message's image object.
	 */
	private String media_id;

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

}
