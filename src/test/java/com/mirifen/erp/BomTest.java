/*
 * Tests BOM version endpoints for products 78301 and 78302. Versions are made over HTTP, while the
 * BOM and its material rows are inserted by SQL under the new version's id. The first test reads
 * the version back, copies it and deletes one material. The second copies a version that holds no
 * BOM. Clearing runs child to parent: materials, then BOMs, then versions.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** BOM: a version made over HTTP holds a BOM of two materials; copying the version copies BOM and materials, removing a material leaves the other. */
public class BomTest extends ErpSeed {

	@Test
	public void bomVersionIsCreatedReadCopiedAndEdited() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		// Materials are found through their BOMs, so they must go before the BOM rows.
		sql("delete from t_sys_product_bom_wl where BOM_ID in (select BOM_ID from t_sys_product_bom where PRO_ID='78301')");
		sql("delete from t_sys_product_bom where PRO_ID='78301'");
		sql("delete from t_sys_product_bom_version where PRO_ID='78301'");

		assertTrue(json(get("bom/create_bom_version?ticket=" + t + "&PRO_ID=78301&VERSION_NAME=v1&REMARK=first")).getBooleanValue("success"));
		// After the clearing this is the product's only version.
		String version = (String) one("select BOM_VERSION_ID from t_sys_product_bom_version where PRO_ID='78301'");
		// BOM 78311 is tied to the new version by the bound BOM_VERSION_ID.
		sql("insert into t_sys_product_bom(BOM_ID,PRO_ID,BOM_NAME,CREATE_TIME,BOM_VERSION_ID,STATUS) values('78311','78301','yogurt',now(),?,1)", version);
		// Milk counts 2 and cup counts 1. The version's material list then has 2 entries.
		sql("insert into t_sys_product_bom_wl(BOM_ID,WL_ID,WL_COUNT,CREATE_TIME) values('78311','78101','2',now()),('78311','78102','1',now())");

		JSONObject all = json(get("bom/all_pro_bom?ticket=" + t + "&PRO_ID=78301")).getJSONObject("data");
		// The version map is keyed by version id.
		assertEquals("v1", all.getJSONObject("version").getJSONObject(version).getString("VERSION_NAME"));
		JSONArray wls = JSONArray.parseArray(get("bom/getAllWlByBomVersion?ticket=" + t + "&BOM_VERSION_ID=" + version));
		assertEquals(2, wls.size());

		assertTrue(json(get("bom/copy_version_by_versionId?ticket=" + t + "&BOM_VERSION_ID=" + version)).getBooleanValue("success"));
		// The copy is the version whose id differs from the original, and it gets number 2.
		assertEquals("2", String.valueOf(one("select VERSION_NUMBER from t_sys_product_bom_version where PRO_ID='78301' and BOM_VERSION_ID<>?", version)));
		// The copied BOM holds both materials, so the join counts 2.
		assertEquals("2", String.valueOf(one("select count(*) from t_sys_product_bom_wl w join t_sys_product_bom b on b.BOM_ID=w.BOM_ID"
				+ " where b.PRO_ID='78301' and b.BOM_VERSION_ID<>?", version)));

		// Removing the cup from BOM 78311 leaves the milk as its only material.
		assertEquals("true", get("bom/delete_pro_bom_wl?ticket=" + t + "&BOM_ID=78311&WL_ID=78102"));
		JSONArray left = JSONArray.parseArray(get("bom/all_pro_bom_wl?ticket=" + t + "&BOM_ID=78311"));
		assertEquals(1, left.size());
		assertEquals("78101", left.getJSONObject(0).getString("WL_ID"));
	}

	/** A version that holds no BOM yet is copied too. */
	@Test
	public void bomVersionWithoutBomIsCopied() throws Exception {
		String t = signIn();
		// Only versions are cleared for 78302; no BOM rows are made for it.
		sql("delete from t_sys_product_bom_version where PRO_ID='78302'");
		assertTrue(json(get("bom/create_bom_version?ticket=" + t + "&PRO_ID=78302&VERSION_NAME=v1&REMARK=empty")).getBooleanValue("success"));
		String version = (String) one("select BOM_VERSION_ID from t_sys_product_bom_version where PRO_ID='78302'");
		assertTrue(json(get("bom/copy_version_by_versionId?ticket=" + t + "&BOM_VERSION_ID=" + version)).getBooleanValue("success"));
		// The original plus its copy make 2 versions.
		assertEquals("2", String.valueOf(one("select count(*) from t_sys_product_bom_version where PRO_ID='78302'")));
	}
}
