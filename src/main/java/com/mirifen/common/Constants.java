/*
 * Shared settings, code tables and small helpers for dates, generated ids, SQL and JSON string
 * formatting, stock movement types and uploads. The webservice address is read once when the class
 * loads; the other settings are read on each call. The stock helpers share one table that maps
 * codes to names in both directions. The id generators share one Random and stamp the current time
 * to the second, so ids made in the same second differ only in their random tail.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.aliyun.OssBucket;
import com.mirifen.repertory.materialPsi.service.FushType;

import org.apache.commons.fileupload.FileItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 公共常量与小工具
 */
public class Constants {

	// webservice 发布地址
	public static String address = GlobalConfig.get().getString("webservice.address", "http://127.0.0.1:8089/webservice");

	// 渠道订单一箱的数量
	public static int CHANNEL_BOX_SIZE = 24;

	// 商品类型（t_sys_product_type）
	public static String PRO_TYPE_YOGURT = "酸奶";
	public static String PRO_TYPE_CARDS = "卡券";
	public static String PRO_TYPE_YOGURT_ID = "1";
	public static String PRO_TYPE_BIGPACK_ID = "2";
	public static String PRO_TYPE_GIFT_ID = "3";
	public static String PRO_TYPE_CARDS_ID = "5";
	public static String PRO_TYPE_FLASHBUY_ID = "6";

	// 订单修改历史的类型
	public static int orderUpdateType_update_status = 1;
	public static int orderUpdateType_update_product = 2;
	public static int orderUpdateType_update_main_remark = 3;
	public static int orderUpdateType_cancel_order = 4;
	public static int orderUpdateType_copy_order = 5;
	public static int orderUpdateType_create_manual = 6;
	public static int orderUpdateType_allocation_create = 7;
	public static int orderUpdateType_update_addr = 8;
	public static int orderUpdateType_update_deliver_date = 9;
	public static int orderUpdateType_update_deliver_name = 10;
	public static int orderUpdateType_request_tk = 11;
	public static int orderUpdateType_deal_tk = 12;
	public static int orderUpdateType_update_remark = 13;
	public static int orderUpdateType_update_shr = 14;
	public static int orderUpdateType_update_pssd = 15;
	public static int orderUpdateType_add_product_batch = 16;
	public static int orderUpdateType_update_product_batch = 17;
	public static int orderUpdateType_package_order = 18;
	public static int orderUpdateType_export_deliver = 19;
	public static int orderUpdateType_import_deliver = 20;

	private static final Random RANDOM = new Random();

	// ========================= 日期 =========================

	public static long dateString2long(String date) {
		// The text must match the full "yyyy-MM-dd HH:mm:ss" pattern; null or unparsable input
		// returns 0 instead of throwing.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String dateLongToString(long time) {
		return DateUtils.formatDateAndTime(time);
	}

	public static String dateLongToStringHour(long time) {
		return new SimpleDateFormat("HH").format(new Date(time));
	}

	public static String getNowYear() {
		return new SimpleDateFormat("yyyy").format(new Date());
	}

	public static String getNowMonth() {
		return new SimpleDateFormat("MM").format(new Date());
	}

	public static String getNowDay() {
		return new SimpleDateFormat("dd").format(new Date());
	}

	/** 一位的月/日补成两位 */
	public static String DayLen1To2(String s) {
		return strLen1To2(s);
	}

	public static String strLen1To2(String s) {
		s = s == null ? "" : s.trim();
		// Only a single character is padded: "7" becomes "07", while "" and "123" come back
		// trimmed but otherwise unchanged.
		return s.length() == 1 ? "0" + s : s;
	}

	/** 两位的年份补成四位 */
	public static String YearLen2To4(String s) {
		s = s == null ? "" : s.trim();
		// Only two-character input gets the "20" prefix: "16" becomes "2016", and four-digit input
		// stays as it is.
		return s.length() == 2 ? "20" + s : s;
	}

	/** 20160202182313 -> 2016-02-02 18:23:13 */
	public static String formatExcelStandardDateNum(String s) {
		s = s == null ? "" : s.trim();
		StringBuilder sb = new StringBuilder(s);
		// Short input is padded on the right with zeros to 14 digits, so the fixed slices never
		// run past the end. An 8-digit input gets a time of 00:00:00, and characters past the 14th
		// are ignored.
		while (sb.length() < 14) {
			sb.append('0');
		}
		return sb.substring(0, 4) + "-" + sb.substring(4, 6) + "-" + sb.substring(6, 8) + " "
				+ sb.substring(8, 10) + ":" + sb.substring(10, 12) + ":" + sb.substring(12, 14);
	}

	// ========================= 编号 =========================

	private static String timeId(String prefix) {
		// An id is the prefix, 14 digits of local time (yyyyMMddHHmmss) and a zero-padded draw
		// from 0000 to 9999; a draw of 42 adds "0042".
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", RANDOM.nextInt(10000));
	}

	public static String generateOrderId() {
		return timeId("");
	}

	public static String generateNewInboundId() {
		return timeId("RK");
	}

	public static String generateNewOutboundId() {
		return timeId("CK");
	}

	public static String generateNewMoveId() {
		return timeId("YK");
	}

	public static String generateRandomId_three() {
		// Three digits from 000 to 999; a draw of 7 gives "007".
		return String.format("%03d", RANDOM.nextInt(1000));
	}

	// ========================= 字符串 =========================

	/** a,b,c 或已加引号的 'a','b' -> 'a','b','c'（用于 SQL 的 IN） */
	public static String formatString(String s) {
		// Null or empty input still yields one quoted item, ''.
		if (s == null || s.isEmpty()) {
			return "''";
		}
		StringBuilder sb = new StringBuilder();
		for (String p : s.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			p = p.trim();
			// An item already wrapped in single quotes is unwrapped first, so it is not quoted
			// twice. Backslashes are then doubled and inner quotes doubled, so o'k becomes 'o''k'.
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1);
			}
			sb.append("'").append(p.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/** 放进 JSON 字符串的值：转义引号、反斜杠和非 ASCII 字符 */
	public static String encodingtoStr(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 长度，中文（非 ASCII）字符按 2 计 */
	public static int length(String s) {
		return StringUtil.String_length(s);
	}

	/** 商品大名称取括号前的部分作明细名 */
	public static String bigProName2DetailName(String proName) {
		if (proName == null) {
			return "";
		}
		// The ASCII '(' is searched first, and the full-width '（' only when there is none. A
		// bracket at index 0, or no bracket, returns the name unchanged; "abc (x)" gives "abc".
		int i = proName.indexOf('(');
		if (i < 0) {
			i = proName.indexOf('（');
		}
		return i > 0 ? proName.substring(0, i).trim() : proName;
	}

	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits, starting with 1 and followed by a digit from 3 to 9; spaces
		// or any prefix fail the match.
		return mobile != null && mobile.matches("^1[3-9][0-9]{9}$");
	}

	public static boolean isEmailAddress(String s) {
		// At least one dot is required after the @, so "a@b" fails and "a.b+c@d-e.cn" passes.
		return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 保留两位小数 */
	public static String getTwoXs(float f) {
		// Building the BigDecimal from String.valueOf uses the float's short decimal text, so
		// 2.675f rounds half-up to 2.68 rather than following its binary value down to 2.67.
		return new BigDecimal(String.valueOf(f)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	// ========================= 仓储 =========================

	/** 库位类型对应的库位编号，按设置 dc.type.&lt;类型&gt;，没有设置时原样返回 */
	public static String getDcType(String type) {
		return GlobalConfig.get().getString("dc.type." + type, type);
	}

	// 库存变动类型（小于 50 为入库）：10 采购入库 30 生产入库（计划入库写 30）12 其他入库 13 移库移入；
	// 出库按 StorageImpl.formatOutboundOrder：51 生产出库 52 试验领用 55 日常消耗 56 包装领用 71 线上销售 72 线下地推
	// 73 品尝赠与 74 日常损耗 75 门店备货 76 物流备货 77 移库移出 78 报废 80 其他领用
	private static final String[][] KC_TYPES = {
			{"10", "采购入库"}, {"30", "生产入库"}, {"12", "其他入库"}, {"13", "移库移入"},
			{"51", "生产出库"}, {"52", "试验领用"}, {"55", "日常消耗"}, {"56", "包装领用"}, {"71", "线上销售"},
			{"72", "线下地推"}, {"73", "品尝赠与"}, {"74", "日常损耗"}, {"75", "门店备货"}, {"76", "物流备货"},
			{"77", "移库移出"}, {"78", "报废"}, {"80", "其他领用"}};

	public static int kcTypeFormat(String name) {
		for (String[] t : KC_TYPES) {
			// Either the name or the numeric code matches, so "报废" and "78" both give 78, and an
			// unknown value gives 0. kcNumFormat below does the reverse lookup and returns "" for
			// unknown codes.
			if (t[1].equals(name) || t[0].equals(name)) {
				return Integer.parseInt(t[0]);
			}
		}
		return 0;
	}

	public static String kcNumFormat(int type) {
		for (String[] t : KC_TYPES) {
			if (t[0].equals(String.valueOf(type))) {
				return t[1];
			}
		}
		return "";
	}

	/** 1 加库存，0 减库存 */
	public static int kFlag(int kcType) {
		// Codes 1 to 49 add stock, while zero, negatives and 50 upward remove it; 13 gives 1 and
		// 77 gives 0.
		return kcType > 0 && kcType < 50 ? 1 : 0;
	}

	public static FushType getFushType(int kFlag, int kcType) {
		// Code 78 is checked before the flag, so it yields DISABLED whatever kFlag is.
		if (kcType == 78) {
			return FushType.DISABLED;
		}
		return kFlag == 1 ? FushType.IN : FushType.OUT;
	}

	/** 配送方式对应 t_sys_area 中的开通列：2 常温用 ORDINARY_STATUS，其余用 STATUS */
	public static String returnProvinceCityAreaColName(int transportType) {
		return transportType == 2 ? "ORDINARY_STATUS" : "STATUS";
	}

	/** 快递面单重量（kg），按包裹数 */
	public static float getPackageWeight(int packageCount) {
		// Zero or fewer packages still report 1 kg; otherwise each package counts 1.2 kg, so 3
		// packages give about 3.6 in float arithmetic.
		return packageCount <= 0 ? 1f : packageCount * 1.2f;
	}

	/** 销量渠道（去掉首尾空白） */
	public static String getSoldChannel(String channel) {
		return channel == null ? "" : channel.trim();
	}

	/** 用户部门对应的销售部门：同号 */
	public static int parserDeptFromUserDeptId(int userDeptId) {
		return userDeptId;
	}

	// ========================= 上传 =========================

	public static boolean uploadFileOSS(FileItem fileItem, AliyunOSSDir dir, String name) {
		try {
			// Any exception, including one from opening the upload stream, is reported as false.
			return OssBucket.put(dir.getPath() + name, fileItem.getInputStream());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean uploadFileOSS(InputStream in, AliyunOSSDir dir, String name) {
		// Unlike the FileItem overload, this one does not catch exceptions from the put.
		return OssBucket.put(dir.getPath() + name, in);
	}

	/** 文本内容存为 OSS 文件，返回其 URL（设置 aliyun.oss.endpoint 加对象名），失败为空串 */
	public static String uploadFileOSS(AliyunOSSDir dir, String name, String content) {
		// The key is the directory path followed directly by name, with no separator added between
		// them.
		String key = dir.getPath() + name;
		boolean ok = OssBucket.put(key, new java.io.ByteArrayInputStream(content.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		return ok ? GlobalConfig.get().getString("aliyun.oss.endpoint", "http://127.0.0.1:8080/oss") + "/" + key : "";
	}

	public static boolean uploadFileSavedLocal(FileItem fileItem, String fileName, StaticFileStorage storage) {
		// Both streams are closed by try-with-resources, and any exception during open, copy or
		// close gives false.
		try (InputStream in = fileItem.getInputStream(); OutputStream out = storage.create(fileName)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** picType 1 商品列表图 2 商品详情图 */
	public static boolean uploadProImg(int picType, FileItem fileItem, StaticFileStorage storage, String fileName, String expName) {
		// The stored name is fileName alone when expName is null or empty, otherwise fileName and
		// expName joined by a dot: "p1" and "jpg" give "p1.jpg".
		String name = expName == null || expName.isEmpty() ? fileName : fileName + "." + expName;
		return uploadFileSavedLocal(fileItem, name, storage);
	}
}
