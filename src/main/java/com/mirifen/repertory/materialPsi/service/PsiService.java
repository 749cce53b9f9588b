/*
 * Keeps each material's daily PSI rows consistent by rewriting the derived jieyuId and doiId rows
 * whenever a typed quantity or an opening quantity changes. syncPsi writes one typed row, then
 * adds the signed change to the jieyuId rows from that day through DateUtils.getLastDay via
 * fush_jieyu_doi_add. saveInitInventory and update_wlDailyUse instead rebuild the whole month from
 * the opening quantity via fush_jieyu_doi_update. countPsiNode signs quantities by their type's
 * COUNT_TYPE, countDoi derives doiId values from the total and WL_DAILY_USED, and savePsi builds
 * the insert-or-update statements. Every refresh runs under fush_jieyu_doi_lock.
 */
package com.mirifen.repertory.materialPsi.service;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.materialPsi.logic.Psi;

import java.math.BigDecimal;

import javax.annotation.Resource;

import org.junit.Assert;
import org.springframework.stereotype.Service;

@Service
public class PsiService{
	
	/**
	 * These are fixed PSI_TYPE_ID values. jieyuId and doiId rows are computed here, and daohuoId,
	 * lingliaoId and baofei are the ids that FushType maps to.
	 */
	String jieyuId = "90";
	
	String daohuoId = "10";
	
	String lingliaoId = "20";
	
	String baofei = "30";
	
	String tiaopeiId = "40";
	
	String doiId = "100";
	
	
	/**
	 * Serializes the read-modify-write of jieyuId and doiId rows within this service instance, so
	 * two refreshes can't read the same old totals and overwrite each other.
	 */
	private final Object fush_jieyu_doi_lock = new Object();
	
	@Resource Psi psi;
	
	
	/**
	 * 修改初始化库存
	 * @param year
	 * @param month
	 * @param wlId
	 * @param quantity
	 * @return
	 */
	public boolean saveInitInventory(int year,int month,String wlId,String quantity){

		Record oldInit = psi.getInitInventory(year, month, wlId).getFirstRecord();
		Transaction t = SqlEx.transaction();
		String firstDate = DateUtils.getFirstDay(year, month);
		String lastDate = DateUtils.getLastDay(year, month);
		
		//初始库存有变化时,更新初始记录和第一天的结余
		if(!oldInit.getDecimal("QUANTITY").toString().equals(quantity)){
			if(oldInit.isEmpty()){
				t.putTr(psi.insertInitInventory(year + "", month + "", wlId, quantity));
			}else{
				t.putTr(psi.updateInitInventory(year + "", month + "", wlId, quantity));
			}
		}
		boolean success;
		// The month is rebuilt from the new opening quantity, starting on its first day, and
		// committed in one Transaction together with the init change.
		synchronized(fush_jieyu_doi_lock){
			//从第1天开始修改doi和结余
			t.putTr("刷新结余和doi",fush_jieyu_doi_update(firstDate, lastDate,wlId,new BigDecimal(quantity)
					));	
			success = t.commit().success();
		}
		return success;
	}
	
	/**
	 * 同步到一条psi记录
	 * 
	 * @param wlId
	 * @param date 刷新的日期
	 * @param quantity 传入的量
	 * @param psiTypeId 传入量的类型id
	 * @param isOverride 是否覆盖量
	 * @return
	 */
	public boolean syncPsi(String wlId, String date,
			String quantity,String psiTypeId,boolean isOverride){
		date = DateUtils.formatDate(date, "yyyy-MM-dd");
		// jieyuId rows are only ever derived, so a direct write is refused with ServerException.
		boolean isUpdateJieyu = psiTypeId.equals(jieyuId);
		if(isUpdateJieyu){
			throw new ServerException("不能直接更改结余");
		}
		Transaction t = SqlEx.transaction();
		
		BigDecimal quantityCount = new BigDecimal(quantity);
		
		// Adding zero days only reformats the date. Days before it keep their totals, because the
		// refresh starts here.
		String beginDate = DateUtils.getAddDateByDay(date, 0, "yyyy-MM-dd");
		String endDate = DateUtils.getLastDay(beginDate);
		boolean success;
		synchronized(fush_jieyu_doi_lock){
			RecordSet old = psi.getPsiTable(beginDate, endDate, wlId);
			
			// Publishes the loaded rows through Current so fush_jieyu_doi_add reuses them instead
			// of querying again.
			Current.set(old);
			//刷新传入type点
			Record updateObj = old.findEq("DATE",date,"PSI_TYPE_ID",psiTypeId);
			
			// Override replaces the row's quantity, and the carried change becomes new minus old;
			// otherwise the quantity is added. Example: with a stored 30 and a passed 50, override
			// writes 50 and carries 20, while adding writes 80 and carries 50.
			Transaction up = savePsi(updateObj , psiTypeId,date, wlId,
					isOverride ? quantityCount : updateObj.getDecimal("QUANTITY").add(quantityCount));
			t.putTr(up);
			
			//获取往后每天的结余将被变成多少
			if(isOverride){
				quantityCount = quantityCount.subtract(updateObj.getDecimal("QUANTITY"));
			}
			
			// The change is signed by its type: with COUNT_TYPE 4, a change of 20 lowers every
			// later jieyuId row by 20, and with COUNT_TYPE 2 it leaves them unchanged.
			quantityCount = countPsiNode(psiTypeId, quantityCount);
			
			//刷新结余和doi
			Transaction fush_jieyu_doi = fush_jieyu_doi_add(beginDate, endDate, wlId, quantityCount);
			t.putTr(fush_jieyu_doi);
			success = t.commit().success();
		}
		return success;
	}
	
	
	/**
	 * 同步到一条psi记录
	 * 
	 * @param wlId
	 * @param date 刷新的日期
	 * @param quantity 传入的量
	 * @param fushType 传入量的类型
	 * @param isOverride 是否覆盖量
	 * @return
	 */
	public boolean syncPsi(String wlId, String date,
			String quantity,FushType fushType,boolean isOverride){
		String psiTypeId;
		switch (fushType) {
		case IN:
			psiTypeId = daohuoId;
			break;
		case OUT:
			psiTypeId = lingliaoId;
			break;
		case DISABLED:
			psiTypeId = baofei;
			break;
		default:
			throw new ServerException("没有的更改类型");
			
		}
		return syncPsi(wlId, date, quantity, psiTypeId, isOverride);
	}
	
	
	
	public boolean fushRecord(String wlId, String fushDate,
			String quantity,FushType type){
		
		boolean b = syncPsi(wlId, fushDate, quantity, type, false);
			
		
		return b;
	}
	
	/**
	 * 更新物料日均用量,并刷新本月的结余和doi
	 * @param wlDailyUse
	 * @param wlId
	 * @return
	 */
	public boolean update_wlDailyUse(String wlDailyUse,String wlId){
		// The new daily use is committed before the month is rebuilt, and the rebuild reads
		// WL_DAILY_USED back from the material record.
		boolean b = psi.update_wlDailyUse(wlDailyUse, wlId).commit().success();
		if(!b){
			return false;
		}
		String date = DateUtils.date();
		String beginDate = DateUtils.getFirstDay(date);
		String endDate = DateUtils.getLastDay(date);
		//刷新结余和doi
		Record init = psi.getInitInventory(DateUtils.getYear(date), DateUtils.getMonth(date), wlId).getFirstRecord();
		synchronized(fush_jieyu_doi_lock){
			fush_jieyu_doi_update(beginDate, endDate, wlId, init.getDecimal("QUANTITY")).commit().success();
		}
		return true;
	}
	
	
	
	
	public RecordSet getPsiResult(String beginDate,String endDate,String wlType,String wlName){
		int month = DateUtils.getMonth(beginDate);
		int year = DateUtils.getYear(beginDate);
		
		RecordSet wls;
		// A non-empty name filter takes precedence over the type. If no material matches, the
		// JUnit assertion throws an AssertionError.
		if(!wlName.isEmpty()){
			wls = GlobalLogics.getWl().getWlLikeName(wlName);
		}else{
			wls = GlobalLogics.getWl().getWlByType(wlType);
		}
		String[] wlIds = wls.getStringColumnValue("WL_ID");
		Assert.assertTrue("找不到物料", wlIds.length > 0);
		RecordSet type = psi.getType();
		// Opening quantities come only from beginDate's month and year, even when the range
		// reaches into a later month.
		RecordSet inits = psi.getInitInventory(year,month,wlIds);
 	
		
		RecordSet psiTable = psi.getPsiTable(beginDate, endDate, wlIds);
		
		// The day loop is inclusive, so a diff of 2 gives three dated entries per type, and days
		// without a row report "0".
		int diff = (int) DateUtils.getDateDiff(beginDate, endDate);
		
		for (Record wl : wls) {
			String wlId = wl.getString("WL_ID");
			Record init = inits.findEq("WL_ID",wlId).setMissing("QUANTITY", 0);
			// Each material gets its own copy of the type list; otherwise the val records set on
			// the shared types would be overwritten by the next material.
			type = Tools.clone(type);
			for (Record t : type) {
				
				String typeId = t.getString("PSI_TYPE_ID");
				Record val = new Record();
				t.set("val", val);
				for(int i = 0;i<=diff ;i++){
					String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
					Record f = psiTable.findEq("DATE",date,"PSI_TYPE_ID",typeId,"WL_ID",wlId);
					String quantity = f.getString("QUANTITY","0");
					val.set(date, Record.of("quantity", quantity));
				}
			}
			
			wl.set("init", init);
			wl.set("type", type.toRecordMap("PSI_TYPE_ID"));
		}
		
		return wls;
	}
	/**
	 * 刷新结余和doi到endDate
	 * @param beginDate
	 * @param endDate
	 * @param wlId
	 * @param countQuantity
	 * @return
	 */
	private Transaction fush_jieyu_doi_update(String beginDate,String endDate,String wlId,BigDecimal countQuantity){
		Transaction t = SqlEx.transaction();
		Record wl = GlobalLogics.getWl().getExistsWlID(wlId);
	
		//日均用量
		BigDecimal use = wl.getDecimal("WL_DAILY_USED");
		
		Object obj = Current.get();
		RecordSet psiTable;
		// isAssignableFrom is tested from the cached object's class, so a plain RecordSet passes,
		// while a RecordSet subclass fails and the rows are queried instead.
		if(obj != null && obj.getClass().isAssignableFrom(RecordSet.class)){
			psiTable = (RecordSet) obj;
		}else{
			psiTable = psi.getPsiTable(beginDate, endDate, wlId);
		}
		
		//刷新从beginDate到endDate的结余数
		int diff = (int) DateUtils.getDateDiff(beginDate, endDate);
		
			// countQuantity is a running total that starts at the opening quantity and adds each
			// day's non-jieyuId rows signed by COUNT_TYPE. Example: an opening of 100, an inflow
			// of 20 (type 3) and an outflow of 5 (type 4) give 115, which later days carry
			// forward.
			for(int i = 0;i<=diff ;i++){

				String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
				
				RecordSet psiNodes = psiTable.findsEq("DATE",date);
				
				Record jieyu = psiNodes.findEq("PSI_TYPE_ID",jieyuId);
				Record doi = psiNodes.findEq("PSI_TYPE_ID",doiId);
				
				for (Record psiNode : psiNodes) {
					String psiTypeId = psiNode.getString("PSI_TYPE_ID");
					if(psiTypeId.equals(jieyuId)){
						continue;
					}
					BigDecimal quantity = psiNode.getDecimal("QUANTITY");
					
					countQuantity = countQuantity.add(countPsiNode(psiTypeId, quantity));
					
				}
				
				// Both derived rows are saved for every day in the range, so a missing jieyuId or
				// doiId row gets inserted.
				t.putTr(savePsi(jieyu, jieyuId,  date, wlId,countQuantity));
				
				t.putTr(savePsi(doi, doiId,  date, wlId, countDoi(use, countQuantity)));
				
			}
		
		return t;
	}
	
	
	
	/**
	 * 在所有结余和doi中累计countQuantity
	 * @param beginDate
	 * @param endDate
	 * @param wlId
	 * @param countQuantity
	 * @return
	 */
	private Transaction fush_jieyu_doi_add(String beginDate,String endDate,String wlId,BigDecimal countQuantity){
		Record wl = GlobalLogics.getWl().getExistsWlID(wlId);
		
		//日均用量
		BigDecimal use = wl.getDecimal("WL_DAILY_USED");
		
		
		Object obj = Current.get();
		RecordSet psiTable;
		if(obj != null && obj.getClass().isAssignableFrom(RecordSet.class)){
			psiTable = (RecordSet) obj;
		}else{
			psiTable = psi.getPsiTable(beginDate, endDate, wlId);
		}
		
		int diff = (int) DateUtils.getDateDiff(beginDate, endDate);
		
		Transaction t = SqlEx.transaction();
		
		for(int i = 0;i<=diff ;i++){
			String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
			Record oldJieyu = psiTable.findEq("DATE",date,"PSI_TYPE_ID",jieyuId);
			
			// A missing jieyuId row counts as 0, so that day gets just countQuantity.
			BigDecimal editQuantity = countQuantity;
			//不存在该结余记录，原有结余就是0
			if(!oldJieyu.isEmpty()){
				editQuantity = oldJieyu.getDecimal("QUANTITY").add(countQuantity);
			}
			Transaction jieyu = savePsi(oldJieyu, jieyuId, date,wlId, editQuantity);
			t.putTr(jieyu);
			
			Record oldDoi = psiTable.findEq("DATE",date,"PSI_TYPE_ID",doiId);
			
			Transaction doi = savePsi(oldDoi, doiId, date, wlId, countDoi(use, editQuantity));
			t.putTr(doi);
		}
		return t;
	}
	
	private BigDecimal countDoi(BigDecimal use,BigDecimal quantity){
		
		// Rounds to a whole number with HALF_DOWN, so 25 over a use of 10 gives 2 and 26 gives 3.
		// A zero daily use yields 0 rather than a division error.
		BigDecimal doiQuantity = use.signum() == 0 ? BigDecimal.ZERO : quantity
				.divide(use, 0, BigDecimal.ROUND_HALF_DOWN);
		return doiQuantity;
	}
	
	
	private BigDecimal countPsiNode(String psiTypeId,BigDecimal quantity){
		// COUNT_TYPE is read from the type table on each call, and any value other than 2 or 4
		// leaves the quantity as passed.
		int countType = (int) psi.getTypeById(psiTypeId).getInt("COUNT_TYPE");
		
		//2: 不计入, 3: 累加, 4: 扣减
		switch (countType) {
		case 2:
			quantity = BigDecimal.ZERO;
			break;
		case 3:
			break;
		case 4:
			quantity = BigDecimal.ZERO.subtract(quantity);
			break;
		default:
			break;
		}
		
		return quantity;
	}
	
	
	
	
	private Transaction savePsi(Record old,String psiTypeId,String date,String wlId,BigDecimal quantity){
		Transaction t = SqlEx.transaction();
		// Works on a clone, so the caller's record and the Current cache stay unchanged. An
		// existing row is updated by its PSI_ID, while a new one gets every key column and a fresh
		// PSI_ID.
		old = old.clone();
		if(checkExistRecord(old, date, quantity,wlId,psiTypeId)){
			//已存在就更新
			t.addAll(SqlEx.getExe().updateBuild("t_sys_wl_psi", "PSI_ID", old));
		}else{
			//不存在就新增
			t.addAll(SqlEx.getExe().insertBuild("t_sys_wl_psi", old));
		}
		
		return t.setDynamicData(old);
	}
	
	
	private boolean checkExistRecord(Record old,String date,BigDecimal quantity,String wlId,String psiTypeId){
		if(!old.isEmpty()){
			old.set("QUANTITY", quantity);
			return true;
		}else{
			old.set("DATE", date)
			.set("QUANTITY", quantity)
			.set("WL_ID", wlId)
			.set("PSI_TYPE_ID", psiTypeId)
			.set("PSI_ID", RandomUtils.generateStrId())
			.set("CREATE_TIME", DateUtils.now());
			return false;
		}
	}
	
}
