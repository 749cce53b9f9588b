/*
 * Reads groups and moves users between them through WeiXinReqService. getAllGroup fetches the
 * group list and maps each JSON entry to a Group. batchGroupMemberMove posts a list of open ids
 * with the target group id. Both run the answer through check before reading it.
 */
package com.mirifen.weixinapi.wxuser.group;

import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.WeiXinReqService;
import com.mirifen.weixinapi.core.req.model.user.Group;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 分组管理 (cgi-bin/groups/...).
 */
public class JwGroupAPI {

	/**
	 * 查询所有分组
	 */
	public static List<Group> getAllGroup(String accessToken) throws WexinReqException {
		String s = WeiXinReqService.get(WeiXinReqService.url("/cgi-bin/groups/get", accessToken));
		JSONObject o = WeiXinReqService.check(s);
		List<Group> groups = new ArrayList<Group>();
		JSONArray arr = o.optJSONArray("groups");
		// A missing groups array yields an empty list, not null.
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject g = arr.getJSONObject(i);
				Group group = new Group();
				group.setId(g.optString("id"));
				group.setName(g.optString("name"));
				// count defaults to "0" when absent, while id and name default to empty strings.
				group.setCount(g.optString("count", "0"));
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * 批量移动用户分组; returns the errmsg ("ok").
	 */
	public static String batchGroupMemberMove(String accessToken, List<String> openIds, String groupId) throws WexinReqException {
		JSONObject body = new JSONObject();
		// JSONArray.fromObject turns the list into a JSON array, so an empty list is sent as [].
		body.put("openid_list", JSONArray.fromObject(openIds));
		body.put("to_groupid", groupId);
		String s = WeiXinReqService.post(WeiXinReqService.url("/cgi-bin/groups/members/batchupdate", accessToken), body.toString());
		return WeiXinReqService.check(s).optString("errmsg");
	}
}
