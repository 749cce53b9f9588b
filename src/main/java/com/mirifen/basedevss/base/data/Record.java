/*
 * Represents one row as an insertion-ordered column map whose typed getters convert leniently
 * through the shared helpers toStr, toDecimal and toLong, which RecordSet also uses for matching
 * and sorting. getRecord and getRecordSet turn nested Map, Collection or JsonNode values into
 * Record or RecordSet on demand and store them back. JSON in and out goes through JsonUtils.
 */
package com.mirifen.basedevss.base.data;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.util.Copyable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.util.json.Jsonable;

/**
 * 一行数据：列名 -> 值，保持列的顺序
 * <p>
 * Typed getters never fail on a missing or unreadable value: they give the default
 * ("" for strings, 0 for numbers, false for booleans). checkGet* throw ServerException
 * when the column is missing.
 */
public class Record extends LinkedHashMap<String, Object> implements Copyable<Record>, Jsonable {

	private static final long serialVersionUID = 1L;

	public Record() {
		super();
	}

	public Record(Map<String, ?> m) {
		super();
		if (m != null) {
			putAll(m);
		}
	}

	/**
	 * 由 key,value,key,value... 生成
	 */
	public static Record of(Object... kv) {
		Record r = new Record();
		if (kv == null) {
			return r;
		}
		// Pairs are read two at a time and an odd trailing key is dropped, e.g. of("a", 1, "b")
		// gives {a=1}; keys go through String.valueOf, so a null key becomes "null".
		for (int i = 0; i + 1 < kv.length; i += 2) {
			r.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return r;
	}

	/**
	 * put 并返回自身，用于链式调用
	 */
	public Record set(String key, Object value) {
		put(key, value);
		return this;
	}

	/**
	 * 列不存在（或为 null）时设值；返回自身
	 */
	public Record setMissing(String key, Object value) {
		// A column present with a null value counts as missing and is overwritten.
		if (get(key) == null) {
			put(key, value);
		}
		return this;
	}

	public boolean has(String key) {
		return containsKey(key);
	}

	public List<String> getColumns() {
		return new ArrayList<String>(keySet());
	}

	// ---------------------------------------------------------------- string

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String def) {
		Object v = get(key);
		if (v == null) {
			return def;
		}
		// A present value is rendered by toStr, e.g. a BigDecimal 1E+3 comes back as "1000", not
		// in scientific form.
		return toStr(v);
	}

	public String checkGetString(String key) {
		return toStr(checkGet(key));
	}

	// ---------------------------------------------------------------- int

	public long getInt(String key) {
		return getInt(key, 0L);
	}

	public long getInt(String key, long def) {
		// toLong truncates fractions and rejects text that is not a number, e.g. "12.9" gives 12
		// and "abc" gives def.
		Long l = toLong(get(key));
		return l == null ? def : l.longValue();
	}

	public Integer getInteger(String key, Integer def) {
		Long l = toLong(get(key));
		return l == null ? def : Integer.valueOf(l.intValue());
	}

	public long checkGetInt(String key) {
		Long l = toLong(checkGet(key));
		if (l == null) {
			// Reached when the column exists but its value is not numeric; a missing or null
			// column already threw in checkGet.
			throw new ServerException("Invalid number: " + key);
		}
		return l.longValue();
	}

	// ---------------------------------------------------------------- float

	public double getFloat(String key) {
		return getFloat(key, 0d);
	}

	public double getFloat(String key, double def) {
		// Float and Double values pass through their decimal text, so 0.1f becomes 0.1 before
		// doubleValue rather than its binary expansion.
		BigDecimal d = toDecimal(get(key));
		return d == null ? def : d.doubleValue();
	}

	public float getFloat0(String key) {
		return getFloat0(key, 0f);
	}

	public float getFloat0(String key, float def) {
		BigDecimal d = toDecimal(get(key));
		return d == null ? def : d.floatValue();
	}

	public double checkGetFloat(String key) {
		BigDecimal d = toDecimal(checkGet(key));
		if (d == null) {
			throw new ServerException("Invalid number: " + key);
		}
		return d.doubleValue();
	}

	public BigDecimal getDecimal(String key) {
		return getDecimal(key, BigDecimal.ZERO);
	}

	public BigDecimal getDecimal(String key, BigDecimal def) {
		BigDecimal d = toDecimal(get(key));
		return d == null ? def : d;
	}

	// ---------------------------------------------------------------- boolean

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		Object v = get(key);
		if (v == null) {
			return def;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return def;
		}
		// Words are matched case-insensitively but the digits exactly, so "2" or "on" fall through
		// to def.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y") || s.equals("1")) {
			return true;
		}
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("n") || s.equals("0")) {
			return false;
		}
		return def;
	}

	// ---------------------------------------------------------------- nested

	/**
	 * 取子记录；Map 值转换成 Record 并放回，JSON 文本会被解析；没有时返回空记录
	 */
	@SuppressWarnings("unchecked")
	public Record getRecord(String key) {
		Object v = get(key);
		if (v instanceof Record) {
			return (Record) v;
		}
		// Map and JsonNode values are converted once and put back, so later calls return the same
		// object and edits show in this record; a JSON string is parsed anew each call and not
		// stored, so edits to that result, or to the empty default, are lost.
		if (v instanceof Map) {
			Record r = new Record((Map<String, ?>) v);
			put(key, r);
			return r;
		}
		if (v instanceof JsonNode) {
			Record r = fromJson(v.toString());
			put(key, r);
			return r;
		}
		if (v instanceof String && ((String) v).trim().startsWith("{")) {
			return fromJson((String) v);
		}
		return new Record();
	}

	/**
	 * 取子记录集；List 值转换成 RecordSet 并放回，JSON 文本会被解析；没有时返回空集
	 */
	public RecordSet getRecordSet(String key) {
		Object v = get(key);
		if (v instanceof RecordSet) {
			return (RecordSet) v;
		}
		if (v instanceof Collection) {
			RecordSet rs = RecordSet.fromList((Collection<?>) v);
			put(key, rs);
			return rs;
		}
		if (v instanceof JsonNode) {
			RecordSet rs = RecordSet.fromJson(v.toString());
			put(key, rs);
			return rs;
		}
		// As in getRecord, only the Collection and JsonNode cases are stored back; a parsed JSON
		// string or the empty default is a detached set.
		if (v instanceof String && ((String) v).trim().startsWith("[")) {
			return RecordSet.fromJson((String) v);
		}
		return new RecordSet();
	}

	/**
	 * 按类型取值；没有时返回该类型的新实例（无无参构造时为 null）；其他集合（如 Arrays.asList）复制成该集合类型；
	 * 其余类型不符时返回 null
	 */
	@SuppressWarnings("unchecked")
	public <T> T safeGet(String key, Class<T> clazz) {
		Object v = get(key);
		if (v != null && clazz.isInstance(v)) {
			return clazz.cast(v);
		}
		// A new instance is built only for a missing or null value, or to copy a collection into a
		// collection class; newInstance needs an accessible no-arg constructor, so List.class ends
		// in null, and the instance is never stored, e.g. ArrayList.class over an Arrays.asList
		// value returns a detached copy.
		if (v == null || (v instanceof java.util.Collection && java.util.Collection.class.isAssignableFrom(clazz))) {
			try {
				T t = clazz.newInstance();
				if (v != null) {
					((java.util.Collection<Object>) t).addAll((java.util.Collection<Object>) v);
				}
				return t;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- copy

	@Override
	public Record copy() {
		// Shallow: nested Records, sets and other values are shared with the copy.
		return new Record(this);
	}

	/**
	 * 浅拷贝，同 copy()
	 */
	@Override
	public Record clone() {
		return (Record) super.clone();
	}

	/**
	 * 只拷贝给定的列（不存在的列不拷贝）
	 */
	public Record copy(String... cols) {
		Record r = new Record();
		for (String c : cols) {
			// containsKey rather than get, so a column holding null is copied as null.
			if (containsKey(c)) {
				r.put(c, get(c));
			}
		}
		return r;
	}

	/**
	 * 把本记录的所有列写入 target，同名列被覆盖
	 */
	public Record copyTo(Record target) {
		target.putAll(this);
		return target;
	}

	public Record removeColumns(String... cols) {
		for (String c : cols) {
			remove(c);
		}
		return this;
	}

	/**
	 * 累加：key 下的子记录 count 加 1，total 加 val；返回该子记录
	 */
	public Record putSum(String key, BigDecimal val) {
		Record r = getRecord(key);
		// getRecord returns an unstored Record when the key is missing or holds a JSON string, so
		// it is put here to keep the counts; e.g. putSum("a", 5) twice on an empty record leaves
		// a={count=2, total=10}.
		if (!containsKey(key) || get(key) != r) {
			put(key, r);
		}
		r.put("count", r.getDecimal("count").add(BigDecimal.ONE));
		r.put("total", r.getDecimal("total").add(val == null ? BigDecimal.ZERO : val));
		return r;
	}

	// ---------------------------------------------------------------- json

	public static Record fromJson(String json) {
		return JsonUtils.fromJson(json, Record.class);
	}

	public JsonNode toJsonNode() {
		return JsonUtils.parse(JsonUtils.toJson(this, false));
	}

	@Override
	public void generateJson(JsonGenerator generator, String[] names) {
		try {
			JsonUtils.ensureCodec(generator);
			generator.writeStartObject();
			// Null or empty names writes every column in insertion order; otherwise columns follow
			// the order of names and absent ones are skipped.
			if (names == null || names.length == 0) {
				for (Map.Entry<String, Object> e : entrySet()) {
					generator.writeFieldName(e.getKey());
					generator.writeObject(e.getValue());
				}
			} else {
				for (String n : names) {
					if (containsKey(n)) {
						generator.writeFieldName(n);
						generator.writeObject(get(n));
					}
				}
			}
			generator.writeEndObject();
		} catch (IOException e) {
			// This method declares no checked exceptions, so generator failures surface as
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return JsonUtils.toJson(this, false);
	}

	/**
	 * 转 json
	 * 
	 * @param pretty 是否缩进排版
	 * @param escapeNonAscii 是否把非 ASCII 字符写成 unicode 转义
	 */
	public String toString(boolean pretty, boolean escapeNonAscii) {
		return JsonUtils.toJson(this, pretty, escapeNonAscii);
	}

	// ---------------------------------------------------------------- helpers

	private Object checkGet(String key) {
		Object v = get(key);
		if (v == null) {
			throw new ServerException("Missing " + key);
		}
		return v;
	}

	/**
	 * Shared by getters and RecordSet matching: null gives "", JsonNode value nodes give their
	 * text without quotes, and Map, Collection and container nodes become compact JSON.
	 */
	static String toStr(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof String) {
			return (String) v;
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		if (v instanceof java.sql.Timestamp) {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v);
		}
		if (v instanceof JsonNode && ((JsonNode) v).isValueNode()) {
			return ((JsonNode) v).asText();
		}
		if (v instanceof Map || v instanceof Collection || v instanceof JsonNode) {
			return JsonUtils.toJson(v, false);
		}
		return v.toString();
	}

	/**
	 * Boolean maps to 1 or 0, NaN and infinite Float or Double give null, and text is trimmed
	 * before parsing, so " 12.50 " gives 12.50 and "abc" gives null.
	 */
	static BigDecimal toDecimal(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (v instanceof Double || v instanceof Float) {
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return null;
				}
				return new BigDecimal(v.toString());
			}
			return new BigDecimal(((Number) v).longValue());
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Long toLong(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
			return ((Number) v).longValue();
		}
		// Non-integral values truncate toward zero through BigDecimal.longValue, e.g. "-3.7" gives
		// -3 and 9.99 gives 9.
		BigDecimal d = toDecimal(v);
		return d == null ? null : Long.valueOf(d.longValue());
	}
}
