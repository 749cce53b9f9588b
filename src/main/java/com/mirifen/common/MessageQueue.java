/*
 * Lazily creates one shared producer and turns each send call into a RocketMQ Message: string
 * bodies go as is, others as JSON, and delays map onto fixed delay levels. Every public send path
 * ends in send(Message), which hands the message to LocalBroker when no name server is configured
 * and otherwise to the started producer, reporting failures in the returned ServiceResult.
 */
package com.mirifen.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.common.message.Message;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.common.mq.LocalBroker;
import com.mirifen.common.sensors.SensorsEventConstant;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息队列（RocketMQ）生产者。设置 mq.namesrv（name server 地址）不为空时发往该 broker，
 * 否则交给 LocalBroker（stubs 里的本地替身）。
 * 消息体：字符串原样，其余转 JSON；定时消息带属性 DELIVER_TIME，并按 RocketMQ 的延迟级别延迟。
 */
public class MessageQueue {

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile MessageQueue instance;

	// RocketMQ 默认的延迟级别（秒）：1s 5s 10s 30s 1m 2m 3m 4m 5m 6m 7m 8m 9m 10m 20m 30m 1h 2h
	private static final long[] DELAY_LEVELS = {1, 5, 10, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 1200, 1800, 3600, 7200};

	private final DefaultMQProducer producer;

	private MessageQueue() {
		Configuration conf = GlobalConfig.get();
		String namesrv = conf.getString("mq.namesrv", "");
		if (namesrv.isEmpty()) {
			// A null producer selects local delivery in send(Message).
			producer = null;
		} else {
			producer = new DefaultMQProducer(conf.getString("mq.producer.group", "mirifen_producer"));
			producer.setNamesrvAddr(namesrv);
			try {
				producer.start();
			} catch (Exception e) {
				// Thrown out of getInstance while instance stays null, so the next call tries
				// again.
				throw new IllegalStateException("rocketmq producer: " + namesrv, e);
			}
		}
	}

	public static MessageQueue getInstance() {
		if (instance == null) {
			synchronized (MessageQueue.class) {
				if (instance == null) {
					instance = new MessageQueue();
				}
			}
		}
		return instance;
	}

	public ServiceResult send(String topic, Object body) {
		return send(topic, body, 0L);
	}

	/** time 为投递时间 yyyy-MM-dd HH:mm:ss */
	public ServiceResult send(String topic, Object body, String time) {
		long delay = 0;
		try {
			// Seconds until the given time; a past time gives a negative delay and a null or
			// malformed time gives 0, and both are sent without delay.
			delay = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis()) / 1000;
		} catch (Exception e) {
			// 时间不对就立即发
		}
		Message m = message(topic, body, delay);
		// DELIVER_TIME keeps the requested text even when it failed to parse.
		m.putUserProperty("DELIVER_TIME", time == null ? "" : time);
		return send(m);
	}

	/** 给微信用户发文本消息，delaySeconds 秒后投递 */
	public ServiceResult sendWechatTextMessage(String openId, String content, long delaySeconds) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("openId", openId);
		body.put("content", content);
		return send(SensorsEventConstant.wechatTextMessage, body, delaySeconds);
	}

	private ServiceResult send(String topic, Object body, long delaySeconds) {
		return send(message(topic, body, delaySeconds));
	}

	private static Message message(String topic, Object body, long delaySeconds) {
		String text = body instanceof String ? (String) body : JSON.toJSONString(body);
		Message m = new Message(topic, text.getBytes(StandardCharsets.UTF_8));
		if (delaySeconds > 0) {
			int level = 1;
			// Picks the longest level not above the delay: 100 s gives level 5 (60 s), 7200 s or
			// more gives 18, and 1 to 4 s gives 1.
			for (int i = 0; i < DELAY_LEVELS.length && DELAY_LEVELS[i] <= delaySeconds; i++) {
				level = i + 1;
			}
			m.setDelayTimeLevel(level);
		}
		return m;
	}

	private ServiceResult send(Message m) {
		ServiceResult result = new ServiceResult();
		if (producer == null) {
			LocalBroker.send(m);
			// The local path reports success with no error messages.
			return result;
		}
		try {
			// The send result is not inspected; only exceptions become error messages.
			producer.send(m);
		} catch (Exception e) {
			result.addErrorMessage(e.toString());
		}
		return result;
	}
}
