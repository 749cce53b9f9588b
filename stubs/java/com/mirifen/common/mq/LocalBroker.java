// Stand-in for a RocketMQ broker (com.alibaba.rocketmq, no broker runs here): MessageQueue hands
// each message to this class when the setting mq.namesrv is empty; it keeps them in memory so a
// test can read them back.
package com.mirifen.common.mq;

import com.alibaba.rocketmq.common.message.Message;

import java.util.ArrayList;
import java.util.List;

public class LocalBroker {

	private static final List<Message> sent = new ArrayList<Message>();

	public static synchronized void send(Message message) {
		sent.add(message);
	}

	/** every message sent so far, oldest first */
	public static synchronized List<Message> sent() {
		return new ArrayList<Message>(sent);
	}

	/** the messages sent to one topic, oldest first */
	public static synchronized List<Message> sent(String topic) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : sent) {
			if (m.getTopic().equals(topic)) {
				list.add(m);
			}
		}
		return list;
	}

	public static synchronized void clear() {
		sent.clear();
	}
}
