/*
 * Keeps per-thread request state on one Current instance stored in a ThreadLocal: a servlet
 * Context, an arbitrary object, a lock Key and an Http wrapper. Every static accessor goes through
 * getCurrent, so a thread only sees its own values. removeCurrent nulls the fields and drops the
 * thread's entry, so a later call on a reused thread starts from a new instance.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.entity.t_users;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.global.base.common.lock.Key;

public class Current {
    /**
     * initialValue supplies a fresh instance on a thread's first get and again after remove.
     */
    private static ThreadLocal<Current> current = new ThreadLocal<Current>() {
        @Override
        protected Current initialValue() {
            return new Current();
        }
    };

    private Current() {
    }

    private static Current getCurrent() {
        Current c = current.get();
        if (c == null) {
            c = new Current();
            current.set(c);
        }
        return c;
    }


    private Context context;

    private Object obj = null;

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException at the caller's
     * assignment, not here.
     */
    public static <T> T get() {
        return (T) getCurrent().obj;
    }


    public static void set(Object val) {
        getCurrent().obj = val;
    }


    private Key key;

    public static Key getKey() {
        return getCurrent().key;
    }

    public static Key setKey(Key key) {
        getCurrent().key = key;
        return key;
    }

    /**
     * With no context set, it returns an unsaved user built from Tools.getIp and the system user
     * id. Otherwise it loads the row for the context's user id, passing 300 to dql, and records
     * the display name with the current time in DynamicRegister's shared login map, overwriting
     * any earlier time for that name.
     */
    public static t_users getUser() {
        Context context = getCurrent().context;
        if (context == null) {
            t_users u = new t_users();
            u.setDisplayName(Tools.getIp());
            u.setUserId(Tools.getSystemUserId());
            return u;
        }
        t_users user = SqlEx.dql(300).select("*").from(t_users.tableName)
                .where("USER_ID ='" + context.getUser_id() + "'").toEntity(t_users.class);
        DynamicRegister.getErpLogin().put(user.getDisplayName(), DateUtils.now());
        return user;
    }

    public static void setContext(Context context) {
        getCurrent().context = context;
    }


    public static Context getContext() {
        return getCurrent().context;
    }

    static void removeContext() {
        getCurrent().context = null;
    }


    private Http http;

    /**
     * Creates an empty Http on first use, so callers get the same non-null object for the rest of
     * the thread's state.
     */
    public static Http getHttp() {
        Current c = getCurrent();
        Http h = c.http;
        if (h == null) {
            c.http = new Http();
            return c.http;
        }
        return h;
    }

    static void setHttp(Http h) {
        getCurrent().http = h;
    }

    /**
     * Besides emptying the Http fields, this also clears obj and key, so it resets more than the
     * Http wrapper.
     */
    static void removeHttp() {
        Current c = getCurrent();
        Http h = c.http;
        h.body = null;
        h.req = null;
        h.res = null;
        h.currentGlobal = null;
        h.err = null;
        h.result = null;
        Tools.clear(h.query);
        h.query = null;
        c.http = null;
        c.obj = null;
        c.key = null;
    }

    public static void removeKey() {
        Current c = getCurrent();
        c.key = null;
    }

    /**
     * Runs in three steps: clear the context, then the Http wrapper, obj and key, then remove the
     * ThreadLocal entry.
     */
    static void removeCurrent() {
        removeContext();
        removeHttp();
        current.remove();
    }

}
