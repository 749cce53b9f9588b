/*
 * Root "xml" message extending BaseMessage with a "Content" element marked XStreamCDATA; Content
 * has a setter but no getter.
 */
package com.mirifen.weixinapi.wxreceivemsg.entity;

import com.mirifen.weixinapi.wxreceivemsg.XStreamCDATA;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("xml")
public class TextMessage extends BaseMessage {

	@XStreamAlias("Content")
	@XStreamCDATA
	private String Content;// 回复消息内容

	public void setContent(String content) {
		Content = content;
	}

}
