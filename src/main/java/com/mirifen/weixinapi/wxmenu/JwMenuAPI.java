/*
 * Talks to WeChat's menu endpoints. createMenu posts the button list and returns errmsg after
 * check. getAllMenuConfigure reads the current menu and turns its JSON into a tree of
 * WeixinButtonExtend through the recursive buttons helper.
 */
package com.mirifen.weixinapi.wxmenu;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.core.req.model.menu.WeixinButton;
import com.mirifen.weixinapi.core.req.model.menu.config.CustomWeixinButtonConfig;
import com.mirifen.weixinapi.core.req.model.menu.config.WeixinButtonExtend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自定义菜单: create the menu and read the one in use.
 */
public class JwMenuAPI {

	/** 创建菜单; returns the errmsg ("ok"). */
	public static String createMenu(String accessToken, List<WeixinButton> buttons) throws WexinReqException {
		Map<String, Object> menu = new HashMap<String, Object>();
		// JsonUtils serialises the list under the key button, giving a body shaped like
		// {"button":[...]}.
		menu.put("button", buttons);
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/menu/create", accessToken), JsonUtils.toJson(menu, false));
		return WeiXinReqService.check(s).optString("errmsg");
	}

	/** 获取自定义菜单配置 (cgi-bin/get_current_selfmenu_info). */
	public static CustomWeixinButtonConfig getAllMenuConfigure(String accessToken) throws WexinReqException {
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/get_current_selfmenu_info", accessToken));
		JSONObject o = WeiXinReqService.check(s);
		CustomWeixinButtonConfig cb = new CustomWeixinButtonConfig();
		JSONObject info = o.optJSONObject("selfmenu_info");
		// A missing selfmenu_info or button array yields an empty list, not null.
		cb.setSelfmenu_info(buttons(info == null ? null : info.optJSONArray("button")));
		return cb;
	}

	/**
	 * Converts one level of buttons, and a null array gives an empty list. Nested buttons sit
	 * under sub_button.list and are converted by recursion, one level per call.
	 */
	private static List<WeixinButtonExtend> buttons(JSONArray arr) {
		List<WeixinButtonExtend> lst = new ArrayList<WeixinButtonExtend>();
		if (arr == null) {
			return lst;
		}
		for (int i = 0; i < arr.size(); i++) {
			JSONObject b = arr.getJSONObject(i);
			WeixinButtonExtend e = new WeixinButtonExtend();
			e.setName(b.optString("name"));
			// type, key and url stay null when absent, whereas name becomes an empty string.
			// Callers can therefore tell a missing type, key or url from an empty one.
			e.setType(b.has("type") ? b.optString("type") : null);
			e.setKey(b.has("key") ? b.optString("key") : null);
			e.setUrl(b.has("url") ? b.optString("url") : null);
			JSONObject sub = b.optJSONObject("sub_button");
			// json-lib can hand back a null-object for a JSON null rather than Java null, so both
			// cases are tested before the recursion reads list.
			if (sub != null && !sub.isNullObject()) {
				e.setSub_button(buttons(sub.optJSONArray("list")));
			}
			lst.add(e);
		}
		return lst;
	}
}
