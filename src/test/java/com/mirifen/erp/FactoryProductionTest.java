/*
 * Drives the factory_production endpoints over HTTP against a live database and checks both the
 * rows written and the answers. Each test clears its plan's production rows and replaces the loss
 * type and machine it uses. A production line is then recorded through update_production_pro. That
 * call needs a submitToken not used before, and an empty or existing PRODUCTION_ID chooses between
 * creating and updating. The export test downloads the generated sheet and parses it with POI to
 * check one row's cells.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Factory production: a production line is recorded against a plan, a repeated submission is refused, and a new submission updates the same line. */
public class FactoryProductionTest extends ErpSeed {

	@Test
	public void productionIsRecordedOncePerSubmission() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		PlanTest.seedPlan("78404", "ETP4", "2026-12-23");
		sql("delete from t_sys_production_product where PLAN_ID='78404'");
		sql("delete from t_sys_production where PLAN_ID='78404'");
		sql("replace into t_sys_production_loss_type(LOSS_TYPE_ID,LOSS_TYPE_NAME,STATUS,CREATE_TIME) values('78701','报废',1,now())");
		sql("replace into t_sys_production_machine(MACHINE_ID,MACHINE_NAME,FACTID,CREATE_TIME) values('78601','ET Filler',1,now())");
		// nanoTime makes the token new on every run, so the first submission is never taken for a
		// repeat of an earlier run.
		String token = "et" + System.nanoTime();
		// The parameters shared by every call; each call appends its own token, PRODUCTION_ID and
		// TRUE_COUNT.
		String rec = "factory_production/update_production_pro?ticket=" + t + "&PLAN_ID=78404&MACHINE_ID=78601&PRO_ID=78301&FACTID=1"
				+ "&NET_CONTENT=200&TOP_MATERIAL=x&PLAN_COUNT=20&PRO_LOSS_VALUE=2&LOSS_TYPE_ID=78701";

		JSONObject first = json(get(rec + "&submitToken=" + token + "&PRODUCTION_ID=&TRUE_COUNT=18"));
		assertTrue(first.getBooleanValue("success"));
		assertEquals("18", String.valueOf(one("select TRUE_COUNT from t_sys_production_product where PLAN_ID='78404' and PRO_ID='78301'")));
		// The loss value 2 over the true count 18 is 0.111, stored to two places as 0.11.
		assertEquals("0.11", one("select PRO_LOSS_ODDS from t_sys_production_product where PLAN_ID='78404'"));
		// Reusing the token is refused with an error_msg, and the line is not recorded again.
		assertEquals("请刷新页面", json(get(rec + "&submitToken=" + token + "&PRODUCTION_ID=&TRUE_COUNT=18")).getString("error_msg"));

		String production = (String) one("select PRODUCTION_ID from t_sys_production where PLAN_ID='78404'");
		// A new token together with the existing PRODUCTION_ID updates the line in place: the
		// count stays 1 and TRUE_COUNT becomes 19.
		assertTrue(json(get(rec + "&submitToken=" + token + "b&PRODUCTION_ID=" + production + "&TRUE_COUNT=19")).getBooleanValue("success"));
		assertEquals("1", String.valueOf(one("select count(*) from t_sys_production_product where PLAN_ID='78404'")));
		assertEquals("19", String.valueOf(one("select TRUE_COUNT from t_sys_production_product where PLAN_ID='78404'")));
	}

	@Test
	public void twoMachinesAreCreatedAndListed() throws Exception {
		String t = signIn();
		// Clears factory 78 and any earlier mixers, so exactly the machines made here are listed.
		sql("delete from t_sys_production_machine where FACTID='78' or MACHINE_NAME like 'ET Mixer%'");
		for (int i = 1; i <= 2; i++)
			assertTrue(json(get("factory_production/machine_create?ticket=" + t + "&MACHINE_NAME=ET%20Mixer" + i + "&MACHINE_UNIT=t&FACTID=78&MACHINE_TYPE=1")).getBooleanValue("success"));
		// A machine without MACHINE_UNIT is refused with an answer naming that field, and the
		// listing below still holds two.
		assertTrue(get("factory_production/machine_create?ticket=" + t + "&MACHINE_NAME=ET%20Mixer3&FACTID=78&MACHINE_TYPE=1").contains("MACHINE_UNIT"));
		assertEquals(2, json(get("factory_production/query_machine_all?ticket=" + t + "&FACTID=78")).getJSONArray("data").size());
	}

	/** The production's accuracy is its true count over its plan count, as each line's is. */
	@Test
	public void productionAccuracyIsTrueOverPlan() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		PlanTest.seedPlan("78406", "ETP6", "2026-12-25");
		sql("delete from t_sys_production_product where PLAN_ID='78406'");
		sql("delete from t_sys_production where PLAN_ID='78406'");
		sql("replace into t_sys_production_loss_type(LOSS_TYPE_ID,LOSS_TYPE_NAME,STATUS,CREATE_TIME) values('78701','报废',1,now())");
		sql("replace into t_sys_production_machine(MACHINE_ID,MACHINE_NAME,FACTID,CREATE_TIME) values('78601','ET Filler',1,now())");
		assertTrue(json(get("factory_production/update_production_pro?ticket=" + t + "&PLAN_ID=78406&MACHINE_ID=78601&PRO_ID=78301&FACTID=1&NET_CONTENT=200"
				+ "&TOP_MATERIAL=x&PLAN_COUNT=20&TRUE_COUNT=18&PRO_LOSS_VALUE=0&LOSS_TYPE_ID=78701&submitToken=et" + System.nanoTime() + "&PRODUCTION_ID=")).getBooleanValue("success"));
		// 18 true over 20 planned gives 0.90.
		assertEquals("0.90", one("select ACCURACY_VALUE from t_sys_production where PLAN_ID='78406'"));
	}

	/** The production export's row holds the line's date, product, counts, accuracy, loss values, loss rate, machine, top material and remark. */
	@Test
	public void productionExportRowHoldsEveryColumn() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		PlanTest.seedPlan("78407", "ETP7", "2026-12-27");
		sql("delete from t_sys_production_product where PLAN_ID='78407'");
		sql("delete from t_sys_production where PLAN_ID='78407'");
		sql("replace into t_sys_production_loss_type(LOSS_TYPE_ID,LOSS_TYPE_NAME,STATUS,CREATE_TIME) values('78701','报废',1,now())");
		sql("replace into t_sys_production_machine(MACHINE_ID,MACHINE_NAME,FACTID,CREATE_TIME) values('78601','ET Filler',1,now())");
		assertTrue(json(get("factory_production/update_production_pro?ticket=" + t + "&PLAN_ID=78407&MACHINE_ID=78601&PRO_ID=78301&FACTID=1&NET_CONTENT=200"
				+ "&TOP_MATERIAL=ET%20top&PLAN_COUNT=20&TRUE_COUNT=18&PRO_LOSS_VALUE=2&LOSS_TYPE_ID=78701&submitToken=et" + System.nanoTime() + "&PRODUCTION_ID=")).getBooleanValue("success"));
		sql("update t_sys_production_product set REMARK='ET remark' where PLAN_ID='78407'");
		sql("update t_sys_plan set STATE=1 where PLAN_ID='78407'");
		// The export answers with a url; the file behind it is downloaded and read as an .xls
		// workbook.
		String url = json(get("factory_production/excel_query_proPlan_limit?ticket=" + t + "&FACTID=1&KW_ID=78201&BEGIN_DATE=2026-12-27&END_DATE=2026-12-27")).getString("url");
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(download(url)))) {
			HSSFSheet sheet = wb.getSheetAt(0);
			String row = "";
			// Joins the data row's cells with '|'; a missing cell would appear as "null" and break
			// the match.
			for (int c = 0; c < sheet.getRow(1).getLastCellNum(); c++)
				row += sheet.getRow(1).getCell(c) + "|";
			// Numeric cells print as 20.0 and 18.0. Accuracy 18/20 appears as 90.00, the loss
			// value 2 sits in the middle, and the loss rate 2/18 appears as 11.00.
			assertTrue(row, row.startsWith("2026-12-27|ETY|20.0|18.0|90.00|") && row.contains("|2|") && row.endsWith("|11.00|ET Filler|ET top|ET remark|"));
			// The data row is as wide as the header row, so no column is left out.
			assertEquals(sheet.getRow(0).getLastCellNum(), sheet.getRow(1).getLastCellNum());
		}
		// a line with no loss value entered prints its loss types as not filled in
		sql("delete v from t_sys_production_loss_type_value v join t_sys_production_product p on p.PRODUCTION_PRO_ID=v.PRODUCTION_PRO_ID where p.PLAN_ID='78407'");
		url = json(get("factory_production/excel_query_proPlan_limit?ticket=" + t + "&FACTID=1&KW_ID=78201&BEGIN_DATE=2026-12-27&END_DATE=2026-12-27")).getString("url");
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(download(url)))) {
			// With the loss values removed, column 5 carries the not-filled-in text; the cell
			// itself is the message on failure.
			assertTrue(wb.getSheetAt(0).getRow(1).getCell(5) + "", (wb.getSheetAt(0).getRow(1).getCell(5) + "").equals("未填写"));
		}
	}

	/** A JSON body may carry a field whose value is null. */
	@Test
	public void jsonBodyWithANullFieldIsRead() throws Exception {
		String t = signIn();
		// MACHINE_TYPE is sent as JSON null, and the answer must still hold a data array.
		assertNotNull(json(postJson("factory_production/query_machine_all", "{\"ticket\":\"" + t + "\",\"FACTID\":78,\"MACHINE_TYPE\":null}")).getJSONArray("data"));
	}
}
