package com.mirifen.basedevss.base.web.webmethod;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.ErrorUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.repertory.channel.utils.JsonParams;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the methods of a subclass that carry @WebMethod("module/name"): a request whose path
 * (without the context path and the leading '/') equals the value calls the method. Its parameters
 * are filled by type: HttpServletRequest, HttpServletResponse, QueryParams, JsonParams (others get
 * null). The result is written as JSON; NoResponse writes nothing, DirectResponse its text as it is.
 * An error is written as {"error_code":..,"error_msg":..}.
 */
public class WebMethodServlet extends HttpServlet {

	private static final Logger L = Logger.getLogger(WebMethodServlet.class);

	private final Map<String, Method> invokers = new LinkedHashMap<String, Method>();

	public WebMethodServlet() {
		// Walks from the subclass up to, not including, this class, so a subclass method wins over
		// one higher up with the same value.
		for (Class<?> c = getClass(); c != null && c != WebMethodServlet.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				WebMethod wm = m.getAnnotation(WebMethod.class);
				if (wm == null)
					continue;
				for (String value : wm.value()) {
					// Leading slashes are dropped so "/a/b" and "a/b" name the same api; the first
					// method found keeps it.
					String api = value.replaceFirst("^/+", "");
					if (!invokers.containsKey(api)) {
						// Lets private and protected methods be invoked.
						m.setAccessible(true);
						invokers.put(api, m);
					}
				}
			}
		}
	}

	/** The @WebMethod values this servlet serves. */
	public Set<String> getInvokerApi() {
		// A live view of the map, which is filled only in the constructor.
		return invokers.keySet();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		invoke(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		invoke(req, resp);
	}

	/**
	 * Called after the method ran (t is what it threw, or null). Returning false means the hook
	 * answered the request itself and nothing more is written.
	 */
	protected boolean invokerAfter(Object result, Throwable t, HttpServletRequest req, HttpServletResponse res) {
		return true;
	}

	private void invoke(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Path after the context path with leading '/' removed; getRequestURI has no query string.
		String api = req.getRequestURI().substring(req.getContextPath().length()).replaceFirst("^/+", "");
		Method m = invokers.get(api);
		if (m == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, api);
			return;
		}
		Object result = null;
		Throwable error = null;
		try {
			result = m.invoke(this, arguments(m, req, resp));
		} catch (InvocationTargetException e) {
			// The method's own exception is unwrapped so the hook and the error reply see it, not
			// the reflection wrapper.
			error = e.getCause();
		} catch (Throwable e) {
			error = e;
		}
		// invokerAfter sees errors too; returning false skips both the log and the error reply.
		if (!invokerAfter(result, error, req, resp))
			return;
		if (error != null) {
			L.error(null, error, api);
			ServerException se = ErrorUtils.wrapResponseError(error);
			Map<String, Object> err = new LinkedHashMap<String, Object>();
			err.put("error_code", se.code);
			err.put("error_msg", se.getMessage());
			// Errors still go out with status 200; the client tells them apart by error_code.
			output(null, req, resp, JsonUtils.toJson(err, false), HttpServletResponse.SC_OK, "application/json");
			return;
		}
		Class<?> type = m.getReturnType();
		// A null result writes nothing only when the declared type is void, NoResponse or
		// DirectResponse; otherwise null is written as JSON.
		if (result instanceof NoResponse || (result == null
				&& (type == void.class || type == NoResponse.class || type == DirectResponse.class)))
			return;
		if (result instanceof DirectResponse) {
			// The method may set its own content type before returning; text/html is used only
			// when none was set.
			if (resp.getContentType() == null)
				resp.setContentType("text/html");
			resp.setCharacterEncoding("UTF-8");
			String text = ((DirectResponse) result).content;
			resp.getWriter().write(text == null ? "" : text);
			resp.getWriter().flush();
			return;
		}
		output(null, req, resp, JsonUtils.toJson(result, false), HttpServletResponse.SC_OK, "application/json");
	}

	private Object[] arguments(Method m, HttpServletRequest req, HttpServletResponse resp) {
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			// Matched by exact class; subclasses and any other parameter type get null.
			if (t == HttpServletRequest.class)
				args[i] = req;
			else if (t == HttpServletResponse.class)
				args[i] = resp;
			else if (t == QueryParams.class)
				args[i] = queryParams(req);
			else if (t == JsonParams.class)
				args[i] = jsonParams(req);
		}
		return args;
	}

	private static QueryParams queryParams(HttpServletRequest req) {
		// Params already attached through JsonParams are reused, so both argument types share one
		// parsed set.
		Object jp = req.getAttribute(JsonParams.CLASS_NAME);
		if (jp instanceof JsonParams && ((JsonParams) jp).getQueryParams() != null)
			return ((JsonParams) jp).getQueryParams();
		return QueryParams.create(req);
	}

	private static JsonParams jsonParams(HttpServletRequest req) {
		Object jp = req.getAttribute(JsonParams.CLASS_NAME);
		if (jp instanceof JsonParams)
			return (JsonParams) jp;
		QueryParams qp = QueryParams.create(req);
		JsonParams params = new JsonParams(qp);
		// The params are copied in as well as passed to the constructor, then stored on the
		// request for later lookups.
		params.putAll(qp);
		req.setAttribute(JsonParams.CLASS_NAME, params);
		return params;
	}

	/**
	 * Writes text with the given status and content type (UTF-8). When the request (or qp, if given)
	 * holds a "callback" parameter that is a script name (e.g. jQuery1_2 or a.b), the text is wrapped
	 * as JSONP.
	 */
	protected static void output(QueryParams qp, HttpServletRequest req, HttpServletResponse resp, String text,
			int status, String contentType) throws IOException {
		// With qp given a missing callback is "", which fails the pattern below.
		String callback = qp == null ? req.getParameter("callback") : qp.getString("callback", "");
		// Only letters, digits, '_', '$' and dots wrap the text: callback=cb gives cb({...}); with
		// type application/javascript.
		if (callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
			text = callback + "(" + text + ");";
			contentType = "application/javascript";
		}
		resp.setStatus(status);
		resp.setContentType(contentType);
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write(text == null ? "" : text);
		resp.getWriter().flush();
	}
}
