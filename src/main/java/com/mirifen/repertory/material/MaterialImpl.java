/*
 * Reads and writes raw-material rows and package-material configurations in SQL, partly through
 * SQLExecutor with hand-built strings and partly through the SqlEx builder. Writes go through an
 * executor built from connectionFactory and db, and most hand-built reads through one built from
 * the read_ pair; init fills both pairs and destroy clears them, so init runs before any method
 * that builds an executor. A package type is one row in t_sys_package_material_type plus link rows
 * in eight side tables and material lines in t_sys_package_material, all keyed by TYPE_ID. Listing
 * methods enrich each returned record with counts or names fetched one row at a time from other
 * logic services.
 */
package com.mirifen.repertory.material;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.bom.service.BomLossService;
import com.beltabex.service.production.plan.bean.bo.LossBO;

import java.util.List;

/**
 * Holds no per-request state beyond the two connection pairs and table names; every query method
 * builds a fresh executor or SqlEx chain per call.
 */
@SuppressWarnings("serial")
public class MaterialImpl implements MaterialLogic,Initializable,Table {

	/**
	 * Write-side pool and database name, used only by getSqlExecutor for inserts, updates and
	 * deletes.
	 */
	private ConnectionFactory connectionFactory;
	private String db;

	/**
	 * Table names are concatenated straight into SQL text, so they must stay plain identifiers.
	 */
	private String wlTable = "t_sys_wl";
	private String wlKcTable = "t_sys_wl_kc";



	/**
	 * Material lines per package type and the package type header table, joined on TYPE_ID in
	 * getAllPackageWl.
	 */
	private String packageWlTable = "t_sys_package_material";
	private String packageWlTypeTable = "t_sys_package_material_type";

	/**
	 * Read-side pair; it comes from the same "dbcp" factory name as the write side, but its
	 * database name is read from a separate config key, so reads may target another database.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;

	@Override
	public void init() {
		// Both database names default to null when their keys are absent from the global
		// configuration.
		Configuration conf = GlobalConfig.get();
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);

		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}


	@Override
	public void destroy() {
		// Each factory field takes the value close returns, and the database names are nulled, so
		// executors built after destroy no longer carry the old settings.
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;

		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}


	/**
	 * A new executor per call; nothing is cached or reused between queries.
	 */
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	}

	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling each backslash and each single
	 * quote, e.g. O'Neil\a becomes O''Neil\\a. Null passes through as null, and string
	 * concatenation then writes the text null, so a null id yields TYPE_ID='null'.
	 */
	private static String sqlValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	@Override
	public String getPackageTypeId(int SPEC, String GROUP_ID) {
		return "";
	}


	@Override
	public Record existsPackageWlType(String TYPE_ID) {
		
		// With a null or empty TYPE_ID no WHERE is added, so the first row of the whole type table
		// comes back.
		String sql = "SELECT * FROM " + packageWlTypeTable;
		if(TYPE_ID != null && !"".equals(TYPE_ID)){
			sql += " WHERE TYPE_ID='" + sqlValue(TYPE_ID) + "'";
		}
		
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecordSet(sql,null).getFirstRecord();
		return rec;
	}


	@Override
	public boolean savePackageWlType(String TYPE_ID) {

		String sql0 = "INSERT INTO " + packageWlTypeTable + " ("
					+ "TYPE_ID"
					+ ") VALUES ('"
					+ sqlValue(TYPE_ID) + "') ";

		// Counts as saved when the insert reports at least one affected row.
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql0);

		return n > 0;
	}     



	@Override
	public List<String> getWlType() {
		// DELETE_TIME IS NULL skips materials soft-deleted by deleteWl; DISTINCT leaves one entry
		// per type name.
		RecordSet rs = SqlEx.dql()
				.select("DISTINCT WL_TYPE")
				.from(wlTable)
				.where("DELETE_TIME IS NULL")
				.toRecordSet();
		return rs.getStringColumnValues("WL_TYPE");
	}

	@Override
	public RecordSet getWlLikeName(String wlName) {
		// Only quotes and backslashes are escaped, so % or _ inside wlName still act as LIKE
		// wildcards.
		RecordSet recordSet = SqlEx.dql()
				.select("*")
				.from(wlTable)
				.where("WL_NAME like '%" + sqlValue(wlName) + "%'")
				.and("DELETE_TIME IS NULL")
				.orderBy("WL_CODE")
				.toRecordSet();
		return recordSet;
	}

	@Override
	public RecordSet getWlByType(String wlType) {
		RecordSet recordSet = SqlEx.dql()
				.select("*")
				.from(wlTable)
				.where("WL_TYPE = '" + sqlValue(wlType) + "'")
				.and("DELETE_TIME IS NULL")
				.orderBy("WL_CODE")
				.toRecordSet();
		return recordSet;
	}


	@Override
	public boolean savePackageWl(String TYPE_ID,String WL_ID, int WL_COUNT,String WL_NAME,String WL_TYPE) {

		// WL_COUNT is written as a quoted literal like the other values; nothing checks for an
		// existing line with the same TYPE_ID and WL_ID.
		String sql = "INSERT INTO " + packageWlTable + " ("
					+ "TYPE_ID,"
					+ "  WL_ID, WL_COUNT,WL_NAME,WL_TYPE"
					+ ") VALUES ('"
					+ sqlValue(TYPE_ID) + "','" + sqlValue(WL_ID) + "','" 
					+ WL_COUNT + "','"
					+ sqlValue(WL_NAME) + "','"
					+ sqlValue(WL_TYPE) + "') ";

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);

		return n > 0;
	}


	public int sumPackageWl(String TYPE_ID) {

		// Sums WL_COUNT over all lines of one package type on the read side; an empty result
		// record maps to 0 and getInt's long is narrowed to int.
		String sql = "SELECT SUM(WL_COUNT) AS WL_COUNT FROM " + packageWlTable + " WHERE TYPE_ID='" + sqlValue(TYPE_ID) + "' ";

		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);

		return rec.isEmpty() ? 0 : (int) rec.getInt("WL_COUNT");
	}

	@Override
	public RecordSet getAllPackageWl(String TYPE_ID) {
		
		// The left join keeps a type row even when it has no material lines, so such rows carry
		// null WL_ID; WHERE 1=1 lets the optional filter start with AND.
		String sql = "SELECT a.*,b.* FROM " + packageWlTypeTable + " a left join " + packageWlTable + " b "
				+" ON a.TYPE_ID=b.TYPE_ID WHERE 1=1 ";
		
		if(!"".equals(TYPE_ID) && TYPE_ID != null){
			sql += " AND a.TYPE_ID='" + sqlValue(TYPE_ID) + "'";
		}
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		// The full material list is loaded only when there is something to label, then scanned
		// linearly for every row.
		if (recs.size() > 0) {
			RecordSet wl_all = getWlAll();
			for (Record rec : recs) {
				String wl_id = rec.getString("WL_ID");
				String wl_name = "";
				for (Record a : wl_all) {
					// getWlAll returns only non-deleted materials, so a line pointing at a deleted
					// or missing material, or at a null WL_ID, ends with an empty WL_NAME.
					if (a.getString("WL_ID").equals(wl_id)) {
						wl_name = a.getString("WL_NAME");
						break;
					}
				}
				// Replaces whatever WL_NAME the joined line row carried with the current material
				// name.
				rec.put("WL_NAME",wl_name);
			}
		}
		
		return recs;
	}

	@Override
	public RecordSet getSPEC() {
		return SqlEx.dql().select("*").from("t_sys_package_spec").toRecordSet();
	}

	@Override
	public RecordSet getChannel() {
		return SqlEx.dql().select("*").from("t_mall_channel").where("STATUS=1").toRecordSet();
	}

	@Override
	public RecordSet getSKU() {
		return SqlEx.dql().select("*").from("t_sys_tmall_sku").where("DELETE_TIME is null").toRecordSet();
	}

	@Override
	public RecordSet getProductgroup() {
		return SqlEx.dql().select("*").from("t_sys_product_group").where("DELETE_TIME is null").toRecordSet();
	}
	
	@Override
	public RecordSet getProduct() {
		return SqlEx.dql().select("*").from("t_sys_product").where("DELETE_TIME is null").toRecordSet();
	}
	
	@Override
	public RecordSet getDeliver() {
		return SqlEx.dql().select("*").from("t_mall_deliver").toRecordSet();
	}
	
	@Override
	public RecordSet getActive() {
		// TO_DAYS compares calendar days, so an activity whose end_time is earlier today still
		// counts as current.
		return SqlEx.dql().select("*").from("t_mall_active").where("STATUS=1 AND TO_DAYS(end_time)>=TO_DAYS(NOW())").toRecordSet();
	}

	@Override
	public boolean changeValid(String VALID, String TYPE_ID) {
		// Only the VALID column of the matching type row changes; every other column and all link
		// rows stay as they are.
		return SqlEx.update("t_sys_package_material_type").column("VALID").value(VALID).where("TYPE_ID='"+sqlValue(TYPE_ID)+"'").toResult();
	}

	/**
	 * 复制标准包装配置信息
	 */
	@Override
	public boolean copyConfig(String TYPE_ID) {
		// Every nested set read below is placed under these keys by getPackageMaterialDetails, so
		// the column extraction finds each of them.
		Record record = getPackageMaterialDetails(TYPE_ID);
		RecordSet specRs = record.getRecordSet("specRs");
		RecordSet monthRs = record.getRecordSet("monthRs");
		RecordSet channelRs = record.getRecordSet("channelRs");
		RecordSet productRs = record.getRecordSet("productRs");
		RecordSet groupRs = record.getRecordSet("groupRs");
		RecordSet skuRs = record.getRecordSet("skuRs");
		RecordSet deliverRs = record.getRecordSet("deliverRs");
		RecordSet activeRs = record.getRecordSet("activeRs");
		RecordSet materials = record.getRecordSet("materials");
		// The copy gets a freshly generated id and the source name plus a fixed suffix, while the
		// link lists are reused from the source.
		String TypeID = String.valueOf(RandomUtils.generateId());
		String TypeName = record.getString("TYPE_NAME") + "【副本】";
		List proIDs =productRs.getStringColumnValues("PRO_ID");
		List nactiveno =activeRs.getStringColumnValues("ACTIVE_NO");
		List groupIDs =groupRs.getStringColumnValues("GROUP_ID");
		List nmonth =monthRs.getStringColumnValues("MONTH");
		List channelIDs =channelRs.getStringColumnValues("CHANNEL_ID");
		List nsku =  skuRs.getStringColumnValues("SKU");
		List nspec = specRs.getStringColumnValues("SPEC");
		List deliverIDs = deliverRs.getStringColumnValues("DELIVER_ID");
		boolean ok = savePackageMaterialType(TypeID, TypeName, proIDs, nactiveno, groupIDs, nmonth, channelIDs, nsku, nspec, deliverIDs);
		// Material lines are copied only after the type and its links commit, and each line is a
		// separate insert outside that transaction.
		if (ok && materials != null) {
			for (Record m : materials) {
				// savePackageWl is evaluated before && ok, so every line is still attempted after
				// an earlier failure, while ok turns false if any one fails.
				ok = savePackageWl(TypeID, m.getString("WL_ID"), (int) m.getInt("WL_COUNT"), m.getString("WL_NAME"), m.getString("WL_TYPE")) && ok;
			}
		}
		return ok;
	}


	@Override
	public boolean savePackageMaterialType(String TypeID, String TYPE_NAME, List proIDs, List nactiveno, List groupIDs,
			List nmonth, List channelIDs, List nsku, List nspec, List deliverIDs) {
		// Every insert is queued on one transaction and sent only at commit, so the returned flag
		// reflects the whole batch.
		Transaction t =  SqlEx.transaction();
		// The header row is queued only for a non-empty TypeID, yet the link inserts below are
		// queued with the given TypeID either way.
		if(TypeID != null && !"".equals(TypeID)){
			t.addEx(SqlEx.insert("t_sys_package_material_type")
					.column("TYPE_ID","TYPE_NAME","CREATE_TIME","VALID")
					.value(TypeID,TYPE_NAME,DateUtils.now(),"1")
			);
		}
			// A null list adds no rows; each element is turned into text with toString, so a null
			// element throws NullPointerException.
			if(proIDs != null){
				for(int i=0;i < proIDs.size();i++){
					String proID = proIDs.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_product")
							.column("TYPE_ID","PRO_ID")
							.value(TypeID,proID)
					);
				}
			}
			
			if(nactiveno != null){
				for(int i=0;i < nactiveno.size();i++){
					String activeno = nactiveno.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_active")
							.column("TYPE_ID","ACTIVE_NO")
							.value(TypeID,activeno)
					);
				}
			}


			if(groupIDs != null){
				for(int i=0;i < groupIDs.size();i++){
					String groupID = groupIDs.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_group")
							.column("TYPE_ID","GROUP_ID")
							.value(TypeID,groupID)
					);
				}
			}

			if(nmonth != null){
				for(int i=0;i < nmonth.size();i++){
					String month = nmonth.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_month")
							.column("TYPE_ID","MONTH")
							.value(TypeID,month)
					);
				}
			}

			if(channelIDs != null){
				for(int i=0;i < channelIDs.size();i++){
					String channelID = channelIDs.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_channel")
							.column("TYPE_ID","CHANNEL_ID")
							.value(TypeID,channelID)
					);
				}
			}



			if(nsku != null){
				for(int i=0;i < nsku.size();i++){
					String sku = nsku.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_sku")
							.column("TYPE_ID","SKU")
							.value(TypeID,sku)
					);
				}
			}


			if(nspec != null){
				for(int i=0;i < nspec.size();i++){
					String spec = nspec.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_spec")
							.column("TYPE_ID","SPEC")
							.value(TypeID,spec)
					);
				}
			}

			if(deliverIDs != null){
				for(int i=0;i < deliverIDs.size();i++){
					String deliverID = deliverIDs.get(i).toString();
					t.addEx(SqlEx.insert("t_sys_package_material_deliver")
							.column("TYPE_ID","DELIVER_ID")
							.value(TypeID,deliverID)
					);
				}
			}
		// True only when the transaction reports success after commit.
		return t.commit().success();
	}

	@Override
	public boolean updatePackageMaterialType(String TypeID, String TYPE_NAME, List proIDs, List nactiveno,
			List groupIDs, List nmonth, List channelIDs, List nsku, List nspec, List deliverIDs) {
		// Replace semantics: every link table is cleared for this TypeID before the new lists are
		// inserted, all in one transaction; a null list therefore leaves that link table empty for
		// the type. Material lines, VALID and CREATE_TIME are not touched.
		Transaction t =  SqlEx.transaction();
			
			t.addEx(SqlEx.delete("t_sys_package_material_active").where("TYPE_ID='"+sqlValue(TypeID)+"'"));  
			t.addEx(SqlEx.delete("t_sys_package_material_channel").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_deliver").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_group").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_month").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_product").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_sku").where("TYPE_ID='"+sqlValue(TypeID)+"'"));
			t.addEx(SqlEx.delete("t_sys_package_material_spec").where("TYPE_ID='"+sqlValue(TypeID)+"'"));

		// Only TYPE_NAME is updated on the header row.
		t.addEx(SqlEx.update("t_sys_package_material_type")
				.column("TYPE_NAME").value(TYPE_NAME)
				.where("TYPE_ID='"+sqlValue(TypeID)+"'")
		);

		if(proIDs != null){
			for(int i=0;i < proIDs.size();i++){
				String proID = proIDs.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_product")
						.column("TYPE_ID","PRO_ID")
						.value(TypeID,proID)
				);
			}
		}
		
		if(nactiveno != null){
			for(int i=0;i < nactiveno.size();i++){
				String activeno = nactiveno.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_active")
						.column("TYPE_ID","ACTIVE_NO")
						.value(TypeID,activeno)
				);
			}
		}


		if(groupIDs != null){
			for(int i=0;i < groupIDs.size();i++){
				String groupID = groupIDs.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_group")
						.column("TYPE_ID","GROUP_ID")
						.value(TypeID,groupID)
				);
			}
		}

		if(nmonth != null){
			for(int i=0;i < nmonth.size();i++){
				String month = nmonth.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_month")
						.column("TYPE_ID","MONTH")
						.value(TypeID,month)
				);
			}
		}

		if(channelIDs != null){
			for(int i=0;i < channelIDs.size();i++){
				String channelID = channelIDs.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_channel")
						.column("TYPE_ID","CHANNEL_ID")
						.value(TypeID,channelID)
				);
			}
		}



		if(nsku != null){
			for(int i=0;i < nsku.size();i++){
				String sku = nsku.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_sku")
						.column("TYPE_ID","SKU")
						.value(TypeID,sku)
				);
			}
		}


		if(nspec != null){
			for(int i=0;i < nspec.size();i++){
				String spec = nspec.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_spec")
						.column("TYPE_ID","SPEC")
						.value(TypeID,spec)
				);
			}
		}

		if(deliverIDs != null){
			for(int i=0;i < deliverIDs.size();i++){
				String deliverID = deliverIDs.get(i).toString();
				t.addEx(SqlEx.insert("t_sys_package_material_deliver")
						.column("TYPE_ID","DELIVER_ID")
						.value(TypeID,deliverID)
				);
			}
		}
		return t.commit().success();
	}

	@Override
	public RecordSet getAllPackageWlGroup(){
		
		// Rows come ordered by PACKAGE_TYPE and then SPEC.
		String sql = "SELECT * FROM " + packageWlTypeTable + " ORDER BY PACKAGE_TYPE,SPEC";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		if (recs.size() > 0) {
			// Group names come from the product logic; a type whose GROUP_ID matches no group
			// keeps the fixed default label.
			RecordSet group_all = GlobalLogics.getSysProduct().getAllProductGroupBaseAll();
			for (Record rec : recs) {
				String wl_id = rec.getString("GROUP_ID");
				String group_name = "标准包装配置";
				for (Record a : group_all) {
					if (a.getString("GROUP_ID").equals(wl_id)) {
						group_name = a.getString("GROUP_NAME");
						break;
					}
				}
				
				rec.put("GROUP_NAME",group_name);
				// One SUM query per type row, so the cost grows with the number of types.
				rec.put("WL_COUNT",sumPackageWl(rec.getString("TYPE_ID")));
			}
		}
		
		return recs;
	}

	@Override
	public RecordSet getAllPackageMaterialType(String valid,String TYPE){
		
		// The value "999" turns its filter off, e.g. valid "1" with TYPE "999" gives WHERE 1=1 AND
		// valid='1'. Either argument being null throws, since equals is called on it.
		RecordSet rs = SqlEx.dql()
				.select("*")
				.from("t_sys_package_material_type")
				.where("1=1")
				.andIf(!valid.equals("999")," valid='"+sqlValue(valid)+"' ")
				.andIf(!TYPE.equals("999")," TYPE='"+sqlValue(TYPE)+"' ")
				.orderBy("CREATE_TIME DESC")
				.toRecordSet();
		if(rs.size()>0){
			for(Record record:rs){
				String TYPE_ID = record.getString("TYPE_ID");
				// Adds the summed material count of each type, via one query per row.
				record.put("WL_COUNT",sumPackageWl(TYPE_ID));
			}
		}
		return rs;
	}

	@Override
	public Record getPackageMaterialDetails(String TYPE_ID){
		// Builds one record: the type's columns plus nine nested sets. Each link set is
		// left-joined to its name table, so ids with no matching name row still appear with a null
		// name.
		Record record = SqlEx.dql(60).select("*").from("t_sys_package_material_type").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecord();
		RecordSet materials = SqlEx.dql(60).select("*").from("t_sys_package_material").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet specRs = SqlEx.dql(60).select("*").from("t_sys_package_material_spec").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet monthRs = SqlEx.dql(60).select("*").from("t_sys_package_material_month").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet channelRs = SqlEx.dql(60).select("t1.CHANNEL_ID, t2.CHANNEL_NAME").from("t_sys_package_material_channel t1 left join t_mall_channel t2 on t1.CHANNEL_ID = t2.CHANNEL_ID").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet productRs = SqlEx.dql(60).select("t1.PRO_ID, t2.PRO_NAME_SX").from("t_sys_package_material_product t1 left join t_sys_product t2 on t1.PRO_ID = t2.PRO_ID").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet groupRs = SqlEx.dql(60).select("t1.GROUP_ID, t2.GROUP_NAME").from("t_sys_package_material_group t1 left join t_sys_product_group t2 on t1.GROUP_ID = t2.GROUP_ID").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet skuRs = SqlEx.dql(60).select("t1.SKU, t2.TMALL_SKU_NAME").from("t_sys_package_material_sku t1 left join t_sys_tmall_sku t2 on t1.SKU = t2.TMALL_SKU").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet deliverRs = SqlEx.dql(60).select("t1.DELIVER_ID, t2.DELIVER_NAME").from("t_sys_package_material_deliver t1 left join t_mall_deliver t2 on t1.DELIVER_ID = t2.DELIVER_ID").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		RecordSet activeRs = SqlEx.dql(60).select("t1.ACTIVE_NO, t2.ACTIVE_NAME").from("t_sys_package_material_active t1 left join t_mall_active t2 on t1.ACTIVE_NO = t2.ACTIVE_NO").where("TYPE_ID='" + sqlValue(TYPE_ID) + "'").toRecordSet();
		record.put("materials",materials);
		record.put("specRs",specRs);
		record.put("monthRs",monthRs);
		record.put("channelRs",channelRs);
		record.put("productRs",productRs);
		record.put("groupRs",groupRs);
		record.put("skuRs",skuRs);
		record.put("deliverRs",deliverRs);
		record.put("activeRs",activeRs);
		return record;
	}
	
	@Override
	public RecordSet getPackageMaterialView(String TYPE_ID){
		// An empty id string returns an empty set with no query; otherwise the argument goes
		// through Constants.formatString into the IN list instead of sqlValue.
		if(TYPE_ID.length() <= 0){return new RecordSet();}
		return SqlEx.dql().select("*").from("t_sys_package_material").where("TYPE_ID IN ("+Constants.formatString(TYPE_ID)+")").toRecordSet();
	}

	@Override
	public boolean deleteAllPackageWl(String TYPE_ID) {

		SQLExecutor se = getSqlExecutor();
		// Returns false both on failure and when the type had no lines to delete.
		long n = se.executeUpdate("DELETE FROM " + packageWlTable + " WHERE TYPE_ID='" + sqlValue(TYPE_ID) + "'");

		return n > 0;
	}

	@Override
	public boolean deleteAllPackageWlByCondition(String TYPE_ID,String wl_type) {

		SQLExecutor se = getSqlExecutor();
		// Narrows the delete to one WL_TYPE within the package type.
		long n = se.executeUpdate("DELETE FROM " + packageWlTable + " WHERE TYPE_ID='" + sqlValue(TYPE_ID) + "'" + " and WL_TYPE='" + sqlValue(wl_type) + "'");

		return n > 0;
	}


	@Override
	public RecordSet getAllWlByPackageSel(String WL_TYPE_IDS,String TYPE_ID) {

		// The type filter is skipped when WL_TYPE_IDS is empty, so every non-deleted material is
		// listed.
		RecordSet recs = SqlEx.dql(60).select(wlSimpleColumn).from(wlTable)
				.where("DELETE_TIME IS NULL")
				.andIf(!WL_TYPE_IDS.isEmpty(), "WL_TYPE_ID IN ("+Constants.formatString(WL_TYPE_IDS)+")")
				.orderBy("WL_CODE")
				.toRecordSet();

		// Each material gets the WL_COUNT of its first matching line in this package, or 0 when
		// the package does not contain it; with an empty TYPE_ID getAllPackageWl spans all types,
		// so the first match across types wins.
		RecordSet wl_all = getAllPackageWl(TYPE_ID);
		for (Record rec : recs) {
			int wl_count = 0;
			for (Record a : wl_all) {
				if (a.getString("WL_ID").equals(rec.getString("WL_ID"))) {
					wl_count = (int) a.getInt("WL_COUNT");
					break;
				}
			}
			rec.put("WL_COUNT",wl_count);
		}
		return recs;
	}



	// 新增原料
	@Override
	public boolean saveWl(String WL_ID,String WL_TYPE,String WL_CODE,String WL_SPEC,String WL_NAME,String WL_DW,String WL_DAILY_USED,String GYS_ID,String GYS_PERIOD,String SAFE_PERIOD,String WL_PRICE,String MEMO,String WL_TYPE_ID,String UNIT_ID) {
		// Every column, price included, is written as a quoted literal, and CREATE_TIME is taken
		// from DateUtils.now().
		String sql = "INSERT INTO " + wlTable + " ("
					+ "WL_ID, " 
					+ " WL_TYPE, " 
					+ " WL_CODE, " 
					+ " WL_SPEC, " 
					+ " WL_NAME, " 
					+ " WL_DW, " 
					+ " WL_DAILY_USED, " 
					+ " GYS_ID, " 
					+ " GYS_PERIOD, " 
					+ " SAFE_PERIOD, " 
					+ " WL_PRICE,"
					+ "CREATE_TIME,"
					+ "MEMO"
					+ ",WL_TYPE_ID"
					+ ",UNIT_ID"
					+ ") VALUES ('" 
					+ sqlValue(WL_ID) + "','" 
					+ sqlValue(WL_TYPE) + "','" 
					+ sqlValue(WL_CODE) + "','" 
					+ sqlValue(WL_SPEC) + "','" 
					+ sqlValue(WL_NAME) + "','" 
					+ sqlValue(WL_DW) + "','" 
					+ sqlValue(WL_DAILY_USED) + "','" 
					+ sqlValue(GYS_ID) + "','" 
					+ sqlValue(GYS_PERIOD) + "','" 
					+ sqlValue(SAFE_PERIOD) + "','" 
					+ sqlValue(WL_PRICE) + "','" 
					+ DateUtils.now() + "','"
					+ sqlValue(MEMO) + "','"
					+ sqlValue(WL_TYPE_ID) + "','"
					+ sqlValue(UNIT_ID) + "') ";

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// The supplier–material link is created only after the insert succeeded and is not in the
		// same transaction, so a failure there leaves the material row in place.
		if (n > 0) {
			GlobalLogics.getGys().createGysWl(GYS_ID, WL_ID);
		}

		return n > 0;

	}

	// 原料更新
	@Override
	public boolean updateWl(String WL_ID,String WL_TYPE,String WL_CODE,String WL_SPEC,String WL_NAME,String WL_DW,String WL_DAILY_USED,String GYS_ID,String GYS_PERIOD,String SAFE_PERIOD,String WL_PRICE,String MEMO,String WL_TYPE_ID,String UNIT_ID) {
		SQLExecutor se = getSqlExecutor();
		
		// Overwrites every editable column, so callers must pass current values for fields they do
		// not mean to change; the supplier link table is not updated here.
		String sql = "UPDATE " + wlTable + " SET " 
					+ "WL_TYPE='" + sqlValue(WL_TYPE) + "'," 
					+ "WL_CODE='" + sqlValue(WL_CODE) + "'," 
					+ "WL_SPEC='" + sqlValue(WL_SPEC) + "'," 
					+ "WL_NAME='" + sqlValue(WL_NAME) + "'," 
					+ "WL_DW='" + sqlValue(WL_DW) + "'," 
					+ "WL_DAILY_USED='" + sqlValue(WL_DAILY_USED) + "',"
					+ "GYS_ID='" + sqlValue(GYS_ID) + "'," 
					+ "GYS_PERIOD='" + sqlValue(GYS_PERIOD) + "'," 
					+ "SAFE_PERIOD='" + sqlValue(SAFE_PERIOD) + "'," 
					+ "WL_PRICE='" + sqlValue(WL_PRICE) + "',"
					+ "MEMO='" + sqlValue(MEMO) + "'"
					+ ",WL_TYPE_ID='" +  sqlValue(WL_TYPE_ID) + "'"
					+ ",UNIT_ID='"+ sqlValue(UNIT_ID) + "'"
					+ " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		long n = se.executeUpdate(sql);
		return n > 0;

	}

	// 删除原料
	@Override
	public boolean deleteWl(String WL_ID) {

		// Soft delete: DELETE_TIME is set and the row stays, which hides it from every query that
		// filters on DELETE_TIME IS NULL.
		String sql = "UPDATE " + wlTable + " SET DELETE_TIME='" + DateUtils.now() + "' WHERE WL_ID='" + sqlValue(WL_ID) + "' ";

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			// Supplier links for the material are removed only when the soft delete touched a row.
			GlobalLogics.getGys().deleteAllGysWl(WL_ID);
		}

		return n > 0;
	}

	// 判断原料是否存在
	@Override
	public Record getExistsWlID(String WL_ID) {
		// No DELETE_TIME filter, so soft-deleted materials are still reported as existing.
		String sql = "SELECT * FROM " + wlTable + " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}

	// 获取原料的基础信息
	public Record getSingleWlBase(String WL_ID) {
		String sql = "SELECT " + wlAllColumn + " FROM " + wlTable + " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}
	@Override
	public RecordSet getSingleProductBaseByName(String WL_NAME) {
		// Returns every row with that exact name, deleted ones included.
		String sql = "SELECT " + wlAllColumn + " FROM " + wlTable + " WHERE WL_NAME='" + sqlValue(WL_NAME) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		return recs;
	}

	/**
	 * Both column lists are the same padded " * ", so the base and simple variants select
	 * identical columns; the spaces separate them from SELECT and FROM.
	 */
	private static  String wlAllColumn = " * ";
	private static String wlSimpleColumn = " * ";

	@Override
	public Record getSingleWlSimple(String WL_ID) {
		String sql = "SELECT " + wlSimpleColumn + " FROM " + wlTable + " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}

	@Override
	public Record getSingleWlSimpleLess(String WL_ID) {
		// Fixed five-column projection for callers that only need identity, unit, code and spec.
		String sql = "SELECT WL_ID,WL_NAME,WL_DW,WL_CODE,WL_SPEC FROM " + wlTable + " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}

	@Override
	public String getGysByWlId(String WL_ID) {
		String sql = "SELECT GYS_ID FROM " + wlTable + " WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		// An empty string stands for no material row found.
		return rec.isEmpty() ? "" : rec.getString("GYS_ID");
	}

	// 通过WL_CODE获取原料的基础信息
	@Override
	public Record getSingleWlBaseByCode(String WL_CODE) {
		String sql = "SELECT " + wlAllColumn + " FROM " + wlTable + " WHERE WL_CODE='" + sqlValue(WL_CODE) + "' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}

	// 获取供应商的所有原料
	@Override
	public RecordSet getAllWlByGysSel(String GYS_ID,String WL_TYPE,String WL_NAME) {

		// The WL_TYPE argument is compared with the WL_TYPE_ID column; empty or "999" skips a
		// filter.
		String sql = "SELECT " + wlSimpleColumn + " FROM " + wlTable + " WHERE DELETE_TIME IS NULL";

		if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) { sql += " AND WL_TYPE_ID='" + sqlValue(WL_TYPE) + "'"; }
		if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) { sql += " AND WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'"; }
		sql += " ORDER BY WL_NAME";

		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);

		for (Record rec : recs) {
			// One supplier lookup per material; MINE is 1 when existsGysWl returns a positive
			// count for this supplier, else 0.
			int c = GlobalLogics.getGys().existsGysWl(GYS_ID, rec.getString("WL_ID"));
			if (c > 0) {
				rec.put("MINE",1);
			} else {
				rec.put("MINE",0);
			}
		}

		return recs;
	}

	/**
	 * 根据原料类型获取所有原料
	 * @param wlType
     * @return
     */
	@Override
	public RecordSet getAllWlByType(String wlType, String wlName, String wlCode) {
		// A numeric wlType is matched against WL_TYPE_ID and any other text against the WL_TYPE
		// name, e.g. "12" gives WL_TYPE_ID='12' while "Box" gives WL_TYPE='Box';
		// StringUtil.isNumeric decides which. Only rows with SEAL_STATUS '0' are returned.
		boolean isId = StringUtil.isNumeric(wlType);
		RecordSet recs = SqlEx.dql(60).select(wlSimpleColumn).from("t_sys_wl")
										.where("DELETE_TIME IS NULL")
										.andIf(!wlType.isEmpty() && !isId, "WL_TYPE = '" + sqlValue(wlType) +"'")
										.andIf(!wlType.isEmpty() && isId, "WL_TYPE_ID = '" + sqlValue(wlType) +"'")
										.andIf(!wlName.isEmpty(), "WL_NAME LIKE '%" + sqlValue(wlName) + "%'")
										.andIf(!wlCode.isEmpty(), "WL_CODE LIKE '%" + sqlValue(wlCode) + "%'")
										.and("SEAL_STATUS = '0'")
										.orderBy("WL_CODE").toRecordSet();
		return recs;
	}

	@Override
	public RecordSet getAllWlByLossSel(String BOM_ID, String wlType, String wlName, String wlCode){
		RecordSet recs = getAllWlByType(wlType, wlName, wlCode);
		// The BOM's version name and number are read once and copied onto every material row.
		Record version = GlobalLogics.getBomVersion().query_version_by_bomId(BOM_ID);
		String VERSION_NAME = version.getString("VERSION_NAME");
		String VERSION_NUMBER = version.getString("VERSION_NUMBER");
		BomLossService bomLossService = Global.get().getInstance(BomLossService.class);
		for(Record e : recs){
			// One loss lookup per material; no loss record gives quantity 0 and an empty lossId.
			LossBO loss = bomLossService.find(BOM_ID, e.getString("WL_ID"));
			e.put("VERSION_NAME", VERSION_NAME);
			e.put("VERSION_NUMBER", VERSION_NUMBER);
			if(loss == null){
				e.put("quantity",0);
				e.put("lossId","");
			} else {
				e.put("quantity",loss.getQuantity());
				e.put("lossId",loss.getLossId());
			}
		}
		return recs;
	}
	/**
	 * 获取项目批次下对应数据
	 * @param BOM_ID
	 * @param wlType
	 * @param wlName
     * @return
     */
	@Override
	public RecordSet getAllWlByBomSel(String BOM_ID, String wlType, String wlName, String wlCode) {

		RecordSet recs = getAllWlByType(wlType, wlName, wlCode);
		Record version = GlobalLogics.getBomVersion().query_version_by_bomId(BOM_ID);
		String VERSION_NAME = version.getString("VERSION_NAME");
		String VERSION_NUMBER = version.getString("VERSION_NUMBER");
		for (Record e : recs) {
			// One BOM line lookup per material; an empty record gives zero counts and an empty
			// TAG, and continue skips copying the stored values, which are passed on as strings.
			Record record = GlobalLogics.getBom().getProjectBomWl(BOM_ID, e.getString("WL_ID"));
			e.put("VERSION_NAME", VERSION_NAME);
			e.put("VERSION_NUMBER", VERSION_NUMBER);
			if (record.isEmpty()) {
				e.put("WL_COUNT", 0);
				e.put("BATCH_LOSS_RATIO", 0);
				e.put("TAG", "");
				continue;
			}
			e.put("BATCH_LOSS_RATIO",record.getString("BATCH_LOSS_RATIO"));
			e.put("WL_COUNT", record.getString("WL_COUNT"));
			e.put("TAG", record.getString("TAG"));
		}
		return recs;
	}


	// 获取所有原料
	@Override
	public RecordSet getWlAll() {
		// Used by getAllPackageWl for name lookups, so only non-deleted materials can supply names
		// there.
		String sql = "SELECT " + wlSimpleColumn + " FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
		return read_getSqlExecutor().executeRecordSet(sql);
	}

	@Override
	public Record getWlPageList(String WL_CODE,String DEPARTMENT_ID,String WL_MODEL,String WL_TYPE_ID,String WL_SPEC,String WL_NAME,String GYS_ID,int page,int count) {
		SQLExecutor se = read_getSqlExecutor();
		// The count query and the page query repeat the same filter chain and must stay in step,
		// or ROWS_COUNT will not match DATAS; "999" or empty skips a filter.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
		if (WL_MODEL.length() > 0 && !WL_MODEL.equals("999")) { sql0 += " AND WL_MODEL='" + sqlValue(WL_MODEL) + "'"; }
		if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) { sql0 += " AND WL_CODE LIKE '%" + sqlValue(WL_CODE) + "%'"; }
		if (WL_TYPE_ID.length() > 0 && !WL_TYPE_ID.equals("999")) { sql0 += " AND WL_TYPE_ID='" + sqlValue(WL_TYPE_ID) + "'"; }
		if (WL_SPEC.length() > 0 && !WL_SPEC.equals("999")) { sql0 += " AND WL_SPEC LIKE '%" + sqlValue(WL_SPEC) + "%'"; }
		if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) { sql0 += " AND WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'"; }
		if (GYS_ID.length() > 0 && !GYS_ID.equals("999")) { sql0 += " AND GYS_ID LIKE '%" + sqlValue(GYS_ID) + "%'"; }
		if (DEPARTMENT_ID.length() > 0 && !DEPARTMENT_ID.equals("999")) { sql0 += " AND DEPARTMENT_ID = '"+sqlValue(DEPARTMENT_ID)+"'"; }
		int rowNum =  (int) se.executeRecord(sql0,null).getInt("COUNT1");
		
		// Ceiling division: 25 rows at 10 per page gives 3 pages, 20 rows gives 2, and 0 rows
		// gives 0. With count 0 and rows present the integer modulo throws ArithmeticException.
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
								page_count = rowNum / count + 1;
							} 
			}


		String sql = "SELECT " + wlSimpleColumn + " FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
		if (WL_MODEL.length() > 0 && !WL_MODEL.equals("999")) { sql += " AND WL_MODEL='" + sqlValue(WL_MODEL) + "'"; }
		if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) { sql += " AND WL_CODE LIKE '%" + sqlValue(WL_CODE) + "%'"; }
		if (WL_TYPE_ID.length() > 0 && !WL_TYPE_ID.equals("999")) { sql += " AND WL_TYPE_ID='" + sqlValue(WL_TYPE_ID) + "'"; }
		if (WL_SPEC.length() > 0 && !WL_SPEC.equals("999")) { sql += " AND WL_SPEC LIKE '%" + sqlValue(WL_SPEC) + "%'"; }		
		if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) { sql += " AND WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'"; }
		if (GYS_ID.length() > 0 && !GYS_ID.equals("999")) { sql += " AND GYS_ID LIKE '%" + sqlValue(GYS_ID) + "%'"; }
		if (DEPARTMENT_ID.length() > 0 && !DEPARTMENT_ID.equals("999")) { sql += " AND DEPARTMENT_ID = '"+sqlValue(DEPARTMENT_ID)+"'"; }
		// Pages 0 and 1 both start at offset 0; page 3 with count 10 starts at offset 20.
		int p = 0;
		if (page == 0 || page == 1) {
					p = 0;
		} else {
				p = (page - 1) * count;
			}
		// Newest materials first; MySQL's LIMIT offset,count form.
		sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql,null);

		for (Record rec : recs) {
			// The count returned for an empty supplier id is stored per row as GYS_COUNT, one call
			// per material.
			int c = GlobalLogics.getGys().existsGysWl("", rec.getString("WL_ID"));
			rec.put("GYS_COUNT",c);
		}

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT",rowNum);
		out_rec.put("PAGE_COUNT",page_count);
		// Page 0 is reported as page 1, matching the zero offset used above.
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE",1);
		} else {
			out_rec.put("CURRENT_PAGE",page);
		}
		out_rec.put("PAGE_SIZE",count);
		out_rec.put("DATAS",recs);

		return out_rec;
	}


	@Override
	public Record getWlPageListForKc(String WL_CODE,String WL_TYPE,String WL_SPEC,String WL_NAME,String GYS_ID,int page,int count) {
		// Same paging as getWlPageList, but WL_TYPE here filters the type name column and there
		// are no model or department filters.
		SQLExecutor se = read_getSqlExecutor();
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
		if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) { sql0 += " AND WL_CODE LIKE '%" + sqlValue(WL_CODE) + "%'"; }
		if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) { sql0 += " AND WL_TYPE='" + sqlValue(WL_TYPE) + "'"; }
		if (WL_SPEC.length() > 0 && !WL_SPEC.equals("999")) { sql0 += " AND WL_SPEC LIKE '%" + sqlValue(WL_SPEC) + "%'"; }		
		if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) { sql0 += " AND WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'"; }
		if (GYS_ID.length() > 0 && !GYS_ID.equals("999")) { sql0 += " AND GYS_ID LIKE '%" + sqlValue(GYS_ID) + "%'"; }
		int rowNum =  (int) se.executeRecord(sql0,null).getInt("COUNT1");
		
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
								page_count = rowNum / count + 1;
							} 
			}


		String sql = "SELECT " + wlSimpleColumn + " FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
		if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) { sql += " AND WL_CODE LIKE '%" + sqlValue(WL_CODE) + "%'"; }
		if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) { sql += " AND WL_TYPE='" + sqlValue(WL_TYPE) + "'"; }
		if (WL_SPEC.length() > 0 && !WL_SPEC.equals("999")) { sql += " AND WL_SPEC LIKE '%" + sqlValue(WL_SPEC) + "%'"; }		
		if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) { sql += " AND WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'"; }
		if (GYS_ID.length() > 0 && !GYS_ID.equals("999")) { sql += " AND GYS_ID LIKE '%" + sqlValue(GYS_ID) + "%'"; }
		int p = 0;
		if (page == 0 || page == 1) {
					p = 0;
		} else {
				p = (page - 1) * count;
			}
		sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql,null);

		for (Record rec : recs) {
			// Loads every stock record of the material and totals K_COUNT as a float, with
			// getFloat0 for each value; both the records and the total are attached.
			RecordSet recs_kc = GlobalLogics.getStorageLogic().getAllKc(null,rec.getString("WL_ID"),"",false);
			float c = 0;
			for (Record rec_kc : recs_kc) {
				c += rec_kc.getFloat0("K_COUNT");
			}
			rec.put("ALL_KC",recs_kc);
			rec.put("ALL_K_COUNT",c);
		}

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT",rowNum);
		out_rec.put("PAGE_COUNT",page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE",1);
		} else {
			out_rec.put("CURRENT_PAGE",page);
		}
		out_rec.put("PAGE_SIZE",count);
		out_rec.put("DATAS",recs);

		return out_rec;
	}


	// 更新原料的供应商信息
	@Override
	public boolean updateWlGysId(String WL_ID,String GYS_ID) {
		// Only the material row's GYS_ID changes; supplier link rows are not touched here.
		String sql = "UPDATE " + wlTable + " SET GYS_ID='" + sqlValue(GYS_ID) + "' WHERE WL_ID='" + sqlValue(WL_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record getAllWlInventoryWarningList(String WL_NAME, String WL_TYPE, String addDay, long begin, long size) {
		// usableDay is K_COUNT / WL_DAILY_USED + addDay. The WHERE sides differ by the same
		// addDay, so it reduces to SAFE_PERIOD >= K_COUNT / WL_DAILY_USED: with stock 100, daily
		// use 10, addDay 5 and SAFE_PERIOD 12, 17 >= 15 holds and usableDay is 15. addDay is
		// quoted text that MySQL converts in the arithmetic, and a zero daily use yields NULL,
		// which leaves the row out.
		SQLExecutor readExe = read_getSqlExecutor();
		String sql = SqlEx.dql().select(
				"t2.GYS_ID,t2.SAFE_PERIOD,t2.WL_ID, t2.WL_NAME, t2.WL_TYPE, " +
						"(t1.K_COUNT / t2.WL_DAILY_USED)+'" + sqlValue(addDay) + "' AS usableDay, " +
						"t1.K_COUNT, " +
						"t2.WL_DW,t2.WL_DAILY_USED ")
				.from("t_sys_wl_kc t1")
				.leftJoin("t_sys_wl t2  ON t1.WL_ID = t2.WL_ID")
				.where("(t2.SAFE_PERIOD+'" + sqlValue(addDay) + "') >= " +
						"(t1.K_COUNT+t2.WL_DAILY_USED*'" + sqlValue(addDay) + "') / t2.WL_DAILY_USED")
				.andIf(!WL_NAME.isEmpty(), " WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'")
				.andIf(!WL_TYPE.isEmpty(), " WL_TYPE LIKE '%" + sqlValue(WL_TYPE) + "%'").limit(begin, size).toString();
		RecordSet result = readExe.executeRecordSet(sql);

		// Repeats the filter without LIMIT, so pageCount holds the total number of matching rows
		// across all pages.
		sql = SqlEx.dql().select("COUNT(t2.WL_ID) count").from("t_sys_wl_kc t1")
										.leftJoin("t_sys_wl t2  ON t1.WL_ID = t2.WL_ID")
										.where("(t2.SAFE_PERIOD+'" + sqlValue(addDay) + "') >= " +
												"(t1.K_COUNT+t2.WL_DAILY_USED*'" + sqlValue(addDay) + "') / t2.WL_DAILY_USED")
										.andIf(!WL_NAME.isEmpty(), " WL_NAME LIKE '%" + sqlValue(WL_NAME) + "%'")
										.andIf(!WL_TYPE.isEmpty(), " WL_TYPE LIKE '%" + sqlValue(WL_TYPE) + "%'").toString();
		long pageCount = readExe.executeRecord(sql).getInt("count");
		// Returns the page rows under result next to that total under pageCount.
		return Record.of("result", result, "pageCount", pageCount);
	}
}
