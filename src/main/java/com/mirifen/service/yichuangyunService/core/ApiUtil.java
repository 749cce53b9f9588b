/*
 * Holds the connection settings and endpoint URLs for the customer-service platform named by
 * CurrentService. At class initialization it reads that platform's row from t_kefu_sass to get an
 * auth code, a server address and a signing key, then builds each endpoint from the server
 * address. Endpoints containing %1$s are String.format templates that take a ticket or user id. It
 * also parses a=1&b=2 style text and signs parameter maps with the key.
 */
package com.mirifen.service.yichuangyunService.core;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.Map;
import java.util.TreeSet;

public class ApiUtil {

    /**
     * Set only by init(), from the configuration row; KEY is what getParamsSign signs with.
     */
    private static String AUTH_CODE;
    private static String SERVER;
    private static String KEY;
    /**
     * Declared before the static block, so Java's textual initialization order sets it before
     * init() uses it to find the configuration row.
     */
    private static String CurrentService = "易创云客服";

    public static final String ORDER_CHAT;
    public static final String AGENT_ORDER_LIST;
    public static final String AGENT_ORDER_LIST_WITH_ID;
    public static final String AGENT_ORDER_DETAILS;
    public static final String AGENT_MANY_ORDER;
    public static final String AGENT_CREATE_ORDER;
    public static final String AGENT_UPDATE_ORDER;
    public static final String AGENT_UPDATE_MANY_ORDERS;
    public static final String AGENT_DELETE_ORDER;
    public static final String AGENT_DELETE_MANY_ORDERS;
    public static final String AGENT_ORDER_INCIDENTS_LIST;
    public static final String AGENT_ORDER_PROBLEM_LIST;
    public static final String AGENT_ORDER_COLLABORATORS;
    public static final String USER_LIST;
    public static final String USER_INFO;
    public static final String INFO_OF_MINE;
    public static final String INFO_OF_MANY;
    public static final String CREATE_USER_INFO;
    public static final String MERGE_USER;
    public static final String UPDATE_USER_INFO;
    public static final String DELETE_USER;
    public static final String SEARCH_USER;

    static {
        // Must run before the assignments below, which concatenate SERVER; otherwise every URL
        // would begin with the text null.
        init();
        ORDER_CHAT = SERVER + "/apiv2/tickets/%1$s/comments.json";

        AGENT_ORDER_LIST = SERVER + "/apiv2/tickets.json";
        AGENT_ORDER_LIST_WITH_ID = SERVER + "/apiv2/users/%1$s/tickets.json";
        AGENT_ORDER_DETAILS = SERVER + "/apiv2/tickets/%1$s.json";
        // The show_many, update_many and delete_many URLs end in ids= so the caller can append an
        // id list.
        AGENT_MANY_ORDER = SERVER + "/apiv2/tickets/show_many.json?ids=";
        AGENT_CREATE_ORDER = SERVER + "/apiv2/tickets.json";
        AGENT_UPDATE_ORDER = SERVER + "/apiv2/tickets/%1$s.json";
        AGENT_UPDATE_MANY_ORDERS = SERVER + "/apiv2/tickets/update_many.json?ids=";
        AGENT_DELETE_ORDER = SERVER + "/apiv2/tickets/%1$s.json";
        AGENT_DELETE_MANY_ORDERS = SERVER + "/apiv2/tickets/delete_many.json?ids=";
        AGENT_ORDER_INCIDENTS_LIST = SERVER + "/apiv2/tickets/%1$s/incidents.json";
        AGENT_ORDER_PROBLEM_LIST = SERVER + "/apiv2/tickets/problems.json";
        AGENT_ORDER_COLLABORATORS = SERVER + "/apiv2/tickets/%1$s/collaborators.json";

        USER_LIST = SERVER + "/apiv2/users.json";
        USER_INFO = SERVER + "/apiv2/users/%1$s.json";
        INFO_OF_MINE = SERVER + "/apiv2/users/me.json";
        INFO_OF_MANY = SERVER + "/apiv2/users/show_many.json?ids=";
        CREATE_USER_INFO = SERVER + "/apiv2/users.json";
        MERGE_USER = SERVER + "/apiv2/users/%1$s/merge.json";
        UPDATE_USER_INFO = SERVER + "/apiv2/users/%1$s.json";
        DELETE_USER = SERVER + "/apiv2/users/%1$s.json";
        SEARCH_USER = SERVER + "/apiv2/users/search.json?query=%1$s";
    }

    private static void init() {
        Record config = SqlEx.getTable("t_kefu_sass").findsEq("SASS_NAME", CurrentService).getFirstRecord();
        String idCode = config.getString("ID_CODE");
        String pwd = config.getString("PWD");
        // The auth code is the id code and the password joined by a colon, then Base64-encoded.
        AUTH_CODE = Encoders.toBase64(idCode + ":" + pwd);
        SERVER = config.getString("SERVER");
        KEY = config.getString("KEY");
    }

    public static String getAuthCode() {return AUTH_CODE;}

    /**
     * Parses "a=1&b=2" into a=1, b=2; a pair with no "=" throws ArrayIndexOutOfBoundsException,
     * and a value keeps any further "=" it contains.
     */
    public static JsonParams getPushParams(String content) {
        JsonParams param = new JsonParams();
        // Empty content still splits into one empty pair, which has no = and so throws; a=1&b=
        // gives b the empty string.
        String [] data = content.split("&");
        for (String e:data) {
            String [] ee = e.split("=", 2);
            param.put(ee[0],ee[1]);
        }
        return param;
    }

    public static String getParamsSign(Map<String , Object> p) {
        Record re = new Record();
        // Keys are copied in ascending String order, so the signed text doesn't depend on the
        // map's iteration order; a null key makes the TreeSet throw NullPointerException.
        TreeSet<String> set = new TreeSet<>(p.keySet());
        for (String k :set) {
            re.put(k,p.get(k));
        }
        String str = Tools.buildUrlParams(re);
        // The MD5 covers the built parameter string, then an &, then KEY; the returned string
        // carries the parameters and the sign but not the key.
        String sign = Encoders.toMD5(str + "&" + KEY);
        return str + "&sign=" + sign;
    }
}
