/*
 * Wraps the menu that is read back as one list of WeixinButtonExtend nodes. Each node may hold its
 * own sub_button list.
 */
package com.mirifen.weixinapi.core.req.model.menu.config;

import java.util.List;

/**
 * The menu read back from cgi-bin/get_current_selfmenu_info (selfmenu_info.button).
 */
public class CustomWeixinButtonConfig {
	private List<WeixinButtonExtend> selfmenu_info;

	public List<WeixinButtonExtend> getSelfmenu_info() {
		return selfmenu_info;
	}

	public void setSelfmenu_info(List<WeixinButtonExtend> selfmenu_info) {
		this.selfmenu_info = selfmenu_info;
	}

}
