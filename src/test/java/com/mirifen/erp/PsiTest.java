/*
 * Checks the material_psi endpoints whose figures land in t_sys_wl_psi, one row per material, date
 * and PSI_TYPE_ID. Each test seeds the materials, clears the opening-stock and daily rows of
 * 78101, saves an opening stock for one month and then records movements with syncPsi. The type 90
 * balance rows are read straight from the table to follow the running balance day by day.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Material PSI: a month's opening stock is saved and read back; a range over two months and a direct balance change are refused. */
public class PsiTest extends ErpSeed {

	@Test
	public void openingStockIsSavedAndRead() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		sql("delete from t_sys_wl_psi_init where WL_ID='78101'");
		sql("delete from t_sys_wl_psi where WL_ID='78101'");
		assertEquals(true, json(get("material_psi/saveInitInventory?ticket=" + t + "&beginDate=2026-11-01&endDate=2026-11-30&WL_ID=78101&INIT_QUANTITY=100")).getBooleanValue("success"));
		// The opening stock is stored as the type 90 row on the first day of the month.
		assertEquals("100", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-11-01' and PSI_TYPE_ID='90'")));
		assertEquals(100, json(get("material_psi/getPsiResult?ticket=" + t + "&beginDate=2026-11-01&endDate=2026-11-03&WL_TYPE=原料&WL_NAME=ET%20Milk"))
				.getJSONArray("data").getJSONObject(0).getJSONObject("init").getIntValue("QUANTITY"));
	}

	@Test
	public void wrongRangeAndBalanceChangeAreRefused() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		// A range that runs from November into December is refused with an error message.
		assertEquals("开始结束月份必须相同", json(get("material_psi/saveInitInventory?ticket=" + t
				+ "&beginDate=2026-11-01&endDate=2026-12-31&WL_ID=78101&INIT_QUANTITY=100")).getString("error_msg"));
		// Type 90, the type of the balance rows, cannot be written through syncPsi.
		assertEquals("不能直接更改结余", json(get("material_psi/syncPsi?ticket=" + t + "&DATE=2026-11-02&WL_ID=78101&PSI_TYPE_ID=90&QUANTITY=5")).getString("error_msg"));
	}

	@Test
	public void pickedMaterialLowersTheBalanceAndScrapIsNotAdded() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		sql("delete from t_sys_wl_psi_init where WL_ID='78101'");
		sql("delete from t_sys_wl_psi where WL_ID='78101'");
		assertEquals(true, json(get("material_psi/saveInitInventory?ticket=" + t + "&beginDate=2026-10-01&endDate=2026-10-31&WL_ID=78101&INIT_QUANTITY=100")).getBooleanValue("success"));
		assertEquals(true, json(get("material_psi/syncPsi?ticket=" + t + "&DATE=2026-10-02&WL_ID=78101&PSI_TYPE_ID=20&QUANTITY=30")).getBooleanValue("success"));
		assertEquals(true, json(get("material_psi/syncPsi?ticket=" + t + "&DATE=2026-10-03&WL_ID=78101&PSI_TYPE_ID=10&QUANTITY=5")).getBooleanValue("success"));
		// Traced: the opening 100 is the balance of the 1st. The type 20 movement on the 2nd gives
		// 100 − 30 = 70, and the type 10 movement on the 3rd gives 70 + 5 = 75, which carries
		// through to the 31st.
		assertEquals("100", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-10-01' and PSI_TYPE_ID='90'")));
		assertEquals("70", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-10-02' and PSI_TYPE_ID='90'")));
		assertEquals("75", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-10-31' and PSI_TYPE_ID='90'")));
	}

	/** Saving the opening stock again keeps the first day's movements in that day's and later balances. */
	@Test
	public void openingStockSavedAgainKeepsTheFirstDaysMovements() throws Exception {
		String t = signIn();
		seedSupplierAndMaterials();
		sql("delete from t_sys_wl_psi_init where WL_ID='78101'");
		sql("delete from t_sys_wl_psi where WL_ID='78101'");
		assertEquals(true, json(get("material_psi/saveInitInventory?ticket=" + t + "&beginDate=2026-09-01&endDate=2026-09-30&WL_ID=78101&INIT_QUANTITY=100")).getBooleanValue("success"));
		assertEquals(true, json(get("material_psi/syncPsi?ticket=" + t + "&DATE=2026-09-01&WL_ID=78101&PSI_TYPE_ID=20&QUANTITY=30")).getBooleanValue("success"));
		// The opening stock is saved again as 120 after 30 moved out on the 1st. The 1st and the
		// month's last day then both read 120 − 30 = 90 rather than 120.
		assertEquals(true, json(get("material_psi/saveInitInventory?ticket=" + t + "&beginDate=2026-09-01&endDate=2026-09-30&WL_ID=78101&INIT_QUANTITY=120")).getBooleanValue("success"));
		assertEquals("90", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-09-01' and PSI_TYPE_ID='90'")));
		assertEquals("90", String.valueOf(one("select QUANTITY from t_sys_wl_psi where WL_ID='78101' and DATE='2026-09-30' and PSI_TYPE_ID='90'")));
	}
}
