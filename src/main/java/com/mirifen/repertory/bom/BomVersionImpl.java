/*
 * Stores BOM versions for products in t_sys_product_bom_version, with the BOM rows in
 * t_sys_product_bom and their material rows in t_sys_product_bom_wl tied to them. Versions are
 * created, renamed, renumbered and soft-deleted by setting DELETE_TIME, and the next number for a
 * product comes from its newest live version. Copying a version reads the version, its live BOM
 * rows and their material rows, gives each copied row a fresh id, and inserts all of them in one
 * batch. A status change is written the same way, to the version and its BOM rows together.
 */
package com.mirifen.repertory.bom;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BomVersionImpl implements BomVersionLogic,Table {


	/**
	 * Builds an SQL string literal for the hand-written WHERE clauses: backslashes and single
	 * quotes are doubled and the result is wrapped in quotes, so O'Brien becomes 'O''Brien'. A
	 * null argument becomes the text 'null' through String.valueOf.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}

	@Override
	public String genVersionId() {
		return RandomUtils.generateStrId();
	}

	@Override
	public long genVersionNumber(String proId) {
		// Takes the product's newest live version by CREATE_TIME and adds one, so a latest version
		// of 3 gives 4. Deleted versions are skipped even if they are newer.
		Record row = SqlEx.dql()
				.select("VERSION_NUMBER")
				.from("t_sys_product_bom_version")
				.where("DELETE_TIME IS NULL")
				.and("PRO_ID = " + quote(proId))
				.orderBy("CREATE_TIME DESC")
				.limit(1L)
				.toRecord();

		return row.getInt("VERSION_NUMBER") + 1L;
	}


	@Override
	public Record query_version_by_bomId(String BOM_ID){
		// The left join keeps the BOM row even when its BOM_VERSION_ID matches no version row.
		Record version = SqlEx.dql()
				.select("*")
				.from("t_sys_product_bom t1")
				.leftJoin("t_sys_product_bom_version t2 on t2.BOM_VERSION_ID = t1.BOM_VERSION_ID")
				.where("t1.BOM_ID = " + quote(BOM_ID))
				.limit(1L)
				.toRecord();

		return version;
	}

	@Override
	public boolean copy_version_by_versionId(String versionId) {
		OrmSQLExecutorBase exe = SqlEx.getExe();
		String now = DateUtils.now();
		//新版本
		String newBomVersionId = GlobalLogics.getBomVersion().genVersionId();

		// 新旧 BOM_ID 的对应关系
		Map<String, String> bomId_mapping = new HashMap<>();

		// Reuses the source version row as the new one: the id, creation time, creator and number
		// are overwritten and DELETE_TIME is dropped, so the copy is live.
		Record bomVersion = SqlEx.dql().select("*").from("t_sys_product_bom_version")
				.where("BOM_VERSION_ID =" + quote(versionId))
				.and("DELETE_TIME IS NULL")
				.toRecord();
		bomVersion.put("BOM_VERSION_ID", newBomVersionId);
		bomVersion.put("CREATE_TIME", now);
		bomVersion.put("CREATE_PERSON", Current.getUser().getDisplayName());
		// Numbered from the product's newest live version, so copying version 2 while version 5
		// exists gives 6, not 3.
		bomVersion.put("VERSION_NUMBER", genVersionNumber(bomVersion.getString("PRO_ID")));
		bomVersion.remove("DELETE_TIME");

		RecordSet bom = SqlEx.dql().select("*").from("t_sys_product_bom")
				.where("BOM_VERSION_ID = " + quote(versionId))
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
		// Each BOM row gets a new id, and the old-to-new mapping is kept so the material rows read
		// next can be pointed at the copies.
		for(Record e : bom){
			String newBomId = RandomUtils.generateStrId();

			bomId_mapping.put(e.getString("BOM_ID"), newBomId);

			e.put("BOM_ID", newBomId);
			e.put("BOM_VERSION_ID", newBomVersionId);
			e.put("CREATE_TIME", now);
            e.remove("DELETE_TIME");
		}

		RecordSet bomWL = SqlEx.dql().select("*").from("t_sys_product_bom_wl")
				.where(bomId_mapping.isEmpty() ? "1 = 0"
						: "BOM_ID IN (" + SqlUtils.joinStrUnique(",", bomId_mapping.keySet()) + ")")
				.toRecordSet();
		for(Record e : bomWL) {
			String newBomId = bomId_mapping.get(e.getString("BOM_ID"));

			e.put("BOM_ID", newBomId);
			e.put("CREATE_TIME", now);
		}

		// The BOM, material and version inserts go to sqlExe_updateWithTrans as one list, and the
		// copy reports success only if that call does.
		List sql = new ArrayList<>();
		List sql_bom = exe.insertBuild("t_sys_product_bom", bom);
		List sql_bomWL = exe.insertBuild("t_sys_product_bom_wl", bomWL);
		List sql_bomVersion = exe.insertBuild("t_sys_product_bom_version", bomVersion);

		sql.addAll(sql_bom);
		sql.addAll(sql_bomWL);
		sql.addAll(sql_bomVersion);
		return exe.sqlExe_updateWithTrans(sql).success();
	}

	@Override
	public boolean create_bomVersion(String VERSION_NUMBER, String REMARK, String VERSION_NAME, String PRO_ID) {
		// The version number is stored as the caller gives it and is not taken from
		// genVersionNumber.
		return SqlEx
				.insert("t_sys_product_bom_version")
					.column("BOM_VERSION_ID", "VERSION_NUMBER", "REMARK", "CREATE_TIME", "CREATE_PERSON", "VERSION_NAME", "PRO_ID")
					.value(genVersionId(), VERSION_NUMBER, REMARK, DateUtils.now(),
						   Current.getUser().getDisplayName(),VERSION_NAME, PRO_ID)
				.toResult();
	}
	@Override
	public boolean update_bomVersion_status(String BOM_VERSION_ID, String STATUS) {
		//更新版本的状态
		List<String> sqls = new ArrayList<>();
			// Both updates go to sqlExe_updateWithTrans together, so the version and its BOM rows
			// get their status in the same call.
			sqls.add(SqlEx.update("t_sys_product_bom_version")
					.column("STATUS").value(STATUS)
					.where("BOM_VERSION_ID = " + quote(BOM_VERSION_ID))
				.toString());
		//更新版本下的BOM的状态
			sqls.add(SqlEx.update("t_sys_product_bom")
					.column("STATUS").value(STATUS)
					.where("BOM_VERSION_ID =" + quote(BOM_VERSION_ID))
					.toString());

		return SqlEx.getExe().sqlExe_updateWithTrans(sqls).success();
	}

	@Override
	public boolean update_version_number(String versionId, String VERSION_NUMBER) {
		return SqlEx.update("t_sys_product_bom_version")
				.column("VERSION_NUMBER").value(VERSION_NUMBER)
				.where("BOM_VERSION_ID = " + quote(versionId))
				.toResult();
	}

	@Override
	public boolean update_version_name(String versionId, String VERSION_NAME) {
		return SqlEx.update("t_sys_product_bom_version")
				.column("VERSION_NAME").value(VERSION_NAME)
				.where("BOM_VERSION_ID = " + quote(versionId))
				.toResult();
	}

	@Override
	public boolean update_version_remark(String versionId, String remark) {
		return SqlEx.update("t_sys_product_bom_version")
				.column("REMARK").value(remark)
				.where("BOM_VERSION_ID = " + quote(versionId))
				.toResult();
	}

	@Override
	public boolean update_bom_status(String BOM_ID, String STATUS) {
		return SqlEx.update("t_sys_product_bom")
				.column("STATUS").value(STATUS)
				.where("BOM_ID = " + quote(BOM_ID))
				.toResult();
	}

	@Override
	public boolean delete_bom_version(String VERSION_ID) {
		// This is a soft delete: only the version row gets DELETE_TIME, and its BOM rows are left
		// unchanged.
		return SqlEx.update("t_sys_product_bom_version")
				.column("DELETE_TIME").value(DateUtils.now())
				.where("BOM_VERSION_ID =" + quote(VERSION_ID))
				.toResult();
	}
}
