/*
 * Exports the customer table page by page. page(start) reads up to 100 rows from the read
 * database, ordered by CUSTOMER_ID, and next, getKeyArray and getAllJson each run that query again
 * for the same offset. The offset to resume from is kept as text in pageStart.txt under the
 * configured data directory: getPageStart reads it and WriteDate saves it. WriteSensorsDate writes
 * export files into per-type subdirectories of that directory. authToken signs a comma-separated
 * id list with HMAC-SHA256.
 */
package com.mirifen.common;

import com.alibaba.fastjson.JSON;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 客户数据分页导出（GrowingIO 用户接口、神策文件）。
 * 导出进度（页起点）与导出文件放在设置 push.data.dir 的目录（默认 /tmp/mirifen-push）下。
 */
public class RequestPost {

	private static final int PAGE = 100;

	private final SQLExecutorBase db = new SQLExecutorBase();

	/**
	 * Creates the directory on every call, so no reader or writer has to create it first.
	 */
	private static File dir() {
		File d = new File(GlobalConfig.get().getString("push.data.dir", "/tmp/mirifen-push"));
		d.mkdirs();
		return d;
	}

	/** 上次保存的页起点，没有时为 "0" */
	public static String getPageStart() {
		try {
			File f = new File(dir(), "pageStart.txt");
			// A missing file or any read error yields "0", so a first run starts at the first row.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "0";
		} catch (Exception e) {
			return "0";
		}
	}

	/** 保存页起点 */
	public static void WriteDate(String start) {
		write(new File(dir(), "pageStart.txt"), start);
	}

	/** 把一页神策数据写到 type 目录下的 fileName */
	public static void WriteSensorsDate(String content, String type, String fileName) {
		File d = new File(dir(), type);
		d.mkdirs();
		write(new File(d, fileName), content);
	}

	private static void write(File f, String content) {
		try {
			// Overwrites any existing file, and an I/O error becomes an IllegalStateException that
			// names the file.
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("write " + f, e);
		}
	}

	private RecordSet page(String start) {
		String sql = "select CUSTOMER_ID,NICK_NAME,GENDER,MOBILE,CITY,PROVINCE,COUNTRY,CREATE_TIME from t_mall_customer order by CUSTOMER_ID limit ?,?";
		// start is a row offset, not a page number, so "200" skips 200 rows and returns up to PAGE
		// rows. A non-numeric start throws NumberFormatException, and a null result becomes an
		// empty set.
		RecordSet rs = db.getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql, new Object[]{Integer.parseInt(start.trim()), PAGE}, 0);
		return rs == null ? new RecordSet() : rs;
	}

	/** 从 start 起还有客户时为 true */
	public boolean next(String start) {
		return !page(start).isEmpty();
	}

	/** 这一页的客户ID，逗号分隔 */
	public String getKeyArray(String start) {
		List<String> ids = new ArrayList<String>();
		for (Record r : page(start)) {
			ids.add(r.getString("CUSTOMER_ID"));
		}
		// Yields text such as 3,7,9, which authToken places after cs=.
		return StringUtil.joinString(ids, ",");
	}

	/** 这一页客户的 JSON 数组 */
	public String getAllJson(String start) {
		return JSON.toJSONString(page(start));
	}

	/** GrowingIO 认证：以 secretKey 对 "ai=项目ID&cs=客户ID串" 做 HmacSHA256，十六进制 */
	public String authToken(String projectKeyId, String secretKey, String keyArray) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		// Signs the UTF-8 bytes of a message such as ai=p1&cs=3,7,9, keyed by the UTF-8 bytes of
		// secretKey.
		return MD5.hex(mac.doFinal(("ai=" + projectKeyId + "&cs=" + keyArray).getBytes(StandardCharsets.UTF_8)));
	}
}
