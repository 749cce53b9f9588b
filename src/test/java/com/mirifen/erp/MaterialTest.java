package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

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

	/** The stock warning export (milk: 20 in stock, 5 a day, warned 10 days ahead; cup: 100, 1 a day) gives a link that downloads the file. */
	@Test
	public void stockWarningExportDownloadsTheWrittenFile() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		sql("update t_sys_wl set SAFE_PERIOD=10, WL_DAILY_USED=5 where WL_ID='78101'");
		sql("update t_sys_wl set SAFE_PERIOD=10, WL_DAILY_USED=1 where WL_ID='78102'");
		sql("delete from t_sys_wl_kc where KC_ID in ('78111','78112')");
		sql("insert into t_sys_wl_kc(KC_ID,WL_ID,K_COUNT) values('78111','78101',20),('78112','78102',100)");
		String url = json(postJson("material/excel_wl_get_inventoryWarning?ticket=" + t, "{\"WL_NAME\":\"ET \"}")).getString("url");
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(download(url)))) {
			HSSFSheet sheet = wb.getSheetAt(0);
			String all = "";
			for (int r = 0; r <= sheet.getLastRowNum(); r++)
				for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++)
					all += sheet.getRow(r).getCell(c) + "|";
			assertEquals(all, true, all.contains("ET Milk|") && !all.contains("ET Cup|"));
		}
	}
}
