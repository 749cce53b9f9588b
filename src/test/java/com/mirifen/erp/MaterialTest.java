package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Materials: a material put in is read and listed over HTTP; deleting it stamps DELETE_TIME and drops it from the list. */
public class MaterialTest extends ErpSeed {

	@Test
	public void materialIsReadListedAndDeleted() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		assertEquals("ET Milk", json(get("material/wl_get_single?ticket=" + t + "&WL_ID=78101")).getString("WL_NAME"));
		JSONArray page = json(get("material/wl_get_page_list?ticket=" + t + "&WL_NAME=ET%20Cup")).getJSONArray("DATAS");
		assertEquals(1, page.size());
		assertEquals("78102", page.getJSONObject(0).getString("WL_ID"));

		assertEquals("true", get("material/delete_wl?ticket=" + t + "&WL_ID=78102"));
		assertNotNull(one("select DELETE_TIME from t_sys_wl where WL_ID='78102'"));
		JSONObject after = json(get("material/wl_get_page_list?ticket=" + t + "&WL_NAME=ET%20Cup"));
		assertEquals(0, after.getIntValue("ROWS_COUNT"));
	}
}
