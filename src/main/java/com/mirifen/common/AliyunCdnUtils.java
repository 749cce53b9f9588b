/*
 * Sends CDN refresh and preheat requests as a GET query to the configured address, copying only
 * ObjectPath and ObjectType from the record. An empty reply becomes status 0, and any other reply
 * becomes status 1.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;

import java.net.URLEncoder;

/**
 * 阿里云 CDN 的刷新与预热：GET 设置 aliyun.cdn.url 的地址，参数 Action、ObjectPath（、ObjectType）
 */
public class AliyunCdnUtils {

	/** 刷新缓存；record 带 ObjectPath、ObjectType */
	public static Record refreshObjectCaches(Record record) {
		return call("RefreshObjectCaches", record);
	}

	/** 预热；record 带 ObjectPath */
	public static Record pushObjectCache(Record record) {
		return call("PushObjectCache", record);
	}

	private static Record call(String action, Record record) {
		String url = GlobalConfig.get().getString("aliyun.cdn.url", "http://127.0.0.1:8080/cdn");
		StringBuilder q = new StringBuilder("Action=").append(action);
		try {
			for (String k : new String[]{"ObjectPath", "ObjectType"}) {
				if (record.containsKey(k)) {
					// Values are URL-encoded as UTF-8, so "a/b c.jpg" is sent as "a%2Fb+c.jpg". An
					// encoding failure surfaces as IllegalArgumentException.
					q.append('&').append(k).append('=').append(URLEncoder.encode(record.getString(k), "UTF-8"));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		String s = HttpRequest.get(url, q.toString());
		return Record.of("status", s.isEmpty() ? 0 : 1, "result", s);
	}
}
