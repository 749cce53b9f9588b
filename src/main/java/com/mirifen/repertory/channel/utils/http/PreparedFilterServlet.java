/*
 * Prepares each request before the inherited web-method dispatch. OPTIONS requests go straight to
 * the parent. Other requests are wrapped in a RequestWrap backed by a fresh global map, their
 * parameters are parsed once into a JsonParams cached as a request attribute, and the Current http
 * state is filled. A login check then resolves the session Context unless the URI is in the
 * unchecked list; if it passes, super.service runs the method and the invokerAfter override
 * records the result, logs it and clears Current. Errors collect in one ServiceResult per request
 * and printError writes them out as a JSON string.
 */
package com.mirifen.repertory.channel.utils.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class PreparedFilterServlet extends WebMethodServlet {
    protected static final Logger log = Logger.getLogger(PreparedFilterServlet.class);
    /**
     * Filled lazily by getUnCheckedApiList; each entry is compared with the request URI after its
     * first "/" is removed.
     */
    private List<String> unCheckedApiList;
    /**
     * Entries select which URIs reach the logApiBefore/logApiAfter hooks, and "*" matches every
     * URI; the list starts empty, so the hooks stay silent until callers add entries through
     * getLogApiList.
     */
    private List<String> logApiList;
    private static final String TICKET = "ticket";//票据
    private static final String SIGN = "sign";
    /**
     * Session attribute key under which the resolved login Context is cached between requests.
     */
    private static final String USER_CONTENT = Context.class.getName();
    /**
     * Compared for exact equality, so a content type such as "mirifen/postjson; charset=UTF-8" is
     * not read as a JSON body and the query parameters are used instead.
     */
    private static final String BODY_JSON = "mirifen/postjson";
    private static final String _SUCCESS_RESULT = "_success";
    


    public PreparedFilterServlet() {
        logApiList = new CopyOnWriteArrayList<>();
    }

    @Override
    public final void init(ServletConfig config) throws ServletException {
        // The cast requires the container's servlet context to be Jetty's
        // ServletContextHandler.Context.
        DynamicRegister.getRegister().setContext((ServletContextHandler.Context) config.getServletContext());
        Global.get().serverStarting();
        super.init(config);
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // _doNext has already passed OPTIONS requests to the parent.
        if (!_doNext(req, resp)) return;
        // Fetched from the original request before wrapping; the wrapper falls back to the wrapped
        // request for this attribute name, so later calls find the same result object.
        ServiceResult success = _getCurrentSuccess(req);

        Map global = buildCurrentGlobal();
        // The wrapper buffers the body so it can be read again after getParams has consumed it.
        HttpServletRequest reqWarp = new RequestWrap(req, global);
        try {
            // action stores the parsed parameters as a request attribute, which the next line
            // reads back.
            action(global, reqWarp, resp);

            JsonParams param = (JsonParams) reqWarp.getAttribute(JsonParams.CLASS_NAME);

            boolean unChecked = false;

            List<String> lst = getUnCheckedApiList();
            if (lst != null) {
                for (String api : lst) {
                    if (unCheckedApi(reqWarp, api)) {
                        unChecked = true;
                        break;
                    }
                }
            }

            checkSafeBefore(param, reqWarp, resp);
            // Because of the short-circuit, checkSafe is skipped for unchecked APIs, so no Context
            // is set for them; checkSafeAfter then strips ticket, sign and the other client fields
            // before the method runs.
            boolean pass = unChecked || checkSafe(success, param, reqWarp, resp).success();
            checkSafeAfter(param, reqWarp, resp);
            if (pass) {
                _logApiBefore(param, reqWarp, resp);

                super.service(reqWarp, resp);

            } else {
                // Passing a null throwable makes the error body carry only the messages already
                // collected in the ServiceResult.
                printError(reqWarp, resp, null);
            }

        } catch (Exception e) {
    	// Catches failures from the checks and from the dispatched method itself, records the
    	// message and answers with the error body.
    	log.info(null, "service获取service异常" + e.toString() + req.getRequestURI());
    	success.addErrorMessage(e.getMessage());
            printError(reqWarp, resp, e);
        }
    }

    private void action(Map global, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        log.info(null, "action+开始");
        JsonParams param = getParams(req);
        Current.getHttp().setQuery(param).setReq(req).setRes(resp).setGlobal(global);
        log.info(null, "action+结束");
    }

    @Override
    protected final boolean invokerAfter(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
    	try {
    	    log.info(null, "invokerAfter+开始");
    		if(t!=null) {
    			t.printStackTrace();
    		}
            Http	http = Current.getHttp();
            http.setResult(result).setError(t);

            _logApiAfter(result, t, req, res);

            if (null == t) {
                return true;
            }
            ServiceResult success = _getCurrentSuccess(req);
            // An exception without a message falls back to toString, e.g. a bare
            // NullPointerException is recorded as "java.lang.NullPointerException".
            success.addErrorMessage(t.getMessage() == null ? t.toString() : t.getMessage());


            doError(result, t, req, res);
            printError(req, res, t);
            return false;
    	}catch (Exception e) {
        	log.info(null, "invokerAfter+异常" + e.toString());
        	e.printStackTrace();
		}finally {
			log.info(null, "invokerAfter+结束1");
			Current.removeCurrent();
			log.info(null, "invokerAfter+结束2");
		}
        return true;
    }

    /**
     * Hook for subclasses; the returned map becomes the wrapper's global attribute store for this
     * request.
     */
    protected Map buildCurrentGlobal() {
        return new HashMap();
    }

    protected boolean unCheckedApi(HttpServletRequest req, String api) throws ServerException {
        // "/channel_forecast/saleAlert4Erp3" becomes "channel_forecast/saleAlert4Erp3"; only the
        // first slash is removed, so any deeper path prefix must appear in the list entry.
        return req.getRequestURI().replaceFirst("/", "").equals(api);
    }

    /**
     * Empty hook, called only while apiLog is true and the URI matches logApiList.
     */
    protected void logApiAfter(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
    }


    protected void logApiBefore(JsonParams qp, HttpServletRequest req, HttpServletResponse res) {

    }

    /**
     * Empty hook, called from invokerAfter only when the method threw, before the error body is
     * written.
     */
    protected void doError(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
    }

    protected void checkSafeBefore(JsonParams params, HttpServletRequest req, HttpServletResponse res) throws ServerException {

    }

    /**
     * Errors from getContext are caught and added to the result instead of being thrown, so
     * service learns of them through the returned ServiceResult.
     */
    protected ServiceResult checkSafe(ServiceResult success, JsonParams params, HttpServletRequest req, HttpServletResponse res) throws ServerException {
        try {
        	Current.setContext(getContext(req,params.getQueryParams()));	
		} catch (Exception e) {
			log.info(null, "checkSafe异常" + e.toString());
			success.addErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
		}

        return success;
    }

    protected void checkSafeAfter(JsonParams params, HttpServletRequest req, HttpServletResponse res) throws ServerException {
        clearOther(params);
    	clearSign(params);
    }


    /**
     * Reuses the session Context when its ticket equals the request ticket, still calling
     * PortalContext with a false third argument and discarding that result. Otherwise it builds a
     * new Context with true and caches it in the session. Two error codes are rethrown with fixed
     * messages but the same code; any other ServerException is rethrown unchanged.
     */
    public static Context getContext(HttpServletRequest req,QueryParams qp) {
        Object context = req.getSession().getAttribute(USER_CONTENT);
        if (null != context && qp.getString(TICKET).equals(((Context)context).getTicket())) {

            PortalContext.getContext(req,qp,false,false);		
            
            return (Context)context;
        } else {
        	try {
                req.getSession().setAttribute(USER_CONTENT, context = PortalContext.getContext(req,qp,true,false));			
			} catch (ServerException e) {
				if(e.code==20107) {
					throw new ServerException(e.code,"请重新登录ERP",new Object[0]);
				}
				if(e.code==20104) {
					throw new ServerException(e.code,"请求参数验证错误,请联系相关技术",new Object[0]);
				}
				throw e;
			}
            return (Context)context;
        }
    }

    private void _logApiAfter(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
        // Only while apiLog is true; a failure while adding the API log entry is recorded as an
        // error log and does not stop the hook lookup.
        if (!apiLog) return;
        try {
            try {
            	LogService.getService().addApiLog();
            } catch (Throwable logerr) {
                LogService.getService().addErrLog(logerr, "apilogcuowu", result);
            }

            String uri = req.getRequestURI().replaceFirst("/", "");
            for (String api : logApiList) {
                if ("*".equals(api) || api.equals(uri)) {
                    logApiAfter(result, t, req, res);
                    break;
                }
            }
        }catch (Exception e) {
        	LogService.getService().addErrLog(e, "_logApiAfter", Current.getHttp().getQuery());
        }
    }


    private void _logApiBefore(JsonParams qp, HttpServletRequest req, HttpServletResponse res) {
        if (!apiLog) return;
        try {
            // Uses the same URI form as unCheckedApi, and the first matching entry ends the
            // search.
            String uri = req.getRequestURI().replaceFirst("/", "");
            for (String api : logApiList) {
                if ("*".equals(api) || api.equals(uri)) {
                    logApiBefore(qp, req, res);
                    break;
                }
            }
        }catch (Exception e) {
        	LogService.getService().addErrLog(e, "_logApiBefore", Current.getHttp().getQuery());
        }
    }


    private boolean _doNext(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // OPTIONS requests are handled entirely by the parent and skip parsing and login checks.
        if ("OPTIONS".equalsIgnoreCase(req.getMethod())) {
            super.service(req, resp);
            return false;
        }

        return true;
    }

    /**
     * Idempotent per request: the first call caches the JsonParams as an attribute and later calls
     * return it. For the JSON content type the fields come from the body and ticket/sign are
     * stripped later by checkSafeAfter; otherwise the query parameters are copied and stripped at
     * once. A non-empty ticket from Tools.getTicket that differs is written into the QueryParams
     * only, which checkSafe later reads.
     */
    public static JsonParams getParams(HttpServletRequest req) throws Exception {
        Object old;
        if((old = req.getAttribute(JsonParams.CLASS_NAME))!=null){
            return (JsonParams)old;
        }
        QueryParams qp = QueryParams.create(req);
        JsonParams params = new JsonParams(qp);
        req.setAttribute(JsonParams.CLASS_NAME, params);
        if (BODY_JSON.equals(req.getContentType())) {
            getJsonBody(req, params);
        } else {
            params.putAll(qp);
            clearOther(params);
            clearSign(params);
        }
        String newTicket = Tools.getTicket(req);
        if(!newTicket.isEmpty() && !newTicket.equals(qp.getString(TICKET))){
            qp.put(TICKET, newTicket);
        }
        return params;
    }

    /**
     * Parses only a body that starts with "{" and ends with "}", first as is and then URL-decoded;
     * if both parses fail, the params stay unchanged. Nested JSON values go only into the result,
     * while scalars go into both the result and the QueryParams.
     */
    private static JsonParams getJsonBody(HttpServletRequest req, JsonParams result) throws IOException {
    	//兼容post json
        if (null == result) {
            return null;
        }
        String line = _getBody(req);
        if (line.startsWith("{") && line.endsWith("}")) {
            JSONObject jsonObject;
            try {
                jsonObject = JSONObject.parseObject(line);
            } catch (Exception e)
            {
                try {
                    jsonObject = JSONObject.parseObject(URLDecoder.decode(line, "UTF-8"));
                }catch (Exception e1)
                {
                    return result;
                }
            }
            QueryParams qp = result.getQueryParams();
            for (Map.Entry<String, Object> e : jsonObject.entrySet()) {
                Object v = e.getValue();
                String k = e.getKey();
                if (v instanceof JSON) {
                    result.put(e.getKey(), v);
                } else {
                    if(v != null && !(SIGN.equals(k) || TICKET.equals(k))) {
                        // Scalars other than sign and ticket are URL-decoded, so {"q":"1+1"} gives
                        // "1 1" and {"n":"a%20b"} gives "a b".
                        v = URLDecoder.decode(v.toString(),"UTF-8");
                    }
                    result.put(e.getKey(), v);
                    qp.put(e.getKey(), v);
                }
            }
        }
        return result;
    }

    /**
     * Lines are joined without separators, so "{\n\"a\":1\n}" becomes {"a":1}; the raw text is
     * also kept in Current for error output. On failure it returns "", which getJsonBody then
     * skips.
     */
    private static String _getBody(HttpServletRequest req) {
        try {
            BufferedReader reader = req.getReader();
            StringBuilder sb = new StringBuilder();
            String line;
            while (null != (line = reader.readLine())) {
                sb.append(line);
            }
            String ret = sb.toString();
            Current.getHttp().setBody(ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        	return "";
        }
    }

    private static ServiceResult _getCurrentSuccess(HttpServletRequest req) {
        ServiceResult s;
        Object successObj = req.getAttribute(_SUCCESS_RESULT);
        // The instanceof test also rejects null, and the new result is stored so every later
        // caller in this request shares it.
        if (null != successObj && successObj instanceof ServiceResult) {
            s = (ServiceResult) successObj;
        } else {
            s = new ServiceResult();
            req.setAttribute(_SUCCESS_RESULT, s);
        }
        return s;
    }


    /**
     * The same map is logged pretty-printed and returned compact. error_code is a hash of the
     * first message, and concatenating "" makes a null message hash as "null". The error body is
     * passed to output with status 200, so clients tell errors apart by the body.
     */
    public static void printError(HttpServletRequest req, HttpServletResponse resp, Throwable t) {
        try {
            resp.setHeader("Access-Control-Allow-Origin", "*");
    	ServiceResult success = _getCurrentSuccess(req);
    	Map err_msg = new LinkedHashMap<>();
    	Map err = new LinkedHashMap<>();
    	err.put("error_type", 1);
    	err.put("error_url", req.getRequestURI());
    	err.put("error_query", req.getQueryString());
    	err.put("error_node", success.getErrors());
    	err.put("body", Current.getHttp().getQuery());
    	err.put("stack_msg", Tools.buildErrorMsg(t));
    	err_msg.put("error_log",err);
    	err_msg.put("error_msg", success.getFirstErrorMessage());
    	err_msg.put("error_code", Tools.hash(success.getFirstErrorMessage()+""));
    	String log_err = JsonUtils.toJson(err_msg, true);
    	String return_err= JsonUtils.toJson(err_msg, false); 
    	log.error(null, null,"ERRORDEVTEAM-操作人:"+Current.getUser().getDisplayName()+log_err);
    	LogService.getService().addErrLog(t, req.getRequestURI().replaceFirst("/", ""), err_msg);
    	output(null,req, resp, return_err, 200, "text/plain");
        } catch (Exception e) {
            e.printStackTrace();
            LogService.getService().addErrLog(e, req.getRequestURI().replaceFirst("/", ""), "打印错误时又出错"+req.getQueryString());
        }
    }

    public List<String> getUnCheckedApiList() {
        // Created and filled with its four entries on the first call only; later calls return the
        // same list, and callers may add to it.
        if (unCheckedApiList == null) {
            unCheckedApiList = new CopyOnWriteArrayList();
        /**
         * 兼容ERP3
         */
        unCheckedApiList.add("channel_forecast/checkEditable4Erp3");
        unCheckedApiList.add("channel_forecast/saleAlert4Erp3");
        unCheckedApiList.add("channel_forecast/save_forecast4Erp3");
        unCheckedApiList.add("channel_forecast/clearForecast4Erp3");
        }
        
        return unCheckedApiList;
    }

    /**
     * Returns the live list, so entries added by callers take effect on the next request.
     */
    public List<String> getLogApiList() {
        return logApiList;
    }

    /**
     * Defaults to true; setApiLog(false) skips both logging helpers, including the per-call API
     * log entry.
     */
    private boolean apiLog = true;



    public void setApiLog(boolean apiLog) {
        this.apiLog = apiLog;
    }

    
    /**
     * 移除sign和ticket
     */
    public static void clearSign(Map params) {
    	// Removing a missing key does nothing; an exception such as UnsupportedOperationException
    	// from a read-only map is logged and swallowed.
    	try {
    		params.remove(TICKET);
            params.remove(SIGN);
		} catch (Exception e) {
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~clearSign移除请求参数出错");
			log.info(null, "移除请求参数出错");
		}
    }
    /**
     * 移除其它不需要的参数
     */
    public static void clearOther(Map params) {
    	// Strips a fixed set of client fields; keys that are absent are ignored.
    	try {
    		params.remove("app_type");
            params.remove("user_type");
            params.remove("device_id");
            params.remove("location");
            params.remove("language");
            params.remove("version_code");
            params.remove("user_agent");
            params.remove("app_platform");
            params.remove("call_id");
            params.remove("sign_method");
            params.remove("callback");
            params.remove("fresh");
            params.remove("_");
            params.remove("channel_id");
            params.remove("ip_addr");
            params.remove("url");
            params.remove("frompage");
            
            params.remove("USER_IMG");
            params.remove("USER_FILE");
		} catch (Exception e) {
			log.info(null, "移除请求参数出错");
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~clearOther移除请求参数出错");
		}
    }
}
