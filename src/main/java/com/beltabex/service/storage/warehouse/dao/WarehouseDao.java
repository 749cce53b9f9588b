/*
 * Reads and writes warehouse rows in t_sys_kw and rack rows in t_sys_kw_rack, and builds summed
 * inbound, outbound and inventory-history reports. Simple queries use the SqlEx builder, where
 * andIf appends a condition only when its flag is true. As a result, an empty id list drops that
 * filter and widens the result instead of matching nothing. Report methods concatenate raw SQL for
 * Q.list and add each filter only when its argument is not the empty string. Single string values
 * quoted into SQL pass through esc, while id lists go through SqlUtils.joinStrUnique.
 */
package com.beltabex.service.storage.warehouse.dao;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.beltabex.service.storage.warehouse.bean.RackBean;
import com.beltabex.service.storage.warehouse.bean.WarehouseBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class WarehouseDao {
	/**
	 * The cache argument is handed to SqlEx.dql. Unlike the list queries below, this one also
	 * returns warehouses whose DELETE_TIME is set.
	 */
	public List<WarehouseBean> getHouseByFid(int cache, String fid){
		return SqlEx.dql(cache).select("*").from("t_sys_kw").where("FID = '" + esc(fid) + "'").toEntityList(WarehouseBean.class);
	}
	/**
	 * 获取组织仓库列表
	 * @param houseIdList
	 * @return
	 */
	public List<WarehouseBean> getWarehouseOrgList(List<String> houseIdList){
		return SqlEx.dql().select("*").from("t_sys_kw")
				.where("DELETE_TIME is null").and("LEVEL = 1")
				.andIf(!houseIdList.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
				.toEntityList(WarehouseBean.class);
	}
	/**
	 * 获取预配仓库列表
	 * @param houseIdList
	 * @return
	 */
	public List<WarehouseBean> getWarehousePreList(List<String> houseIdList){
		return SqlEx.dql().select("*").from("t_sys_kw")
				.where("DELETE_TIME is null").and("LEVEL = 1")
				.andIf(!houseIdList.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
				.and("ISPREPOSITION = 1")
				.toEntityList(WarehouseBean.class);
	}
	/**
	 * 获取某组织下仓库列表
	 * @param houseIdList
	 * @param orgHouseId
	 * @return
	 */
	public List<WarehouseBean> getHouseListByOrg(List<String> houseIdList,String orgHouseId){
		// Returns the children of one warehouse: rows whose FID is orgHouseId, minus the row for
		// orgHouseId itself, narrowed to houseIdList when that list is not empty.
		return SqlEx.dql().select("*").from("t_sys_kw")
				.where("DELETE_TIME is null").and("FID = '" + esc(orgHouseId) + "'")
				.and("KW_ID != '" + esc(orgHouseId) + "'")
				.andIf(!houseIdList.isEmpty(), "KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
				.toEntityList(WarehouseBean.class);
	}
	/**
	 * 获取货架列表
	 * @param houseIdList
	 * @param rackType
	 * @return
	 */
	public List<RackBean> getRackList(List<String> houseIdList,String rackType){
		// Selects only the rack columns (t2.*) so each row maps onto RackBean. rackType is
		// compared as a quoted string against RACK_TYPE.
		return SqlEx.dql().select("t2.*").from("t_sys_kw t1").rightJoin("t_sys_kw_rack t2 ON t1.KW_ID = t2.KW_ID")
				.where("t1.DELETE_TIME is null")
				.andIf(!houseIdList.isEmpty(), "t1.KW_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
				.and("t2.RACK_TYPE = '" + esc(rackType) + "'")
				.toEntityList(RackBean.class);
	}
	/**
	 * Reads the getters into locals named after the columns so the column and value lists line up
	 * one to one. Returns the flag from the insert builder's toResult.
	 */
	public boolean createWarehouseRack(RackBean rack){
		String RACK_ID = rack.getRackId();
    	String RACK_NAME = rack.getRackName();
    	String CREATE_TIME = rack.getCreateTime();
    	Integer STATUS = rack.getStatus();
    	String KW_ID = rack.getHouseId();
    	Integer RACK_TYPE = rack.getRackType();
    	String CREATE_USER_ID = rack.getCreateUserId();
    	String RACK_CODE = rack.getRackCode();
    	String RACK_DESC = rack.getRackDesc();
    	String CREATE_USER_NAME = rack.getCreateUserName();
    	String KW_NAME = rack.getHouseName();
		return SqlEx.insert("t_sys_kw_rack")
		      .column("RACK_ID","RACK_NAME","CREATE_TIME","STATUS","KW_ID","RACK_TYPE","CREATE_USER_ID","RACK_CODE","RACK_DESC","CREATE_USER_NAME","KW_NAME")
		      .value(RACK_ID,RACK_NAME,CREATE_TIME,STATUS,KW_ID,RACK_TYPE,CREATE_USER_ID,RACK_CODE,RACK_DESC,CREATE_USER_NAME,KW_NAME).toResult();
	}
	
	
	/**
	 * 查询某仓库下所有货架
	 * @param KW_ID
	 * @param isValid
	 * @return
	 */
	public RecordSet getRackByKw(String KW_ID,boolean isValid){
		// With isValid false, every rack of the warehouse is returned; with true, only those with
		// STATUS '1'. Rows come back as a RecordSet sorted by SORT, not as beans.
		return SqlEx.dql().select("*")
	            .from("t_sys_kw_rack")
	            .where("KW_ID='"+esc(KW_ID)+"'")
	            .andIf(isValid, "STATUS='1'")
	            .orderBy("SORT").toRecordSet();
	}
	
	public WarehouseBean getWarehouseById(int cache,String id){
		return SqlEx.dql(cache).select("*").from("t_sys_kw").where("KW_ID= '"+esc(id)+"'").limit(1L).toEntity(WarehouseBean.class);
	}
	
	public boolean changeRackStatus(String RACK_ID,String STATUS){
		return SqlEx.update("t_sys_kw_rack").column("STATUS").value(STATUS).where("RACK_ID= '" + esc(RACK_ID)+"'").toResult();
	}
	public RackBean getRackById(int cache, String rack_id){
		return SqlEx.dql(cache).select("*").from("t_sys_kw_rack").where("RACK_ID= '"+esc(rack_id)+"'").toEntity(RackBean.class);
	}
	
	public RackBean getRackByCode(String rackCode){
		return SqlEx.dql().select("*").from("t_sys_kw_rack").where("RACK_CODE='"+esc(rackCode)+"'").toEntity(RackBean.class);
	}
	
	public List<String> getWarehouseByUserId(String userId,int  factId){
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(userId, "999");
		// An empty kwids array drops the KW_ID filter, so every non-deleted warehouse id is
		// returned. A factId of 999 skips the FACTID filter, and any other value is appended
		// unquoted. Only the KW_ID column is read back.
		return SqlEx.dql().select("KW_ID").from("t_sys_kw").where("1=1").andIf(kwids.length>0, "KW_ID in("+SqlUtils.joinStrUnique(",", kwids)+")").and("DELETE_TIME IS NULL").andIf(factId!=999, "FACTID="+factId).toRecordSet().getStringColumnValues("KW_ID");
	}
	
	/**
	 * 计算仓库某月内商品出库价值
	 * @param jxcMonth
	 * @param itemType
	 * @param itemId
	 * @param status
	 * @param kwId
	 * @return
	 */
	public RecordSet getWarehouseOutboundInfo(String jxcMonth,String itemType,String itemId,String status,String kwId) {
		// Sums quantity, amount and VAT-excluded price per item over the outbound lines joined to
		// their headers. The constant WHERE 1=1 lets each optional filter start with AND.
		String sql = "SELECT " +
			   "  item_type_id," +
			   "  item_type_name," +
			   "  item_id," +
			   "  item_name," +
			   "  SUM(outbound_count) outbound_count," +
			   "  SUM(amount) outbound_amount," +
			   "  SUM(VAT_EXCLUDED_PRICE) OUTBOUND_VAT_EXCLUDED_PRICE" +
			   "  FROM" +
			   "  t_sys_outbound_item t1" +
			   "  LEFT JOIN t_sys_outbound t2" +
			   "    ON t1.outbound_id = t2.outbound_id " +
			   "WHERE 1=1";
		// Each filter is skipped only for the empty string. jxcMonth is compared with CREATE_TIME
		// formatted as four-digit year, dash, two-digit month, so it must use that form.
		if(!"".equals(jxcMonth)){
			sql += " AND DATE_FORMAT(t2.CREATE_TIME,'%Y-%m') = '"+ esc(jxcMonth) + "'";
		}
		if(!"".equals(itemType)){
			sql += " AND t1.ITEM_TYPE_ID='" + esc(itemType) + "'";
		}
		if(!"".equals(itemId)){
			sql += " AND t1.ITEM_ID = '" + esc(itemId) + "'";
		}
		if(!"".equals(kwId)){
			sql += " AND t2.KW_ID = '" + esc(kwId) + "'";
		}
		if(!"".equals(status)){
			sql += " AND t2.STATUS = '" + esc(status) + "'";
		}		
		// Produces one row per item: two lines of the same item with counts 3 and 5 give one row
		// with outbound_count 8.
		sql += " GROUP BY t1.item_id";
		return Q.list(sql);
		
	}
	/**
	 * 计算仓库某月内商品入库价值
	 * @param jxcMonth
	 * @param itemType
	 * @param itemId
	 * @param status
	 * @param kwId
	 * @return
	 */
	public RecordSet getWarehouseInboundInfo(String jxcMonth,String itemType,String itemId,String status,String kwId) {
		// Mirrors the outbound report on the inbound item and header tables, with the same
		// empty-string filters and per-item grouping.
		String sql = "SELECT " +
			   "  item_type_id," +
			   "  item_type_name," +
			   "  item_id," +
			   "  item_name," +
			   "  SUM(inbound_count) inbound_count," +
			   "  SUM(amount) inbound_amount," +
			   "  SUM(VAT_EXCLUDED_PRICE) INBOUND_VAT_EXCLUDED_PRICE" +
			   "  FROM" +
			   "  t_sys_inbound_item t1" +
			   "  LEFT JOIN t_sys_inbound t2" +
			   "    ON t1.inbound_id = t2.inbound_id " +
			   "WHERE 1=1";
		if(!"".equals(jxcMonth)){
			sql += " AND DATE_FORMAT(t2.CREATE_TIME,'%Y-%m') = '"+ esc(jxcMonth) + "'";
		}
		if(!"".equals(itemType)){
			sql += " AND t1.ITEM_TYPE_ID='" + esc(itemType) + "'";
		}
		if(!"".equals(itemId)){
			sql += " AND t1.ITEM_ID = '" + esc(itemId) + "'";
		}
		if(!"".equals(kwId)){
			sql += " AND t2.KW_ID = '" + esc(kwId) + "'";
		}
		if(!"".equals(status)){
			sql += " AND t2.STATUS = '" + esc(status) + "'";
		}	
		sql += " GROUP BY t1.item_id";
		return Q.list(sql);	
	}
	/**
	 * 查询入库数量（库存查看数据快照使用）
	 * @return
	 */
	public RecordSet getWarehouseInboundInfo(String beginDate,String endDate,String[] wlIds){
		// Counts only headers with STATUS '2'. The first ten characters of inbound_time form a day
		// key, so each item gets one summed row per day. beginDate and endDate are inclusive
		// bounds.
		String sql = "SELECT " +
			   "  item_type_id," +
			   "  item_type_name," +
			   "  item_id," +
			   "  item_name," +
			   "  LEFT(inbound_time, 10) inbound_time, "+ 
			   "  SUM(inbound_count) inbound_count," +
			   "  SUM(amount) inbound_amount," +
			   "  SUM(VAT_EXCLUDED_PRICE) INBOUND_VAT_EXCLUDED_PRICE" +
			   "  FROM" +
			   "  t_sys_inbound_item t1" +
			   "  LEFT JOIN t_sys_inbound t2" +
			   "    ON t1.inbound_id = t2.inbound_id " +
			   "WHERE 1=1 AND t2.STATUS='2'";
		if(!"".equals(beginDate)){
			sql += " AND INBOUND_TIME>='" + esc(beginDate) +"'";
		}
		if(!"".equals(endDate)){
			sql += " AND INBOUND_TIME<='" + esc(endDate) + "'";
		}
		// An empty wlIds array leaves out the item filter, so every item is reported.
		if(wlIds.length!=0){
			sql += " AND ITEM_ID IN ("+SqlUtils.joinStrUnique(",", wlIds)+")";
		}
		sql += " GROUP BY t1.item_id, LEFT(inbound_time, 10)";
		return Q.list(sql);
	}
	/**
	 * 查询出库数量(库存查看数据快照使用)
	 * @return
	 */
	public RecordSet getWarehouseOutboundInfo(String beginDate,String endDate,String[] wlIds){
		// Outbound counterpart of the snapshot query above: STATUS '2' only, with one summed row
		// per item and day key taken from outbound_time.
		String sql = "SELECT " +
			   "  item_type_id," +
			   "  item_type_name," +
			   "  item_id," +
			   "  item_name," +
			   "  LEFT(outbound_time, 10) outbound_time, "+ 
			   "  SUM(outbound_count) outbound_count," +
			   "  SUM(amount) outbound_amount," +
			   "  SUM(VAT_EXCLUDED_PRICE) OUTBOUND_VAT_EXCLUDED_PRICE" +
			   "  FROM" +
			   "  t_sys_outbound_item t1" +
			   "  LEFT JOIN t_sys_outbound t2" +
			   "    ON t1.outbound_id = t2.outbound_id " +
			   "WHERE 1=1 AND STATUS='2'";
		if(!"".equals(beginDate)){
			sql += " AND OUTBOUND_TIME>='" + esc(beginDate) +"'";
		}
		if(!"".equals(endDate)){
			sql += " AND OUTBOUND_TIME<='" + esc(endDate) + "'";
		}
		if(wlIds.length!=0){
			sql += " AND ITEM_ID IN (" + SqlUtils.joinStrUnique(",", wlIds)+")";
		}
		sql += " GROUP BY t1.item_id, LEFT(outbound_time, 10)";
		return Q.list(sql);
	}
	/**
	 * 查询库存数量(库存查看数据快照使用)
	 * @return
	 */
	public RecordSet getWarehouseInventoryInfo(String beginDate,String endDate,String[] wlIds){
		// Sums inventory per product and history_date, with the same inclusive date bounds and
		// optional id filter as the snapshot queries. Two rows for one product on one date holding
		// 4 and 6 give one row with inventory 10.
		String sql = "SELECT "+
					" pro_id, "+
					" SUM(inventory) inventory, "+
					" history_date "+
					" FROM "+
					" erp_storage_inventory_history "+
					" WHERE 1=1";
		if(!"".equals(beginDate)){
			sql += " AND history_date >= '" + esc(beginDate) +"'";
		}
		if(!"".equals(endDate)){
			sql += " AND history_date <='" + esc(endDate) + "'";
		}
		if(wlIds.length!=0){
			sql += " AND pro_id IN ("+SqlUtils.joinStrUnique(",", wlIds)+")";
		}
		sql += " GROUP BY pro_id,history_date";
		return Q.list(sql);
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling each backslash and each single
	 * quote, so a'b\c becomes a''b\\c. Null is returned as null.
	 */
	private static String esc(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
}
