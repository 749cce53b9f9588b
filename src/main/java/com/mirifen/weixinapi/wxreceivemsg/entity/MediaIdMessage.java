/*
 * Holds the MediaId element of an image reply; its XStreamCDATA mark makes the reply writer wrap
 * the id in CDATA.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.mirifen.weixinapi.wxreceivemsg.XStreamCDATA;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The MediaId part of an image reply.
 */
public class MediaIdMessage {
	@XStreamAlias("MediaId")
	@XStreamCDATA
	private String MediaId;

	public String getMediaId() {
		return MediaId;
	}

	public void setMediaId(String mediaId) {
		MediaId = mediaId;
	}
}
