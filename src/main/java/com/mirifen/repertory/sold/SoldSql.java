package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SoldImpl 的参数化 SQL:语句里的值只写 ?,实际值按顺序以 PreparedStatement 参数传入。
 * 集合或数组参数展开成 ?,?,...(用于 IN (?));空集合展开成 NULL(IN (NULL) 不匹配任何行)。
 * 连接与行的读法同 SQLExecutor。
 */
final class SoldSql extends SQLExecutor {

    SoldSql(ConnectionFactory connectionFactory, String dbs) {
        super(connectionFactory, dbs);
    }

    RecordSet query(String sql, Object... args) {
        List<Object> values = new ArrayList<Object>();
        String s = expand(sql, args, values);
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(s)) {
            bind(ps, values);
            try (ResultSet rs = ps.executeQuery()) {
                return readRecordSet(rs, null);
            }
        } catch (SQLException e) {
            throw sqlError(e, s);
        }
    }

    int update(String sql, Object... args) {
        List<Object> values = new ArrayList<Object>();
        String s = expand(sql, args, values);
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(s)) {
            bind(ps, values);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw sqlError(e, s);
        }
    }

    private static void bind(PreparedStatement ps, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v instanceof Boolean)
                v = ((Boolean) v) ? 1 : 0;
            ps.setObject(i + 1, v);
        }
    }

    /** 把集合/数组参数的 ? 展开,并收集所有参数值(引号内的 ? 不算占位符) */
    static String expand(String sql, Object[] args, List<Object> values) {
        if (args == null)
            args = new Object[0];
        StringBuilder sb = new StringBuilder(sql.length() + 16);
        int ai = 0;
        boolean inQuote = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                inQuote = !inQuote;
                sb.append(c);
            } else if (c == '?' && !inQuote) {
                if (ai >= args.length)
                    throw new IllegalArgumentException("too few sql parameters: " + sql);
                Object a = args[ai++];
                Collection<?> col = null;
                if (a instanceof Collection)
                    col = (Collection<?>) a;
                else if (a instanceof Object[])
                    col = java.util.Arrays.asList((Object[]) a);
                if (col == null) {
                    sb.append('?');
                    values.add(a);
                } else if (col.isEmpty()) {
                    sb.append("NULL");
                } else {
                    boolean first = true;
                    for (Object o : col) {
                        if (!first)
                            sb.append(',');
                        sb.append('?');
                        values.add(o);
                        first = false;
                    }
                }
            } else {
                sb.append(c);
            }
        }
        if (ai != args.length)
            throw new IllegalArgumentException("too many sql parameters: " + sql);
        return sb.toString();
    }
}
