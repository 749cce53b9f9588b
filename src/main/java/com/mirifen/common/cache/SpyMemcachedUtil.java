/*
 * Wraps one memcached client shared by the whole process. getInstance builds it from
 * memcached.servers on first use, and the methods map onto the client's get, set, delete, incr and
 * decr. get, safePut and remove catch errors and return null or false, while put, incr and decr
 * let client exceptions through. push and pull keep a string list under one key by reading,
 * changing and writing it back, synchronized on this instance.
 */
package com.mirifen.common.cache;

import com.mirifen.basedevss.base.conf.GlobalConfig;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * memcached 缓存（spymemcached），服务器地址取设置 memcached.servers（如 127.0.0.1:11211，多个用空格分隔）
 */
public class SpyMemcachedUtil {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile SpyMemcachedUtil instance;

	private final MemcachedClient client;

	private SpyMemcachedUtil() {
		String servers = GlobalConfig.get().getString("memcached.servers", "127.0.0.1:11211");
		try {
			client = new MemcachedClient(AddrUtil.getAddresses(servers));
		} catch (Exception e) {
			throw new IllegalStateException("memcached client: " + servers, e);
		}
	}

	public static SpyMemcachedUtil getInstance() {
		if (instance == null) {
			synchronized (SpyMemcachedUtil.class) {
				if (instance == null) {
					instance = new SpyMemcachedUtil();
				}
			}
		}
		return instance;
	}

	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean exists(String key) {
		return get(key) != null;
	}

	/** 不过期 */
	public void put(String key, Object value) {
		put(key, value, 0);
	}

	/** seconds 为过期秒数 */
	public void put(String key, Object value, int seconds) {
		// Returns without waiting for the server; use safePut to learn the outcome. An expiry of 0
		// means the entry never expires.
		client.set(key, seconds, value);
	}

	/** 写入并等待服务器确认 */
	public boolean safePut(String key, int seconds, Object value) {
		try {
			// Waits up to 5 seconds for the server, and a timeout or error returns false.
			return client.set(key, seconds, value).get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean remove(String key) {
		try {
			return client.delete(key).get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return false;
		}
	}

	/** 加 by，键不存在时置为 def */
	public long incr(String key, long by, long def, int seconds) {
		return client.incr(key, by, def, seconds);
	}

	/** 减 by，键不存在时置为 def */
	public long decr(String key, long by, long def, int seconds) {
		return client.decr(key, by, def, seconds);
	}

	/** 把 value 记入 key 下的列表（不重复），列表不过期 */
	public void push(String key, String value) {
		push(key, value, 0);
	}

	@SuppressWarnings("unchecked")
	public synchronized void push(String key, String value, int seconds) {
		Object o = get(key);
		// Copies the cached list before changing it and skips duplicates, so pushing "a" twice
		// leaves [a].
		List<String> list = o instanceof List ? new ArrayList<String>((List<String>) o) : new ArrayList<String>();
		if (!list.contains(value)) {
			list.add(value);
		}
		safePut(key, seconds, list);
	}

	/** 取出 key 下的列表并删除 */
	@SuppressWarnings("unchecked")
	public synchronized List<String> pull(String key) {
		Object o = get(key);
		remove(key);
		// A non-list value is still removed, but null is returned for it.
		return o instanceof List ? (List<String>) o : null;
	}
}
