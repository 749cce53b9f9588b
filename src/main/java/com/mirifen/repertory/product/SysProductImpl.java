/*
 * Reads and writes product data in SQL tables: products, per-partner prices, product groups and
 * their members, pictures, raw-material links, stock estimates and per-unit repository rows, plus
 * several day-by-day sales and pickup dashboards. Each method builds a SQL string and runs it on a
 * fresh executor. Writes go through connectionFactory and db, most reads through
 * read_connectionFactory and read_db, and init must run first to set both. Many methods add extra
 * keys to result records by calling other logic objects through GlobalLogics, including
 * GlobalLogics.getSysProduct() for methods of this same interface. The dashboards share one shape:
 * expand a start/end range into yyyy-MM-dd days, then total order rows per day.
 */
package com.mirifen.repertory.product;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.StringUtil;
import com.mirifen.common.TimeUtils;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.repertory.sold.SoldReportUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Besides the product logic interface, the class implements Initializable, so the container calls
 * init before use and destroy at shutdown. The database names held in the fields below stay null
 * until init runs.
 */
public class SysProductImpl implements SysProductLogic,Initializable,Table {
	//数据库链接
	private ConnectionFactory connectionFactory;
	/**
	 * Write-side database name, read from service.user.db in init and set back to null in destroy.
	 * Every executor from getSqlExecutor and getSqlExecutorExtend uses it.
	 */
	private String db;
	//表
	private String productTable = "t_sys_product";
	/**
	 * Links a sold product (SOLD_PRO_ID) to the products it is made from (SC_PRO_ID), with a COUNT
	 * per link. saveProductMetra, existsProMetra and the getProMetra* readers all work on it.
	 */
	private String productMetraTable = "t_sys_product_metra";//原料表
	/**
	 * Despite the field name, getProType and getAllProTypes read product lines from this table by
	 * PRO_TYPE_ID. The line's PRO_TYPE column supplies the type name that saveProduct and
	 * updateProduct copy onto the product row.
	 */
	private String productTypeTable = "t_sys_product_line";//产线表
	private String planProTable = "t_sys_plan_product";
	private String alloProTable = "t_sys_allocation_product";
	private String promotionTable = "t_mall_promotion";
	private String productPicTable = "t_sys_product_pic";
	private String productEstiTable = "t_sys_product_estimate";
	private String productEstiDetailTable = "t_sys_product_estimate_detail";
	private String proGroupTable = "t_sys_product_group";
	private String groupProTable = "t_sys_group_product";
	private String orderProductDetailTable = "t_mall_order_group_product";
	private String orderTable = "t_mall_order";
	private String orderMainTable="t_mall_order_main";
	/**
	 * Holds SJ_COUNT per product, day (YEAR_MONTH_DAY), location (KW_ID) and SJ_TYPE.
	 * getAllProductByMallSel takes it as the starting quantity before subtracting the day's
	 * occupied amount.
	 */
	private String proSjlTable = "t_sys_product_kc_sj";//实际总量表
	private final String dtProTable = "t_sys_dt_product";
	private String iceSettingTable = "t_sys_ice_setting";
	private String jdGoodsTable = "t_sys_jd_goods";
	/**
	 * Per-product, per-day sums keyed by OCCUPY_TYPE. getAllProductEstimate reads it for today and
	 * later days instead of counting order rows.
	 */
	private String proOccupySumTable="t_sys_product_occupy_sum";
	/**
	 * One row per single produced unit, identified by a generated PRODUCT_CODE and flagged by
	 * IN_USE. The three *ProductRepoDetail methods insert, consume and relocate these rows.
	 */
	private String proRepoDetailTable="t_sys_product_repo_detail";
	private String offlineTypeTable="t_offline_order_type"; //线下订单类型表
	private String offlineOrderTable="t_offline_order"; //线下订单表
	private String refundTable="t_mall_refund";//退款单表
	private String refundDetailTable="t_mall_refund_detail";//退款单详情表
	private String refundPayDetailTable="t_mall_refund_pay_detail";//退款付款每笔详情表
	
	/**
	 * Per-partner price overrides keyed by PRO_ID plus PARTNER_NO. A product with no row here
	 * falls back to its own PRO_PRICE in the channel-price readers.
	 */
	private String productPartnerPrice = "t_sys_product_partner_price";

	/**
	 * Read-side pool. Most query methods build their executor from this and read_db, while
	 * inserts, updates and deletes use the write-side pair.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	/**
	 * 初始化
	 */
	@Override
    public void init() {
		// Both database names come from configuration with a null default, so a missing key leaves
		// the matching executors built with a null database name.
		Configuration conf = GlobalConfig.get();
		// 设置需要使用的 连接池
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		// 配置文件中获取 数据库 名称
		db = conf.getString("service.user.db", null);


		// Fetched under the same "dbcp" name as the write pool. The read path is set apart by its
		// own database key, read.service.user.db.
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
    }
    /**
	 * 释放资源
	 */
	@Override
    public void destroy() {
        // The value returned by close is stored back into the field, and db is cleared. Any
        // executor built after destroy therefore gets the cleared values, not the old pool
        // settings.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db= null;

		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
    }
    
    /**
	 * 获取数据库操作类
	 * @return SQLExecutorExtend
	 */
	private SQLExecutorExtend getSqlExecutorExtend() {
		// The extended executor is needed only where a list of statements must run as one batch or
		// in one transaction, as in the repository-detail methods.
		return new SQLExecutorExtend(connectionFactory, db);
	}
	private SQLExecutor getSqlExecutor() {
		// A new executor is created per call and wraps the shared factory and database name.
		// Callers keep no executor between calls, so each method gets its own.
		return new SQLExecutor(connectionFactory, db);
	}
	private SQLExecutor read_getSqlExecutor() {
		// Read-side counterpart of getSqlExecutor. Methods that must see a row they just wrote,
		// such as updateProductEstimate and deleteProductGroup, use the write executor for their
		// reads instead.
		return new SQLExecutor(read_connectionFactory, read_db);
	}
	/**
	 * Doubles each backslash and each single quote so the text can sit inside a quoted SQL
	 * literal; for example O'Neil\x becomes O''Neil\\x. A null input stays null, and string
	 * concatenation then writes it as the four letters null between the quotes.
	 */
	private static String sqlEsc(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Turns a comma-separated id string into a quoted SQL IN list. For example a, 'b',c'd becomes
	 * 'a','b','c''d'. An empty string still yields one empty literal, '', which is why every
	 * caller checks length()>0 first; a null string throws on split.
	 */
	private static String sqlInList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String v = id.trim();
			// Strips one pair of surrounding quotes so a caller that already quoted its ids does
			// not get them quoted twice. The length check keeps a lone ' from counting as both the
			// opening and closing quote.
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1);
			if (sb.length() > 0) sb.append(",");
			sb.append("'").append(sqlEsc(v)).append("'");
		}
		return sb.toString();
	}

	/**
	 * An upsert keyed by product and partner. The existence check runs on the read executor and
	 * the write on the write executor, so the choice between INSERT and UPDATE depends on what the
	 * read database returns. An empty PARTNER_NO makes the check return an empty Record, so that
	 * case always inserts.
	 */
	@Override
	public boolean saveProductChannelPrice(String PRO_ID,String PRO_PRICE,String PARTNER_NO) {
		Record exists=existsProductChannelPrice(PRO_ID, PARTNER_NO);
		SQLExecutor se=getSqlExecutor();
		long n;
		if(exists.isEmpty()){
			n=se.executeUpdate("INSERT INTO "+productPartnerPrice+" (PRO_ID,PRO_PRICE,PARTNER_NO) VALUES ('"+sqlEsc(PRO_ID)+"','"+sqlEsc(PRO_PRICE)+"','"+sqlEsc(PARTNER_NO)+"') ");
		}else{
			n=se.executeUpdate("UPDATE "+productPartnerPrice+" SET PRO_PRICE='"+sqlEsc(PRO_PRICE)+"' WHERE PRO_ID='"+sqlEsc(PRO_ID)+"' AND PARTNER_NO='"+sqlEsc(PARTNER_NO)+"' ");
		}
		// Reports success only when the database says a row was inserted or changed. An UPDATE
		// that matches no row returns false.
		return n>0;
	}
	/**
	 * An empty PARTNER_NO returns an empty Record without querying. A null PARTNER_NO throws from
	 * length(). Otherwise the first matching price row is returned, or an empty Record when none
	 * exists.
	 */
	public Record existsProductChannelPrice(String PRO_ID,String PARTNER_NO){
		if(PARTNER_NO.length()<=0) return new Record();
		String sql="SELECT * FROM "+productPartnerPrice+" WHERE PRO_ID='"+PRO_ID+"' AND PARTNER_NO='"+PARTNER_NO+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}
	@Override
	public RecordSet getAllProChannelPriceSet() {
		String sql="SELECT * FROM "+productPartnerPrice+" ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	/**
	 * Loads every non-deleted product once and every partner price row once, then matches them in
	 * memory. Each product gets CHANNEL_PRICE: the partner's PRO_PRICE when a row exists,
	 * otherwise the product's own PRO_PRICE. For example a product priced 12 with a partner row of
	 * 10 gets CHANNEL_PRICE 10.
	 */
	@Override
	public RecordSet getAllProductForChannelPrice(String PARTNER_NO) {
		RecordSet allPros=GlobalLogics.getSysProduct().getAllProductsOnly("", "");
		RecordSet allPriceSet=this.getAllProChannelPriceSet();
		for(Record r:allPros){
			// The price set is narrowed to this partner on every pass through the loop, so the
			// filtering cost grows with products times price rows.
			Record p=allPriceSet.findsEq("PARTNER_NO", PARTNER_NO).findEq("PRO_ID", r.getString("PRO_ID"));
			if(p.isEmpty()){
				r.put("CHANNEL_PRICE",r.getString("PRO_PRICE"));
			}else{
				r.put("CHANNEL_PRICE",p.getString("PRO_PRICE"));
			}
		}
		return allPros;
	}
	
	/**
	 * Same fallback as getAllProductForChannelPrice but for one product: the partner price if a
	 * row exists, else the base price read through getExistsProID. getFloat0 is used on both
	 * paths.
	 */
	@Override
	public Float getProductForChannelPrice(String PARTNER_NO,String PRO_ID){
		Record p=this.existsProductChannelPrice(PRO_ID, PARTNER_NO);
		if(!p.isEmpty()){
			return p.getFloat0("PRO_PRICE");
		}else{
			Record p1=GlobalLogics.getSysProduct().getExistsProID(PRO_ID);
			return p1.getFloat0("PRO_PRICE");
		}
	}

	/**
	 * Refuses to create a second group with the same GROUP_NAME and returns false in that case.
	 * BALANCE_COUNT starts equal to LIMIT_COUNT, so a new group begins with its full limit
	 * remaining.
	 */
	@Override
	public boolean saveProductGroup(String GROUP_ID, String GROUP_NAME,
			String GROUP_OTHER_NAME,String SALE_PRICE, String PRICE, String GROUP_UNIT,
			String SUMMARY,int limitCount,int limitBuyCount,String LIST_TEMPLATE_FILE,String DETAIL_TEMPLATE_FILE) {
		Record exists=existsProductGroup(GROUP_NAME);
		// existsProductGroup has no DELETE_TIME filter, so a soft-deleted group's name still
		// blocks a new group with that name.
		if(!exists.isEmpty()) return false;

		String sql="INSERT INTO "+proGroupTable+" (GROUP_ID, GROUP_NAME,GROUP_OTHER_NAME,SALE_PRICE,PRICE,GROUP_UNIT,SUMMARY,CREATE_TIME,LIMIT_COUNT,BALANCE_COUNT,LIMIT_BUY_COUNT,LIST_TEMPLATE_FILE,DETAIL_TEMPLATE_FILE) VALUES ('"+GROUP_ID+"','"+GROUP_NAME+"','"+GROUP_OTHER_NAME+"','"+SALE_PRICE+"','"+PRICE+"','"+GROUP_UNIT+"','"+SUMMARY+"','"+DateUtils.now()+"',"+limitCount+","+limitCount+","+limitBuyCount+",'"+LIST_TEMPLATE_FILE+"','"+DETAIL_TEMPLATE_FILE+"' ) ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}
	@Override
	public boolean updateProductCode(String proId,String proCode){
		// Goes through the SqlEx update builder rather than a hand-written statement. Its toResult
		// gives the boolean outcome.
		return SqlEx.update(productTable).column("PRO_CODE").value(proCode).where("PRO_ID ='"+proId+"'").toResult();
	}
	@Override
	public boolean updateProductGroup(String GROUP_ID, String GROUP_NAME,
									  String GROUP_OTHER_NAME,String SALE_PRICE, String PRICE, String GROUP_UNIT,
									  String SUMMARY,int limitCount,int limitBuyCount,String LIST_TEMPLATE_FILE,String DETAIL_TEMPLATE_FILE,Integer MODULE_TEMPLATE_ID,Integer SHOW_STATE,Integer SPLIT_PRICE_MODE) {
		// Every update also writes BALANCE_COUNT back to limitCount, so any balance used since
		// creation is reset. Unlike saveProductGroup there is no duplicate-name check. The Integer
		// parameters are concatenated directly, so a null becomes the literal text null in the
		// statement.
		String sql="UPDATE "+proGroupTable+" SET GROUP_NAME='"+GROUP_NAME+"',GROUP_OTHER_NAME='"+GROUP_OTHER_NAME+"',SALE_PRICE='"+SALE_PRICE+"',PRICE='"+PRICE+"',SPLIT_PRICE_MODE='" +SPLIT_PRICE_MODE+ "',GROUP_UNIT='"+GROUP_UNIT+"',SUMMARY='"+SUMMARY+"',LIMIT_COUNT="+limitCount+",BALANCE_COUNT="+limitCount+",LIMIT_BUY_COUNT="+limitBuyCount+",LIST_TEMPLATE_FILE='"+LIST_TEMPLATE_FILE+"',DETAIL_TEMPLATE_FILE='"+DETAIL_TEMPLATE_FILE+"',MODULE_TEMPLATE_ID='"+MODULE_TEMPLATE_ID+"',SHOW_STATE="+SHOW_STATE+" WHERE GROUP_ID='"+GROUP_ID+"'";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public Record getSingleGroupBase(String GROUP_ID) {
		// Returns the group's base fields without CONTENT. The long detail text is read separately
		// by getSingleGroupDetail and written by updateGroupMemoDetail.
		String sql="SELECT GROUP_ID,GROUP_NAME,GROUP_OTHER_NAME,SALE_PRICE,PRICE,SPLIT_PRICE_MODE,GROUP_UNIT,SUMMARY,BALANCE_COUNT,LIMIT_COUNT,LIMIT_BUY_COUNT,LIST_TEMPLATE_FILE,DETAIL_TEMPLATE_FILE,MODULE_TEMPLATE_ID,SHOW_STATE FROM "+proGroupTable+" WHERE GROUP_ID='"+GROUP_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}
	@Override
	public Record getSingleGroupDetail(String GROUP_ID) {
		String sql="SELECT GROUP_ID,CONTENT FROM "+proGroupTable+" WHERE GROUP_ID='"+GROUP_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}

	/**
	 * Matches deleted and live groups alike. saveProductGroup uses it to decide whether a name is
	 * taken.
	 */
	public Record existsProductGroup(String GROUP_NAME) {
		String sql="SELECT * FROM "+proGroupTable+" WHERE GROUP_NAME='"+GROUP_NAME+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}
	/**
	 * Acts as a toggle. A group whose DELETE_TIME holds a value is restored by setting it to NULL,
	 * and any other group is stamped with the current time. Calling it twice therefore undoes the
	 * first call. The row is read through the write executor, and the method returns true in every
	 * case.
	 */
	@Override
	public boolean deleteProductGroup(String GROUP_ID) {
		SQLExecutor se=getSqlExecutor();
		String sql="SELECT * FROM "+proGroupTable+" WHERE GROUP_ID='"+GROUP_ID+"'";
		Record rec=se.executeRecord(sql,null);
		String DELETE_TIME=rec.getString("DELETE_TIME");
		// A DELETE_TIME of four or more characters counts as set; a shorter or empty string counts
		// as not deleted.
		if(DELETE_TIME.length()>=4) {
			se.executeUpdate("UPDATE "+proGroupTable+" SET DELETE_TIME=NULL WHERE GROUP_ID='"+GROUP_ID+"'");
		}else{
			se.executeUpdate("UPDATE "+proGroupTable+" SET DELETE_TIME='"+DateUtils.now()+"' WHERE GROUP_ID='"+GROUP_ID+"'");
		}
		return true;
	}

	@Override
	public RecordSet getAllProduct() {
		// Includes soft-deleted products. saveAllProductMetra relies on this to reach every
		// product row.
		String sql="SELECT * FROM "+productTable+" WHERE 1=1 ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}

	@Override
	public RecordSet getAllProductState() {
		// Returns only live products and a few columns. deleteProsByState uses it to look up each
		// row's state.
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_STATE,PRO_TYPE_ID FROM "+productTable+" WHERE DELETE_TIME IS NULL ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * Nothing is removed from the database. The method returns a new RecordSet holding the rows of
	 * rs whose product, found by the column named idClom, has a PRO_STATE listed in config
	 * pro.state.erp (default 0,1,9). The input rs is left unchanged.
	 */
	@Override
	public RecordSet deleteProsByState(RecordSet rs, String idClom) {
		RecordSet recordSet = new RecordSet();

		// The list is compared as strings, so PRO_STATE must match an entry exactly, for example
		// "1" with the default list.
		String canUseState = GlobalConfig.get().getString("pro.state.erp", "0,1,9");//这些状态下的产品ERP可识别
		List<String> ls = StringUtils2.splitList(canUseState, ",", true);
		RecordSet allPros = GlobalLogics.getSysProduct().getAllProductState();

		for (Record r : rs) {
			Record pro = allPros.find("PRO_ID", r.getString(idClom));
			String PRO_STATE = pro.getString("PRO_STATE");
			if (ls.contains(PRO_STATE)) {
				recordSet.add(r);
			}
		}
		return recordSet;
	}

	@Override
	public RecordSet getAllPromotion() {
		String sql="SELECT * FROM "+promotionTable+" WHERE 1=1 ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	/**
	 * STATUS 9 or 999 means no status filter, and an empty GROUP_NAME means no name filter;
	 * otherwise the name is matched as a substring. Only live groups with PLATFORM_GROUP_ID 1000
	 * are read. Each group then gets PROS from getAllGroupProduct and PICS from getAllProPics with
	 * picture type 1.
	 */
	@Override
	public RecordSet getAllProductGroup(int STATUS,String GROUP_NAME) {
		String sql="SELECT * FROM "+proGroupTable+" WHERE DELETE_TIME IS NULL and PLATFORM_GROUP_ID=1000 ";
		if(STATUS!=9&&STATUS!=999)
			sql+=" AND STATUS='"+STATUS+"' ";
		if(GROUP_NAME.length()>0) sql+=" AND GROUP_NAME like '%"+GROUP_NAME+"%' ";
		// Every row already has a null DELETE_TIME because of the WHERE clause, so the order is by
		// GROUP_NAME in effect.
		sql+=" ORDER BY DELETE_TIME,GROUP_NAME";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			RecordSet recs_pro=getAllGroupProduct(rec.getString("GROUP_ID"));
			rec.put("PROS", recs_pro);

			// The GROUP_ID is passed as the PRO_ID key of the picture table, so group pictures are
			// stored in the product picture table under the group's id.
			RecordSet pics=getAllProPics(rec.getString("GROUP_ID"), 1);
			rec.put("PICS", pics);

			String CREATE_TIME=rec.getString("CREATE_TIME");
			String DELETE_TIME=rec.getString("DELETE_TIME");
			int STATUS0=(int)rec.getInt("STATUS");
			// Both branches store 0, so every group comes back with ORDER_EXISTS 0 whatever its
			// status or delete time. groupHasOrder is not called here.
			if(STATUS0==0||DELETE_TIME.length()>0){
				rec.put("ORDER_EXISTS", 0);
			}else{
				rec.put("ORDER_EXISTS", 0);
			}

		}
		return recs;
	}

	@Override
	public RecordSet getAllProductGroupList() {
		String sql="SELECT * FROM t_sys_product_group WHERE DELETE_TIME IS NULL ORDER BY DELETE_TIME,GROUP_NAME";
		RecordSet recs = read_getSqlExecutor().executeRecordSet(sql, 300);
		return recs;
	}
	@Override
	public RecordSet getAllProductLine() {
		String sql="SELECT * FROM t_sys_product_line WHERE DELETE_TIME IS NULL AND STATUS=1";
		RecordSet recs = read_getSqlExecutor().executeRecordSet(sql, 300);
		return recs;
	}

	/**
	 * Returns 1 if at least one order line for the group has an order pickup_time at or after
	 * CREATE_TIME, else 0. LIMIT 1 stops the scan at the first hit.
	 */
	public int groupHasOrder(String GROUP_ID,String CREATE_TIME) {
		String sql="SELECT 1 FROM t_mall_order_product g inner join t_mall_order o on o.order_no=g.order_no WHERE g.GROUP_ID='"+GROUP_ID+"' AND o.pickup_time>='"+CREATE_TIME+"' LIMIT 1 ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec.isEmpty()?0:1;
	}

	/**
	 * Lists only STATUS 1, undeleted groups, newest first, each with its member products under
	 * PROS. That costs one extra query per group.
	 */
	@Override
	public RecordSet getAllProductGroupContainsPro() {
		String sql="SELECT GROUP_ID,GROUP_NAME FROM "+proGroupTable+" WHERE STATUS=1 AND DELETE_TIME IS NULL ";
		sql+=" ORDER BY CREATE_TIME DESC";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);

		for(Record rec:recs){
			RecordSet recs_pro=getAllGroupProduct(rec.getString("GROUP_ID"));
			rec.put("PROS", recs_pro);
		}
		return recs;
	}
	@Override
	public RecordSet getAllProductGroupBaseAll() {
		String sql="SELECT GROUP_ID,GROUP_NAME FROM "+proGroupTable+" ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	/**
	 * Includes deleted groups. Each group gets PRO_COUNT_ALL, the sum of member quantities from
	 * getProductCountByGroupID, which costs one query per group.
	 */
	@Override
	public RecordSet getAllProductGroupAndCount() {
		String sql="SELECT GROUP_ID,GROUP_NAME FROM "+proGroupTable+" ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			long c=getProductCountByGroupID(rec.getString("GROUP_ID"));
			rec.put("PRO_COUNT_ALL", c);
		}
		return recs;
	}
	@Override
	public RecordSet getAllProductGroupBase() {
		String sql="SELECT * FROM "+proGroupTable+" WHERE 1=1 AND DELETE_TIME IS NULL";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	@Override
	public long getProductCountByGroupID(String GROUP_ID) {
		String sql="SELECT SUM(PRO_COUNT) AS COUNT1 FROM "+groupProTable+" WHERE GROUP_ID='"+GROUP_ID.replace("'", "")+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec.isEmpty()?0:rec.getInt("COUNT1");
	}

	/**
	 * PRO_COUNT 0 is a removal signal. An existing member with a nonzero count is updated and with
	 * 0 is deleted. A new member is inserted only for a nonzero count; with 0 no statement runs
	 * and the method returns false.
	 */
	@Override
	public boolean saveGroupProduct(String GROUP_ID, String GROUP_NAME,
			String PRO_ID, String PRO_NAME, int PRO_COUNT, Float PRO_PRICE) {
		SQLExecutor se=getSqlExecutor();
		Record exists=existsGroupProduct(GROUP_ID, PRO_ID);
		long n=0;
		if(!exists.isEmpty()){
			if(PRO_COUNT!=0){
			n=se.executeUpdate("UPDATE "+groupProTable+" SET PRO_COUNT='"+PRO_COUNT+"',PRO_PRICE='"+PRO_PRICE+"' WHERE GROUP_ID='"+GROUP_ID+"' AND PRO_ID='"+PRO_ID+"' ");
			}else{
				n=se.executeUpdate("DELETE FROM "+groupProTable+" WHERE GROUP_ID='"+GROUP_ID+"' AND PRO_ID='"+PRO_ID+"' ");
			}
		}else{
			if(PRO_COUNT!=0){
			String sql="INSERT INTO "+groupProTable+" (GROUP_ID, GROUP_NAME, PRO_ID,PRO_NAME,PRO_COUNT,PRO_PRICE) VALUES ('"+GROUP_ID+"','"+GROUP_NAME+"','"+PRO_ID+"','"+PRO_NAME+"','"+PRO_COUNT+"','"+PRO_PRICE+"') ";
			n=se.executeUpdate(sql);
			}
		}
		return n>0;
	}
	public Record existsGroupProduct(String GROUP_ID,String PRO_ID) {
		String sql="SELECT * FROM "+groupProTable+" WHERE GROUP_ID='"+GROUP_ID+"' AND PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql,null);
		return rec;
	}

	/**
	 * Filters whatever SqlEx.getTable returns for the dt product table down to rows with this
	 * DT_ID.
	 */
	@Override
	public RecordSet getDTProductByDtId(String DT_ID) {
		return SqlEx.getTable(dtProTable).findsEq("DT_ID",DT_ID);
	}

	/**
	 * Returns the single row for a dt id and product pair, or an empty Record.
	 * getAllProductByDTSel reads its counts from it.
	 */
	public Record existsDTProduct(String DT_ID,String PRO_ID) {
		String sql="SELECT * FROM t_sys_dt_product WHERE DT_ID='"+DT_ID+"' AND PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql,null);
		return rec;
	}

	@Override
	public RecordSet getAllGroupProduct(String GROUP_ID) {
		// The inner join drops any member row whose product no longer exists in the product table.
		// Deleted products still match because DELETE_TIME is not checked.
		String sql="SELECT g.*,p.PRO_NAME_SX,p.TRANSPORT_TYPE,p.PRO_TYPE_ID,p.PRO_TYPE,p.PLATFORM_GROUP_ID FROM "+groupProTable+" g INNER JOIN "+productTable+" p ON p.PRO_ID=g.PRO_ID WHERE g.GROUP_ID='"+GROUP_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	/**
	 * Lists live products with PRO_STATE other than 0. For each one it runs existsGroupProduct to
	 * fill EXISTS, EXISTS_COUNT and EXISTS_PRICE, giving 0 and 0F when the product is not in the
	 * group. The product list is read through the write executor.
	 */
	@Override
	public RecordSet getAllProductByGroupSel(String GROUP_ID) {
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE FROM "+productTable+" WHERE DELETE_TIME IS NULL  AND PRO_STATE != 0 ORDER BY PRO_CODE";
		SQLExecutor se=getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			Record exists=existsGroupProduct(GROUP_ID, rec.getString("PRO_ID"));
			if(exists.isEmpty()){
				rec.put("EXISTS", 0);
				rec.put("EXISTS_COUNT", 0);
				rec.put("EXISTS_PRICE", 0F);
			}else{
				rec.put("EXISTS", 1);
				rec.put("EXISTS_COUNT", exists.getInt("PRO_COUNT"));
				rec.put("EXISTS_PRICE", exists.getFloat("PRO_PRICE", 0.0));
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductByTMallSel(String TMALL_SKU,List<String> PRO_TYPE,int CHANNEL_ID){
		// An empty type list adds no filter. Otherwise SqlUtils.joinStrUnique builds the IN list
		// from the given types.
		String and_PRO_TYPE = PRO_TYPE.isEmpty()?"":(" AND PRO_TYPE IN ("+SqlUtils.joinStrUnique(",",PRO_TYPE)+") ");
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,PRO_STATE FROM "+productTable+" WHERE DELETE_TIME IS NULL "+and_PRO_TYPE+"  ORDER BY PRO_STATE DESC ,PRO_CODE ASC";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			// Membership is decided by the TMall logic for this SKU and channel. This is one
			// lookup per product.
			Record exists=GlobalLogics.getTMallLogic().existsSkuPro(TMALL_SKU,rec.getString("PRO_ID"),CHANNEL_ID); //检索该产品是否已是SKU的成员产品
			if(exists.isEmpty()){
				rec.put("EXISTS", 0);
				rec.put("EXISTS_COUNT", 0);
			}else{
				rec.put("EXISTS", 1);
				rec.put("EXISTS_COUNT", exists.getInt("PRO_COUNT"));
			}
		}
		return recs;
	}

	/**
	 * Lists live products that have a JD goods row. For each one it sums the order-line quantities
	 * of orders picked up at OCCUPY_DATE at location KW_ID and stores the total as OCCUPY_SUM,
	 * running one aggregate query per product.
	 */
	@Override
	public RecordSet getAllProductByJdSel(String KW_ID,String OCCUPY_DATE) {
		String sql="SELECT p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX,p.PRO_CODE,p.PRO_STATE FROM "+productTable+" p inner join "+jdGoodsTable+" j on p.PRO_ID=j.PRO_ID  WHERE p.DELETE_TIME IS NULL ORDER BY p.PRO_STATE DESC ,p.PRO_CODE ASC";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs) {
			//检索产品在指定日期、库位的订单占量
			String sql0="select SUM(pd.QUANTITY) AS PRO_COUNT from "+ orderProductDetailTable +" pd inner join "+ orderTable +" o on o.order_no=pd.order_no where o.pickup_time='"+OCCUPY_DATE+" 00:00:00' and o.dc_id='"+KW_ID+"' and pd.product_id='"+rec.getString("PRO_ID")+"'";
			// The pickup time is matched exactly against OCCUPY_DATE plus 00:00:00, so only orders
			// stored at midnight of that date are counted.
			Record r = se.executeRecord(sql0,null);
			long OCCUPY_SUM = r.isEmpty() ? 0 :r.getInt("PRO_COUNT");
			rec.put("OCCUPY_SUM",OCCUPY_SUM);
		}
		return recs;
	}

	/**
	 * Marks which live products are linked as materials of SOLD_PRO_ID. EXISTS_COUNT is the link's
	 * COUNT, or 0 when there is no link. Products are ordered by ERP_SORT.
	 */
	@Override
	public RecordSet getAllProductByMetraSel(String SOLD_PRO_ID) {
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,PRO_STATE,TRANSPORT_TYPE FROM "+productTable+" WHERE DELETE_TIME IS NULL  ORDER BY ERP_SORT";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			Record exists_=existsProMetra(SOLD_PRO_ID, rec.getString("PRO_ID"));
			if(exists_.isEmpty()){
				rec.put("EXISTS", 0);
				rec.put("EXISTS_COUNT", 0);
			}else{
				rec.put("EXISTS", 1);
				rec.put("EXISTS_COUNT", exists_.getInt("COUNT"));
			}
		}
		return recs;
	}

	/**
	 * Reads the plan's product rows and package rows once, then matches them to each live product
	 * in memory. Products absent from the plan get zero counts.
	 */
	@Override
	public RecordSet getAllProductByPlanProductPackageSel(String PLAN_ID) {
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,PRO_STATE,TRANSPORT_TYPE FROM "+productTable+" WHERE DELETE_TIME IS NULL  ORDER BY ERP_SORT";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		RecordSet existsPlan_all = GlobalLogics.getProduction_factory().queryPlanProductRecs(PLAN_ID);
		RecordSet existsPackage_all = GlobalLogics.getProduction_factory().queryPlanPackageRecs(PLAN_ID);
		for(Record rec:recs){
			Record existsPlan=existsPlan_all.findEq("PRO_ID",rec.getString("PRO_ID"));
			if(existsPlan.isEmpty()){
				rec.put("PLAN_COUNT", 0);
				rec.put("TRUE_COUNT", 0);
			}else{
				rec.put("PLAN_COUNT", existsPlan.getInt("PLAN_COUNT"));
				rec.put("TRUE_COUNT", existsPlan.getInt("TRUE_COUNT"));
			}

			Record existsPackage=existsPackage_all.findEq("PRO_ID",rec.getString("PRO_ID"));
			if(existsPackage.isEmpty()){
				rec.put("PACKAGE_COUNT", 0);
				rec.put("PLAN_PACKAGE_COUNT", 0);
			}else{
				rec.put("PACKAGE_COUNT", existsPackage.getInt("PACKAGE_COUNT"));
				rec.put("PLAN_PACKAGE_COUNT", existsPackage.getInt("PLAN_PACKAGE_COUNT"));
			}
			// SORT_SOUNT copies TRUE_COUNT so the sort below can order products by their true
			// count. The false passed to sort sets its direction.
			rec.put("SORT_SOUNT", rec.getInt("TRUE_COUNT"));//按TRUE_COUNT排序
		}
		recs.sort("SORT_SOUNT",false);
		return recs;
	}

	/**
	 * Builds a picker for one order. For each live product, optionally limited to PRO_TYPE, it
	 * fills EXISTS and EXISTS_COUNT from the order's current quantity and LESS_COUNT as the day's
	 * SJ_COUNT minus the quantity already occupied. The order's pickup day and DC_ID scope both
	 * figures.
	 */
	@Override
	public RecordSet getAllProductByMallSel(String ORDER_NO,List<String> PRO_TYPE,int SJ_TYPE){
		Record order=GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		String and_PRO_TYPE = PRO_TYPE.isEmpty()?"":(" AND PRO_TYPE IN ("+SqlUtils.joinStrUnique(",",PRO_TYPE)+") ");
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,PRO_STATE,TRANSPORT_TYPE FROM "+productTable+" WHERE DELETE_TIME IS NULL "+and_PRO_TYPE+"  ORDER BY PRO_STATE DESC ,PRO_CODE ASC";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			int exists_count=GlobalLogics.getSysSold().getOrderProductCount(ORDER_NO,rec.getString("PRO_ID"));
			if(exists_count==0){
				rec.put("EXISTS", 0);
				rec.put("EXISTS_COUNT", 0);
			}else{
				rec.put("EXISTS", 1);
				rec.put("EXISTS_COUNT", exists_count);
			}
			//检索成员产品实际冻量
			String sql2 = "SELECT SJ_COUNT FROM "+proSjlTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND YEAR_MONTH_DAY ='"+order.getString("PICKUP_TIME").substring(0,10)+"' AND KW_ID='"+order.getString("DC_ID")+"' AND SJ_TYPE = '"+SJ_TYPE+"'";
			// The order's PICKUP_TIME must have at least ten characters for substring(0,10),
			// otherwise this line throws; the ten-character prefix is the yyyy-MM-dd day.
			RecordSet recs2 = se.executeRecordSet(sql2,null);
			// Only the first SJ_COUNT row is used, and a missing row counts as 0. For example
			// SJ_COUNT 120 with 45 already occupied gives LESS_COUNT 75. The result can go
			// negative when more is occupied than exists.
			int SJ_COUNT = recs2.size() > 0 ? (int)recs2.getFirstRecord().getInt("SJ_COUNT") : 0;
			//检索成员产品当日占量
			long todayTHCount = GlobalLogics.getProStorage().getAllProOccupyKwDay(rec.getString("PRO_ID"),order.getString("PICKUP_TIME").substring(0,10),order.getString("DC_ID"),SJ_TYPE);
			//计算剩余量
			rec.put("LESS_COUNT",SJ_COUNT - todayTHCount);
		}
		// Rank values 1000, 2000 and 3000 go to states 1, 9 and 0, and the sort below orders by
		// them. Rows in any other state get no PRO_SORT key at all.
		for(Record r : recs){
			if(r.getInt("PRO_STATE")== 1 ) r.put("PRO_SORT",1000);
			if(r.getInt("PRO_STATE")== 9 ) r.put("PRO_SORT",2000);
			if(r.getInt("PRO_STATE")== 0 ) r.put("PRO_SORT",3000);
		}
		recs.sort("PRO_SORT",true);
		return recs;
	}
	@Override
	public RecordSet query_product_line() {
		// Active, undeleted product lines through the SqlEx query builder. getAllProductLine reads
		// the same rows with a hand-written statement.
		return SqlEx.dql(3600).select("*").from("t_sys_product_line").where("DELETE_TIME IS NULL ").and("STATUS ='1'").toRecordSet();
	}

	/**
	 * Starts from the channel module's product query and, for each product, copies the three
	 * quantities from its dt product row. This is one lookup per product.
	 */
	@Override
	public RecordSet getAllProductByDTSel(String DT_ID) {
		RecordSet recs=GlobalLogics.getChannelManage().getCommon().query_product("","true");
		for(Record rec:recs){
			Record exists=existsDTProduct(DT_ID, rec.getString("PRO_ID"));
			rec.put("PRO_COUNT", exists.getInt("PRO_COUNT"));
			rec.put("OVER_RECORD_COUNT", exists.getInt("OVER_RECORD_COUNT"));
			rec.put("OTHER_QUANTITY", exists.getInt("OTHER_QUANTITY"));
		}
		return recs;
	}

	/**
	 * Each live product gets JD_PRO_ID from the JingDong logic, or an empty string when that
	 * lookup returns empty.
	 */
	@Override
	public RecordSet getAllProductByJd() {
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,BAR_CODE FROM "+productTable+" WHERE DELETE_TIME IS NULL ORDER BY PRO_CODE";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			String JD_PRO_ID = GlobalLogics.getJingDongLogic().getJdGoods(rec.getString("PRO_ID"));
			if(JD_PRO_ID.length() > 0){
				rec.put("JD_PRO_ID",JD_PRO_ID);
			}else{
				rec.put("JD_PRO_ID","");
			}
		}
		return recs;
	}

	/**
	 * PRO_TYPE here is a product-line id. It is stored in PRO_TYPE_ID, and the line's PRO_TYPE
	 * name, looked up through getProType, is stored in PRO_TYPE. For example id 3 whose line row
	 * is named X gives PRO_TYPE_ID 3 and PRO_TYPE X. CREATE_TIME and LAST_UPDATE_TIME both get the
	 * current time, and every string value goes through sqlEsc.
	 */
	@Override
	public boolean saveProduct(String PRO_ID, String PRO_CODE, String PRO_TYPE,String SOLD_TYPE,
			String PRO_SPEC, String PRO_DW, String PRO_PRICE, String PRO_PRICE_1,String PRO_PRICE_2,
			String PRO_NAME, String PRO_OTHER_NAME, int PRO_STATE, int PERIOD, String MEMO,int LIMIT_BUY_COUNT_DAILY,int LIMIT_BUY_COUNT,String PRO_NAME_SX,String peiliao,String chucang,int showState,String BAR_CODE,String LIST_TEMPLATE_FILE,String DETAIL_TEMPLATE_FILE,String pro_size,int TRANSPORT_TYPE) {
		// An unknown line id yields whatever getString returns for a missing column, and that
		// value is stored as the type name.
		String PRO_TYPE_NAME=getProType(PRO_TYPE).getString("PRO_TYPE");
		String sql="INSERT INTO "+productTable+" (PRO_ID, PRO_CODE, PRO_TYPE,PRO_TYPE_ID, SOLD_TYPE, PRO_SPEC,  PRO_DW,PRO_PRICE,PRO_PRICE_1,PRO_PRICE_2,PRO_NAME,PRO_OTHER_NAME,CREATE_TIME,PRO_STATE, PERIOD, MEMO,LAST_UPDATE_TIME,LIMIT_BUY_COUNT_DAILY,LIMIT_BUY_COUNT,PRO_NAME_SX,MEMO_PEILIAO,MEMO_CHUCANG,SHOW_STATE,BAR_CODE,LIST_TEMPLATE_FILE,DETAIL_TEMPLATE_FILE,pro_size,TRANSPORT_TYPE) "
				+"VALUES ('"+sqlEsc(PRO_ID)+"','"+sqlEsc(PRO_CODE)+"','"+sqlEsc(PRO_TYPE_NAME)+"','"+sqlEsc(PRO_TYPE)+"','"+sqlEsc(SOLD_TYPE)+"','"+sqlEsc(PRO_SPEC)+"','"+sqlEsc(PRO_DW)+"','"+sqlEsc(PRO_PRICE)+"','"+sqlEsc(PRO_PRICE_1)+"','"+sqlEsc(PRO_PRICE_2)+"',"
				+"'"+sqlEsc(PRO_NAME)+"','"+sqlEsc(PRO_OTHER_NAME)+"','"+DateUtils.now()+"','"+PRO_STATE+"','"+PERIOD+"','"+sqlEsc(MEMO)+"','"+DateUtils.now()+"',"
				+"'"+LIMIT_BUY_COUNT_DAILY+"','"+LIMIT_BUY_COUNT+"','"+sqlEsc(PRO_NAME_SX)+"','"+sqlEsc(peiliao)+"','"+sqlEsc(chucang)+"',"+showState+",'"+sqlEsc(BAR_CODE)+"','"+sqlEsc(LIST_TEMPLATE_FILE)+"','"+sqlEsc(DETAIL_TEMPLATE_FILE)+"','"+sqlEsc(pro_size)+"','"+TRANSPORT_TYPE+"') ";
		SQLExecutor se=getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public boolean updateProductSort(String pro_id, int sort) {
		// Returns true whether or not any row matched. The same holds for updateProductErpSort.
		this.getSqlExecutor().executeUpdate("update t_sys_product set sort="+sort+" where PRO_ID='"+pro_id+"'");
		return true;
	}

	@Override
	public boolean updateProductErpSort(String pro_id, int ERP_SORT) {
		this.getSqlExecutor().executeUpdate("update t_sys_product set ERP_SORT="+ERP_SORT+" where PRO_ID='"+pro_id+"'");
		return true;
	}

	/**
	 * Reads the line row with no STATUS or DELETE_TIME filter, so saving a product under an
	 * inactive line still resolves its name.
	 */
	public Record getProType(String PRO_TYPE_ID) {
		String sql="SELECT * FROM "+productTypeTable+" WHERE PRO_TYPE_ID='"+PRO_TYPE_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public RecordSet getAllProTypes() {
		String sql="SELECT * FROM "+productTypeTable+" WHERE STATUS='1' AND DELETE_TIME IS NULL ORDER BY PRO_TYPE_ID";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * A null or empty downDate clears DOWN_DATE to NULL with a raw update. Any other value is
	 * written through the SqlEx builder.
	 */
	@Override
	public boolean saveProductDownDate(String proId,String downDate) {
		if(downDate!=null && !downDate.isEmpty()){
			return SqlEx.update(productTable).column("DOWN_DATE").value(downDate).where("PRO_ID = '"+proId+"'").toResult();
		}
		return SqlEx.getExe().sqlExe_update("update t_sys_product set DOWN_DATE=NULL where PRO_ID='"+proId+"'")>0;
	}

	/**
	 * Rewrites the editable product columns and refreshes LAST_UPDATE_TIME. The type name is
	 * resolved from the line id as in saveProduct. SORT, ERP_SORT, DOWN_DATE, MEMO_DETAIL,
	 * PRO_CODE-only changes and CREATE_TIME have their own methods or are left untouched.
	 */
	@Override
	public boolean updateProduct(String PRO_ID, String PRO_CODE, String PRO_TYPE,String SOLD_TYPE,
			String PRO_SPEC, String PRO_DW, String PRO_PRICE, String PRO_PRICE_1,String PRO_PRICE_2,String PRO_NAME,
			String PRO_OTHER_NAME, int PRO_STATE, int PERIOD, String MEMO,int LIMIT_BUY_COUNT_DAILY,int LIMIT_BUY_COUNT,String PRO_NAME_SX,String MEMO_PEILIAO,String MEMO_CHUCANG,int showState,String BAR_CODE,String LIST_TEMPLATE_FILE,String DETAIL_TEMPLATE_FILE,String pro_size,int TRANSPORT_TYPE) {
		String PRO_TYPE_NAME=getProType(PRO_TYPE).getString("PRO_TYPE");
		String sql="UPDATE "+productTable
				+" SET PRO_CODE='"+PRO_CODE+"',PRO_TYPE='"+PRO_TYPE_NAME+"',PRO_TYPE_ID='"+PRO_TYPE
				+"',SOLD_TYPE='"+SOLD_TYPE+"',TRANSPORT_TYPE='"+TRANSPORT_TYPE+"',PRO_SPEC='"+PRO_SPEC+"',PRO_DW='"+PRO_DW
				+"',PRO_PRICE='"+PRO_PRICE+"',PRO_PRICE_1='"+PRO_PRICE_1+"',PRO_PRICE_2='"+PRO_PRICE_2+"',PRO_NAME='"+PRO_NAME
				+"',PRO_OTHER_NAME='"+PRO_OTHER_NAME+"',PRO_STATE='"+PRO_STATE
				+"',PERIOD='"+PERIOD+"',MEMO='"+MEMO+"',LAST_UPDATE_TIME='"+DateUtils.now()
				+"',LIMIT_BUY_COUNT_DAILY='"+LIMIT_BUY_COUNT_DAILY
				+"',LIMIT_BUY_COUNT='"+LIMIT_BUY_COUNT+"',PRO_NAME_SX='"+PRO_NAME_SX
				+"',MEMO_PEILIAO='"+MEMO_PEILIAO+"',MEMO_CHUCANG='"+MEMO_CHUCANG+"',SHOW_STATE="+showState
				+",BAR_CODE='"+BAR_CODE+"',LIST_TEMPLATE_FILE='"+LIST_TEMPLATE_FILE+"',DETAIL_TEMPLATE_FILE='"+DETAIL_TEMPLATE_FILE+"',pro_size='"+pro_size+"'"
				+" WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public boolean updateProductMemoDetail(String PRO_ID, String MEMO_DETAIL) {
		String sql="UPDATE "+productTable+" SET MEMO_DETAIL='"+MEMO_DETAIL+"' WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}
	
	@Override
	public boolean updateGroupMemoDetail(String GROUP_ID, String CONTENT) {
		String sql="UPDATE "+proGroupTable+" SET CONTENT='"+CONTENT+"' WHERE GROUP_ID='"+GROUP_ID+"' ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	/**
	 * PIC_ADDR is stored as a base name. getAllProPics later appends _S, _O or _L and EXP_NAME to
	 * build the three image paths.
	 */
	@Override
	public boolean saveProductPics(String PIC_ID, String PRO_ID, String PIC_NAME, String PIC_ADDR,
			String EXP_NAME, int PIC_TYPE, int SORT) {
		String sql="INSERT INTO "+productPicTable+" (PIC_ID, PRO_ID,PIC_NAME, PIC_ADDR, EXP_NAME,PIC_TYPE, SORT, CREATE_TIME) VALUES ('"+PIC_ID+"','"+PRO_ID+"','"+PIC_NAME+"','"+PIC_ADDR+"','"+EXP_NAME+"','"+PIC_TYPE+"','"+SORT+"','"+DateUtils.now()+"') ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public boolean deleteProductPics(String PIC_ADDR) {
		// Deletes every picture row sharing this address, not only one row.
		String sql="DELETE FROM "+productPicTable+" WHERE PIC_ADDR='"+PIC_ADDR+"' ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	/**
	 * Removes the product's type-1 pictures except the one whose id is PIC_ID, so at most that one
	 * remains. For example type-1 pictures A, B and C with PIC_ID B leave only B.
	 */
	@Override
	public boolean deleteProductPicsNotMine(String PRO_ID, String PIC_ID) {
		String sql="DELETE FROM "+productPicTable+" WHERE PIC_ID!='"+PIC_ID+"' AND PIC_TYPE=1 AND PRO_ID='"+PRO_ID+"'";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public boolean deleteProductPicsByProID(String PRO_ID) {
		String sql="DELETE FROM "+productPicTable+" WHERE 1=1 AND PRO_ID='"+PRO_ID+"'";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	/**
	 * PIC_TYPE 9 or 999 returns all types. Each output record carries only PIC_TYPE and three
	 * image resources built from the configured pattern, whose default is /proImgStorage/%s. For
	 * example PIC_ADDR abc with EXP_NAME jpg gives /proImgStorage/abc_S.jpg for the small image
	 * before ImageMerge.getImageResoure handles it. No rows give an empty set.
	 */
	@Override
	public RecordSet getAllProPics(String PRO_ID, int PIC_TYPE) {
		String sql="SELECT * FROM "+productPicTable+" WHERE PRO_ID='"+PRO_ID+"' ";
		if(PIC_TYPE!=9&&PIC_TYPE!=999)
			sql+=" AND PIC_TYPE='"+PIC_TYPE+"' ";
		sql+=" ORDER BY SORT";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);

		Configuration conf = GlobalConfig.get();
		String proImgPattern = conf.getString("service.proImgPattern", "/proImgStorage/%s");

		RecordSet out_recs=new RecordSet();
		if(recs.size()>0){
			for(Record rec : recs){
				String PIC_ADDR=rec.getString("PIC_ADDR");
				String EXP_NAME=rec.getString("EXP_NAME");
				Record out_rec=new Record();
				out_rec.put("PIC_TYPE", rec.getString("PIC_TYPE"));
				out_rec.put("HEAD_IMG_S", ImageMerge.getImageResoure(String.format(proImgPattern,PIC_ADDR+"_S."+EXP_NAME)));
				out_rec.put("HEAD_IMG_O", ImageMerge.getImageResoure(String.format(proImgPattern,PIC_ADDR+"_O."+EXP_NAME)));
				out_rec.put("HEAD_IMG_L", ImageMerge.getImageResoure(String.format(proImgPattern,PIC_ADDR+"_L."+EXP_NAME)));
				out_recs.add(out_rec);
			}
		}
		return out_recs;

	}

	/**
	 * Collects the pictures of every member product of a group through a join on the group product
	 * table. The three paths are returned as plain formatted strings, without the ImageMerge call
	 * that getAllProPics makes.
	 */
	@Override
	public RecordSet getAllProPics4GroupId(String groupId, int PIC_TYPE){
		String sql="SELECT p.PIC_ID,p.PRO_ID,p.PIC_NAME,p.PIC_ADDR,p.EXP_NAME,p.PIC_TYPE,p.CREATE_TIME from t_sys_group_product g JOIN t_sys_product_pic p on p.PRO_ID=g.PRO_ID where g.GROUP_ID='"+groupId+"' ";
		if(PIC_TYPE!=9&&PIC_TYPE!=999)
			sql+=" AND PIC_TYPE='"+PIC_TYPE+"' ";
		sql+=" ORDER BY SORT";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, 600);

		Configuration conf = GlobalConfig.get();
		String proImgPattern = conf.getString("service.proImgPattern", "/proImgStorage/%s");

		RecordSet out_recs=new RecordSet();
		if(recs.size()>0){
			for(Record rec : recs){
				String PIC_ADDR=rec.getString("PIC_ADDR");
				String EXP_NAME=rec.getString("EXP_NAME");
				Record out_rec=new Record();
				out_rec.put("PIC_TYPE", rec.getString("PIC_TYPE"));
				out_rec.put("HEAD_IMG_S", String.format(proImgPattern,PIC_ADDR+"_S."+EXP_NAME));
				out_rec.put("HEAD_IMG_O", String.format(proImgPattern,PIC_ADDR+"_O."+EXP_NAME));
				out_rec.put("HEAD_IMG_L", String.format(proImgPattern,PIC_ADDR+"_L."+EXP_NAME));
				out_recs.add(out_rec);
			}
		}
		return out_recs;

	}

	/**
	 * Links every product, deleted ones included, to itself as its own material with COUNT 1.
	 * Because saveProductMetra is an upsert, an existing self-link has its COUNT reset to 1. The
	 * method returns true whatever the individual saves return.
	 */
	@Override
	public boolean saveAllProductMetra() {
		RecordSet allPro=this.getAllProduct();
		for(Record r:allPro){
			this.saveProductMetra(r.getString("PRO_ID"), r.getString("PRO_ID"), 1);
		}
		return true;
	}
	
	/**
	 * An upsert keyed by the sold product and material pair. The existence check runs on the read
	 * executor, the write on the write executor.
	 */
	@Override
	public boolean saveProductMetra(String SOLD_PRO_ID, String SC_PRO_ID,
			int COUNT) {
		SQLExecutor se=getSqlExecutor();
		String sql="";
		if(existsProMetra(SOLD_PRO_ID,SC_PRO_ID).isEmpty()){
			sql="INSERT INTO "+productMetraTable+" (SOLD_PRO_ID,SC_PRO_ID,COUNT) VALUES ('"+SOLD_PRO_ID+"','"+SC_PRO_ID+"','"+COUNT+"')";
		}else{
			sql="UPDATE "+productMetraTable+" SET COUNT='"+COUNT+"' WHERE SOLD_PRO_ID='"+SOLD_PRO_ID+"' AND SC_PRO_ID='"+SC_PRO_ID+"' ";
		}
		long n=se.executeUpdate(sql);
		return n>0;
	}
	public Record existsProMetra(String SOLD_PRO_ID,String SC_PRO_ID) {
		String sql="SELECT * FROM "+productMetraTable+" WHERE SOLD_PRO_ID='"+SOLD_PRO_ID+"' AND SC_PRO_ID='"+SC_PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}

	/**
	 * When a sold product has no material rows, a single in-memory self-link with COUNT 1 is
	 * returned. Planning callers therefore always get at least one row, matching what
	 * saveAllProductMetra stores.
	 */
	@Override
	public RecordSet getProMetraBaseForPlan(String SOLD_PRO_ID) {
		String sql="SELECT * FROM "+productMetraTable+" WHERE SOLD_PRO_ID='"+SOLD_PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		if(recs.size()<=0){
			Record r=new Record();
			r.put("SOLD_PRO_ID", SOLD_PRO_ID);
			r.put("SC_PRO_ID", SOLD_PRO_ID);
			r.put("COUNT", 1);
			recs.add(r);
		}
		return recs;
	}
	@Override
	public RecordSet getProMetra(String SOLD_PRO_ID) {
		// The join is on SOLD_PRO_ID, so PRO_ID, PRO_NAME and PRO_NAME_SX describe the sold
		// product itself. The rows differ only in COUNT.
		String sql="SELECT p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX,m.COUNT,m.SOLD_PRO_ID FROM "+productMetraTable+" m INNER JOIN "+productTable+" p ON p.PRO_ID=m.SOLD_PRO_ID WHERE m.SOLD_PRO_ID='"+SOLD_PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	/**
	 * Adds the material product's id and names to each link row by calling getExistsProID for each
	 * SC_PRO_ID, one query per link.
	 */
	@Override
	public RecordSet getProMetraSc(String SOLD_PRO_ID) {
		SQLExecutor se=read_getSqlExecutor();
		String sql0="SELECT * FROM "+productMetraTable+" WHERE SOLD_PRO_ID='"+SOLD_PRO_ID+"' ";
		RecordSet recs=se.executeRecordSet(sql0, null);
		for(Record r:recs){
			String SC_PRO_ID=r.getString("SC_PRO_ID");
			Record p=GlobalLogics.getSysProduct().getExistsProID(SC_PRO_ID);
			r.put("PRO_ID", p.getString("PRO_ID"));
			r.put("PRO_NAME", p.getString("PRO_NAME"));
			r.put("PRO_NAME_SX", p.getString("PRO_NAME_SX"));
		}
		return recs;
	}
	@Override
	public RecordSet getAllProMetra() {
		String sql="SELECT p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX,m.COUNT,m.SOLD_PRO_ID FROM "+productMetraTable+" m INNER JOIN "+productTable+" p ON p.PRO_ID=m.SOLD_PRO_ID ";
		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}

	@Override
	public boolean deleteProductMetra(String SOLD_PRO_ID,
			String SC_PRO_ID) {
		SQLExecutor se=getSqlExecutor();
		String sql="DELETE FROM "+productMetraTable+"  WHERE SOLD_PRO_ID='"+SOLD_PRO_ID+"' ";
		// An empty SC_PRO_ID drops every link of the sold product; a non-empty one drops only that
		// pair.
		if(SC_PRO_ID.length()>0) sql+=" AND SC_PRO_ID='"+SC_PRO_ID+"' ";
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public Record getProMemoDetail(String PRO_ID) {
		String sql="SELECT PRO_ID,MEMO_DETAIL FROM "+productTable+" WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean deleteProduct(String PRO_ID) {
		// A soft delete that stamps DELETE_TIME. Unlike deleteProductGroup it never toggles back,
		// and a second call just moves the stamp.
		String sql= "UPDATE "+productTable+" SET DELETE_TIME='"+DateUtils.now()+"' WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public Record getExistsProID(String PRO_ID) {
		String sql="SELECT PRO_ID,PRO_TYPE,PRO_NAME,PRO_PRICE,PRO_NAME_SX,TRANSPORT_TYPE FROM "+productTable+" WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record getSingleProductBase(String PRO_ID) {
		String sql="SELECT * "+" FROM "+productTable+" WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		// The row is read with SELECT *, and its PRO_SIZE value is also placed under the
		// lower-case key pro_size, the name that saveProduct and updateProduct write.
		Record rec=se.executeRecord(sql, null);
		//通过 PRO_SIZE 去取 pro_size 数据
		rec.put("pro_size", rec.getString("PRO_SIZE"));
		return rec;
	}

	@Override
	public Record getSingleProductBaseByName(String PRO_NAME) {
		// Matches the text against the full name, the other name or the short name of live
		// products. It takes the first returned row, so with several matches the database's row
		// order decides.
		String sql="SELECT "+proAllColumn+" FROM "+productTable+" WHERE ("+
				"PRO_NAME='"+PRO_NAME+"' OR PRO_OTHER_NAME='"+PRO_NAME+"' OR PRO_NAME_SX='"+PRO_NAME+"'"+") AND DELETE_TIME IS NULL "+" ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecordSet(sql, null).getFirstRecord();
		return rec;
	}

	@Override
	public Record getSingleProductBaseByNameOnlySx(String PRO_NAME) {
		// Tries an exact short-name match first and falls back to an exact PRO_NAME match only
		// when that finds nothing.
		String sql="SELECT "+proAllColumn+" FROM "+productTable+" WHERE PRO_NAME_SX='"+PRO_NAME+"' AND DELETE_TIME IS NULL "+" ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecordSet(sql, null).getFirstRecord();
		if(rec.isEmpty()){
			String sql1="SELECT "+proAllColumn+" FROM "+productTable+" WHERE ("+
					"PRO_NAME='"+PRO_NAME+"'"+") AND DELETE_TIME IS NULL "+" ";
			rec=se.executeRecordSet(sql1, null).getFirstRecord();
		}
		return rec;
	}
	/**
	 * Adds the product's type-1 pictures under PICS to the same record and returns it. An empty
	 * record is returned untouched, so no picture query runs for a missing product.
	 */
	public Record formatPro(Record rec){
		if(rec.isEmpty()) return rec;
		rec.put("PICS", getAllProPics(rec.getString("PRO_ID"),1));
		return rec;
	}
	/**
	 * Column list for name lookups; it includes the memo columns that proSimpleColumn leaves out.
	 */
	private static String proAllColumn="ITEM_ID,PRO_ID, PRO_CODE, PRO_TYPE,PRO_TYPE_ID, SOLD_TYPE,  PRO_SPEC, PRO_NAME_SX, PRO_DW,PRO_PRICE,PRO_PRICE_1,PRO_PRICE_2,PRO_NAME,PRO_OTHER_NAME,PRO_STATE, PERIOD, MEMO,MEMO_DETAIL,MEMO_PEILIAO,MEMO_CHUCANG,LIMIT_BUY_COUNT_DAILY,LIMIT_BUY_COUNT,SORT,SHOW_STATE,BAR_CODE,LIST_TEMPLATE_FILE,DETAIL_TEMPLATE_FILE,pro_size,TRANSPORT_TYPE,ERP_SORT,PLATFORM_GROUP_ID,ERP_SHOW";
	/**
	 * Smaller column list used by the list and page readers. It leaves out MEMO, MEMO_DETAIL,
	 * MEMO_PEILIAO and MEMO_CHUCANG.
	 */
	private static String proSimpleColumn="ITEM_ID,PRO_ID,PRO_CODE,PRO_PRICE,PRO_SPEC,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_NAME,PRO_NAME_SX,PRO_DW,PRO_OTHER_NAME,PERIOD,LIMIT_BUY_COUNT_DAILY,LIMIT_BUY_COUNT,PRO_STATE,SHOW_STATE,SORT,BAR_CODE,pro_size,TRANSPORT_TYPE,ERP_SORT,PLATFORM_GROUP_ID,ERP_SHOW";

	@Override
	public Record getSingleProductSimple(String PRO_ID) {
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE PRO_ID='"+PRO_ID+"' ";
		SQLExecutor se=read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		rec=formatPro(rec);
		return rec;
	}

	/**
	 * Runs a COUNT query and a page query with the same filters. An empty value or "999" disables
	 * a text filter, and PRO_STATE 999 disables the state filter. Only live products with
	 * PLATFORM_GROUP_ID 1000 are included. The result holds the totals, page data and paging
	 * fields.
	 */
	@Override
	public Record getProductPageList(String PRO_CODE,String PRO_TYPE,String PRO_SPEC,String PRO_NAME,int PRO_STATE, int page, int count) {
		SQLExecutor se=read_getSqlExecutor();
		String sql0="SELECT COUNT(*) AS COUNT1 FROM "+productTable+" WHERE DELETE_TIME IS NULL and PLATFORM_GROUP_ID=1000 ";
		//生成查询参数
		if(PRO_CODE.length()>0&&!PRO_CODE.equals("999")) sql0+=" AND PRO_CODE LIKE '%"+sqlEsc(PRO_CODE)+"%'";
		// The filter blocks of the count query and the page query must stay identical, otherwise
		// ROWS_COUNT and PAGE_COUNT stop describing the rows returned.
		if(PRO_TYPE.length()>0&&!PRO_TYPE.equals("999")) sql0+=" AND PRO_TYPE='"+sqlEsc(PRO_TYPE)+"'";
		if(PRO_SPEC.length()>0&&!PRO_SPEC.equals("999")) sql0+=" AND PRO_SPEC LIKE '%"+sqlEsc(PRO_SPEC)+"%'";
		if(PRO_STATE!=999) sql0+=" AND PRO_STATE='"+PRO_STATE+"' ";
		if(PRO_NAME.length()>0&&!PRO_NAME.equals("999")) sql0+=" AND (PRO_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%' OR PRO_OTHER_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%')";
		int rowNum=(int)se.executeRecord(sql0,null).getInt("COUNT1");
		//计算页码
		int page_count = 0;
		// Rounds up: 45 rows with count 20 give 3 pages, and 40 rows give 2. A count of 0 with any
		// rows throws ArithmeticException, so count must be positive.
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=rowNum/count+1;
			}
		}
		//结合参数查询
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL and PLATFORM_GROUP_ID=1000 ";
		if(PRO_CODE.length()>0&&!PRO_CODE.equals("999")) sql+=" AND PRO_CODE LIKE '%"+sqlEsc(PRO_CODE)+"%'";
		if(PRO_TYPE.length()>0&&!PRO_TYPE.equals("999")) sql+=" AND PRO_TYPE='"+sqlEsc(PRO_TYPE)+"'";
		if(PRO_SPEC.length()>0&&!PRO_SPEC.equals("999")) sql+=" AND PRO_SPEC LIKE '%"+sqlEsc(PRO_SPEC)+"%'";
		if(PRO_STATE!=999) sql+=" AND PRO_STATE='"+PRO_STATE+"' ";
		if(PRO_NAME.length()>0&&!PRO_NAME.equals("999")) sql+=" AND (PRO_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%' OR PRO_OTHER_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%')";
		int p=0;
		// Pages 0 and 1 both start at offset 0. Page 3 with count 20 starts at offset 40, the
		// first row MySQL-style LIMIT 40,20 returns.
		if(page==0||page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql+=" ORDER BY PRO_STATE,ERP_SORT,PRO_CODE LIMIT "+p+","+count+" ";
		RecordSet recs=se.executeRecordSet(sql,null);

		// Reassigning the loop variable has no effect on recs; the pictures land in the set
		// because formatPro changes the record in place.
		for(Record rec:recs){
			rec=formatPro(rec);
		}
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * The allowed states come from config pro.state.erp and are inserted as-is into the IN list,
	 * with 0,1 used when the key is empty. That fallback differs from the 0,1,9 default used by
	 * deleteProsByState.
	 */
	@Override
	public RecordSet getAllProductsForSoldEdit(String SOLD_ID) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL ";

		//配置文件读取可显示的产品状态
		String s = GlobalConfig.get().getString("pro.state.erp","");
		if(s.length()>0){
			sql+= "  AND PRO_STATE in ("+s+")  ";
		}else{
			sql+= "  AND PRO_STATE in (0,1)  ";
		}

		sql+=" ORDER BY ERP_SORT ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			String PRO_ID=rec.getString("PRO_ID");
			// With a SOLD_ID, products already on that sales record take its QUANTITY as PRO_COUNT
			// and replace PRO_PRICE with UNIT_PRICE read through getInt. Without a SOLD_ID every
			// product gets PRO_COUNT 0.
			if(SOLD_ID.length()>0){
				Record soldPro=GlobalLogics.getSysSold().getExistsSoldProduct(SOLD_ID, PRO_ID);
				if(soldPro.isEmpty()){
					rec.put("PRO_COUNT", 0);
				}else{
					rec.put("PRO_PRICE", soldPro.getInt("UNIT_PRICE"));
					rec.put("PRO_COUNT", soldPro.getInt("QUANTITY"));
				}
			}else{
				rec.put("PRO_COUNT", 0);
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductsForBomEdit() { //获取产品数据
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL  ";
		sql+=" ORDER BY ERP_SORT ";
		RecordSet recs=se.executeRecordSet(sql,null);
		// Each live product gets VERSION_COUNT and ENABLE_VERSION_COUNT from the BOM logic, two
		// extra calls per product.
		for(Record rec:recs){
			String PRO_ID=rec.getString("PRO_ID");
			//检索配方版本总数
			rec.put("VERSION_COUNT",GlobalLogics.getBom().getAllVersionCount(PRO_ID));
			//检索配方版本启用版本数
			rec.put("ENABLE_VERSION_COUNT",GlobalLogics.getBom().getAllEnableVersionCount(PRO_ID));
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductsOnly(String PRO_TYPE,String PRO_TYPE_ID) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL ";
		// PRO_TYPE is formatted by Constants.formatString before it goes into the IN list.
		// PRO_TYPE_ID "999" or empty means no line filter.
		if(PRO_TYPE.length()>0) sql+=" AND PRO_TYPE IN ("+Constants.formatString(PRO_TYPE)+") ";
		if(PRO_TYPE_ID.length()>0&&!PRO_TYPE_ID.equals("999")) sql+=" AND PRO_TYPE_ID='"+PRO_TYPE_ID+"' ";
		sql+=" ORDER BY ERP_SORT ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	@Override
	public RecordSet getAllProductsOnlyForSold(String PRO_IDS,String PRO_TYPE){
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL ";
		// PRO_TYPE is inserted into PRO_TYPE_ID IN without formatting, so the caller must pass a
		// ready SQL list such as 1,2. PRO_IDS is formatted by Constants.formatString, and "999"
		// disables it.
		if(PRO_TYPE.length()>0) sql+=" AND PRO_TYPE_ID IN ("+PRO_TYPE+") ";
		if(PRO_IDS.length()>0&&!PRO_IDS.equals("999")) sql+=" AND PRO_ID IN ("+Constants.formatString(PRO_IDS)+") ";
		sql+=" ORDER BY ERP_SORT ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	/**
	 * Returns the distinct product ids that appear on DATE in either the channel actual-quantity
	 * table or the channel occupy table. Ids from the first table come first, and each id appears
	 * once.
	 */
	@Override
	public List<String> toDayUsePro(String DATE){
		List<String> ls = new ArrayList<>();
		SQLExecutor se=read_getSqlExecutor();
		//数据库搜索
		String sql="SELECT DISTINCT(PRO_ID) AS PRO_ID  FROM t_sys_product_kc_sj_channel WHERE YEAR_MONTH_DAY='"+DATE+"'";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record r : recs) {
			// List.contains keeps ids unique across both queries; DISTINCT alone only removes
			// repeats inside one query.
			if (!ls.contains(r.getString("PRO_ID"))) {
				ls.add(r.getString("PRO_ID"));
			}
		}
		//数据库搜索
		String sql1="SELECT DISTINCT(PRO_ID) AS PRO_ID  FROM t_sys_product_occupy_channel WHERE OCCUPY_DATE='"+DATE+"'";
		RecordSet recs1=se.executeRecordSet(sql1,null);
		for(Record r : recs1) {
			if (!ls.contains(r.getString("PRO_ID"))) {
				ls.add(r.getString("PRO_ID"));
			}
		}
		return ls;
	}

	/**
	 * Changes PRO_STATE only in the returned records and never writes it back. Names containing kg
	 * get 2, names with the gift-card marker get 98, and names with the member-only marker get 99.
	 * Later, states 9 and 0 are also moved to 99 before the final sort.
	 */
	@Override
	public RecordSet getAllProducts_sortProState(String PRO_TYPE_ID) {
		//数据库搜索
		RecordSet all_pro = GlobalLogics.getChannelManage().getOrder().query_product(PRO_TYPE_ID);
		// This first sort by PRO_TYPE_ID only decides the order among equal PRO_STATE values if
		// the later sort keeps ties in place.
		all_pro.sort("PRO_TYPE_ID",true);
		for(Record e : all_pro){
			String proNameSx = e.getString("PRO_NAME_SX");
			// The checks run in order and each match skips the rest. A name containing both kg and
			// a later marker gets 2. For example a short name ending in 1kg with state 1 becomes
			// state 2.
			if(proNameSx.contains("kg")){
				e.set("PRO_STATE",2);
				continue;
			}
			if(proNameSx.contains("礼品卡")){
				e.set("PRO_STATE",98);
				continue;
			}
			if(proNameSx.contains("会员专属")){
				e.set("PRO_STATE",99);
				continue;
			}
		}
		// Each loop finds the first record still holding 9, or 0, and sets it to 99. The loop ends
		// because every hit leaves the matched value behind.
		Record temp ;
		//状态为9的排到最后
		while(!(temp = all_pro.findEq("PRO_STATE","9")).isEmpty()){
			temp.set("PRO_STATE",99);
		}
		//状态为0的排到最后
		while(!(temp = all_pro.findEq("PRO_STATE","0")).isEmpty()){
			temp.set("PRO_STATE",99);
		}
		// After the rewrites, records in states 0, 9 and 99 share one value, so all of them sort
		// together behind the others.
		all_pro.sort("PRO_STATE",true);
		return all_pro;
	}

	/**
	 * Same state rewriting and ordering as getAllProducts_sortProState, but the rows come from the
	 * order module's erp_show product query.
	 */
	@Override
	public RecordSet getAllProducts_sortProState_erp_show(String PRO_TYPE_ID) {
		//数据库搜索
		RecordSet all_pro = GlobalLogics.getChannelManage().getOrder().query_product_erp_show(PRO_TYPE_ID);
		all_pro.sort("PRO_TYPE_ID",true);
		for(Record e : all_pro){
			String proNameSx = e.getString("PRO_NAME_SX");
			if(proNameSx.contains("kg")){
				e.set("PRO_STATE",2);
				continue;
			}
			if(proNameSx.contains("礼品卡")){
				e.set("PRO_STATE",98);
				continue;
			}
			if(proNameSx.contains("会员专属")){
				e.set("PRO_STATE",99);
				continue;
			}
		}
		// Same ending loops as above: states 9 and 0 become 99 before sorting.
		Record temp ;
		//状态为9的排到最后
		while(!(temp = all_pro.findEq("PRO_STATE","9")).isEmpty()){
			temp.set("PRO_STATE",99);
		}
		//状态为0的排到最后
		while(!(temp = all_pro.findEq("PRO_STATE","0")).isEmpty()){
			temp.set("PRO_STATE",99);
		}
		all_pro.sort("PRO_STATE",true);
		return all_pro;
	}

	@Override
	public RecordSet getAllProducts() {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}
	@Override
	public Record getProductByid(String proId){
		// Full row via the SqlEx builder. getProductById returns the same row mapped to the
		// t_sys_product entity.
		return SqlEx.dql(300).select("*").from(productTable).where("PRO_ID = '"+proId+"'").toRecord();
	}
	@Override
	public Record getMaxProductionDate(String proId){
		return SqlEx.dql(300).select("MAX(PRODUCTION_DATE) AS PRODUCTION_DATE").from("t_sys_product_inventory").where("PRO_ID = '"+proId+"'").toRecord();
	}
	/**
	 * 小于这个日期的
	 */
	@Override
	public Record getMaxProductionDateBefore(String proId){
		// Returns the latest production date that differs from the overall latest, that is the
		// second-newest distinct date. For example dates 05-01, 05-03 and 05-03 give 05-01. With
		// only one distinct date, MAX has nothing to work on and PRODUCTION_DATE comes back
		// without a date.
		return SqlEx.dql(300).select("MAX(PRODUCTION_DATE) AS PRODUCTION_DATE").from("t_sys_product_inventory").where("PRO_ID = '"+proId+"'").and("PRODUCTION_DATE != (SELECT MAX(PRODUCTION_DATE) FROM t_sys_product_inventory WHERE pro_id = '"+proId+"')").toRecord();
	}

	@Override
	public t_sys_product getProductById(String proId) {
		return SqlEx.dql(300).select("*").from(productTable).where("PRO_ID = '"+proId+"'").toEntity(t_sys_product.class);
	}

	@Override
	public RecordSet getAllProductsForPrint(String IDS) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE FROM "+productTable+" WHERE DELETE_TIME IS NULL  AND PRO_STATE !=0 ";
		// The ids go through sqlInList, so plain, pre-quoted and mixed forms are accepted. An
		// empty IDS lists every live product whose state is not 0.
		if(IDS.length()>0) sql+=" AND PRO_ID IN ("+sqlInList(IDS)+") ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	@Override
	public RecordSet getAllProductsByIds(String IDS) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_CODE,PRO_PRICE FROM "+productTable+" WHERE 1=1 ";
		// Same id handling as getAllProductsForPrint, but deleted products and every state are
		// included, and PRO_PRICE is returned.
		if(IDS.length()>0) sql+=" AND PRO_ID IN ("+sqlInList(IDS)+") ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	/**
	 * The product list is every product found in t_sys_plan_use_product, whatever PLAN_ID is.
	 * PLAN_ID only decides PRO_COUNT, filled for each product from the plan logic, with 0 when the
	 * product is not in the plan.
	 */
	@Override
	public RecordSet getAllProductsForPlanEdit(String PLAN_ID) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="select t2.ITEM_ID,t2.PRO_ID,PRO_CODE,PRO_PRICE,PRO_SPEC,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,t2.PRO_NAME,t2.PRO_NAME_SX,PRO_DW,PRO_OTHER_NAME,PERIOD,LIMIT_BUY_COUNT_DAILY,LIMIT_BUY_COUNT,PRO_STATE,SHOW_STATE,t2.SORT,BAR_CODE,pro_size,TRANSPORT_TYPE,ERP_SORT,PLATFORM_GROUP_ID,ERP_SHOW" +
				"   from t_sys_plan_use_product t1 " +
				"inner Join t_sys_product t2 on t1.PRO_ID = t2.PRO_ID  WHERE DELETE_TIME IS NULL  ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record record : recs){
			Record rec=GlobalLogics.getPlan().ExistsPlanPro(PLAN_ID, record.getString("PRO_ID"));
			if(rec.isEmpty()){
				record.put("PRO_COUNT", 0);
			}else{
				record.put("PRO_COUNT", rec.getInt("PRO_COUNT"));
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductsForPlanFinish(String PLAN_ID) {
		SQLExecutor se=read_getSqlExecutor();
		// Only products on the plan's product rows are listed. Each gets the planned, really
		// produced, transported and stored counts, or zeros when the plan logic finds no row.
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL AND PRO_ID IN (SELECT PRO_ID FROM "+planProTable+" WHERE PLAN_ID='"+PLAN_ID+"') ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record record : recs){
			Record rec=GlobalLogics.getPlan().ExistsPlanPro(PLAN_ID, record.getString("PRO_ID"));
			if(rec.isEmpty()){
				record.put("PRO_COUNT", 0);
				record.put("REALLY_PRO_COUNT", 0);
				record.put("TRANSPORT_PRO_COUNT", 0);
				record.put("IN_REPO_COUNT", 0);
			}else{
				record.put("PRO_COUNT", rec.getInt("PRO_COUNT"));
				record.put("REALLY_PRO_COUNT", rec.getInt("REALLY_PRO_COUNT"));
				record.put("TRANSPORT_PRO_COUNT", rec.getInt("TRANSPORT_PRO_COUNT"));
				record.put("IN_REPO_COUNT", rec.getInt("IN_REPO_COUNT"));
			}
		}
		return recs;
	}
	@Override
	public RecordSet getAllProductsForPlanTransTo(String PLAN_ID) {
		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL AND PRO_ID IN (SELECT PRO_ID FROM "+planProTable+" WHERE PLAN_ID='"+PLAN_ID+"') ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record record : recs){
			Record rec=GlobalLogics.getPlan().ExistsPlanPro(PLAN_ID, record.getString("PRO_ID"));
			if(rec.isEmpty()){
				record.put("PRO_COUNT", 0);
				record.put("REALLY_PRO_COUNT", 0);
				record.put("TRANSPORT_PRO_COUNT", 0);
				record.put("IN_REPO_COUNT", 0);
				record.put("NOT_TRANS", 0);
			}else{
				record.put("PRO_COUNT", rec.getInt("PRO_COUNT"));
				record.put("REALLY_PRO_COUNT", rec.getInt("REALLY_PRO_COUNT"));
				record.put("TRANSPORT_PRO_COUNT", rec.getInt("TRANSPORT_PRO_COUNT"));
				record.put("IN_REPO_COUNT", rec.getInt("IN_REPO_COUNT"));
				// NOT_TRANS is the produced amount still not transported. For example 50 produced
				// and 30 transported give 20.
				record.put("NOT_TRANS", rec.getInt("REALLY_PRO_COUNT")-rec.getInt("TRANSPORT_PRO_COUNT"));
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductsForAlloPackage(String ALLO_CODE) {
		SQLExecutor se=read_getSqlExecutor();
		// Lists products on the allocation ALLO_CODE with the allocated, packaged, accepted and
		// returned counts from the allocation logic, each 0 when no row is found.
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL AND PRO_ID IN (SELECT PRO_ID FROM "+alloProTable+" WHERE ALLO_CODE='"+ALLO_CODE+"') ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record record : recs){
			Record rec=GlobalLogics.getAllocation().ExistsAlloPro(ALLO_CODE, record.getString("PRO_ID"));
			if(rec.isEmpty()){
				record.put("ALLO_PRO_COUNT", 0);
				record.put("PACKAGE_PRO_COUNT", 0);
				record.put("ACCEPT_PRO_COUNT", 0);
				record.put("BACK_PRO_COUNT", 0);
			}else{
				record.put("ALLO_PRO_COUNT", rec.getInt("ALLO_PRO_COUNT"));
				record.put("PACKAGE_PRO_COUNT", rec.getInt("PACKAGE_PRO_COUNT"));
				record.put("ACCEPT_PRO_COUNT", rec.getInt("ACCEPT_PRO_COUNT"));
				record.put("BACK_PRO_COUNT", rec.getInt("BACK_PRO_COUNT"));
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductsOrderNo(String ORDER_NO) {
		SQLExecutor se=read_getSqlExecutor();
		// Products that appear on the order's group product lines. Deleted products are included.
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE PRO_ID IN (SELECT PRODUCT_ID FROM "+orderProductDetailTable+" WHERE ORDER_NO='"+ORDER_NO+"') ";
		RecordSet recs=se.executeRecordSet(sql,null);
		return recs;
	}

	/**
	 * Paged like getProductPageList, but with no PRO_STATE 0 products and no platform filter. Each
	 * row also carries its stock rows from the storage logic and their total.
	 */
	@Override
	public Record getProPageListForKc(String PRO_CODE,String PRO_TYPE
			, String PRO_SPEC, String PRO_NAME, int page
			, int count,Context ctx) {
		SQLExecutor se=read_getSqlExecutor();
		String sql0="SELECT COUNT(*) AS COUNT1 FROM "+productTable+" WHERE DELETE_TIME IS NULL  AND PRO_STATE != 0 ";
		//生成查询参数
		if(PRO_CODE.length()>0&&!PRO_CODE.equals("999")) sql0+=" AND PRO_CODE LIKE '%"+sqlEsc(PRO_CODE)+"%'";
		// The PRO_TYPE filter must match between the count query and the page query for the paging
		// totals to describe the rows returned.
		if(PRO_TYPE.length()>0&&!PRO_TYPE.equals("999")) sql0+=" AND PRO_TYPE='"+PRO_TYPE+"'";
		if(PRO_SPEC.length()>0&&!PRO_SPEC.equals("999")) sql0+=" AND PRO_SPEC LIKE '%"+sqlEsc(PRO_SPEC)+"%'";
		if(PRO_NAME.length()>0&&!PRO_NAME.equals("999")) sql0+=" AND (PRO_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%' OR PRO_OTHER_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%')";
		int rowNum=(int)se.executeRecord(sql0,null).getInt("COUNT1");
		//计算页码
		int page_count = 0;
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=rowNum/count+1;
			}
		}
		//结合参数查询
		String sql="SELECT "+proSimpleColumn+" FROM "+productTable+" WHERE DELETE_TIME IS NULL  AND PRO_STATE != 0";
		if(PRO_CODE.length()>0&&!PRO_CODE.equals("999")) sql+=" AND PRO_CODE LIKE '%"+sqlEsc(PRO_CODE)+"%'";
		if(PRO_TYPE.length()>0&&!PRO_TYPE.equals("999")) sql+=" AND PRO_TYPE='"+PRO_TYPE+"'";
		if(PRO_SPEC.length()>0&&!PRO_SPEC.equals("999")) sql+=" AND PRO_SPEC LIKE '%"+sqlEsc(PRO_SPEC)+"%'";
		if(PRO_NAME.length()>0&&!PRO_NAME.equals("999")) sql+=" AND (PRO_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%' OR PRO_OTHER_NAME LIKE '%"+sqlEsc(PRO_NAME)+"%')";
		int p=0;
		if(page==0||page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql+=" ORDER BY PRO_CODE LIMIT "+p+","+count+" ";
		RecordSet recs=se.executeRecordSet(sql,null);
		for(Record rec:recs){
			RecordSet recs_kc=GlobalLogics.getProStorage().getAllKc(ctx, rec.getString("PRO_ID"), "",false);
			//计算库存总量
			int v = 0;
			// ALL_K_COUNT adds up K_COUNT over every stock row of the product. For example rows of
			// 10, 5 and 7 give 22.
			for(Record rec_kc : recs_kc){
				v += (int)rec_kc.getInt("K_COUNT");
			}
			rec.put("ALL_KC", recs_kc);
			rec.put("ALL_K_COUNT", v);


			rec=formatPro(rec);
		}
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0||page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * Writes the per-product daily total row. updateProductEstimate calls it only when no total
	 * row exists yet for that product and date.
	 */
	public boolean saveProductEstimate(String PRO_ID,String ESM_DATE,int PRO_COUNT) {
		String sql="INSERT INTO "+productEstiTable+" (PRO_ID, ESM_DATE, PRO_COUNT) VALUES ('"+PRO_ID+"','"+ESM_DATE+"','"+PRO_COUNT+"') ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	/**
	 * Writes one location's estimate row, storing the location name passed in beside its id.
	 */
	public boolean saveProductEstimateDetail(String PRO_ID,String ESM_DATE,int PRO_COUNT,String KW_ID,String KW_NAME) {
		String sql="INSERT INTO "+productEstiDetailTable+" (PRO_ID, ESM_DATE, PRO_COUNT,KW_ID,KW_NAME) VALUES ('"+PRO_ID+"','"+ESM_DATE+"','"+PRO_COUNT+"','"+KW_ID+"','"+KW_NAME+"') ";
		SQLExecutor se=getSqlExecutor();
		long n=se.executeUpdate(sql);
		return n>0;
	}

	/**
	 * Two-level upsert. The location's row for the product and date is inserted or updated, then
	 * the day's total is recomputed as the sum over all locations and upserted into the total
	 * table. For example locations A=30 and B=20 with B changed to 25 give a total of 55.
	 */
	@Override
	public boolean updateProductEstimate(String PRO_ID, String ESM_DATE,int PRO_COUNT,String KW_ID) {
		SQLExecutor se=getSqlExecutor();
		// Reads through the write executor so the later SUM sees the row written a moment before.
		String sql_detail="SELECT * FROM "+productEstiDetailTable+"  WHERE PRO_ID='"+PRO_ID+"' AND ESM_DATE='"+ESM_DATE+"' AND KW_ID='"+KW_ID+"' ";
		Record rec_detail=se.executeRecord(sql_detail, null);
		boolean b=false;
		if(rec_detail.isEmpty()){
			b=this.saveProductEstimateDetail(PRO_ID, ESM_DATE, PRO_COUNT, KW_ID, GlobalLogics.getStorageLogic().getSingleKwName(KW_ID));
		}else{
			String sql="UPDATE "+productEstiDetailTable+" SET PRO_COUNT='"+PRO_COUNT+"' WHERE PRO_ID='"+PRO_ID+"' AND ESM_DATE='"+ESM_DATE+"' AND KW_ID='"+KW_ID+"' ";
			long n=se.executeUpdate(sql);
			b=n>0;
		}
		int a=0;
		// When the location write affected no row, the total is left alone and false is returned.
		if(b){
			String sql01="SELECT SUM(PRO_COUNT) AS PRO_COUNT1 FROM "+productEstiDetailTable+"  WHERE PRO_ID='"+PRO_ID+"' AND ESM_DATE='"+ESM_DATE+"' ";
			Record rec01=se.executeRecord(sql01, null);
			a=rec01.isEmpty()?0:(int)rec01.getInt("PRO_COUNT1");

			String sql0="SELECT * FROM "+productEstiTable+"  WHERE PRO_ID='"+PRO_ID+"' AND ESM_DATE='"+ESM_DATE+"' ";
			Record rec=se.executeRecord(sql0, null);
			if(rec.isEmpty()){
				b=this.saveProductEstimate(PRO_ID, ESM_DATE,a);
			}else{
				String sql="UPDATE "+productEstiTable+" SET PRO_COUNT='"+a+"' WHERE PRO_ID='"+PRO_ID+"' AND ESM_DATE='"+ESM_DATE+"' ";
				long n=se.executeUpdate(sql);
				b=n>0;
			}
		}
		return b;
	}

	/**
	 * For live, state-1 products, optionally one PRO_ID or line, it builds one entry per day under
	 * K_ALL_COUNT. Past days carry order quantities. Today and later days carry occupied amounts.
	 * Every day also carries each location's estimate and the estimate total.
	 */
	@Override
	public RecordSet getAllProductEstimate(String PRO_TYPE_ID,String PRO_ID,String START_TIME,String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		// With both dates unparseable or empty, the window runs from 00:00:00 of the day
		// getTomorrowDay(-3) returns to 23:59:59 of the day getTomorrowDay(5) returns.
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-3)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(5)+" 23:59:59");//特殊处理
		}
		// Whole days by integer division. From 00:00:00 to 23:59:59 eight days later gives 8, and
		// the loop then makes 9 dates. An end before the start gives a negative count and an empty
		// result.
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			// Dates are produced backwards from endTime and put into date order by the sort below.
			// A single-day range uses startTime instead.
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();
		String sql="SELECT PRO_ID,PRO_TYPE,PRO_CODE,PRO_SPEC,PRO_NAME,PRO_NAME_SX,PRO_DW FROM "+productTable+" WHERE DELETE_TIME IS NULL  ";
		if(PRO_ID.length()>0) sql+=" AND PRO_ID='"+PRO_ID+"' ";
		sql+=" AND PRO_STATE=1";
		if(PRO_TYPE_ID.length()>0&&!PRO_TYPE_ID.equals("999")) sql+=" AND PRO_TYPE_ID='"+PRO_TYPE_ID+"' ";
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs=se.executeRecordSet(sql,null);
		// Locations are read once, outside the loops, and then reused for every product and day.
		RecordSet recs_kw=GlobalLogics.getProStorage().getAllKwBase(1);
		for(Record rec:recs){
			RecordSet temp_recs=new RecordSet();
			for(Record count_rec:recs_day){
				Record temp=new Record();
				temp.put("DATE", count_rec.getString("DATE"));

				//在判断当天日期，把未来的日期的现if掉
				String nowD0=Constants.getNowYear()+"-"+Constants.getNowMonth()+"-"+Constants.getNowDay()+" 12:00:00";
				long mim_now0=Constants.dateString2long(nowD0);
				String nowD1=count_rec.getString("DATE")+" 12:00:00";
				long mim_now1=Constants.dateString2long(nowD1);
				// Past days count order lines of orders picked up that day with STATUS from 3 up
				// to but not including 20.
				if(mim_now1<mim_now0){
					//已下单量
					String sql01="SELECT SUM(QUANTITY) AS QUANTITY FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID='"+rec.getString("PRO_ID")+"' AND ORDER_NO IN (SELECT ORDER_NO FROM "+ orderTable +" WHERE PICKUP_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND PICKUP_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND STATUS>=3 AND STATUS<20) ";
					Record rec01=se.executeRecord(sql01,null);
					long n=rec01.isEmpty()?0:rec01.getInt("QUANTITY");
					temp.put("PRO_OUT", String.valueOf(n));

					// 销售单量
					String sql3 ="SELECT SUM(QUANTITY) AS QUANTITY FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID='"+rec.getString("PRO_ID")+"' AND ORDER_NO IN (SELECT ORDER_NO FROM "+ orderTable +" WHERE PICKUP_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND PICKUP_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND STATUS>=3 AND STATUS<20) ";
					Record rec3 = se.executeRecord(sql3,null);
					long n2 = rec3.isEmpty() ? 0 : rec3.getInt("QUANTITY");
					// PRO_QT is PRO_OUT minus PRO_XS, and both come from queries with the same
					// conditions.
					temp.put("PRO_XS", String.valueOf(n2));

					// 其它单量
					temp.put("PRO_QT", String.valueOf(n - n2));
				}else{
					//冻库预估量，出库总量, 直接读预占表

					String sql1="SELECT SUM(PRO_COUNT) AS PRO_COUNT FROM "+proOccupySumTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND OCCUPY_DATE ='"+count_rec.getString("DATE")+"' AND OCCUPY_TYPE ='"+ InventoryConfig.yunyingId+"'";
					// Today and future days read the occupy table limited to OCCUPY_TYPE
					// InventoryConfig.yunyingId.
					Record rec1=se.executeRecord(sql1,null);
					long n = rec1.isEmpty()?0:rec1.getInt("PRO_COUNT");
					temp.put("PRO_OCCUPY", String.valueOf(n));
				}

				RecordSet recs_new_kw=new RecordSet();
				for(Record kw : recs_kw){
					Record rec_new_kw=new Record();
					String KW_ID=kw.getString("KW_ID");
					rec_new_kw.put("KW_ID", KW_ID);
					rec_new_kw.put("KW_NAME", kw.getString("KW_NAME"));
					// One query per product, day and location. A missing row is reported as the
					// string "0".
					String sql3="SELECT PRO_COUNT FROM "+productEstiDetailTable+" WHERE KW_ID='"+ KW_ID +"' AND PRO_ID='"+rec.getString("PRO_ID")+"' AND ESM_DATE ='"+count_rec.getString("DATE")+"' ";
					Record rec3=se.executeRecordSet(sql3,null).getFirstRecord();
					if(rec3.isEmpty()){
						rec_new_kw.put("KW_ID_PRO_COUNT","0");
					}else{
						rec_new_kw.put("KW_ID_PRO_COUNT", rec3.getString("PRO_COUNT"));
					}
					recs_new_kw.add(rec_new_kw);
				}
				temp.put("PRO_ESTI_DETAIL", recs_new_kw);

				// The daily total from the estimate table, the value updateProductEstimate
				// maintains.
				String sql2="SELECT SUM(PRO_COUNT) AS PRO_COUNT FROM "+productEstiTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND ESM_DATE ='"+count_rec.getString("DATE")+"' ";
				Record rec2=se.executeRecord(sql2,null);
				long p = rec2.isEmpty()?0:rec2.getInt("PRO_COUNT");
				temp.put("PRO_ESTI", p);
				temp_recs.add(temp);
			}
			rec.put("K_ALL_COUNT", temp_recs);
		}
		return recs;
	}

	/**
	 * One entry per day over the range, with a default window of getTomorrowDay(-4) to
	 * getTomorrowDay(6). Each day reads that day's sold-detail rows, keeps those whose product
	 * line is 1, 2 or 5, and sums COUNT into PRO_XX when CHANNEL_ID_TYPE is 2 and into PRO_XS
	 * otherwise.
	 */
	@Override
	public RecordSet getAllProductEstimateTrend(String START_TIME,String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-4)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(6)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();

		// The live product list is loaded once and looked up in memory to find each sold row's
		// line.
		RecordSet all_products_sold = se.executeRecordSet("SELECT PRO_ID,PRO_TYPE_ID FROM t_sys_product WHERE DELETE_TIME IS NULL ");

		RecordSet temp_recs=new RecordSet();
		for(Record count_rec:recs_day){
			Record temp=new Record();
			temp.put("DATE", count_rec.getString("DATE"));

			String SQL="SELECT m.* FROM t_mall_order_sold_detail m " +
					" WHERE m.SOLD_DATE='"+count_rec.getString("DATE")+"' ";

			//过滤其它的优格
			RecordSet recs_all = se.executeRecordSet(SQL);
			// The loop walks from the end so that removing row i does not shift rows still to be
			// checked.
			for(int i = recs_all.size() - 1;i>=0;i--){
				Record s = recs_all.get(i);
				Record r = all_products_sold.findEq("PRO_ID",s.getString("PRO_ID"));
				if(r.getInt("PRO_TYPE_ID") != 1
						&& r.getInt("PRO_TYPE_ID") != 2
					&& r.getInt("PRO_TYPE_ID") !=5){//合作优格 也算
					recs_all.remove(i);
				}
			}
			int xs = 0;//小区优格
			int xx = 0;//线下优格
			for(Record r : recs_all){
				if(r.getInt("CHANNEL_ID_TYPE") == 2){
					xx += r.getInt("COUNT");
				}else{
					xs += r.getInt("COUNT") ;
				}
			}
			temp.put("PRO_XS", String.valueOf(xs));//小区优格
			temp.put("PRO_XX", String.valueOf(xx));//线下优格
			temp_recs.add(temp);
		}
		return temp_recs;
	}

	@Override
	public RecordSet getProductionEnableList(){
		RecordSet all_products = SqlEx.dql().select("*").from(productTable).where("PRO_STATE = 1").and("DELETE_TIME IS NULL").toRecordSet();
		return all_products;
	}

	/**
	 * For each product picked by getAllProductsOnlyForSold, every day gets totals from its
	 * sold-detail rows: t_all, a channel split (t_xx when CHANNEL_ID_TYPE is 2, t_xs otherwise)
	 * and a line split t1 to t6, with t9 for every other line. Products whose range total is 0 or
	 * less are removed.
	 */
	@Override
	public RecordSet getAllProductSoldTrendOneProduct(String PRO_IDS,String PRO_TYPE_ID,String START_TIME,String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-4)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(6)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();
		RecordSet recs=GlobalLogics.getSysProduct().getAllProductsOnlyForSold(PRO_IDS,PRO_TYPE_ID);

		for(Record rec:recs){
			RecordSet d = new RecordSet();

			String PRO_ID = rec.getString("PRO_ID");
			int all_sold_count = 0 ;
			for(Record count_rec:recs_day){
				Record temp=new Record();
				temp.put("DATE", count_rec.getString("DATE"));

				// One query per product per day, so the cost grows with products times days.
				String SQL="SELECT p.PRO_TYPE_ID,p.PRO_ID,m.* FROM t_mall_order_sold_detail m" +
						" INNER JOIN t_sys_product p ON p.PRO_ID=m.PRO_ID" +
						" WHERE m.SOLD_DATE='"+count_rec.getString("DATE")+"' " +
						" AND p.PRO_ID= '"+PRO_ID+"' ";

				RecordSet recs_all = se.executeRecordSet(SQL);


				int t_xs = 0;//小区优格
				int t_xx = 0;//线下优格
				int t_all = 0;
				int t1 = 0;
				int t2 = 0;
				int t3 = 0;
				int t4 = 0;
				int t5 = 0;
				int t6 = 0;
				int t9 = 0;
				for(Record r : recs_all){
					long COUNT = r.getInt("COUNT");
					t_all += COUNT;
					long PRO_TYPE_ID1 = r.getInt("PRO_TYPE_ID");
					int CHANNEL_ID_TYPE = (int) r.getInt("CHANNEL_ID_TYPE");
					if (CHANNEL_ID_TYPE == 2){
						t_xx += COUNT;
					}else{
						t_xs += COUNT;
					}
					// The continue statements put each row into exactly one line bucket. The
					// channel split above has already counted it once too, so t_all equals t_xx
					// plus t_xs and also t1 through t6 plus t9.
					if (PRO_TYPE_ID1 == 1){
						t1 += COUNT;
						continue;
					}
					if (PRO_TYPE_ID1 == 2){
						t2 += COUNT;
						continue;
					}
					if (PRO_TYPE_ID1 == 3){
						t3 += COUNT;
						continue;
					}
					if (PRO_TYPE_ID1 == 4){
						t4 += COUNT;
						continue;
					}
					if (PRO_TYPE_ID1 == 5){
						t5 += COUNT;
						continue;
					}
					if (PRO_TYPE_ID1 == 6){
						t6 += COUNT;
						continue;
					}
					t9 += COUNT;
				}

				temp.put("t_all", t_all);
				temp.put("t_xx", t_xx);
				temp.put("t_xs", t_xs);
				temp.put("t1", t1);
				temp.put("t2", t2);
				temp.put("t3", t3);
				temp.put("t4", t4);
				temp.put("t5", t5);
				temp.put("t6", t6);
				temp.put("t9", t9);
				d.add(temp);
				// SOLD_COUNT is the product's total across all days. For example daily totals 3, 0
				// and 5 give 8.
				all_sold_count += t_all;
			}
			rec.put("SOLD_DATA",d);
			rec.put("SOLD_COUNT",all_sold_count);
		}
		//去掉没有销量的产品
		for(int i = recs.size() - 1;i>=0;i--){
			// Removing from the end keeps the remaining indices valid while products are dropped.
			if(recs.get(i).getInt("SOLD_COUNT") <= 0 ){
				recs.remove(i);
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllProductTrendDashboardSold(String START_TIME,
			String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-4)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(7)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();

		RecordSet all_products_sold = se.executeRecordSet("SELECT PRO_ID,PRO_TYPE_ID FROM t_sys_product WHERE DELETE_TIME IS NULL ");

		RecordSet temp_recs=new RecordSet();
		for(Record count_rec:recs_day){
			Record temp=new Record();
			temp.put("DATE", count_rec.getString("DATE"));




			// The join uses ORDER_MAIN_NO, so each order line is counted once against its main
			// order's creation day.
			String sql_all
			="SELECT p.QUANTITY,o.PAY_TIME,o.CHANNEL_ID,p.PRODUCT_ID FROM "+orderProductDetailTable+" p INNER JOIN "+orderMainTable+" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO"
			+" WHERE o.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND  o.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND o.STATUS>=3 AND o.STATUS<20 AND o.CHANNEL_ID != 7 ";
			RecordSet recs_all=se.executeRecordSet(sql_all,null);

			//过滤其它的优格
			for(int i = recs_all.size() - 1;i>=0;i--){
				Record s = recs_all.get(i);
				Record r = all_products_sold.findEq("PRO_ID",s.getString("PRODUCT_ID"));
				// A line whose product is not among the live products is matched against an empty
				// record and is dropped only if getInt on that record returns something other than
				// 1, 2 or 5.
				if(r.getInt("PRO_TYPE_ID") != 1
						&& r.getInt("PRO_TYPE_ID") != 2
						&& r.getInt("PRO_TYPE_ID") !=5){//合作优格 也算
					recs_all.remove(i);
				}
			}

			// PRO_XS is the sum of the three buckets below. Every row goes to exactly one of them.
			int all = 0;//自购销量
			int all_wx = 0;//微信
			int all_tm = 0;//天猫
			int all_xcx = 0;//小程序
			int all_qt = 0;//其它
			for(Record a : recs_all){
				all += a.getInt("QUANTITY");
				// The listed channel ids go into the all_wx bucket and id 9 into all_tm; every
				// other channel goes into all_qt.
				if (a.getInt("CHANNEL_ID") == 1 ||  a.getInt("CHANNEL_ID") == 2 || a.getInt("CHANNEL_ID") == 3 || a.getInt("CHANNEL_ID") == 4 || a.getInt("CHANNEL_ID") == 5 || a.getInt("CHANNEL_ID") == 14 || a.getInt("CHANNEL_ID") == 86 || a.getInt("CHANNEL_ID") == 213 || a.getInt("CHANNEL_ID") == 214){
					all_wx += a.getInt("QUANTITY");
					continue;
				}
				if (a.getInt("CHANNEL_ID") == 9 ){
					all_tm += a.getInt("QUANTITY");
					continue;
				}
				all_qt += a.getInt("QUANTITY");
			}
			temp.put("PRO_XS", String.valueOf(all));//自购销量
			temp.put("PRO_XS_WX", String.valueOf(all_wx));
			temp.put("PRO_XS_TM", String.valueOf(all_tm));
			temp.put("PRO_XS_QT", String.valueOf(all_qt));

			temp_recs.add(temp);
		}
		return temp_recs;
	}

	/**
	 * One entry per day, default window getTomorrowDay(-5) to getTomorrowDay(0). SHOW_CONTENT 1
	 * totals quantities, 2 totals paid amount minus refunds, and 3 counts main orders. Any other
	 * value adds no entries, so the result is empty. CORB "C" means channel not 7; anything else
	 * means channel 7 limited to the listed offline order types.
	 */
	@Override
	public RecordSet getAllProductTrendSold(String CHANNEL_IDS, String ORDER_SOURCES, String XSRQ1, String XSRQ2, String PRO_IDS, String SHOW_CONTENT, String CORB) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(XSRQ1);
		long endTime=Constants.dateString2long(XSRQ2);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-5)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(0)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();

		RecordSet temp_recs=new RecordSet();
		for(Record count_rec:recs_day){
			Record temp=new Record();
			temp.put("DATE", count_rec.getString("DATE"));

			if (SHOW_CONTENT.equals("1")){
				String sql_all
				="SELECT p.QUANTITY,o.PAY_TIME,o.CHANNEL_ID,p.PRODUCT_ID FROM "+orderProductDetailTable+" p INNER JOIN "+orderMainTable+" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO"+
				" WHERE o.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND  o.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND o.STATUS>=3 AND o.STATUS<20 ";
				// In this mode the filters go through sqlInList. Modes 2 and 3 insert CHANNEL_IDS,
				// ORDER_SOURCES and PRO_IDS as-is, so there they must arrive as ready SQL lists.
				if(CHANNEL_IDS.length()>0) sql_all+=" AND o.CHANNEL_ID IN ("+sqlInList(CHANNEL_IDS)+") ";
				if(ORDER_SOURCES.length()>0) sql_all+=" AND o.ORDER_SOURCE IN ("+sqlInList(ORDER_SOURCES)+") ";
				if(PRO_IDS.length()>0) sql_all+=" AND p.PRODUCT_ID IN ("+sqlInList(PRO_IDS)+") ";

				//过滤线上线下
				if(CORB.equals("C")){
					// Choosing the channel-7 branch for any CORB other than "C" means an
					// unexpected value is treated like "B" here and in mode 3.
					sql_all+=" AND o.CHANNEL_ID !=7 ";
				}else{
					sql_all+=" AND o.CHANNEL_ID =7 " +
							" AND o.ORDER_MAIN_NO IN (" +
							"SELECT ORDER_MAIN_NO FROM "+offlineOrderTable+" WHERE OFFLINE_TYPE_ID IN (1,2,3,4,5,6,7,9,11,12) " +
							") ";
				}
				RecordSet recs_all=se.executeRecordSet(sql_all,null);
				int all = 0;
				for(Record a : recs_all){
					all+=a.getInt("QUANTITY");
				}
				temp.put("PRO_XS", String.valueOf(all));
				temp_recs.add(temp);
			}else if(SHOW_CONTENT.equals("2")){
				List<String> orderMainNos = new ArrayList<>();

				float wx_all_pay = 0;
				if(CORB.equals("C")) {
					String sql_all_wx ="SELECT p.PAYAMOUNT,o.ORDER_MAIN_NO FROM t_mall_order_pay p INNER JOIN "+orderMainTable+" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO " +
							"WHERE p.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND  p.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND o.STATUS>=2 AND p.ISSUCCESS=1 ";
					// Filters are inserted unformatted here, so callers pass values already in SQL
					// list form, such as 1,2.
					if (CHANNEL_IDS.length() > 0) sql_all_wx += " AND o.CHANNEL_ID IN (" + CHANNEL_IDS + ") ";
					if (ORDER_SOURCES.length() > 0) sql_all_wx += " AND o.ORDER_SOURCE IN (" + ORDER_SOURCES + ") ";
					//按产品过滤
					if (PRO_IDS.length() > 0){
						sql_all_wx += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID IN (" + PRO_IDS + ") ) ";
					}
					sql_all_wx +=" AND o.CHANNEL_ID !=7 ";
					RecordSet recs_pay_wx = se.executeRecordSet(sql_all_wx, null);
					for (Record a : recs_pay_wx) {
						wx_all_pay += a.getFloat0("PAYAMOUNT");
						orderMainNos.add(a.getString("ORDER_MAIN_NO"));
					}
				}
				float dr_all_pay = 0;
				if(CORB.equals("C")) {
					String sql_all_excel_insert ="SELECT p.PAYAMOUNT,o.ORDER_MAIN_NO FROM t_mall_order_pay p INNER JOIN "+orderMainTable+" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
							+"WHERE p.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND  p.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND o.STATUS>=2 ";
					if (CHANNEL_IDS.length() > 0) sql_all_excel_insert += " AND o.CHANNEL_ID IN (" + CHANNEL_IDS + ") ";
					if (ORDER_SOURCES.length() > 0) sql_all_excel_insert += " AND o.ORDER_SOURCE IN (" + ORDER_SOURCES + ") ";
					//按产品过滤
					if (PRO_IDS.length() > 0){
						sql_all_excel_insert += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID IN (" + PRO_IDS + ") ) ";
					}
					// Only orders with an import record of IMP_STATUS 1, an empty CLOSE_TIME and
					// DEL_FLAG 0 count here. Unlike the query above, ISSUCCESS is not checked.
					sql_all_excel_insert += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM t_mall_order_import_record WHERE IMP_STATUS=1 AND CLOSE_TIME='' AND DEL_FLAG=0 )";
					sql_all_excel_insert +=" AND o.CHANNEL_ID !=7 ";
					RecordSet recs_pay_dr = se.executeRecordSet(sql_all_excel_insert, null);
					for (Record a : recs_pay_dr) {
						dr_all_pay += a.getFloat0("PAYAMOUNT");
						if (!orderMainNos.contains(a.getString("ORDER_MAIN_NO"))){
							orderMainNos.add(a.getString("ORDER_MAIN_NO"));
						}
					}
				}
				float tob_all_pay = 0;
				if(CORB.equals("B")){
					String sql_all_tob ="SELECT p.PAYAMOUNT,o.ORDER_MAIN_NO FROM t_mall_order_pay p INNER JOIN "+orderMainTable+" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO "
							+"WHERE p.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND  p.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59" +"' AND o.STATUS>=2 " +
								"AND CHANNEL_ID=7 ";
					if (CHANNEL_IDS.length() > 0) sql_all_tob += " AND o.CHANNEL_ID IN (" + CHANNEL_IDS + ") ";
					if (ORDER_SOURCES.length() > 0) sql_all_tob += " AND o.ORDER_SOURCE IN (" + ORDER_SOURCES + ") ";
					//按产品过滤
					if (PRO_IDS.length() > 0){
						sql_all_tob += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID IN (" + PRO_IDS + ") ) ";
					}
					sql_all_tob += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM "+offlineOrderTable+" WHERE OFFLINE_TYPE_ID IN (1,2,3,4,5,6,7,9,11,12) ) ";
					RecordSet recs_pay_tob = se.executeRecordSet(sql_all_tob, null);
					for (Record a : recs_pay_tob) {
						tob_all_pay += a.getFloat0("PAYAMOUNT");
						if (!orderMainNos.contains(a.getString("ORDER_MAIN_NO"))){
							orderMainNos.add(a.getString("ORDER_MAIN_NO"));
						}
					}
				}
				// The main order numbers collected from the payment queries scope the refund sum.
				// Constants.formatString turns the joined list into the form used in the IN clause
				// below.
				String ORDER_MAIN_NOS = StringUtil.joinString(orderMainNos,",");
				ORDER_MAIN_NOS = Constants.formatString(ORDER_MAIN_NOS);
				float all_tk = 0 ;
				// With no collected orders the refund query is skipped and refunds count as 0.
				if (ORDER_MAIN_NOS.length() > 0){
					String sql_all2 = "SELECT SUM(p.REALLY_RETURN_AMOUNT) AS REALLY_RETURN_AMOUNT FROM "+refundPayDetailTable+" p INNER JOIN "+refundTable+" r " +
							"ON r.REFUND_ID=p.REFUND_ID WHERE r.STATUS=3 AND r.ORDER_MAIN_NO IN (" + ORDER_MAIN_NOS +")";
					Record rec_refund = se.executeRecord(sql_all2,null);
					all_tk = rec_refund.isEmpty() ? 0 : rec_refund.getFloat0("REALLY_RETURN_AMOUNT");
				}
				// Payments minus completed refunds (STATUS 3), floored at 0, then cut to an
				// integer. For example 100.5 plus 20 minus 30.7 is 89.8, reported as "89".
				float c = wx_all_pay + dr_all_pay + tob_all_pay - all_tk;
				if (c<=0) c = 0 ;
				temp.put("PRO_XS",String.valueOf((int)c));
				temp_recs.add(temp);
			}else if(SHOW_CONTENT.equals("3")){
				String sql_all ="SELECT COUNT(*) AS COUNT1 FROM "+ orderMainTable +" o WHERE o.CREATE_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND o.CREATE_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND o.STATUS>=2 ";
				if (CHANNEL_IDS.length() > 0) sql_all += " AND o.CHANNEL_ID IN (" + CHANNEL_IDS + ") ";
				if (ORDER_SOURCES.length() > 0) sql_all += " AND o.ORDER_SOURCE IN (" + ORDER_SOURCES + ") ";
				//按产品过滤
				if (PRO_IDS.length() > 0){
					sql_all += " AND o.ORDER_MAIN_NO IN (SELECT ORDER_MAIN_NO FROM "+ orderProductDetailTable +" WHERE PRODUCT_ID IN (" + PRO_IDS + ") ) ";
				}
				//过滤线上线下
				if(CORB.equals("C")){
					sql_all+=" AND o.CHANNEL_ID !=7 ";
				}else{
					sql_all+=" AND o.CHANNEL_ID =7 " +
							" AND o.ORDER_MAIN_NO IN (" +
							"SELECT ORDER_MAIN_NO FROM "+offlineOrderTable+" WHERE OFFLINE_TYPE_ID IN (1,2,3,4,5,6,7,9,11,12) " +
							") ";
				}
				Record rec_order = se.executeRecord(sql_all,null);
				int rec_order_count = rec_order.isEmpty() ? 0 : (int)rec_order.getInt("COUNT1");
				temp.put("PRO_XS",String.valueOf(rec_order_count));
				temp_recs.add(temp);
			}
		}
		return temp_recs;
	}

	/**
	 * One entry per day, default window getTomorrowDay(-4) to getTomorrowDay(7). All channel-7
	 * order lines picked up between START_TIME and END_TIME are loaded once and spread into
	 * per-type buckets by each order's channel type. Type-6 orders are shared out across online
	 * channels in proportion to their estimates.
	 */
	@Override
	public RecordSet getAllProductTrendDashboardTh(String START_TIME, String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-4)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(7)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			// For a single day the label is the first ten characters of START_TIME, so START_TIME
			// needs at least ten characters there.
			rec_day.put("DATE", START_TIME.substring(0,10));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);
		SQLExecutor se=read_getSqlExecutor();

		RecordSet temp_recs=new RecordSet();


		// START_TIME and END_TIME get " 00:00:00" appended, so they are expected as yyyy-MM-dd
		// dates. Pickups later than midnight of END_TIME fall outside the range.
		String sql0="SELECT o.PICKUP_TIME,g.ORDER_NO,g.QUANTITY,m.CHANNEL_ID FROM t_mall_order_group_product g " +
				"INNER JOIN t_mall_order o ON g.ORDER_NO=o.ORDER_NO " +
				"INNER JOIN t_mall_order_main m ON  m.ORDER_MAIN_NO=g.ORDER_MAIN_NO " +
				"WHERE o.status>=3 AND o.status<20 AND o.pickup_time>='"+START_TIME+" 00:00:00' " +
				"AND o.pickup_time<='"+END_TIME+" 00:00:00' AND m.CHANNEL_ID = 7 ";

		RecordSet all_orders_=se.executeRecordSet(sql0,null);

		List<String> orderNoList = new ArrayList<>();
		for(Record r : all_orders_){
			orderNoList.add(r.getString("ORDER_NO"));
		}
		// Channel types for every loaded order come from one call, and each row then gets its TYPE
		// from the returned map instead of making a lookup per order.
		Map<String,Integer> map = GlobalLogics.getSysSold().getChannelType(orderNoList);
		for(Record r : all_orders_){
			r.put("TYPE",map.get(r.getString("ORDER_NO")));
		}

		for(Record count_rec:recs_day){
			Record temp=new Record();
			temp.put("DATE", count_rec.getString("DATE"));

			int th_all = 0;
			long c_city_order_yogurt_wx = 0 ;//微信
			long c_city_order_yogurt_tmall = 0 ;//天猫
			long c_city_order_yogurt_third_online = 0 ;//三方：线上
			long c_city_order_yogurt_channel_online = 0 ;//渠道：线上
			long c_city_order_yogurt_third_offline = 0 ;//三方：线下
			long c_city_order_yogurt_channel_offline = 0 ;//渠道：线下
			long c_city_order_yogurt_dt =0 ;
			long c_city_order_yogurt_md =0 ;
			long c_city_order_yogurt_hr =0 ;
			long c_city_order_yogurt_sc = 0 ;
			long c_city_order_yogurt_re = 0 ;


			// Rows are matched to a day by the exact text date plus " 00:00:00", so pickup times
			// stored at other times of day are not counted.
			RecordSet  nowDateData=all_orders_.findsEq("PICKUP_TIME",count_rec.getString("DATE")+" 00:00:00");

			//查询订单的所有优格总量
			List<String> ls = new ArrayList<>();
			for(Record product : nowDateData){
				int pCount = (int) product.getInt("QUANTITY");
				int type = (int) product.getInt("TYPE");
				//DT
				if(type == 2){

					c_city_order_yogurt_dt += pCount;
				}
				//门店
				if(type == 3){
					c_city_order_yogurt_md += pCount;
				}
				if(type == 13){
					c_city_order_yogurt_third_offline += pCount;
				}
				if(type == 43){
					c_city_order_yogurt_channel_offline += pCount ;
				}
				if(type == 9){
					c_city_order_yogurt_re += pCount ;
				}
				if(type == 11){
					c_city_order_yogurt_hr += pCount;
				}
				// Type-6 orders are gathered once per order number, since an order has one row per
				// product. Their quantities are shared out below rather than added here.
				if(type == 6){
					if(!ls.contains(product.getString("ORDER_NO"))){
						ls.add(product.getString("ORDER_NO"));
					}
				}
				if(type == 12){
					c_city_order_yogurt_sc += pCount ;
				}
			}
			for(String o1 : ls){
				Record estimate = SoldReportUtil.getOrderEstimate(o1);

				// estimateCount sums the order's eight estimate figures, four channels times
				// yogurt and other, and is the divisor for the share below.
				int estimateCount = (int) estimate.getInt("DB_WX_YOGURT")
						+ (int) estimate.getInt("DB_TMALL_YOGURT")
						+ (int) estimate.getInt("DB_DSFXS_YOGURT")
						+ (int) estimate.getInt("DB_QDXS_YOGURT")
						+ (int) estimate.getInt("DB_WX_OTHER")
						+ (int) estimate.getInt("DB_TMALL_OTHER")
						+ (int) estimate.getInt("DB_DSFXS_OTHER")
						+ (int) estimate.getInt("DB_QDXS_OTHER");


				RecordSet all =  all_orders_.findsEq("ORDER_NO",o1);

				int countYogurtThisOrder = 0;
				int countOtherThisOrder = 0;

				// Rows are split by PRO_TYPE_ID 1 or 2 against everything else, but average below
				// uses only the sum of the two parts.
				for(Record a : all){
					if (a.getInt("PRO_TYPE_ID") == 1 || a.getInt("PRO_TYPE_ID") == 2){
						countYogurtThisOrder += a.getInt("QUANTITY");
					}else{
						countOtherThisOrder += a.getInt("QUANTITY");
					}
				}

				// Quantity per estimate unit. For example 100 units against estimates of 20, 10,
				// 15 and 5 give average 2, so the four channels get 40, 20, 30 and 10. An
				// estimateCount of 0 makes this float division give Infinity or NaN instead of
				// throwing.
				float average = (float) (countYogurtThisOrder + countOtherThisOrder) / estimateCount;

				c_city_order_yogurt_wx += (int) ((estimate.getInt("DB_WX_YOGURT")+estimate.getInt("DB_WX_OTHER"))*average);
				c_city_order_yogurt_tmall += (int) ((estimate.getInt("DB_TMALL_YOGURT")+estimate.getInt("DB_TMALL_OTHER"))*average);
				c_city_order_yogurt_third_online += (int) ((estimate.getInt("DB_DSFXS_YOGURT")+estimate.getInt("DB_DSFXS_OTHER"))*average);
				c_city_order_yogurt_channel_online += (int) ((estimate.getInt("DB_QDXS_YOGURT")+estimate.getInt("DB_QDXS_OTHER"))*average);
			}

			// PRO_TH adds all eleven buckets, the proportional online shares and the directly
			// counted offline, store, dt and other types alike.
			th_all += (c_city_order_yogurt_wx + c_city_order_yogurt_tmall + c_city_order_yogurt_third_online
					+ c_city_order_yogurt_channel_online+c_city_order_yogurt_third_offline+c_city_order_yogurt_channel_offline+c_city_order_yogurt_md+
					c_city_order_yogurt_dt + c_city_order_yogurt_re + c_city_order_yogurt_hr + c_city_order_yogurt_sc);

			temp.put("PRO_TH", String.valueOf(th_all));
			temp.put("PRO_TH_WX", String.valueOf(c_city_order_yogurt_wx));
			temp.put("PRO_TH_TM", String.valueOf(c_city_order_yogurt_tmall));
			temp.put("PRO_TH_DSFXS", String.valueOf(c_city_order_yogurt_third_online));
			// The PRO_TH_* keys map one to one onto the bucket variables above, in the same order
			// they were summed.
			temp.put("PRO_TH_DSFXX", String.valueOf(c_city_order_yogurt_third_offline));//三方-线下
			temp.put("PRO_TH_QDXS", String.valueOf(c_city_order_yogurt_channel_online));
			temp.put("PRO_TH_QDXX", String.valueOf(c_city_order_yogurt_channel_offline));
			temp.put("PRO_TH_MD", String.valueOf(c_city_order_yogurt_md));
			temp.put("PRO_TH_DT", String.valueOf(c_city_order_yogurt_dt));
			temp.put("PRO_TH_RL", String.valueOf(c_city_order_yogurt_hr));
			temp.put("PRO_TH_GYL", String.valueOf(c_city_order_yogurt_sc));
			temp.put("PRO_TH_YF", String.valueOf(c_city_order_yogurt_re));


			temp_recs.add(temp);
		}
		return temp_recs;
	}

	@Override
	public RecordSet getAllProductTrendDashboardSoldDaily(String START_TIME,String END_TIME) {
		SQLExecutor se=read_getSqlExecutor();
		String sql_all ="SELECT p.QUANTITY,o.PAY_TIME,p.PRODUCT_ID,o.CREATE_TIME FROM "+ orderProductDetailTable +" p INNER JOIN "+ orderMainTable +" o ON p.ORDER_MAIN_NO=o.ORDER_MAIN_NO"
				+" WHERE o.CREATE_TIME>='"+START_TIME+" 00:00:00"+"' AND  o.CREATE_TIME<='"+END_TIME+" 23:59:59"+"' AND o.STATUS>=3 AND o.STATUS<20 AND o.CHANNEL_ID!=7 ";
		RecordSet recs_all=se.executeRecordSet(sql_all,null);
		RecordSet all_products_sold = se.executeRecordSet("SELECT PRO_ID,PRO_TYPE_ID FROM t_sys_product WHERE DELETE_TIME IS NULL ");
		for(int i = recs_all.size() - 1;i>=0;i--){
			Record s = recs_all.get(i);
			Record r = all_products_sold.findEq("PRO_ID",s.getString("PRODUCT_ID"));
			if(r.getInt("PRO_TYPE_ID") != 1
					&& r.getInt("PRO_TYPE_ID") != 2
					&& r.getInt("PRO_TYPE_ID") !=5){//合作优格 也算
				recs_all.remove(i);
			}
		}
		RecordSet recs_hour=new RecordSet();
		// 25 buckets, for i from 0 through 24, each keyed by Constants.strLen1To2 of the hour
		// number. Each key is compared with the two-character hour in CREATE_TIME.
		for(int i=0;i<=24;i++){
			Record temp=new Record();
			temp.put("DATE", Constants.strLen1To2(String.valueOf(i)));
			recs_hour.add(temp);
		}
		long startTime=Constants.dateString2long(START_TIME+" 00:00:00");
		long endTime=Constants.dateString2long(END_TIME+" 00:00:00");
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", START_TIME);
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		RecordSet temp_recs=new RecordSet();
		for(Record count_rec:recs_hour){
			Record temp=new Record();
			int all_time_sold=0;
			for(Record r : recs_all){
				String SUBSCRIBE_TIME = r.getString("CREATE_TIME");
				try{
					// Characters 11 to 12 of a yyyy-MM-dd HH:mm:ss time are the hour HH. A shorter
					// CREATE_TIME throws and is caught, so that row is left out of the bucket.
					if (SUBSCRIBE_TIME.substring(11,13).equals(count_rec.getString("DATE"))){//按下单小时统计
						all_time_sold += r.getInt("QUANTITY");
					}
				}catch (Exception e){
					//不用处理
				}
			}
			temp.put("PRO_XS", String.valueOf(all_time_sold));
			temp_recs.add(temp);
		}
		return temp_recs;
	}

	/**
	 * One entry per day, default window getTomorrowDay(-4) to getTomorrowDay(7). PRO_CH is the
	 * total quantity on orders picked up that day with STATUS from 3 up to but not including 20,
	 * with no product or channel filter.
	 */
	@Override
	public RecordSet getAllProductTrendDashboardCh(String START_TIME,String END_TIME) {
		TimeUtils timeUtilsNow=new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		if(startTime==0&&endTime==0){
			startTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(-4)+" 00:00:00");//特殊处理
			endTime=Constants.dateString2long(timeUtilsNow.getTomorrowDay(7)+" 23:59:59");//特殊处理
		}
		long day = (endTime - startTime) / (24 * 60 * 60 * 1000L);//总天数
		RecordSet recs_day=new RecordSet();
		if(day<0){
			return new RecordSet();
		}else if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
				long nowDayMillis = endTime - (i * 24 * 60 * 60 * 1000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);

		SQLExecutor se=read_getSqlExecutor();

		RecordSet temp_recs=new RecordSet();
		for(Record count_rec:recs_day){
			Record temp=new Record();
			temp.put("DATE", count_rec.getString("DATE"));

			String sql2="SELECT SUM(QUANTITY) AS QUANTITY FROM "+ orderProductDetailTable +" WHERE ORDER_NO IN (SELECT ORDER_NO FROM "+ orderTable +" WHERE PICKUP_TIME>='"+count_rec.getString("DATE")+" 00:00:00"+"' AND PICKUP_TIME<='"+count_rec.getString("DATE")+" 23:59:59"+"' AND STATUS>=3 AND STATUS<20 )";
			Record rec2=se.executeRecord(sql2,null);
			long p = rec2.isEmpty()?0:rec2.getInt("QUANTITY");
			temp.put("PRO_CH", p);

			temp_recs.add(temp);
		}
		return temp_recs;
	}

	/**
	 * Creates one row per unit, each with its own RandomUtils.generateId code and the same
	 * CREATE_TIME. All inserts go in one executeUpdate call on the extended executor. For example
	 * PRO_COUNT 3 produces three rows with distinct PRODUCT_CODEs.
	 */
	@Override
	public boolean saveProductRepoDetail(String PLAN_ID, String PLAN_CODE,
			String PRO_ID, String KW_ID, int PRO_COUNT,String CREATE_DATE) {
		List<String> ls_sql=new ArrayList<String>();
		String d=DateUtils.now();
       	SQLExecutorExtend se=getSqlExecutorExtend();
		for(int i=1;i<=PRO_COUNT;i++){
			// Every unit needs its own PRODUCT_CODE, because the later use and move updates find
			// rows by that code alone.
			String PRODUCT_CODE = String.valueOf(RandomUtils.generateId());
			String sql="INSERT INTO "+proRepoDetailTable+" (PLAN_ID, PLAN_CODE,PRODUCT_CODE,PRO_ID,KW_ID,CREATE_TIME,CREATE_DATE) VALUES ('"+PLAN_ID+"','"+PLAN_CODE+"','"+PRODUCT_CODE+"','"+PRO_ID+"','"+KW_ID+"','"+d+"','"+CREATE_DATE+"') ";
			ls_sql.add(sql);
		}
		long n = se.executeUpdate(ls_sql);
		return n>0;
	}

	@Override
	public boolean useProductRepoDetail(String PRO_ID, String KW_ID,
			int USE_PRO_COUNT, int USE_TYPE, String USE_PLAN_CODE,String ORDER_ID) {
		SQLExecutorExtend se=getSqlExecutorExtend();
		List<String> ls_sql=new ArrayList<String>();
		String d=DateUtils.now();
		// Picks up to USE_PRO_COUNT unused units of this product, location and plan. With no ORDER
		// BY, the database decides which units are picked. Fewer available units mean fewer are
		// marked.
		String sql0="SELECT PRODUCT_CODE FROM "+proRepoDetailTable+" WHERE KW_ID='"+KW_ID+"' AND IN_USE=0 AND PRO_ID='"+PRO_ID+"' AND PLAN_CODE='"+USE_PLAN_CODE+"' LIMIT 0,"+USE_PRO_COUNT+" ";
		RecordSet recs=se.executeRecordSet(sql0, null);
		for(Record record : recs){
			String sql="UPDATE "+proRepoDetailTable+" SET IN_USE=1,USE_TYPE='"+USE_TYPE+"',ORDER_ID='"+ORDER_ID+"',USED_TIME='"+d+"' WHERE PRODUCT_CODE='"+record.getString("PRODUCT_CODE")+"' ";
			ls_sql.add(sql);
		}
		// All updates run in one transaction, so either every picked unit is marked used with the
		// order id and time, or none is. The result is success even when fewer units than
		// requested were found.
		ServiceResult n = se.updateWithTrans(ls_sql);
		return n.success();
	}

	@Override
	public boolean changeProductRepoDetail(String PRO_ID, String OLD_KW_ID,
			String NEW_KW_ID, int USE_PRO_COUNT, String USE_PLAN_CODE) {
		SQLExecutorExtend se=getSqlExecutorExtend();
		List<String> ls_sql=new ArrayList<String>();
		// Moves up to USE_PRO_COUNT unused units from OLD_KW_ID to NEW_KW_ID. An empty plan code
		// allows units from any plan.
		String sql0="SELECT PRODUCT_CODE FROM "+proRepoDetailTable+" WHERE KW_ID='"+OLD_KW_ID+"' AND IN_USE=0 AND PRO_ID='"+PRO_ID+"' ";
		if(USE_PLAN_CODE.length()>0){
			sql0+=" AND PLAN_CODE='"+USE_PLAN_CODE+"' ";
		}
		// Units from the lowest PLAN_CODE values are moved first, and all updates run in one
		// transaction.
		sql0+=" ORDER BY PLAN_CODE ASC LIMIT 0,"+USE_PRO_COUNT+" ";
		RecordSet recs=se.executeRecordSet(sql0, null);
		for(Record record : recs){
			String sql="UPDATE "+proRepoDetailTable+" SET KW_ID='"+NEW_KW_ID+"' WHERE PRODUCT_CODE='"+record.getString("PRODUCT_CODE")+"' ";
			ls_sql.add(sql);
		}
		ServiceResult n = se.updateWithTrans(ls_sql);
		return n.success();
	}

	@Override
	public boolean iceSetting(String ICE_CITY) {
		SQLExecutor se=getSqlExecutor();
		// Full-width commas and periods become ASCII commas, so "A，B.C" is stored as "A,B,C". The
		// statement has no WHERE clause and rewrites every settings row.
		String sql0="UPDATE "+iceSettingTable+" SET ICE_CITY='"+ICE_CITY.replace("，",",").replace(".",",")+"' ";
		long n=se.executeUpdate(sql0);
		return n>0;
	}

	@Override
	public List<String> getIceSetting() {
		SQLExecutor se=read_getSqlExecutor();
		String sql0="SELECT * FROM "+iceSettingTable+" ";
		Record rec = se.executeRecordSet(sql0, null).getFirstRecord();
		if(rec.isEmpty()) return new ArrayList<String>();
		// Splits the first settings row on commas. With no row, an empty list is returned.
		return StringUtils2.splitList(rec.getString("ICE_CITY"), ",", true);
	}
}
