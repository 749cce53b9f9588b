/*
 * XML element aliased "Image" that wraps a MediaIdMessage, exposed both as a public field and
 * through accessors.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Image")
public class Image {
	public MediaIdMessage MediaId;

	public MediaIdMessage getMediaId() {
		return MediaId;
	}

	public void setMediaId(MediaIdMessage mediaId) {
		MediaId = mediaId;
	}
}
