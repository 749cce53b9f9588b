/*
 * Walks one package price through create, read, update and delete with a signed-in ticket. Every
 * call after the first is keyed on the PACKAGE_ID read back from the table.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Package prices: a price per box size is made, read by its id, changed and deleted. */
public class PackageConfigTest extends ErpSeed {

	@Test
	public void packagePriceIsMadeChangedAndDeleted() throws Exception {
		String t = signIn();
		sql("delete from t_sys_package_config where SPEC in ('7801','7802')");
		assertEquals("true", get("sysPackageConfig/create_package_config?ticket=" + t + "&spec=7801&price=3.5"));
		String id = String.valueOf(one("select PACKAGE_ID from t_sys_package_config where SPEC='7801'"));
		assertEquals(3.5, json(get("sysPackageConfig/package_config_get_single?ticket=" + t + "&packageId=" + id)).getDoubleValue("PRICE"), 0.001);

		assertEquals("true", get("sysPackageConfig/update_package_config?ticket=" + t + "&packageId=" + id + "&spec=7802&price=4"));
		JSONObject changed = json(get("sysPackageConfig/package_config_get_single?ticket=" + t + "&packageId=" + id));
		assertEquals("7802", changed.getString("SPEC"));
		assertEquals("true", get("sysPackageConfig/delete_package_config?ticket=" + t + "&packageId=" + id));
		// A second delete of the same id answers "false", so the answer tells whether a row was
		// removed.
		assertEquals("false", get("sysPackageConfig/delete_package_config?ticket=" + t + "&packageId=" + id));
	}
}
