/*
 * Implements the courier logic on top of the sold-order lookups in GlobalLogics, JsonTools and two
 * SQL connections. init must run before any database method: it opens a write and a read
 * connection factory from the "dbcp" pool and reads their database names from config, and destroy
 * closes both. createOrder gathers consignee, package and product details for one order and
 * submits them. updateRoute stores pushed route events as delivery records, skipping any already
 * stored for the same order and time.
 */
package com.mirifen.service.ludadaExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_orderdeliver_record;

public class LudadaExpressImpl implements LudadaExpressLogic, Initializable {

	private static final Logger 	L = Logger.getLogger(LudadaExpressImpl.class);
	/**
	 * Package table changed by updatePackageDc.
	 */
	private String packageTable = "t_mall_order_package";
	
	private ConnectionFactory 		connectionFactory;
	private String 				db;
	
	private ConnectionFactory 		read_connectionFactory;
	private String 				read_db;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy() {
		packageTable = null;
		
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
		
	}
	
	/**
	 * Builds a fresh executor on the write connection for each call; read_getSqlExecutor does the
	 * same for the read side.
	 */
	private SQLExecutor getSqlExecutor()
	{
		return new SQLExecutor(connectionFactory, db);
	}
	
	private SQLExecutor read_getSqlExecutor()
	{
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	//转义SQL字符串字面量中的反斜杠和单引号
	private static String escapeSql(String value) {
		// Backslashes are doubled first, then single quotes: O'Brien becomes O''Brien and a\b
		// becomes a\\b; null stays null.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public Record createOrder(String ORDER_NO) {
		Record record = new Record();
		Record rec = GlobalLogics.getSysSold().getSingleSoldExpressByOrderNo(ORDER_NO);
		try {
			//查询单个订单号
			Record newRecord = new Record();
			newRecord.put("ORDER_NO", ORDER_NO);
			newRecord.put("CONSIGNEE_NAME", rec.getString("CONSIGNEE_NAME"));
			newRecord.put("CONSIGNEE_PHONE", rec.getString("CONSIGNEE_PHONE"));
			newRecord.put("CONSIGNEE_PROVINCENAME", rec.getString("CONSIGNEE_PROVINCENAME"));
			newRecord.put("CONSIGNEE_CITYNAME", rec.getString("CONSIGNEE_CITYNAME"));
			newRecord.put("CONSIGNEE_AREANAME", rec.getString("CONSIGNEE_AREANAME"));
			// Commas are stripped from the address; the signing string in JsonTools separates its
			// pairs with commas.
			newRecord.put("CONSIGNEE_ADDR", rec.getString("CONSIGNEE_ADDR").replace(",", ""));
			newRecord.put("CREATE_TIME", DateUtils.now().substring(0, 13));
			RecordSet all_package = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
			String all_product_str = "";
			// Each package contributes its products as NAME(COUNT) with no separator, followed by
			// a comma. For example, one package with Apple x2 and Pear x1 and another with Milk x3
			// give "Apple(2)Pear(1),Milk(3),", and the last comma is trimmed below.
			for(Record p : all_package) {
				RecordSet recs_pros = GlobalLogics.getSysSold().getPackageProducts(p.getString("PACKAGE_CODE"));
				String s = "";
				for(Record pro : recs_pros) {
					s += pro.getString("PRO_NAME") + "(" + pro.getString("PRO_COUNT") + ")";
				}
				all_product_str += s + ",";
			}
			// Guards the trim when the order has no packages, which leaves an empty string.
			if(all_product_str.length() > 0) {
				all_product_str = all_product_str.substring(0, all_product_str.length() - 1);
			}
			
			String PACKAGE_CODES = all_package.joinColumnValues("PACKAGE_CODE", ",");
			newRecord.put("PACKAGE_CODES", PACKAGE_CODES);
			newRecord.put("PACKAGE_PRODUCTS", all_product_str);
			
			newRecord.put("DELIVER_TIME", rec.getString("DELIVER_TIME"));
			newRecord.put("REMARK", "");
			record = JsonTools.createOrder(newRecord);
		} catch (Exception e) {
		}
		return record;
	}

	@Override
	public Record queryOrderRoute(String WAYBILL_NO) {
		Record record = new Record();
		try {
			//查询单个订单路由
			Record newRecord = new Record();
			newRecord.put("WAYBILL_NO", WAYBILL_NO);
			record = JsonTools.queryOrderRoute(newRecord);
		} catch (Exception e) {
			
		}
		return record;
	}

	@Override
	public boolean updatePackageDc(String ORDER_NO, String DC_ID, String DC_NAME) {
		// Sets both fields on every package row of the order and returns true when at least one
		// row changed.
		String sql = "UPDATE " + packageTable + " SET DELIVER_EXP2='"+escapeSql(DC_ID)+"',DELIVER_EXP3='"+escapeSql(DC_NAME)+"' WHERE ORDER_NO='"+escapeSql(ORDER_NO)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public RecordSet getAllForLudadaGetWaybillNo() {
		// Reads, from the read connection, the orders with one fixed PICKUP_TIME value, DELIVER_ID
		// 6 and STATUS from 3 to 5.
		String sql = "select ORDER_NO from t_mall_order where PICKUP_TIME='2016-05-12 00:00:00'  and DELIVER_ID=6 and STATUS>=3 and STATUS<6";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * True when a delivery record already exists with this order number and this exact
	 * CREATE_TIME.
	 */
	public boolean existsRoute(String ORDER_NO,String CREATE_TIME) {
		String sql = "select ORDER_NO from " + t_mall_orderdeliver_record.tableName + " where ORDER_NO='"+escapeSql(ORDER_NO)+"'  and CREATE_TIME='"+escapeSql(CREATE_TIME)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return !rec.isEmpty();
	}

	@Override
	public boolean updateRoute(RecordSet routes) {
		// Does nothing and returns false unless the set is non-empty and its first record has
		// DATE_TIME. Otherwise it returns true, even if every route was already stored.
		if(routes.size()>0&&routes.getFirstRecord().has("DATE_TIME")) {
			SQLExecutor se = getSqlExecutor();
			for(Record route:routes) {
				String ORDER_NO = route.getString("ORDERCODE");
				RecordSet packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
				// The first package's DELIVER_EXP1 is stored as THIRD_ORDER_ID.
				String DELIVER_EXP1 = packages.getFirstRecord().getString("DELIVER_EXP1");
				//此处进行拼接
				String content = route.getString("ROUTE") + " " + route.getString("STATION") + " " + route.getString("POSTMAN") + " " + route.getString("POSTPHONE");
				// DATE_TIME becomes the record's CREATE_TIME, so a repeated push of the same event
				// is not inserted twice.
				if(!existsRoute(ORDER_NO,route.getString("DATE_TIME"))) {
					// Fixed columns are creator admin, STATUS 1, ORDER_STATUS 0, FLAG 1 and
					// IS_SHOW 1; PUSH_TIME is the current time and ORIGIN_DATA keeps the whole
					// route as JSON.
					String sql0 = "insert into "+t_mall_orderdeliver_record.tableName+"(CREATE_TIME,CREATE_USER_ID,STATUS,CONTENT,ORDER_STATUS,FLAG,REMARK,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA)values('"+escapeSql(route.get("DATE_TIME").toString())+"','admin',1,'"+escapeSql(content)+"',0,1,'',1,'"+escapeSql(ORDER_NO)+"','"+escapeSql(DELIVER_EXP1)+"','"+DateUtils.now()+"','" + escapeSql(JsonUtils.toJson(route, true)) + "')";
					se.executeUpdate(sql0);
				}
			}
			return true;
		}
		return false;
	}

}
