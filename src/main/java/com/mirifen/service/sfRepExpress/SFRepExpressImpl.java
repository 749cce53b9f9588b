/*
 * Connects the local inbound-order tables and mall order data to a remote warehouse service.
 * Outbound actions build a Record holding CHECKWORD, COMPANY and a GOODS_LIST, and pass it to
 * SFRepXMLTools. The push handlers parse callbacks from that service and update inbound product
 * counts, delivery routes and order status. init must run before any other call, because it loads
 * the credentials into static fields and opens the write and read connection factories; destroy
 * closes both. Writes use getSqlExecutor and inbound-order lookups use read_getSqlExecutor, and
 * string arguments pass through escapeSql before they are concatenated into SQL.
 */
package com.mirifen.service.sfRepExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.List;

public class SFRepExpressImpl implements SFRepExpressLogic,Initializable{
	private final static Logger L = Logger.getLogger(SFRepExpressImpl.class);
	private ConnectionFactory connectionFactory;
	private String db;
	/**
	 * Table names are concatenated into SQL without escaping, so they must stay plain identifiers.
	 */
	private String inRepTable = "t_sys_sf_inrep";
	private String inRepProductTable = "t_sys_sf_inrep_product";
	private String proSjlTable = "t_sys_product_kc_sj";
	private String deliverRecordTable = "t_mall_orderdeliver_record";
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	
	
	/**
	 * These fields are static, so the values loaded by init are shared by every instance, and the
	 * last init call decides them.
	 */
	private static String COMPANY;
	private static String URL;
	private static String CHECKWORD;//秘钥
	@Override
	public void init() {
		Configuration conf=GlobalConfig.get();
		//秘钥
		CHECKWORD = conf.getString("sf.rep.checkword","");
		// 公司标识
		COMPANY = conf.getString("sf.rep.company","");
		// Unlike the other keys, this read falls back to a built-in endpoint when sf.rep.url is
		// not configured.
		URL = GlobalConfig.get().getString("sf.rep.url", "http://203.0.113.10:9154/bsp-wms/ws/OutsideToLscmServiceImpl?wsdl");
				
		// Both factories come from the same "dbcp" name, so only the database names differ:
		// service.user.db for writes and read.service.user.db for reads, and either may be null if
		// its key is missing.
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db=conf.getString("service.user.db",null);
		
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db=conf.getString("read.service.user.db",null);
	}
	@Override
	public void destroy() {
		// Closes both factories and clears both database names, so init has to run again before
		// any further query.
		connectionFactory=ConnectionFactory.close(connectionFactory);
		db=null;
		
		read_connectionFactory=ConnectionFactory.close(read_connectionFactory);
		read_db=null;
	}
	
	/**
	 * A new SQLExecutor is built on each call over the shared write factory; no executor is kept
	 * between calls.
	 */
	private SQLExecutor getSqlExecutor(){
		return new SQLExecutor(connectionFactory, db);
	}
	
	private SQLExecutor read_getSqlExecutor(){
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	//转义SQL字符串字面量中的反斜杠和单引号
	private static String escapeSql(String value){
		// Null stays null, and Java then concatenates it as the text null. For example, it's
		// becomes it''s and a\b becomes a\\b.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	//insert 入库单
	public boolean saveInRep(String IN_ID, String IN_DATE, String WAREHOUSE,String ORDER_RECEIVE_DATE,String SF_FLAG, String IN_STR) {
		String sql = "INSERT INTO "+inRepTable+" (IN_ID,  IN_DATE, WAREHOUSE,ORDER_RECEIVE_DATE, SF_FLAG,  IN_STR) VALUES ( '"+escapeSql(IN_ID)+"','"+escapeSql(IN_DATE)+"','"+escapeSql(WAREHOUSE)+"','"+escapeSql(ORDER_RECEIVE_DATE)+"','"+escapeSql(SF_FLAG)+"','"+escapeSql(IN_STR)+"') ";
		SQLExecutor se = getSqlExecutor();
		// The result is true when at least one row was inserted.
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	//修改入库单状态
	public boolean updateInRepState(String IN_ID,String SF_FLAG) {
		String sql = "UPDATE "+inRepTable+" SET SF_FLAG='"+escapeSql(SF_FLAG)+"' WHERE IN_ID='"+escapeSql(IN_ID)+"' ";
		SQLExecutor se = getSqlExecutor();
		// Returns false when no inbound order has this IN_ID, because then zero rows change.
		long n = se.executeUpdate(sql);
		return n>0; 
	}
	
	//判断超灵送通知是否已经发送过物流信息
	public boolean existsNotifySf(String ORDER_NO, String REMARK) {
		String sql = "SELECT ORDER_NO FROM "+deliverRecordTable+" WHERE ORDER_NO='"+escapeSql(ORDER_NO)+"' AND REMARK='"+escapeSql(REMARK)+"' ";
		// The query runs through the mall order logic, not through either executor here. Any row
		// with the same ORDER_NO and REMARK counts as already sent.
		RecordSet recs = GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
		return recs.size()>0;
	}
	
	//修改入库单商品数量
	public boolean updateInRepProduct(String IN_ID, String PRO_ID, int PRO_COUNT) {
		// PRO_COUNT is an int written as a quoted literal. A row must match both IN_ID and PRO_ID,
		// so a product that is not on the order makes this return false.
		String sql = "UPDATE "+inRepProductTable+" SET PRO_COUNT='"+PRO_COUNT+"' WHERE IN_ID='"+escapeSql(IN_ID)+"' AND PRO_ID='"+escapeSql(PRO_ID)+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	//删除入库商品
	public boolean deleteInRepProduct(String IN_ID) {
		// Removes every product line of the inbound order, and returns false when the order had
		// none.
		String sql = "DELETE FROM "+inRepProductTable+" WHERE IN_ID='"+escapeSql(IN_ID)+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql) ;
		return n>0;
	}
	
	//insert 入库商品
	public boolean saveInRepProduct(String IN_PRO_ID, String IN_ID, String PRO_ID, int PRO_COUNT) {
		String sql = "INSERT INTO "+inRepProductTable+" (IN_PRO_ID,  IN_ID,  PRO_ID,  PRO_COUNT) VALUES ( '"+escapeSql(IN_PRO_ID)+"','"+escapeSql(IN_ID)+"','"+escapeSql(PRO_ID)+"','"+PRO_COUNT+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	//订单已取件，修改订单信息
	public boolean saveOrderStatus(String ORDER_NO, String WAYBILL_NO,String recordStr) {
		// The three statements go to executeUpdate as one list. The order moves to STATUS 6, its
		// packages take the waybill number, and an export row stores DELIVER_ID 30, the current
		// time and the raw callback text.
		List<String> sql = new ArrayList<String>();
		sql.add("update t_mall_order set WAYBILL_NO='"+escapeSql(WAYBILL_NO)+"',STATUS="+6+" where ORDER_NO='"+escapeSql(ORDER_NO)+"'");
		sql.add("update t_mall_order_package set WAYBILL_NO='"+escapeSql(WAYBILL_NO)+"' where ORDER_NO='"+escapeSql(ORDER_NO)+"' ");
		sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"+escapeSql(ORDER_NO)+"',1,1,'30','"+DateUtils.now()+"','"+escapeSql(WAYBILL_NO)+"','"+escapeSql(recordStr)+"')");
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	//获取入库订单单详细单
	public RecordSet getAllInRepProducts(String IN_ID) {
		String sql = "SELECT * FROM "+inRepProductTable+" WHERE IN_ID='"+escapeSql(IN_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// Each product row gets PRO_NAME from the product logic, which is called once per row.
		for (Record rec:recs) {
			String PRO_ID = rec.getString("PRO_ID");
			rec.put("PRO_NAME",GlobalLogics.getSysProduct().getExistsProID(PRO_ID).getString("PRO_NAME"));
		}
		return recs;
	}
	
	//获取单个入库单
	public Record getSingleInRep(String IN_ID) {
		String sql = "SELECT * FROM "+inRepTable+" WHERE IN_ID='"+escapeSql(IN_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		// When nothing matches, the result is an empty Record, and formatInRep passes it back
		// unchanged.
		Record rec = se.executeRecord(sql, null);
		rec = formatInRep(rec);
		return rec;
	}
	
	//入库单对象格式化
	public Record formatInRep(Record rec) {
		// Empty records skip the nested lookup. Otherwise the order's product lines, with their
		// names, are attached under IN_REP_PRODUCTS through getAllInRepProducts.
		if (rec.isEmpty()) return rec;
		rec.put("IN_REP_PRODUCTS", getAllInRepProducts(rec.getString("IN_ID")));
		return rec;
	}
	
	//查询所有入库单
	public RecordSet getAllInRep(String START_TIME, String END_TIME) {
		// WHERE 1=1 lets each optional bound be appended with AND. An empty START_TIME or END_TIME
		// drops that bound; for example, "" with an end date filters only on IN_DATE<= that date.
		// Both arguments must be non-null, because length() is called on them.
		String sql = "SELECT * FROM "+inRepTable+" WHERE 1=1 ";
		if (START_TIME.length()>0) {
			sql+=" AND IN_DATE>='"+escapeSql(START_TIME)+"' ";
		}
		if (END_TIME.length()>0) {
			sql+=" AND IN_DATE<='"+escapeSql(END_TIME)+"' ";
		}
		sql+=" ORDER BY IN_DATE DESC ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// formatInRep adds IN_REP_PRODUCTS to each record in place, so the returned set carries
		// the product lines.
		for (Record rec:recs) {
			rec = formatInRep(rec);
		}
		return recs;
	}
	
	//按日期、库位和类型查询商品库存
	public RecordSet getProKcSj(String IN_DATE,String KW_ID,int SJ_TYPE){
		SQLExecutor se = read_getSqlExecutor();
		// SJ_COUNT is aliased to PRO_COUNT so that the rows use the PRO_ID and PRO_COUNT names
		// that createInRepOrderAction reads when it saves the product lines.
		String sql2="SELECT SJ_COUNT AS PRO_COUNT,PRO_ID FROM "+proSjlTable+" WHERE YEAR_MONTH_DAY ='"+escapeSql(IN_DATE)+"' AND KW_ID='"+escapeSql(KW_ID)+"'AND SJ_TYPE = '"+SJ_TYPE+"'";
		RecordSet recs2= se.executeRecordSet(sql2, null);
		return recs2;
	}
	
	/**
	 * 	action不需要返回，返回的入库数据会异步传过来
	 * 	入库申报
	 */
	public boolean createInRepOrderAction(String KW_ID,String WAREHOUSE){
		// The stock snapshot used is the one for this location and InventoryConfig type, dated the
		// day after today. Today is taken as the first ten characters of DateUtils.now(), and
		// getOtherDaySimple adds one day to it.
		int SJ_TYPE = InventoryConfig.yunyingId;
		TimeUtils tg = new TimeUtils();
		//计算明天日期  预计入库日期
		String tommorrow = tg.getOtherDaySimple(DateUtils.now().substring(0,10), 1);
		//查询出符合条件的商品
		RecordSet ys = getProKcSj(tommorrow,KW_ID,SJ_TYPE);
		//创建入库单号
		String IN_ID = String.valueOf(RandomUtils.generateId());
		
		// One dataRecord is used both to render the stored XML and for the upload call, so the
		// saved order and the uploaded one carry the same IN_ID and goods.
		Record dataRecord = new Record();	
	    dataRecord.put("CHECKWORD", CHECKWORD);
	    dataRecord.put("COMPANY", COMPANY);
	    dataRecord.put("WAREHOUSE", WAREHOUSE);
	    dataRecord.put("SF_ORDER_NO", IN_ID);
	    dataRecord.put("ORDER_DATE", DateUtils.now().substring(0,10));
	    dataRecord.put("ORDER_RECEIVE_DATE", tommorrow);
	    dataRecord.put("GOODS_LIST", ys);
	    
	    String XMLString = SFRepXMLTools.createInRepOrderXML(dataRecord);
	    
	    //写入入库单数据库
	    boolean b = saveInRep(IN_ID, DateUtils.now().substring(0,10), WAREHOUSE,tommorrow , "0", XMLString);
	    // The order row is saved with SF_FLAG 0 before anything is uploaded, and the product lines
	    // and upload happen only if that insert succeeded. The method returns b, the result of the
	    // local insert, whatever the upload returns.
	    if(b){
	    	for(Record s:ys){
	    		//写入入库单商品
	    		saveInRepProduct(String.valueOf(RandomUtils.generateId()), IN_ID, s.getString("PRO_ID"),  (int)s.getInt("PRO_COUNT"));
	    	}
	    	//调用上传接口上传订单
	    	boolean c = SFRepXMLTools.createInRepOrder(dataRecord);
	    	// SF_FLAG moves from 0 to 1 only after the upload reports success.
	    	if(c){
	    		updateInRepState(IN_ID, "1");
	    	}
	    }
	    return b;
	}
	
	/**
	 * 推送超灵送创建的商品信息
	 *  新增待创建的商品
	 */
	public boolean editProductInfoAction(String PRO_ID){
		// The goods list is the full result of getAllProductGroupBase, sent with ACTION NEW.
		Record dataRecord = new Record();
		dataRecord.put("CHECKWORD", CHECKWORD);
		dataRecord.put("COMPANY", COMPANY);
	    dataRecord.put("ACTION", "NEW");
	    RecordSet products = GlobalLogics.getSysProduct().getAllProductGroupBase();
	    dataRecord.put("GOODS_LIST", products);
	    return SFRepXMLTools.editProductInfo(dataRecord);
	}
	
	/**
	 * 推送订单信息
	 *  出库申报
	 */
	public boolean createOutRepOrderAction(String ORDER_NO){
		Record dataRecord = new Record();
		// The stored order supplies the delivery date and consignee fields copied into the
		// request.
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		dataRecord.put("CHECKWORD", CHECKWORD);
		dataRecord.put("COMPANY", COMPANY);
		dataRecord.put("ORDER_NO", ORDER_NO);
		dataRecord.put("DELIVER_DATE",order.getString("DELIVER_DATE"));
		dataRecord.put("CONSIGNEE_ADDR",order.getString("CONSIGNEE_ADDR"));
		dataRecord.put("CONSIGNEE_NAME", order.getString("CONSIGNEE_NAME"));
		dataRecord.put("CONSIGNEE_PROVINCENAME", order.getString("CONSIGNEE_PROVINCENAME"));
		dataRecord.put("CONSIGNEE_CITYNAME", order.getString("CONSIGNEE_CITYNAME"));
		dataRecord.put("CONSIGNEE_AREANAME", order.getString("CONSIGNEE_AREANAME"));
		dataRecord.put("CONSIGNEE_ADDR", order.getString("CONSIGNEE_ADDR"));
		dataRecord.put("CONSIGNEE_PHONE", order.getString("CONSIGNEE_PHONE"));
		
		//商品名称，数量，product_id ,product_name, quantity
		RecordSet recs_pro_all = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(order.getString("ORDER_NO"));
		// Each detail row gets PRO_ID, PRO_NAME and PRO_COUNT, copied from PRODUCT_ID,
		// PRODUCT_NAME and QUANTITY; these are the same field names the inbound GOODS_LIST uses.
		for(Record p:recs_pro_all){
			p.put("PRO_ID", p.getString("PRODUCT_ID"));
			p.put("PRO_NAME", p.getString("PRODUCT_NAME"));
			p.put("PRO_COUNT", p.getString("QUANTITY"));
		}
		dataRecord.put("GOODS_LIST", recs_pro_all);
		return SFRepXMLTools.createOutRepOrder(dataRecord);
	}
	
	
	/**
	 * 	入库状态推送
	 */
	public boolean createInRepPushStateAction(String orderBackStr){
		// SFRepXMLTools parses the raw callback body into a Record. Its IN_ID names the order, and
		// its IN_DATA holds a JSON list of rows with PRO_ID and PRO_COUNT.
		Record rec = SFRepXMLTools.createInRepPushStateXML(orderBackStr);
		String IN_ID = rec.getString("IN_ID");
		//入库商品列表（入库产品id、商品数量）
		RecordSet in_pros = RecordSet.fromJson(rec.getString("IN_DATA"));
		//入库商品数量
		int k =0;
		for(Record record:in_pros){
			//更新入库单中各产品数量
			boolean n = updateInRepProduct(IN_ID,record.getString("PRO_ID"),(int)record.getInt("PRO_COUNT") );
			if(n)
				k++;
		}
		// Returns true only if every pushed line updated a stored line. For example, 3 lines with
		// one unknown PRO_ID give k=2 and false. An empty IN_DATA gives k=0, which equals size 0,
		// so the result is true.
		if(k==in_pros.size()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 	出库状态推送
	 */
	public boolean createOutRepPushStateAction(String orderBackStr){
		// The parsed callback supplies the order, waybill and status fields. STATUS_CODE also
		// serves as the REMARK used to skip duplicate route entries.
		Record rec = SFRepXMLTools.createOutRepPushStateXML(orderBackStr);
		//订单id
		String ORDER_NO = rec.getString("ORDER_NO");
		//仓库id
		String WAREHOUSE = rec.getString("WAREHOUSE");
		//运单id
		String WAYBILL_NO = rec.getString("WAYBILL_NO");
		//更新时间
		String UPDATE_TIME = rec.getString("UPDATE_TIME");
		//状态时间
		String STATUS_TIME = rec.getString("STATUS_TIME");
		//状态代码
		String STATUS_CODE = rec.getString("STATUS_CODE");
		//状态备注
		String STATUS_REMARK = rec.getString("STATUS_REMARK");
		//REMARK插入之前先判断是否已经发过快递信息
		if(!existsNotifySf(ORDER_NO,STATUS_CODE)){
			//插入配送路由轨迹  订单id  运单号  状态代码   状态说明   通知时间  记录内容
			GlobalLogics.getOrderDeliverData().saveRoute("24", STATUS_CODE, STATUS_REMARK, ORDER_NO, WAYBILL_NO, STATUS_TIME,rec.toString(false,false),WAREHOUSE,1);
		}
		//已经提货  订单状态变更为 6    10 是已经从仓库提货
		if(STATUS_CODE.equals("10")){
			//修改订单状态
			saveOrderStatus(ORDER_NO,WAYBILL_NO,rec.toString(false,false));
		}
		// This is the only return, so the method reports success whenever the writes above finish
		// without throwing.
		return true;
	}
	
	/**
	 * 	查询产品库存信息
	 */
	public RecordSet createSearchProRepProDetailAction(String WAREHOUSE){
		//获取所有产品id
		RecordSet pros = GlobalLogics.getSysProduct().getAllProductsForPrint("");
		// Products are queried in at most two batches of ten. Up to 10 products take one call; 11
		// to 20 take two calls, the first ten and then the rest. Above 20 neither branch runs, so
		// an empty set is returned.
		int s = pros.size();
		RecordSet back1 = new RecordSet();
		RecordSet back2 = new RecordSet();
		 //产品数量小于10个
		 if(s<=10){
			 //每次调用的产品列表
			 RecordSet recs1 = new RecordSet();
			 // With no products at all, this branch still makes one call, with an empty
			 // GOODS_LIST.
			 Record dataRecord = new Record();
			 dataRecord.put("CHECKWORD", CHECKWORD);
			 dataRecord.put("COMPANY",COMPANY);
			 dataRecord.put("WAREHOUSE", WAREHOUSE);
			 for(int i=0; i<s;i++){
				 Record r = Record.of("PRO_ID",pros.get(i).getString("PRO_ID"));
				 recs1.add(r);
			 }
			dataRecord.put("GOODS_LIST", recs1);
		    back1 = SFRepXMLTools.createSearchRepInfoPro(dataRecord);
		}
		//产品数量超过10个小于20
		 if(s>10 && s<=20){
			 //每次调用的产品列表
			 RecordSet recs1 = new RecordSet();
			 Record dataRecord = new Record();
			 dataRecord.put("CHECKWORD", CHECKWORD);
			 dataRecord.put("COMPANY",COMPANY);
			 dataRecord.put("WAREHOUSE", WAREHOUSE);
			 // For example, with s=14 this batch covers indexes 0 to 9 and the second batch covers
			 // 10 to 13.
			 for(int i=0; i<10;i++){
				 Record r = Record.of("PRO_ID",pros.get(i).getString("PRO_ID"));
				 recs1.add(r);
			 }
			dataRecord.put("GOODS_LIST", recs1);
		    back1 = SFRepXMLTools.createSearchRepInfoPro(dataRecord);
		    
		    //每次调用的产品列表
			 RecordSet recs2 = new RecordSet();
			 Record dataRecord2 = new Record();
			 dataRecord2.put("CHECKWORD", CHECKWORD);
			 dataRecord2.put("COMPANY",COMPANY);
			 dataRecord2.put("WAREHOUSE", WAREHOUSE);
			 for(int i=10; i<s;i++){
				 Record r = Record.of("PRO_ID",pros.get(i).getString("PRO_ID"));
				 recs2.add(r);
			 }
			 dataRecord2.put("GOODS_LIST", recs2);
		    back2 = SFRepXMLTools.createSearchRepInfoPro(dataRecord2);
		}
		//分两次调用，最多查询20个产品
		if(back2.size()>0){
			back1.addAll(back2);
			return back1;
			}else{
			return back1;
			}
	}
	
	/**
	 * 	查询出库状态
	 */
	public RecordSet createSearchRepStateXML(String ORDER_NO){
		
		Record dataRecord = new Record();
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		dataRecord.put("CHECKWORD", CHECKWORD);
		dataRecord.put("COMPANY",COMPANY);
		dataRecord.put("ORDER_NO", ORDER_NO);
		// The waybill number comes from the stored order, not from the caller.
		dataRecord.put("WAYBILL_NO", order.getString("WAYBILL_NO"));
	    Record sfReturn = SFRepXMLTools.createSearchOutRepOrderState(dataRecord);
	    // An empty reply yields an empty set; otherwise the STEPS field is parsed as a JSON list
	    // of rows.
	    if(sfReturn.isEmpty()){
	    	return new RecordSet();
	    }
	    RecordSet steps = RecordSet.fromJson(sfReturn.getString("STEPS"));
	    
	    return steps;
	}
	
	
	
}
