/*
 * Root "xml" message extending BaseMessage, whose "Image" element holds a MediaIdMessage directly
 * rather than an Image wrapper.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("xml")
public class ImageMessage extends BaseMessage {
	@XStreamAlias("Image")
	public MediaIdMessage image;

	public MediaIdMessage getImage() {
		return image;
	}

	public void setImage(MediaIdMessage image) {
		this.image = image;
	}
}
