/*
 * Gathers a request's parameters into one ordered map, caches it on the request and offers typed
 * getters over it. create reads the plain parameters first, then the parsed multipart fields and
 * files, so a multipart part overrides a parameter with the same name. Getters fall back to a
 * default, while the check variants throw ServerException with PARAM_ERROR for missing or
 * non-numeric values.
 */
package com.mirifen.basedevss.base.web;

import com.mirifen.basedevss.ServerException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 请求参数: the parameters of one request (query string, form body, multipart fields and files).
 * Values are Strings, FileItems for uploaded files, or whatever code put in.
 */
public class QueryParams extends LinkedHashMap<String, Object> {

	/**
	 * The request attribute under which create caches its map, so every caller handling one
	 * request shares it.
	 */
	private static final String ATTR = QueryParams.class.getName();
	private static final int PARAM_ERROR = 10002;

	/**
	 * Reads the parameters of the request once; later calls for the same request return the same object.
	 */
	public static QueryParams create(HttpServletRequest req) {
		Object old = req.getAttribute(ATTR);
		if (old instanceof QueryParams)
			return (QueryParams) old;
		QueryParams qp = new QueryParams();
		try {
			// The encoding only takes effect if it is set before the parameters are first read.
			// UTF-8 is used only when the client named none.
			if (req.getCharacterEncoding() == null)
				req.setCharacterEncoding("UTF-8");
			for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
				String[] v = e.getValue();
				// Only the first value of a repeated parameter is kept; a parameter with no values
				// becomes an empty string.
				qp.put(e.getKey(), v == null || v.length == 0 ? "" : v[0]);
			}
			if (ServletFileUpload.isMultipartContent(req)) {
				List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req);
				for (FileItem item : items) {
					// Form fields are decoded as UTF-8 text, and file parts are stored as the
					// FileItem itself.
					qp.put(item.getFieldName(), item.isFormField() ? item.getString("UTF-8") : item);
				}
			}
		} catch (Exception e) {
			throw new ServerException(PARAM_ERROR, "读取请求参数出错: " + e.getMessage());
		}
		req.setAttribute(ATTR, qp);
		return qp;
	}

	/** Every parameter as a String (files left out). */
	public Map<String, String> getAll() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : entrySet()) {
			if (!(e.getValue() instanceof FileItem))
				m.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
		}
		return m;
	}

	/** A copy of the parameters as the caller sent them. */
	public QueryParams getUserParams() {
		QueryParams qp = new QueryParams();
		qp.putAll(this);
		return qp;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		Object v = get(key);
		// A file value counts as absent here, so getString on an upload field returns def.
		if (v == null || v instanceof FileItem)
			return def;
		return v.toString();
	}

	public String checkGetString(String key) {
		String v = getString(key, null);
		if (v == null)
			throw new ServerException(PARAM_ERROR, "缺少参数: " + key);
		return v;
	}

	public int getInt(String key, int def) {
		return (int) getInt(key, (long) def);
	}

	public long getInt(String key, long def) {
		Object v = get(key);
		// A stored Number is returned as is, and blank or missing text gives def. Other text must
		// parse as a long: " 42 " gives 42, while "4.2" throws.
		if (v instanceof Number)
			return ((Number) v).longValue();
		String s = v == null ? "" : v.toString().trim();
		return s.isEmpty() ? def : toLong(key, s);
	}

	public int checkGetInt(String key) {
		// A missing value throws the missing-parameter error first; non-integer text then throws
		// from toLong.
		return (int) toLong(key, checkGetString(key).trim());
	}

	public float checkGetFloat(String key) {
		String s = checkGetString(key).trim();
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			throw new ServerException(PARAM_ERROR, "参数不是数字: " + key + "=" + s);
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String s = getString(key, "").trim();
		if (s.isEmpty())
			return def;
		// Only "true" (any case) or "1" count as true. Other non-blank text, such as "yes", gives
		// false, not def.
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public FileItem getFile(String key) {
		Object v = get(key);
		return v instanceof FileItem ? (FileItem) v : null;
	}

	public FileItem checkGetFile(String key) {
		FileItem f = getFile(key);
		if (f == null)
			throw new ServerException(PARAM_ERROR, "缺少文件: " + key);
		return f;
	}

	private static long toLong(String key, String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new ServerException(PARAM_ERROR, "参数不是整数: " + key + "=" + s);
		}
	}
}
