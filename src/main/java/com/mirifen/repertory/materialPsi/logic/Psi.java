/*
 * Builds and runs SQL for material PSI data: daily rows in t_sys_wl_psi keyed by DATE, WL_ID and
 * PSI_TYPE_ID, monthly opening quantities in t_sys_wl_psi_init, single columns of t_sys_wl, and
 * the type list in t_sys_wl_psi_type. Write methods only assemble Transaction objects, which
 * callers such as PsiService merge and then commit. Read methods execute at once and return a
 * Record or RecordSet. Single string values in WHERE clauses are quoted through sqlStr, id lists
 * go through SqlUtils.joinStrUnique, and getInitInventory puts its int year and month straight
 * into the text.
 */
package com.mirifen.repertory.materialPsi.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import org.springframework.stereotype.Repository;

@Repository
public class Psi{

	/**
	 * 保存单个type的结余
	 * @param date
	 * @param quantity
	 * @param wlId
	 * @param psiTypeId
	 * @return
	 */
	public Transaction savePsiInventory(String date,String quantity,String wlId,String psiTypeId){
		// The lookup runs while the Transaction is being built, not at commit. With no match it
		// inserts a row with a fresh PSI_ID; otherwise it overwrites QUANTITY on the rows with the
		// same WL_ID, DATE and PSI_TYPE_ID.
		Record psi = findPsi(date, wlId, psiTypeId);
		Transaction t = SqlEx.transaction();
		if(psi.isEmpty()){
			t.addEx(SqlEx.insert("t_sys_wl_psi")
					.column("PSI_ID","DATE","QUANTITY","WL_ID","PSI_TYPE_ID","CREATE_TIME")
					.value(RandomUtils.generateStrId(),date,quantity,wlId,psiTypeId,DateUtils.now()));
		}else{
			t.addEx(SqlEx.update("t_sys_wl_psi")
					.column("QUANTITY").value(quantity).where("WL_ID = "+sqlStr(wlId)).and("DATE = "+sqlStr(date)).and("PSI_TYPE_ID = "+sqlStr(psiTypeId)));
		}
		return t;
	}
	
	/**
	 * 查找一条psi
	 * @param date
	 * @param wlId
	 * @param psiTypeId
	 * @return
	 */
	public Record findPsi(String date,String wlId,String psiTypeId){
		// limit(1) returns at most one row even if several share the key, and an empty Record
		// means no match, which savePsiInventory checks with isEmpty.
		return SqlEx.dql().select("*").from("t_sys_wl_psi").where("DATE = "+sqlStr(date))
				.and("WL_ID = "+sqlStr(wlId))
				.and("PSI_TYPE_ID = "+sqlStr(psiTypeId))
				.limit(1).toRecord();
	}
	
	
	/**
	 * 新增初始化记录
	 * @param year
	 * @param month
	 * @param wlId
	 * @param quantity
	 * @return
	 */
	public Transaction insertInitInventory(String year,String month,String wlId,String quantity){
		
		return SqlEx.transaction().addEx(
						SqlEx.insert("t_sys_wl_psi_init")
							.column("PSI_INIT_ID","MONTH","YEAR","WL_ID","QUANTITY","CREATE_TIME")
							.value(RandomUtils.generateStrId(),month,year,wlId,quantity,DateUtils.now()));
	}
	
	/**
	 * 更新物料日均用量
	 * @param count
	 * @param wlId
	 * @return
	 */
	public Transaction update_wlDailyUse(String count,String wlId){
		
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_wl").column("WL_DAILY_USED").value(count).where("WL_ID = "+sqlStr(wlId)));
	}
	/**
	 * 更新物料code
	 * @param code
	 * @param wlId
	 * @return
	 */
	public Transaction update_wlCode(String code,String wlId){
		
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_wl").column("WL_CODE").value(code).where("WL_ID = "+sqlStr(wlId)));
	}
	/**
	 * 更新物料供应周期
	 * @param count
	 * @param wlId
	 * @return
	 */
	public Transaction update_wlGysPeriod(String count,String wlId){
		
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_wl").column("GYS_PERIOD").value(count).where("WL_ID = "+sqlStr(wlId)));
	}
	
	/**
	 * 更新物料安全存放周期
	 * @param period
	 * @param wlId
	 * @return
	 */
	public Transaction update_wlSafePeriod(String period,String wlId){
		
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_wl").column("SAFE_PERIOD").value(period).where("WL_ID = "+sqlStr(wlId)));
	}
	
	public Transaction updateInitInventory(String year,String month,String wlId,String quantity){
		// Matches MONTH, WL_ID and YEAR as the same strings that insertInitInventory writes. With
		// no matching row nothing changes, so PsiService.saveInitInventory checks for an existing
		// row before choosing this or the insert.
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_wl_psi_init")
				.column("QUANTITY").value(quantity)
				.where("MONTH = "+sqlStr(month)).and("WL_ID = "+sqlStr(wlId)).and("YEAR = "+sqlStr(year)));
	}
	
	/**
	 * 获取时段初始化记录
	 * @param year
	 * @param month
	 * @param wlId
	 * @return
	 */
	public RecordSet getInitInventory(int year,int month,String... wlId){
		// Month and year are written as quoted text, so 3 becomes '3'. The WL_ID filter is added
		// only when at least one id is passed; with none, every material's record for that month
		// is returned.
		RecordSet rs =  SqlEx.dql().select("*").from("t_sys_wl_psi_init")
		.where("MONTH = '"+month+"'")
		.and("YEAR = '"+year+"'")
		.andIf(wlId.length > 0, "WL_ID in ("+SqlUtils.joinStrUnique(",", wlId)+")").toRecordSet();
		for (Record e : rs) {
			// Each record's YEAR is replaced by DateUtils.getYear of its stored text, so callers
			// read the converted value, not the raw column.
			e.put("YEAR", DateUtils.getYear(e.getString("YEAR")));
		}
		return rs;
	}
	
	
	/**
	 * 获取psi记录
	 * @param beginDate
	 * @param endDate
	 * @param wlId
	 * @return
	 */
	public RecordSet getPsiTable(String beginDate,String endDate,String... wlId){
		// Both date bounds are inclusive, and with no ids the result covers every material in the
		// range.
		return SqlEx.dql().select("*").from("t_sys_wl_psi")
				.where("DATE >= "+sqlStr(beginDate)+" AND DATE <= "+ sqlStr(endDate))
				.andIf(wlId.length > 0, " WL_ID IN ("+SqlUtils.joinStrUnique(",", wlId)+")")
				.toRecordSet();
	}
	
	
	/**
	 * 获取psi类型
	 * @return
	 */
	public RecordSet getType(){
		return SqlEx.dql(120).select("*").from("t_sys_wl_psi_type").toRecordSet();
	}
	
	/**
	 * 根据id获取type
	 * @param typeId
	 * @return
	 */
	public Record getTypeById(String typeId){
		return SqlEx.dql(120).select("*").from("t_sys_wl_psi_type")
				.where("PSI_TYPE_ID = "+sqlStr(typeId)).limit(1).toRecord();
	}
	
	/**
	 * Wraps the value in single quotes after doubling backslashes and single quotes, so a'b
	 * becomes 'a''b'. String.valueOf turns null into the text null, which is then quoted.
	 */
	private static String sqlStr(String value){
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
}
