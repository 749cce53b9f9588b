/*
 * A fastjson JSONObject extended with typed, defaulting and mandatory getters for parameter maps.
 * Lenient getters such as getInt, getLong and getBigDecimal fall back to a default on null or
 * unparsable values. The check getters throw ServerException 10012 for a missing key and 10017 for
 * a bad type. getEntity copies the keys onto a bean through its setters, recursing into nested
 * maps and lists of maps, and caches the bean in this map under the class name. clear empties
 * nested maps and lists before the object itself.
 */
package com.mirifen.repertory.channel.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.sql.StringHelper;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JsonParams extends JSONObject {
    /**
     * Set only by the QueryParams constructor; null otherwise.
     */
    private QueryParams qp;
    public static final String CLASS_NAME = JsonParams.class.getName();
    private static ParserConfig DEF_PARSER_CONFIG = new ParserConfig();
    private static final boolean isSimpleGetEntity = false;

    public JsonParams() {
        super();
    }

    public JsonParams(QueryParams qp) {
        super();
        this.qp = qp;
    }

    public JsonParams(Map map) {
        super(map);
    }

    public JsonParams(String jsonStr) {
        super();
        try {
            // A null or empty string leaves the object empty. Newlines are stripped before
            // parsing, and any parse error is swallowed, which also leaves the object empty.
            if (null == jsonStr || jsonStr.isEmpty()) {
                return;
            }
            putAll(parseObject(jsonStr.replace("\n","")));
        } catch (Exception e) {
        }
    }

    @Override
    public JsonParams clone() {
        return Tools.clone(this);
    }

    /**
     * The bean is cached in this map under c.toString(), for example "class a.b.Foo". A later call
     * returns that same instance when the stored value's class is exactly c.
     */
    public <T> T getEntity(Class<T> c) {
        Object obj = get(c.toString());
        if (obj != null && obj.getClass() == c) {
            return (T) obj;
        }
        T entity = getEntity(c, this);
        put(c.toString(), entity);
        return entity;
    }

    /**
     * Walks c and then each superclass. For each declared field it reads the map value with the
     * same name and passes it to the setter named by StringHelper.asserSetMethodName, whose
     * parameter is the field's type.
     */
    private <T> T getEntity(Class<T> c, Map map) {
        T obj = Tools.mustInstance(c);
        Class cls = c;
        while (cls != null) {
            Field[] flds = cls.getDeclaredFields();
            for (Field fld : flds) {
                String fldName = fld.getName();
                Object value = map.get(fldName);
                if (value instanceof List) {
                    List list = (List) value;
                    // A list whose first element is a Map is converted in place: each element
                    // becomes a bean of the field's generic element type, so the list stored in
                    // the source map is modified.
                    if (!list.isEmpty() && list.get(0) instanceof Map) {
                        Type[] types = ((ParameterizedType) fld.getGenericType()).getActualTypeArguments();
                        if (types.length == 0) {
                            continue;
                        }
                        Class type = parseType(types[0]);
                        for (int i = 0; i < list.size(); i++) {
                            Map en = (Map) list.get(i);
                            list.set(i, getEntity(type, en));
                        }
                    }
                } else if (value instanceof Map) {
                    // A nested map becomes a bean of the field's declared type before it reaches
                    // the setter.
                    value = getEntity(fld.getType(), (Map) value);
                }
                // Each field is handled on its own: a missing setter or a failed cast or invoke is
                // printed, the loop moves to the next field, and that property keeps its default.
                try {
                    Method method = cls.getDeclaredMethod(StringHelper.asserSetMethodName(fldName), fld.getType());
                    value = TypeUtils.cast(value, fld.getType(), DEF_PARSER_CONFIG);
                    method.invoke(obj, value);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            cls = cls.getSuperclass();
        }
        return obj;
    }

    /**
     * For a wildcard such as "? extends Foo", the first upper bound Foo is used. A plain Class is
     * returned as it is. Anything else, such as a nested parameterized type, throws the 10017 type
     * error.
     */
    private Class parseType(Object obj) {
        if (obj instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) obj;
            return (Class) wildcardType.getUpperBounds()[0];

        } else if (obj instanceof Class) {
            return (Class) obj;
        }
        throwTypeError(obj + "");
        return null;
    }

    /**
     * Any exception from Tools.safe is swallowed and null is returned.
     */
    public <T> T safeGet(String k, Class<T> type) {
        try {
            Object obj = get(k);
            return Tools.safe(obj, type);
        } catch (Exception e) {

        }
        return null;
    }

    public String getStringDef(String k) {
        Object v = get(k);
        if (v == null) return "";
        return v.toString();
    }

    public String getString(String k, String def) {
        Object v = get(k);
        return v == null ? def : v.toString();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public Boolean getBoolean(String key, boolean def) {
        // Returns the stored Boolean, or def when the key is absent.
        Boolean v = getBoolean(key);
        try {
            if (v != null) {
                return v;
            }
            return def;
        } catch (Throwable t) {
            return def;
        }
    }

    /**
     * Parses the trimmed text, so " 42 " gives 42. A null or unparsable value such as "4.2" gives
     * def.intValue().
     */
    public Integer getInt(String k, Number def) {
        Object v = get(k);
        try {
            if (v == null) {
                return def.intValue();
            }
            return Integer.valueOf(v.toString().trim());
        } catch (Throwable e) {
            return def.intValue();
        }
    }

    public JsonParams set(String key, Object value) {
        put(key, value);
        return this;
    }


    /**
     * Same approach as getInt: the text is trimmed before parsing, and null or unparsable input
     * returns def.
     */
    public Long getLong(String k, long def) {
        Object v = get(k);
        if (null == v) {
            return def;
        }
        try {
            return Long.valueOf(v.toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A missing or unparsable value yields 0 rather than null.
     */
    public Integer getInteger(String key) {
        return getInt(key, 0);
    }

    public BigDecimal getBigDecimal(String k, BigDecimal def) {
        Object v = get(k);
        if (null == v) {
            return def;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Throws 10012 for the first key whose value is null or whose text is empty; later keys are
     * not checked.
     */
    public void check(String... keys) {
        for (int i = 0; i < keys.length; i++) {
            Object obj = get(keys[i]);
            if (obj == null || obj.toString().isEmpty()) {
                throwMissingError(keys[i]);
            }
        }
    }

    public String checkGetString(String key) {
        Object v = get(key);
        if (v == null) {
            throwMissingError(key);//不会执行下面的代码
            return "";
        }
        return v.toString();
    }

    public JSONArray checkGetArray(String key) {
        JSONArray array = getArray(key);
        if (null == array) {
            throwMissingError(key);//不会执行下面的代码
        }
        return array;
    }

    /**
     * A String value is wrapped as {key: value} and a Map is copied in. Anything else, including
     * an absent key, yields an empty JsonParams, never null.
     */
    public JsonParams getObject(String key) {
        Object obj = get(key);
        JSONObject re = null;
        if (obj instanceof String) {
            re = new JSONObject();
            re.put(key, obj);
        } else if (obj instanceof Map) {
            re = super.getJSONObject(key);
        }
        JsonParams s = new JsonParams();
        if (re != null) {
            s.putAll(re);
        }
        return s;
    }

    /**
     * A String becomes a one-element array and a List goes through getJSONArray; any other type,
     * or an absent key, returns null.
     */
    public JSONArray getArray(String key) {
        Object obj = get(key);
        JSONArray array = null;
        if (obj instanceof java.lang.String) {
            array = new JSONArray();
            array.add(obj);
        } else if (obj instanceof java.util.List) {
            array = getJSONArray(key);
        }
        return array;
    }

    public JSONArray getArrayDef(String key) {
        JSONArray array = getArray(key);
        // Also falls back to an empty array when StringUtil.isEmptyDisable accepts the first
        // element's text.
        if (array == null || (array.size() > 0 && StringUtil.isEmptyDisable(array.get(0) + ""))) {
            array = new JSONArray();
        }
        return array;
    }

    @Override
    public JSONArray getJSONArray(String key) {
        Object obj = get(key);
        if (obj instanceof java.lang.String) {
            return null;
        }
        return super.getJSONArray(key);
    }

    /**
     * The value passes through Long, so intValue keeps only the low 32 bits; for example
     * 4294967297 becomes 1.
     */
    public Integer checkGetInt(String key) {
        return checkGetLong(key).intValue();
    }

    /**
     * The catch also covers checkGetString, so a missing key surfaces as the 10017 type error
     * rather than 10012.
     */
    public BigDecimal checkGetDecimal(String key) {
        try {
            return new BigDecimal(checkGetString(key));
        } catch (Throwable t) {
            throwTypeError(key);
            return null;
        }
    }

    /**
     * Unlike getLong, the text is not trimmed, so " 5" fails with 10017.
     */
    public Long checkGetLong(String key) {
        Object v = get(key);
        Long re = null;
        if (v == null) {
            throwMissingError(key);//不会执行下面的代码
        }
        try {
            re = Long.valueOf(v.toString());
        } catch (Exception e) {
            throwTypeError(key);
        }
        return re;
    }

    public QueryParams getQueryParams() {
        return qp;
    }

    private void throwMissingError(String key) {
        throw new ServerException(10012, "Missing parameter '%s'", new Object[]{key});
    }

    private void throwTypeError(String key) throws ServerException {
        throw new ServerException(10017, "TypeError parameter '%s'", new Object[]{key});
    }

    @Override
    public void clear() {
        if (isEmpty()) {
            return;
        }
        Tools.loop(this, new Loop() {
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
        super.clear();
    }
}
