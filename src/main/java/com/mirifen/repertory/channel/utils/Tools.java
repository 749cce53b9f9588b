/*
 * Static helpers shared across the channel code: deep cloning, table-backed sequence numbers,
 * Excel export to file storage, request ticket lookup, product field filling, nested error maps
 * and a recursive walker over maps and collections. loop and _loop drive a Loop callback object:
 * loop records the root in the callback's base, _loop descends through collections, maps, entries
 * and strings calling the callback's hooks, and loop always clears the callback afterwards; clear
 * is built on this walker. Both genTimeSequence forms and the padded genNaturalSequence take their
 * number from the synchronized genNaturalSequence(String), and mustInstance falls back to the
 * UNSAFE field set in the static block.
 */
package com.mirifen.repertory.channel.utils;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.alibaba.rocketmq.common.UtilAll;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.Cookies;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.interceptor.Cglib;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

import sun.misc.Unsafe;

public class Tools {

    /**
     * Null gives 0; because Math.abs cannot represent the magnitude of Integer.MIN_VALUE, a
     * hashCode of that value comes back unchanged and negative.
     */
    public static int hash(Object obj) {
        if (obj == null)
            return 0;
        return Math.abs(obj.hashCode());

    }

    public static String getSystemUserId() {
        return "3000000000000000000";
    }

    public static String getSystemUserName() {
        // Looks up the display names for the fixed system user id through the user service and
        // takes DISPLAY_NAME from the first record.
        return GlobalLogics.getUser().getAllDisPlayNameByIDs(getSystemUserId()).getFirstRecord().getString("DISPLAY_NAME");
    }

    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) {
        if (obj == null)
            return null;
        T re = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            re = (T) ois.readObject();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        assert re != null;
        return re;
    }

    /**
     * 性能测试
     *
     * @param testMillis 测试的毫秒数
     * @param fn         测试的主体
     */
    public static int testMethod(int testMillis, Function<Integer, Object> fn) {
        // Calls fn repeatedly, passing the running count 0, 1, 2 and so on, until the wall clock
        // reaches begin plus testMillis; the clock is read after each call, so the last call can
        // run past the deadline, and the printed seconds use integer division (1500 ms prints 1).
        long begin = System.currentTimeMillis();
        long end = begin + testMillis;
        int count = 0;
        long i = begin;
        while (i < end) {
            Object message = fn.call(count);
            if (message != null)
                System.out.println(message);
            count++;
            i = System.currentTimeMillis();
        }
        System.out.println((testMillis / 1000) + "秒内  " + "总调用次数为 : " + count);
        return count;
    }

    public static Record excelResult(ExcelContext e) {
        // The prefilled data field wins when it holds rows; otherwise the rows come from
        // getData().
        if (e.data != null && !e.data.isEmpty()) return excelResult(e.sheetName, e.titles, e.data);
        return excelResult(e.sheetName, e.titles, e.getData());
    }

    public static Record excelResult(String sheetName, List titles, List data) {
        // Builds the xls bytes, then writes them to the storage class named by
        // service.export.excel.fileStorage; the file name joins the digits of DateUtils.now()
        // (with '-', ' ' and ':' removed) and data.hashCode(), so two exports in the same second
        // differ only when their data hashes differ.
        byte[] buff = InnovExcel.getNewInstance().createExcelBuffer(sheetName, titles, data);

        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", "")); // 实例化 sfs excel导出
        String file = "excel_" + DateUtils.now().replace("-", "").replace(" ", "").replace(":", "") + data.hashCode() + ".xls";

        OutputStream out = null;
        try {
            // The 16 KB buffer wraps the storage stream; an IOException becomes ServerException
            // 9000, and closeQuietly in finally closes the stream on both paths.
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9000, e);
        } finally {
            IOUtils.closeQuietly(out);
        }

        // The configured pattern receives the file name through %s; with the default pattern a
        // file excel_X.xls yields the url /exportFileStorage/excel_X.xls.
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        return Record.of("url", url0);
    }

    /**
     * 服务器 列表
     */
    public static RecordSet getServerInfo() {
        return SqlEx.dql().select("*").from("t_sys_server").toRecordSet();
    }

    /**
     * The request parameter named ticket is used first; only when it is null, empty or the literal
     * text "null" or "undefined" is the cookie of the same name read, and those same values from
     * the cookie become "".
     */
    public static String getTicket(HttpServletRequest req) {
        String ticket = "ticket";
        String oldTicket = req.getParameter(ticket);

        String newTicket = oldTicket;
        try {
            if (null == newTicket || newTicket.isEmpty() || newTicket.equals("null") || newTicket.equals("undefined")) {
                Cookie cookie = Cookies.getCookie(req, ticket);
                if (null != cookie)
                    newTicket = cookie.getValue();

                if (null == newTicket || newTicket.isEmpty() || newTicket.equals("null") || newTicket.equals("undefined"))
                    newTicket = "";
            }
        } catch (Exception e) {
            // A failure during the cookie lookup is printed and the parameter value is kept as the
            // result.
            e.printStackTrace();
        }

        // Guarantees the caller never receives null.
        if (newTicket == null) newTicket = "";

        return newTicket;
    }

    /**
     * 返回清理 库的个数
     */
    public static int clearMoreLib(Class clazz) {

        int clearQuantity = 0;

        return clearQuantity;
    }

    //前端过滤的编码与解码
    public static Object[] encodeFilter(Object... values) {
        int len = values.length;
        for (int i = 0; i < len; i++) {
            if (values[i] == null) {
                values[i] = "null";
            } else if (values[i] instanceof String) {
                values[i] = values[i].toString().replace("\'", "’").replace("(", "（").replace(")", "）");
            }
        }

        return values;
    }

    /**
     * Reverses encodeFilter in place; note that a real string "null" also turns into null, and
     * text that already held ’, （ or ） comes back as ASCII.
     */
    public static Object[] decodeFilter(Object... values) {
        int len = values.length;
        for (int i = 0; i < len; i++) {
            if ("null".equals(values[i])) {
                values[i] = null;
            } else if (values[i] instanceof String) {
                values[i] = values[i].toString().replace("’", "\'").replace("（", "(").replace("）", ")");
            }
        }

        return values;
    }

    /**
     * 判断 当前数据库环境 是否 属于线上
     */
    public static boolean isOnlineDb() {
        // 默认为 线上
        boolean isOnlineDb = true;

        try {
            // Takes element 1 of the randomly chosen database string split on "/" and reports
            // online unless it equals one fixed address; any exception, such as a string with
            // fewer than two parts, falls through to the online default.
            boolean isOnline = !"203.0.113.10".equals(SqlEx.getExe().getSqlExecutorExtend().getRandomDb().split("/")[1]);
            return isOnline;
        } catch (Exception e) {
        }

        // 默认为 线上
        return isOnlineDb;
    }

    public static boolean isOnlineServer() {
        Configuration cfg = GlobalConfig.get();
        String host = cfg.getString("server.host");
        if (!host.equals("localhost") && !host.equals("127.0.0.1"))
            return true;
        return false;
    }

    /**
     * 清除列表对象
     */
    public static void clear(final Object obj) {
        if (obj == null) return;
        // Holds the object's monitor for the whole clear; empty containers return early because
        // loop would not walk them anyway.
        synchronized (obj) {
            if (obj instanceof Map) if (((Map) obj).isEmpty()) return;
            if (obj instanceof Collection) if (((Collection) obj).isEmpty()) return;
            // _loop calls doMap and doList only for nested containers, and each hook empties its
            // container depth-first before _loop iterates it, so the iteration then finds nothing;
            // the root is not passed to a hook, hence the explicit clear below.
            loop(obj, new Loop() {
                @Override
                public boolean doMap(Map value) {
                    Tools.loop(value, this);
                    value.clear();
                    return true;
                }

                @Override
                public boolean doList(Collection value) {
                    Tools.loop(value, this);
                    value.clear();
                    return true;
                }
            });
            if (obj instanceof Map)
                ((Map) obj).clear();
            else if (obj instanceof Collection)
                ((Collection) obj).clear();
        }
    }

    /**
     * 生成带时间年月日的辅助号ID
     *
     * @param headCode 编号前缀
     */
    public static String genTimeSequenceDefault(String headCode, String table) {
        return genTimeSequence(headCode, table, "yyyyMMdd");
    }

    /**
     * The result is prefix, formatted date, underscore and sequence, so prefix PO with sequence 17
     * and the default format gives PO followed by yyyyMMdd digits and _17.
     */
    public static String genTimeSequence(String headCode, String table, String dateFormat) {

        int id = Tools.genNaturalSequence(table);
        return headCode + DateUtils.formatDate(new Date(), dateFormat) + "_" + id;
    }

    public static String genTimeSequence(String table, String dateFormat) {
        return genTimeSequence("", table, dateFormat);
    }

    /**
     * 生成 自然数连续编号
     *
     * @param length 编号总长度
     */
    public static String genNaturalSequence(String table, int length) {
        // 生成id
        int id = genNaturalSequence(table);

        // The generated text is used as the DecimalFormat pattern; with a six-zero pattern 42
        // formats as 000042, while numbers longer than the pattern keep all their digits.
        String format = RandomUtils.generateZeroString(length);
        String code = new DecimalFormat(format).format(id);

        return code;
    }

    /**
     * 生成 自然数连续编号
     */
    public static synchronized int genNaturalSequence(String table) {
        Record old = SqlEx.dql().select("CURRENT").from("t_sys_natural_sequence").where("SEQ_ID = '" + table + "'").toRecord();
        if (old.isEmpty()) {
            SqlEx.insert("t_sys_natural_sequence").column("CURRENT", "SEQ_ID").value(0, table).toResult();
        }
        long current = old.getInt("CURRENT");

        long next = current + 1;
        SqlEx.update("t_sys_natural_sequence").column("CURRENT").value(next).where("SEQ_ID = '" + table + "'").toResult();

        return (int) next;
    }

    /**
     * 拼接参数
     */
    public static String buildUrlParams(Map params) {
        // Params pass through PreparedFilterServlet.clearOther before the pairs are built from
        // what remains.
        PreparedFilterServlet.clearOther(params);

        List l = new ArrayList();
        for (Object ee : params.entrySet()) {
            Map.Entry e = (Map.Entry) ee;
            // Each pair is key=value with spaces turned into '+', so b with value x y gives b=x+y;
            // a null value is written as the text null.
            l.add(e.getKey().toString() + "=" + (e.getValue() + "").replace(String.valueOf(' '), "+"));
        }
        return SqlUtils.joinUnique("&", l);
    }

    @SuppressWarnings("unchecked")
    public static <T> T mustInstance(Class<T> clazz) {
        Object obj = null;
        try {
            obj = clazz.newInstance();
        } catch (Throwable e) {
            try {
                obj = UNSAFE.allocateInstance(clazz);
            } catch (InstantiationException e1) {
            }
        }
        assert obj != null;
        return (T) obj;
    }

    /**
     * A non-null obj is cast without a check, so a wrong type only surfaces as a
     * ClassCastException where the caller uses the result.
     */
    public static <T> T safe(Object obj, Class<T> clazz) {
        T re;
        if (obj == null) {
            re = mustInstance(clazz);
        } else {
            re = (T) obj;
        }
        return re;
    }

    /**
     * Shared fastjson parser configuration for every cast done by safe(Object, T).
     */
    private static ParserConfig DEF_PARSER_CONFIG = new ParserConfig();
    @SuppressWarnings("unchecked")
    public static <T> T safe(Object obj,T def) {
        if (obj == null) return def;
        T re;
        try {
            if(def instanceof Number) {
                BigDecimal num = new BigDecimal(obj.toString());
                re = (T)TypeUtils.cast(num,def.getClass(),DEF_PARSER_CONFIG);
            }else if(def instanceof String){
                re = (T) String.valueOf(obj);
            }else {
                re = (T) TypeUtils.cast(obj,def.getClass(),DEF_PARSER_CONFIG);
            }
        } catch (Throwable t) {re = def;}
        return re;
    }

    public static <A extends Annotation> A findAnnotation(Class claz, Class<A> ann) {
        // Plain classes use getAnnotation directly; Cglib subclasses walk up the superclass chain
        // to the first class carrying the annotation, which finds annotations on the proxied class
        // even when they are not @Inherited.
        if (!Cglib.class.isAssignableFrom(claz)) return (A) claz.getAnnotation(ann);
        for (Class clazz = claz; clazz != null; clazz = clazz.getSuperclass()) {
            Annotation a;
            if (null != (a = clazz.getAnnotation(ann)))
                return (A) a;
        }
        return null;
    }

    public static Class findFormAnnotation(Class clazz, Collection<Class<? extends Annotation>> annotations) {
        // Returns the type of the first annotation on clazz, in getAnnotations order, that is
        // assignable to any listed type, or null when none matches.
        for (Annotation a : clazz.getAnnotations()) {
            Class aClass = a.annotationType();

            for (Class e : annotations)
                if (e.isAssignableFrom(aClass)) return aClass;
        }
        return null;
    }

    /**
     * 获取基础api 带 path
     * @return  http://host:port/
     */
    public static String serverApiHead(){
        Configuration config = GlobalConfig.get();
        String host = config.getString("server.host");
        String port = config.getString("server.port");

        String apiHead = "http://" + host + ":" + port + "/";
        return apiHead;
    }

    public static RecordSet formatProName(RecordSet rs) {
        if (rs == null || rs.isEmpty()) return rs;

        // The product table is loaded once per call and each row is matched in memory; when PRO_ID
        // finds no product the PRODUCT_ID value is tried, and rows are updated in place and
        // returned as the same set.
        RecordSet pros = SqlEx.dql(500L).select("*").from("t_sys_product").toRecordSet();

        for (Record e : rs) {
            String proId = e.getString("PRO_ID");
            Record p = pros.findEq("PRO_ID", proId);
            if (p.isEmpty()) {
                proId = e.getString("PRODUCT_ID");
                p = pros.findEq("PRO_ID", proId);
            }
            e.put("PRO_NAME", p.getString("PRO_NAME_SX"));
        }
        return rs;
    }

    /**
     * @param rs 结果集里面包含 PRO_ID 或 PRODUCT_ID 字段
     */
    public static RecordSet formatProType(RecordSet rs) {
        if (rs == null || rs.isEmpty()) return rs;

        // Same lookup as formatProName, but copies PRO_TYPE_ID and PRO_TYPE instead of the name.
        RecordSet pros = SqlEx.dql(500L).select("*").from("t_sys_product").toRecordSet();

        for (Record e : rs) {
            String proId = e.getString("PRO_ID");
            Record p = pros.findEq("PRO_ID", proId);
            if (p.isEmpty()) {
                proId = e.getString("PRODUCT_ID");
                p = pros.findEq("PRO_ID", proId);
            }
            e.put("PRO_TYPE_ID",p.getString("PRO_TYPE_ID"));
            e.put("PRO_TYPE", p.getString("PRO_TYPE"));
        }
        return rs;
    }

    public static RecordSet formatProductType(RecordSet allProduct,RecordSet rs) {
        // The caller supplies the product set, so no query runs here; PRODUCT_ID is used only when
        // PRO_ID is empty, not when it fails to match, and rows with no matching product are left
        // untouched.
        if (rs == null || rs.isEmpty()) return rs;
        for (Record e : rs) {
            String proId = e.getString("PRO_ID");
            if(StringUtil.isEmpty(proId)){
                proId = e.getString("PRODUCT_ID");
            }
            Record p = allProduct.findEq("PRO_ID", proId);
            if (!p.isEmpty()) {
                e.put("PRO_TYPE_ID", p.getString("PRO_TYPE_ID"));
                e.put("PRO_SPEC", p.getString("PRO_SPEC"));
                e.put("PRO_TYPE", p.getString("PRO_TYPE"));
                e.put("PRO_NAME_SX",p.getString("PRO_NAME_SX"));
                e.put("pro_size",p.getString("pro_size"));

            }
        }
        return rs;
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Collection<T> list, T find) {
        if (list == null) return null;
        for (T t : list) if (find.equals(t)) return t;
        return null;
    }
    @SuppressWarnings("unchecked")
    public static List<String> contains(Collection<String> list, String str) {
        List<String> re = new ArrayList<>();
        for (String t : list) if (t == str) re.add(t); else if(str.contains(t)) re.add(t);
        return re;
    }
    @SuppressWarnings("unchecked")
    public static <T> List<T> finds(Collection<T> list, Function<T,Boolean> fn) {
        List<T> re = new ArrayList<>();
        for (T t : list) if (fn.call(t)) re.add(t);
        return re;
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(T[] list, T find) {
        // Matches by reference first, then by equals on find, so find must not be null.
        for (T t : list) if (find == t || find.equals(t)) return t;
        return null;
    }


    /**
     * Returns "" when the local host name cannot be resolved.
     */
    public static String getIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getLocalName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static <T> T warp(T t, Function<T, T> fn) {
        return fn.call(t);
    }
    public static LinkedHashMap buildErrorMsg(Throwable t){
        // Each cause becomes its own map nested under the key root of the previous one, so A
        // caused by B caused by C gives A's entries with root holding B's, and B's root holding
        // C's; a null t yields a map with only caller.
        LinkedHashMap baseErrorMap = buildErrorMsg0(t);
        Map rootErrorMap = baseErrorMap;
        Throwable root = t;
        if(t != null) {
            while ((root = root.getCause()) != null) {
                Map errorMap = buildErrorMsg0(root);
                rootErrorMap.put("root",errorMap);
                rootErrorMap = errorMap;
            }
        }
        return baseErrorMap;
    }
    private static LinkedHashMap buildErrorMsg0(Throwable t) {
        // The first key is the throwable's text mapped to its message; up to eleven frames follow,
        // keyed by class name, so later frames from the same class overwrite earlier ones and
        // fewer entries can appear.
        LinkedHashMap<String, Object> stack_msg = new LinkedHashMap<>();
        if(t != null) {
            stack_msg.put(t.toString(), t.getMessage());
            int i = 1;
            for (StackTraceElement s : t.getStackTrace()) {
                stack_msg.put(s.getClassName(), s.getMethodName() + "()   " + s.getLineNumber() + "行");
                if (i++ == 11) break;
            }
        }
        stack_msg.put("caller",getCallerSimple());
        return stack_msg;
    }
    /**
     * Shared empty list meaning no join characters, so only digits are collected.
     */
    private static ArrayList<Character> emptyCharacterList  = new ArrayList<Character>();

    public static LinkedList<String> catchNumberSequence(String str){
        return catchNumberSequence(str,emptyCharacterList);
    }
    /**
     * Splits str into runs of digits and join characters, flushing the last run after the loop;
     * a12.5b7 with '.' as join character gives 12.5 and 7, and with no join characters gives 12, 5
     * and 7.
     */
    public static LinkedList<String> catchNumberSequence(String str,List<Character> joinList){
        LinkedList<String> re = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if(c >= '0' && c <= '9' || find(joinList,c) != null){
                sb.append(c);
            }else if(sb.length() != 0){
                re.add(sb.toString());
                sb.setLength(0);
            }
        }
        if(sb.length() != 0){
            re.add(sb.toString());
        }
        return re;
    }
    public static void sortOfBigToSmall(List list) {
        Object[] arr = list.toArray();
        // Elements are compared by their string form parsed with a default of 0, largest first, so
        // 3, x and 10 come out as 10, 3, x; Arrays.sort on objects is stable, so ties keep their
        // order.
        Arrays.sort(arr, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                Integer i1 = UtilAll.asInt(o1 + "", 0);
                Integer i2 = UtilAll.asInt(o2 + "", 0);

                if (i1 < i2) {
                    return 1;
                } else if (i1.intValue() == i2.intValue())
                    return 0;

                return -1;
            }
        });
        // The list is refilled in place, so it must be modifiable.
        list.clear();
        for (Object o : arr) {
            list.add(o);
        }
    }
    /**
     * <p>            |--  doMap   -| --> _loop0
     * <p>  _loop0 --|             |
     * <p>            |--  doList  -| --> _loop0
     * <p>            |
     * <p>actual  <-  |--  doEntry
     * <p>            |
     * <p>            |--  doString
     * <p>
     * <p>一般用于 遍历所有 对象内的 map 并修改字符串
     * <p>
     * 一般 遍历map doEntry 和 doString 就够了
     */
    public static void loop(Object obj, Loop re) {

        try {
            // Only non-empty maps and collections are walked; the finally block still clears the
            // callback on early return, and a Loop.Stop thrown from a hook ends the walk quietly.
            if (!(obj instanceof Map && !((Map) obj).isEmpty() || obj instanceof Collection && !((Collection) obj).isEmpty()))
                return;
            // 只要此对象有子元素 才有必要遍历
            re.base = obj;
            // base marks the root so _loop skips doMap and doList for it.
            _loop(obj, re);
        } catch (Loop.Stop stop) {
        } finally {
            re.clear();
        }
    }

    private static void _loop(Object obj, Loop re) throws ServerException {
        // count grows for every node visited, including entries, strings, nulls and values that
        // get no hook.
        boolean isNotThis = obj != re.base;
        re.count++;
        Collection  list;
        Map map;
        Map.Entry e;

        if (obj instanceof Collection) {
            // list, map and entry are overwritten as the walk goes deeper and are not restored on
            // return, so after a child they point at the last container or entry visited.
            re.list = list = (Collection) obj;
            // A false result from doList or doMap skips that container's children.
            if (isNotThis && !re.doList(list)) return;
            int i = 0;
            for (Object o : list) {
                re.index = i;
                re.variable = i;
                _loop(o, re);
                i++;
            }
        } else if (obj instanceof Map) {
            re.map = map = (Map) obj;
            if (isNotThis && !re.doMap(map)) return;
            for (Object v : map.entrySet())
                _loop(v, re);
        } else if (obj instanceof Map.Entry) {
            re.entry = e = (Map.Entry) obj;
            // Keys are exposed through variable and key but never walked; only the entry's value
            // is descended into.
            re.variable = e.getKey();
            re.key = e.getKey();
            re.doEntry(e);
            _loop(e.getValue(), re);
        } else if (obj instanceof String) {
            re.doString((String) obj);
        } else if (obj == null) {
            re.doNull();
        }
    }

    /**
     * 获取调用栈（除此类 和 Reflection以外）
     */
    public static Set<Class> getCallerSimple() {
        // Drops repeated classes while keeping the first-seen order.
        return new LinkedHashSet<>(getCaller());
    }

    public static LinkedList<Class> getCaller() {
        LinkedList<Class> call = new LinkedList<Class>();
        int i = 0;
        Class c;
        // RETAIN_CLASS_REFERENCE is required for getDeclaringClass; frames of Tools are skipped,
        // and the first remaining class, the nearest one outside Tools, is removed afterwards.
        for (Class<?> f : StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).collect(java.util.stream.Collectors.toList()))) {
            if ((c = f) != Tools.class)
                call.add(c);
        }
        if (!call.isEmpty())
            call.removeFirst();
        return call;
    }
    public static Unsafe UNSAFE;
    static {
        try {
            // Reads the static theUnsafe field by reflection; if that fails the field stays null
            // and mustInstance's fallback cannot work.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe)f.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getDeliverJiuYeId(String deliverId) {

        // Whitespace-only input returns ""; the checks below use the untrimmed value, so " 2" is
        // returned unchanged.
        if(deliverId.trim().length() <= 0)
            return "";

        // 把配送方ID映射为对应的承运商ID，未映射的原样返回
        {
            if(deliverId.equals("2") || deliverId.equals("8")){
                return "1500000015";
            }
            if(deliverId.equals("84") || deliverId.equals("85") || deliverId.equals("86")){
                return "1500000016";
            }
            if(deliverId.equals("70")){
                return "1500000019";
            }
            if(deliverId.equals("22") || deliverId.equals("25")){
                return "1500000034";
            }
        }

        return deliverId;
    }
}
