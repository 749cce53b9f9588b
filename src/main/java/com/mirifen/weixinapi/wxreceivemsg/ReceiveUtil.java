/*
 * Dispatches a parsed incoming WeChat message to the mall logic and returns that logic's reply
 * string. One lazily created shared instance handles all calls. Each message first refreshes the
 * online-customer record. Event messages then go to pushSubscribe with the servlet request and
 * response, and all other types go to pushMessage.
 */
package com.mirifen.weixinapi.wxreceivemsg;

import com.mirifen.common.GlobalLogics;
import com.mirifen.weixinapi.wxreceivemsg.entity.BaseMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.InputMessage;
import com.mirifen.weixinapi.wxreceivemsg.entity.MsgType;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveUtil implements ReceiveHandle {

	/**
	 * volatile lets the double-checked lock in getReceiveUtil publish a fully built instance to
	 * other threads.
	 */
	private static volatile ReceiveUtil receiveUtil;
	protected final Logger log = LoggerFactory.getLogger(getClass());

	private ReceiveUtil() {

	}

	public static ReceiveUtil getReceiveUtil() {
		if (receiveUtil == null) {
			synchronized (ReceiveUtil.class) {
				// Rechecked inside the lock so that two threads racing past the first check still
				// create only one instance.
				if (receiveUtil == null) {
					receiveUtil = new ReceiveUtil();
				}
			}
		}
		return receiveUtil;
	}

	@Override
	public String doHandle(HttpServletRequest request, HttpServletResponse response, InputMessage inputMessage) {

		BaseMessage baseMessage = new BaseMessage();
		
		// msgType must be non-null because equals is called on it; event is used here only in the
		// log line.
		String msgType = inputMessage.getMsgType();
		String event = inputMessage.getEvent();
		
		// 构建在线用户
		GlobalLogics.getMallCustomerLogic().buidOnlineCustomer(inputMessage);
		
		Calendar now = Calendar.getInstance();
		Long nowDateLong = now.getTimeInMillis();

		// 事件消息
		if (msgType.equals(MsgType.event.toString())) {
			log.info("活动扫码后..."+msgType+event);
			// Every event type goes to pushSubscribe along with the request and response; the
			// event name itself is not inspected here.
			return GlobalLogics.getMallWechatLogic().pushSubscribe(request, response, inputMessage);
		}
		// 文字消息
		if (msgType.equals(MsgType.text.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}
		// 图片消息
		if (msgType.equals(MsgType.image.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}
		// 声音消息
		if (msgType.equals(MsgType.voice.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}
		// 视频消息
		if (msgType.equals(MsgType.video.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}

		// 短视频消息
		if (msgType.equals(MsgType.shortvideo.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}

		// 地址消息
		if (msgType.equals(MsgType.location.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}
		// 链接消息
		if (msgType.equals(MsgType.link.toString())) {
			return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
		}

		// Unrecognised types also fall through to pushMessage, so every non-event message ends in
		// the same call whichever branch matches.
		return GlobalLogics.getMallWechatLogic().pushMessage(inputMessage);
	}

}
