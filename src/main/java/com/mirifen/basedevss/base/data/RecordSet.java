package com.mirifen.basedevss.base.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mirifen.basedevss.base.util.Copyable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.Function;

/**
 * 记录集：有序的 Record 列表
 * <p>
 * Column values are matched by their string form ("" for a missing column); when one side is
 * a number, numerically.
 */
public class RecordSet extends ArrayList<Record> implements Copyable<RecordSet> {

	private static final long serialVersionUID = 1L;

	public RecordSet() {
		super();
	}

	public RecordSet(int initialCapacity) {
		super(initialCapacity);
	}

	public RecordSet(Record[] records) {
		super();
		if (records != null) {
			for (Record r : records) {
				add(r);
			}
		}
	}

	public RecordSet(Collection<? extends Record> records) {
		super(records);
	}

	public static RecordSet of(Record... records) {
		return new RecordSet(records);
	}

	/**
	 * 由 List 生成；Map 元素转换成 Record
	 */
	@SuppressWarnings("unchecked")
	static RecordSet fromList(Collection<?> list) {
		RecordSet rs = new RecordSet();
		for (Object o : list) {
			if (o instanceof Record) {
				rs.add((Record) o);
			} else if (o instanceof Map) {
				rs.add(new Record((Map<String, ?>) o));
			}
		}
		return rs;
	}

	public static RecordSet fromJson(String json) {
		return JsonUtils.fromJson(json, RecordSet.class);
	}

	/**
	 * 深拷贝（每条记录都拷贝）
	 */
	@Override
	public RecordSet copy() {
		RecordSet rs = new RecordSet(size());
		for (Record r : this) {
			rs.add(r.copy());
		}
		return rs;
	}

	/**
	 * 浅拷贝：新的列表，记录不拷贝
	 */
	@Override
	public RecordSet clone() {
		return (RecordSet) super.clone();
	}

	/**
	 * 第一条记录；为空时返回空记录
	 */
	public Record getFirstRecord() {
		return isEmpty() ? new Record() : get(0);
	}

	// ---------------------------------------------------------------- find

	/**
	 * 第一条 col = value 的记录；没有时返回 null
	 */
	public Record find(String col, Object value) {
		for (Record r : this) {
			if (valueEquals(r.get(col), value)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * 所有 col = value 的记录
	 */
	public RecordSet find0(String col, Object value) {
		return findsEq(col, value);
	}

	/**
	 * 第一条满足所有 col,value 对的记录；没有时返回空记录（不加入本集合）
	 */
	public Record findEq(Object... colValues) {
		for (Record r : this) {
			if (matches(r, colValues)) {
				return r;
			}
		}
		return new Record();
	}

	/**
	 * 所有满足所有 col,value 对的记录
	 */
	public RecordSet findsEq(Object... colValues) {
		RecordSet rs = new RecordSet();
		for (Record r : this) {
			if (matches(r, colValues)) {
				rs.add(r);
			}
		}
		return rs;
	}

	/**
	 * 所有 col 的数值等于 value 的记录（"12.50" 与 12.5 相等）
	 */
	public RecordSet findFloat(String col, float value) {
		RecordSet rs = new RecordSet();
		for (Record r : this) {
			if (Record.toDecimal(r.get(col)) != null && r.getFloat0(col) == value) {
				rs.add(r);
			}
		}
		return rs;
	}

	/**
	 * 所有 col = value 的记录
	 */
	public RecordSet contains(String col, Object value) {
		return findsEq(col, value);
	}

	/**
	 * 所有 col 的值出现在 other 的 otherCol 列中的记录
	 */
	public RecordSet findsEqExt(String col, RecordSet other, String otherCol) {
		Set<String> values = new HashSet<String>();
		for (Record o : other) {
			values.add(o.getString(otherCol));
		}
		RecordSet rs = new RecordSet();
		for (Record r : this) {
			if (values.contains(r.getString(col))) {
				rs.add(r);
			}
		}
		return rs;
	}

	/**
	 * 所有 col 的值（非空）是 value 开头部分的记录，例如 col 为目录 "a/b"，value 为 "a/b/c.txt"
	 */
	public RecordSet findStart(String col, String value) {
		RecordSet rs = new RecordSet();
		if (value == null) {
			return rs;
		}
		for (Record r : this) {
			String s = r.getString(col);
			if (!s.isEmpty() && value.startsWith(s)) {
				rs.add(r);
			}
		}
		return rs;
	}

	/**
	 * col 值最大的记录；为空时返回空记录
	 */
	public Record findMax(String col) {
		Record max = null;
		for (Record r : this) {
			if (max == null || compareValues(r.get(col), max.get(col)) > 0) {
				max = r;
			}
		}
		return max == null ? new Record() : max;
	}

	/**
	 * 第一条 col 不为空的记录；没有时返回 null
	 */
	public Record findIsNotEmpty(String col) {
		for (Record r : this) {
			if (!r.getString(col).isEmpty()) {
				return r;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- remove

	/**
	 * 删除 func 返回 true 的记录，返回删除的条数
	 */
	public int remove(Function<Record, Boolean> func) {
		int n = 0;
		for (Iterator<Record> it = iterator(); it.hasNext();) {
			Boolean b = func.call(it.next());
			if (b != null && b) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/**
	 * 删除 col = value 的记录，返回删除的条数
	 */
	public int remove(String col, Object value) {
		int n = 0;
		for (Iterator<Record> it = iterator(); it.hasNext();) {
			if (valueEquals(it.next().get(col), value)) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/**
	 * 删除 rs 中的记录（按对象本身，不按内容）
	 */
	public boolean remove(RecordSet rs) {
		Map<Record, Boolean> set = new IdentityHashMap<Record, Boolean>();
		for (Record r : rs) {
			set.put(r, Boolean.TRUE);
		}
		boolean changed = false;
		for (Iterator<Record> it = iterator(); it.hasNext();) {
			if (set.containsKey(it.next())) {
				it.remove();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * 前 n 条记录
	 */
	public RecordSet limit(int n) {
		RecordSet rs = new RecordSet();
		for (int i = 0; i < size() && i < n; i++) {
			rs.add(get(i));
		}
		return rs;
	}

	public RecordSet removeColumns(String... cols) {
		for (Record r : this) {
			r.removeColumns(cols);
		}
		return this;
	}

	// ---------------------------------------------------------------- join

	/**
	 * 左连接：按 keys 列找到 other 中第一条相同的记录，把其中本记录没有的列加进来；返回本集合
	 */
	public RecordSet leftJoin(String key, RecordSet other) {
		return join(new String[] { key }, new String[] { key }, other, false);
	}

	public RecordSet leftJoin(String key1, String key2, RecordSet other) {
		String[] keys = new String[] { key1, key2 };
		return join(keys, keys, other, false);
	}

	/**
	 * 左连接：本集合的 key 列对 other 的 value 列
	 */
	public RecordSet leftJoin(Map.Entry<String, String> leftRight, RecordSet other) {
		return join(new String[] { leftRight.getKey() }, new String[] { leftRight.getValue() }, other, false);
	}

	/**
	 * 全连接：同 leftJoin，另外 other 中本集合没有的记录（拷贝）追加到末尾；返回本集合
	 */
	public RecordSet fullJoin(String key, RecordSet other) {
		return join(new String[] { key }, new String[] { key }, other, true);
	}

	public RecordSet fullJoin(String key1, String key2, RecordSet other) {
		String[] keys = new String[] { key1, key2 };
		return join(keys, keys, other, true);
	}

	private RecordSet join(String[] keys, String[] otherKeys, RecordSet other, boolean full) {
		if (other == null) {
			return this;
		}
		Map<String, Record> right = new LinkedHashMap<String, Record>();
		for (Record o : other) {
			String k = joinKey(o, otherKeys);
			if (!right.containsKey(k)) {
				right.put(k, o);
			}
		}
		Set<String> leftKeys = new HashSet<String>();
		for (Record r : this) {
			String k = joinKey(r, keys);
			leftKeys.add(k);
			Record o = right.get(k);
			if (o != null) {
				for (Map.Entry<String, Object> e : o.entrySet()) {
					if (!r.containsKey(e.getKey())) {
						r.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		if (full) {
			for (Record o : other) {
				String k = joinKey(o, otherKeys);
				if (!leftKeys.contains(k)) {
					leftKeys.add(k);
					add(o.copy());
				}
			}
		}
		return this;
	}

	private static String joinKey(Record r, String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(r.getString(k)).append('\u0001');
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- group / map

	/**
	 * 按 groupCol 分组，保留每组第一条的 groupCol、keepCol，sumCol 为组内合计
	 */
	public RecordSet groupSum(String groupCol, String keepCol, String sumCol) {
		Map<String, Record> groups = new LinkedHashMap<String, Record>();
		Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
		for (Record r : this) {
			String k = r.getString(groupCol);
			if (!groups.containsKey(k)) {
				groups.put(k, Record.of(groupCol, r.get(groupCol), keepCol, r.get(keepCol)));
				sums.put(k, BigDecimal.ZERO);
			}
			sums.put(k, sums.get(k).add(r.getDecimal(sumCol)));
		}
		RecordSet rs = new RecordSet();
		for (Map.Entry<String, Record> e : groups.entrySet()) {
			Record g = e.getValue();
			g.put(sumCol, numberOf(sums.get(e.getKey())));
			rs.add(g);
		}
		return rs;
	}

	/**
	 * keyCol 值 -> valueCol 值
	 */
	public Record toRecord(String keyCol, String valueCol) {
		Record m = new Record();
		for (Record r : this) {
			m.put(r.getString(keyCol), r.get(valueCol));
		}
		return m;
	}

	/**
	 * col 值 -> 记录（同值时后者覆盖前者）
	 */
	public Map<String, Record> toRecordMap(String col) {
		Map<String, Record> m = new LinkedHashMap<String, Record>();
		for (Record r : this) {
			m.put(r.getString(col), r);
		}
		return m;
	}

	/**
	 * col 值 -> 该值的所有记录
	 */
	public Map<String, RecordSet> toRecordSetMap(String col) {
		Map<String, RecordSet> m = new LinkedHashMap<String, RecordSet>();
		for (Record r : this) {
			String k = r.getString(col);
			RecordSet rs = m.get(k);
			if (rs == null) {
				rs = new RecordSet();
				m.put(k, rs);
			}
			rs.add(r);
		}
		return m;
	}

	/**
	 * col1 值 -> (col2 值 -> 记录)
	 */
	public Map<String, Map<String, Record>> toRecordMapping(String col1, String col2) {
		Map<String, Map<String, Record>> m = new LinkedHashMap<String, Map<String, Record>>();
		for (Record r : this) {
			String k1 = r.getString(col1);
			Map<String, Record> sub = m.get(k1);
			if (sub == null) {
				sub = new LinkedHashMap<String, Record>();
				m.put(k1, sub);
			}
			sub.put(r.getString(col2), r);
		}
		return m;
	}

	/**
	 * 按 col 去重（保留每个值的第一条）的拷贝
	 */
	public RecordSet uniqueCopy(String col) {
		Set<String> seen = new HashSet<String>();
		RecordSet rs = new RecordSet();
		for (Record r : this) {
			if (seen.add(r.getString(col))) {
				rs.add(r.copy());
			}
		}
		return rs;
	}

	// ---------------------------------------------------------------- sort

	/**
	 * 按 col 排序（数值按大小，其他按字符串），asc 为 true 时升序；返回本集合
	 */
	public RecordSet sort(final String col, final boolean asc) {
		Collections.sort(this, new Comparator<Record>() {
			@Override
			public int compare(Record a, Record b) {
				int c = compareValues(a.get(col), b.get(col));
				return asc ? c : -c;
			}
		});
		return this;
	}

	// ---------------------------------------------------------------- columns

	public String[] getStringColumnValue(String col) {
		List<String> l = getStringColumnValues(col);
		return l.toArray(new String[l.size()]);
	}

	public List<String> getStringColumnValues(String col) {
		List<String> l = new ArrayList<String>(size());
		for (Record r : this) {
			l.add(r.getString(col));
		}
		return l;
	}

	public List<Long> getIntColumnValues(String col) {
		List<Long> l = new ArrayList<Long>(size());
		for (Record r : this) {
			l.add(r.getInt(col));
		}
		return l;
	}

	public String joinColumnValues(String col, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(get(i).getString(col));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- sum

	public long sumInt(String col) {
		long s = 0;
		for (Record r : this) {
			s += r.getInt(col);
		}
		return s;
	}

	/**
	 * 只合计大于 0 的值
	 */
	public long sumMoreInt(String col) {
		long s = 0;
		for (Record r : this) {
			long v = r.getInt(col);
			if (v > 0) {
				s += v;
			}
		}
		return s;
	}

	public float sumFloat(String col) {
		return sumDecimal(col).floatValue();
	}

	public BigDecimal sumDecimal(String col) {
		BigDecimal s = BigDecimal.ZERO;
		for (Record r : this) {
			s = s.add(r.getDecimal(col));
		}
		return s;
	}

	@Override
	public String toString() {
		return JsonUtils.toJson(this, false);
	}

	// ---------------------------------------------------------------- helpers

	private static boolean matches(Record r, Object[] colValues) {
		for (int i = 0; i + 1 < colValues.length; i += 2) {
			if (!valueEquals(r.get(String.valueOf(colValues[i])), colValues[i + 1])) {
				return false;
			}
		}
		return true;
	}

	static boolean valueEquals(Object a, Object b) {
		if (a instanceof Number || b instanceof Number) {
			BigDecimal x = Record.toDecimal(a);
			BigDecimal y = Record.toDecimal(b);
			if (x != null && y != null) {
				return x.compareTo(y) == 0;
			}
		}
		return Record.toStr(a).equals(Record.toStr(b));
	}

	static int compareValues(Object a, Object b) {
		String sa = Record.toStr(a);
		String sb = Record.toStr(b);
		if (sa.isEmpty() || sb.isEmpty()) {
			return sa.isEmpty() ? (sb.isEmpty() ? 0 : -1) : 1;
		}
		BigDecimal x = Record.toDecimal(a);
		BigDecimal y = Record.toDecimal(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		return sa.compareTo(sb);
	}

	private static Object numberOf(BigDecimal d) {
		BigDecimal s = d.stripTrailingZeros();
		if (s.scale() <= 0 && s.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
			return Long.valueOf(s.longValue());
		}
		return d;
	}
}
