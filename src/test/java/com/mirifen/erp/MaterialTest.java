/*
 * Drives the material endpoints over HTTP and checks both their answers and the rows they leave.
 * Each test gets a ticket from signIn, passes it on every call, and seeds rows through ErpSeed
 * helpers or plain SQL, deleting its own earlier rows first so that reruns start alike. Ids 78101
 * and 78102 are ET Milk and ET Cup.
 */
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
		// Reading DELETE_TIME back shows that the row stays in t_sys_wl after the delete and is
		// only stamped.
		assertNotNull(one("select DELETE_TIME from t_sys_wl where WL_ID='78102'"));
		JSONObject after = json(get("material/wl_get_page_list?ticket=" + t + "&WL_NAME=ET%20Cup"));
		assertEquals(0, after.getIntValue("ROWS_COUNT"));
	}

	/** The stock warning export (milk: 20 in stock, 5 a day, warned 10 days ahead; cup: 100, 1 a day) gives a link that downloads the file. */
	@Test
	public void stockWarningExportDownloadsTheWrittenFile() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		// With these numbers milk lasts 20 / 5 = 4 days, inside its 10-day period, while cup lasts
		// 100 / 1 = 100 days; the assertion below expects only milk in the sheet.
		sql("update t_sys_wl set SAFE_PERIOD=10, WL_DAILY_USED=5 where WL_ID='78101'");
		sql("update t_sys_wl set SAFE_PERIOD=10, WL_DAILY_USED=1 where WL_ID='78102'");
		sql("delete from t_sys_wl_kc where KC_ID in ('78111','78112')");
		sql("insert into t_sys_wl_kc(KC_ID,WL_ID,K_COUNT) values('78111','78101',20),('78112','78102',100)");
		String url = json(postJson("material/excel_wl_get_inventoryWarning?ticket=" + t, "{\"WL_NAME\":\"ET \"}")).getString("url");
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(download(url)))) {
			HSSFSheet sheet = wb.getSheetAt(0);
			// Every cell is joined with a trailing "|", so a name matches only where a cell's text
			// ends with it. The inner loop's condition skips null rows.
			String all = "";
			for (int r = 0; r <= sheet.getLastRowNum(); r++)
				for (int c = 0; sheet.getRow(r) != null && c < sheet.getRow(r).getLastCellNum(); c++)
					all += sheet.getRow(r).getCell(c) + "|";
			assertEquals(all, true, all.contains("ET Milk|") && !all.contains("ET Cup|"));
		}
	}

	/** Copying a package plan copies its materials too. */
	@Test
	public void copiedPackagePlanKeepsItsMaterials() throws Exception {
		String t = signIn();
		// Children go first, and the LIKE also clears copies made by earlier runs.
		sql("delete from t_sys_package_material where TYPE_ID in (select TYPE_ID from t_sys_package_material_type where TYPE_NAME like 'ET Box%')");
		sql("delete from t_sys_package_material_type where TYPE_NAME like 'ET Box%'");
		sql("insert into t_sys_package_material_type(TYPE_ID,TYPE_NAME,VALID) values('78401','ET Box',1)");
		sql("insert into t_sys_package_material(TYPE_ID,WL_ID,WL_COUNT,WL_NAME,WL_TYPE) values('78401','78101',2,'ET Milk','包材'),('78401','78102',3,'ET Cup','包材')");
		assertEquals("true", get("material/copy_config?ticket=" + t + "&TYPE_ID=78401"));
		// The pairs are sorted by WL_ID, so the expected string is stable. The copy is found by
		// the source name plus the suffix the copy endpoint appends.
		assertEquals("78101:2,78102:3", one("select group_concat(concat(m.WL_ID,':',m.WL_COUNT) order by m.WL_ID) from t_sys_package_material m"
				+ " join t_sys_package_material_type t on t.TYPE_ID=m.TYPE_ID where t.TYPE_NAME='ET Box【副本】'"));
	}
}
