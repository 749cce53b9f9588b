/*
 * Stores and reports customer-service data for a help-desk integration: consultation records,
 * query (work order) rows with their product lines, query-type classification by department, and
 * purchase-after-consultation statistics. Most methods build SQL with the SqlEx fluent builder or
 * raw strings and read it back as Record/RecordSet through the inherited OrmSQLExecutorBase
 * helpers. saveQuery is the main write path: it pulls a user and a ticket over HTTPS, parses the
 * ticket's custom fields with findValue, isPro and isOrderNo, then calls create_user_query and,
 * when product ids were found, create_user_query_pro. The reporting methods share the convention
 * that a date filter is applied only when both bounds are non-empty.
 */
package com.mirifen.service.yichuangyunService.logic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Loop;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.service.yichuangyunService.InfoLogic;
import com.mirifen.service.yichuangyunService.core.ApiUtil;
import com.mirifen.service.yichuangyunService.entity.QueryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements InfoLogic on top of the ORM executor base; the only instance state is the constant
 * showStatus.
 */
public class InfoLogicImpl extends OrmSQLExecutorBase implements InfoLogic, Table {


	/**
	 * Returns every row of the type/department mapping table, with no filter on SHOW_STATUS,
	 * unlike getConsult.
	 */
	@Override
	public RecordSet getQueryTypeDepartment() {
		RecordSet rs=SqlEx.dql()
				.select("*")
				.from("t_kefu_user_query_type_department")
				.toRecordSet();
		return rs;
	}

	/**
	 * Wraps a single insert of a query-type row, stamped with the current time, in a Transaction
	 * that is returned to the caller.
	 */
	@Override
	public Transaction createWorkorderType(String typeId, String dictionaryId, String batchId, String queryId,
			String erpUserId, String openId) {
		return SqlEx.transaction().addEx(
				SqlEx.insert("t_kefu_user_query_type")
				.column("TYPE_ID","DICTIONARY_ID","BATCH_ID","QUERY_ID","CREATE_TIME","USER_ID","OPEN_ID")
				.value(typeId,dictionaryId,batchId,queryId,DateUtils.now(),erpUserId,openId)
				);
	}

	/**
	 * Updates the row matched by TYPE_ID, also writing TYPE_ID back to itself; CREATE_TIME and
	 * QUERY_ID are left untouched. The result is returned as a Transaction like
	 * createWorkorderType.
	 */
	@Override
	public Transaction updateWorkorderType(String typeId, String dictionaryId, String batchId, String erpUserId,
			String openId) {
		return SqlEx.transaction().addEx(
				SqlEx.update("t_kefu_user_query_type")
				.column("TYPE_ID","DICTIONARY_ID","BATCH_ID","USER_ID","OPEN_ID")
				.value(typeId,dictionaryId,batchId,erpUserId,openId)
				.where("TYPE_ID = '"+typeId+"'")
				);
	}

	/**
	 * Looks up who served this customer most recently (highest CONSULTED_ID). If that is the same
	 * service user, no row is added and true is returned, so repeated consultations with one agent
	 * record only one row until someone else serves the customer.
	 */
	@Override
	public boolean save_customerConsultedRecord(String customerId, String uId, String uName) {
		String serviceId= SqlEx.dql()
				.select("CUSTOMER_SERVICE_USER_ID")
				.from("t_mall_customer_consulted_record")
				.where("CUSTOMER_ID ='"+customerId+"'" )
				.orderBy("CONSULTED_ID DESC")
				.limit(1l)
				.toRecord().getString("CUSTOMER_SERVICE_USER_ID");
		if(serviceId.equals(uId)){
			return true;
		}
		boolean success=SqlEx.insert("t_mall_customer_consulted_record")
				.column("CUSTOMER_SERVICE_USER_ID","CONSULTED_TIME","CUSTOMER_SERVICE_NAME","CUSTOMER_ID")
				.value(uId,DateUtils.now(),uName,customerId)
				.toResult();
		return success;
	}

	/**
	 * For each window, finds customers whose first order falls in [beginDate, endDate] and who
	 * placed another qualifying order (STATUS from 3 up to but not including 20, CHANNEL_ID not 7)
	 * strictly inside that window after the first order. It then counts their consultation rows in
	 * the same range. With a first order at time T, "yizhou" accepts a later order strictly
	 * between T and T+6 days, and "erzhou" one strictly between T+7 and T+14 days.
	 */
	@Override
	public Record getUserBuy_PercentConversion_detail(String beginDate, String endDate) {
		List<EntryNode> rule=new ArrayList(Arrays.asList(
				new EntryNode("yizhou",new Integer[]{0,6}),
				new EntryNode("erzhou",new Integer[]{7,14})
				));
		Record result=new Record();
		for (EntryNode<String, Integer[]> e:rule) {
			RecordSet v=Q.list(
					"select * from t_mall_order_main b inner join ("+
							"select CUSTOMER_ID,min(CREATE_TIME) CREATE_TIME from t_mall_order_main t1 where t1.create_time BETWEEN '"+beginDate+"' and '"+endDate+"' group by CUSTOMER_ID"+
							" ) a on a.customer_id=b.customer_id where "+
							" `STATUS` >= 3 AND `STATUS` < 20 AND CHANNEL_ID != 7"+
							" AND b.CREATE_TIME > a.CREATE_TIME AND b.CREATE_TIME > DATE_ADD(a.CREATE_TIME, INTERVAL "+e.getValue()[0]+" DAY)"+
							" AND b.CREATE_TIME < DATE_ADD(a.CREATE_TIME, INTERVAL "+e.getValue()[1]+" DAY)" +
							" group by a.CUSTOMER_ID"
					);
			// One row per customer, because the outer query groups by a.CUSTOMER_ID.
			String[] cId=v.getStringColumnValue("CUSTOMER_ID");
			long count=0;
			// An empty customer list skips the query, so an empty IN () is never built and the
			// window records 0.
			if(cId.length != 0){
				// This counts consultation rows, not distinct customers, so a customer consulted
				// twice adds 2.
				count=SqlEx.dql().select("count(CUSTOMER_ID) c").from("t_mall_customer_consulted_record")
				.where("CUSTOMER_ID IN ("+ SqlUtils.joinStrUnique(",",cId)+")")
				.and("CONSULTED_TIME BETWEEN '"+beginDate+"' AND '"+endDate+"'")
				.toRecord().getInt("c");
			}
			result.put(e.getKey(), count);
		}
		// "all" is the total number of consultation rows in the range, used as the denominator
		// next to the two window counts.
		result.put("all", SqlEx.dql().select("count(CUSTOMER_ID) c").from("t_mall_customer_consulted_record")
				.where("CONSULTED_TIME BETWEEN '"+beginDate+"' AND '"+endDate+"'")
				.toRecord().getInt("c"));
		return result;
	}

	@Override
	public Record getUserBuy_PercentConversion_by_id( String loginUserId, String beginTime, String endTime) {
		// The time filter is used only when both bounds are non-empty; either empty string drops
		// it from both queries.
		boolean isTime = !beginTime.isEmpty() && !endTime.isEmpty();
		// The BETWEEN condition is split across two andIf calls guarded by the same isTime, so
		// both halves are added together or not at all.
		long customerCount = SqlEx.dql().select("count( DISTINCT CUSTOMER_ID) count")
				.from("t_mall_customer_consulted_record")
				.where("CUSTOMER_SERVICE_USER_ID ='"+loginUserId+"'")
				.andIf(isTime, "CONSULTED_TIME BETWEEN '"+beginTime+"'")
				.andIf(isTime, "'"+endTime+"'")
				.toRecord().getInt("count");
		// Counts customers grouped by t1.CUSTOMER_ID who placed an order with STATUS 3 to 19 after
		// a consultation by this service user.
		long byCustomer = SqlEx.dql().select("t1.CUSTOMER_ID")
				.from("t_mall_order_main t1")
				.leftJoin("t_mall_customer_consulted_record t2 on t1.CUSTOMER_ID = t2.CUSTOMER_ID")
				.where("t1.CREATE_TIME > t2.CONSULTED_TIME")
				.and("t2.CUSTOMER_SERVICE_USER_ID ='"+loginUserId+"'")
				.and("t1.`STATUS` >= 3 AND t1.`STATUS`< 20")
				.andIf(isTime, "t2.CONSULTED_TIME BETWEEN '"+beginTime+"'")
				.andIf(isTime, "'"+endTime+"'")
				.groupBy("t1.CUSTOMER_ID")
				.count("CUSTOMER_ID").toRecord().getInt("count");
		return Record.of("byCustomer",byCustomer,"customerCount",customerCount);
	}

	/**
	 * Picks the oldest row (ascending CREATE_TIME) for this openId whose QUERY_ID is still empty,
	 * then stamps queryId on every row that shares its BATCH_ID, so a whole batch of type rows is
	 * linked to one query at once.
	 */
	@Override
	public boolean updateUserQueryType(String queryId, String openId) {
		Record lastType = SqlEx.dql()
				.select("BATCH_ID").from("t_kefu_user_query_type")
				.where("OPEN_ID = '"+openId+"'")
				.and("QUERY_ID = '' ")
				.orderBy("CREATE_TIME")
				.limit(1L)
				.toRecord();
		String batchId = lastType.getString("BATCH_ID");
		boolean  s = SqlEx.update("t_kefu_user_query_type").column("QUERY_ID").value(queryId)
				.where("BATCH_ID = '" + batchId + "'")
				.toResult();
		return s;
	}


	/**
	 * Pages over distinct service users matching the optional name filter and time range, then
	 * builds per-user statistics for just that page. The end date is made exclusive by adding one
	 * day: with endTime day D the filter is CONSULTED_TIME < D+1, so all of day D is included.
	 */
	@Override
	public Record getUserBuy_PercentConversion_limit(long begin, long size,String beginTime, String endTime,String CUSTOMER_SERVICE_NAME) {
		boolean isTime = !beginTime.isEmpty() && !endTime.isEmpty();
		RecordSet rsServices = sqlExe_ReadRecordSet(
				SqlEx.dql()
				.select("DISTINCT CUSTOMER_SERVICE_USER_ID,  CUSTOMER_SERVICE_NAME")
				.from("t_mall_customer_consulted_record")
				.where("1=1")
				.andIf(!CUSTOMER_SERVICE_NAME.isEmpty(),"CUSTOMER_SERVICE_NAME like '%"+CUSTOMER_SERVICE_NAME+"%'")
				.andIf(isTime," CONSULTED_TIME >= '"+beginTime
							+"' AND CONSULTED_TIME < '"+DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd")+"'")
				.groupBy("CUSTOMER_SERVICE_USER_ID")
				.limit(begin,size)
				);
		// An empty page returns only pageCount 0; callers get no buy, serviceInfo or serviceUser
		// keys in that case.
		if(rsServices.isEmpty()){
			return Record.of("pageCount",0);
		}
		List<String> rsIds = rsServices.getStringColumnValues("CUSTOMER_SERVICE_USER_ID");
		String inServices = SqlUtils.joinStrUnique(",", rsIds);
		// Collects the customers of the paged service users under the same filters; the result
		// narrows both later queries.
		String[] customers = SqlEx.dql(60l)
				.select("DISTINCT CUSTOMER_ID")
				.from("t_mall_customer_consulted_record")
				.where("1=1")
				.and("CUSTOMER_SERVICE_USER_ID in ("+inServices+")")
				.andIf(!CUSTOMER_SERVICE_NAME.isEmpty(),"CUSTOMER_SERVICE_NAME like '%"+CUSTOMER_SERVICE_NAME+"%'")
				.andIf(isTime," CONSULTED_TIME >= '"+beginTime
							+"' AND CONSULTED_TIME < '"+DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd")+"'")
				.toRecordSet().getStringColumnValue("CUSTOMER_ID");
		// The andIf guards below drop the customer filter when no customers were found, instead of
		// emitting an empty IN ().
		String inCustomer = SqlUtils.joinStrUnique(",", customers);
		// Keyed by service user id: how many distinct customers each one consulted in range.
		Map userRs=SqlEx.dql()
				.select("count(DISTINCT CUSTOMER_ID) count, CUSTOMER_SERVICE_USER_ID")
				.from("t_mall_customer_consulted_record")
				.where("1=1")				
				.and("CUSTOMER_SERVICE_USER_ID in ("+inServices+")")
				.andIf(!inCustomer.isEmpty(),"CUSTOMER_ID in ("+inCustomer+")")
				.andIf(isTime," CONSULTED_TIME >= '"+beginTime
						+"' AND CONSULTED_TIME < '"+DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd")+"'")
				.groupBy("CUSTOMER_SERVICE_USER_ID")
				.toRecordSet()
				.toRecordMap("CUSTOMER_SERVICE_USER_ID");
		// Keyed by service user id: customers who placed a mall-channel order with STATUS 3 to 19
		// after consulting that user.
		Map buyUser= sqlExe_ReadRecordSet(
				SqlEx.dql()
				.select("DISTINCT t1.CUSTOMER_ID,t2.CUSTOMER_SERVICE_USER_ID")
				.from("t_mall_order_main t1")
				.leftJoin("t_mall_customer_consulted_record t2 on t1.CUSTOMER_ID = t2.CUSTOMER_ID")
				.where("t1.CREATE_TIME > t2.CONSULTED_TIME")
				.and("t1.CHANNEL_ID = "+OrderConstants.OrderClass.mallOrder)
				.and("t1.`STATUS` >= 3 AND t1.`STATUS`< 20")
				.and("t2.CUSTOMER_SERVICE_USER_ID in("+inServices+")")
				.andIf(!inCustomer.isEmpty(),"t1.CUSTOMER_ID in ("+inCustomer+")")
				.andIf(isTime," CONSULTED_TIME >= '"+beginTime
						+"' AND CONSULTED_TIME < '"+DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd")+"'")
				.count("CUSTOMER_ID", "CUSTOMER_SERVICE_USER_ID")
				.groupBy("t1.CUSTOMER_SERVICE_USER_ID")
				)
				.toRecordMap("CUSTOMER_SERVICE_USER_ID");
		// Total distinct service users under the same name and time filters, without the page
		// limit, for building the pager.
		long pageCount=sqlExe_ReadRecord(
				SqlEx.dql()
				.select("count( DISTINCT CUSTOMER_SERVICE_USER_ID) count")
				.from("t_mall_customer_consulted_record")
				.where("1=1")
				.andIf(!CUSTOMER_SERVICE_NAME.isEmpty(),"CUSTOMER_SERVICE_NAME like '%"+CUSTOMER_SERVICE_NAME+"%'")
				.andIf(isTime," CONSULTED_TIME >= '"+beginTime
						+"' AND CONSULTED_TIME < '"+DateUtils.getAddDateByDay(endTime,1,"yyyy-MM-dd")+"'")
				).getInt("count");
		// All maps are keyed by CUSTOMER_SERVICE_USER_ID so the caller can join service info,
		// consulted counts and buyers per user.
		return Record.of("buy",buyUser,"pageCount",pageCount,"serviceInfo",rsServices.toRecordMap("CUSTOMER_SERVICE_USER_ID"),"serviceUser",userRs);
	}


	//查询商品问题记录
	@Override
	public RecordSet query_user_query_pro_by_orderNo(String ORDER_NO) {
		// Returns every product-problem row attached to the given order number.
		String sql = SqlEx.dql().select("*").from("t_kefu_user_query_pro")
				.where("ORDER_NO ='"+ORDER_NO+"'").toString();
		return sqlExe_ReadRecordSet(sql);
	}

	//删除工单记录
	@Override
	public boolean remove_workorder_record(String workOrderId) {
		// Deletes by work order id; true when at least one row was removed.
		String sql = SqlEx.delete("t_kefu_user_query").where("WORK_ORDER_ID = '" + workOrderId + "'").toString();
		return sqlExe_update(sql)>0;
	}

	@Override
	public Record get_query_by_workId(String WORK_ORDER_ID) {
		// Returns the query row for a work order as a single Record.
		return Q.map("SELECT * FROM t_kefu_user_query where WORK_ORDER_ID ='" + WORK_ORDER_ID + "'");
	}

	//通过工单id保存问题
	@Override
	public QueryEntity saveQuery(String workOrderId, String yichuangyunUserId) {
		// Logs the chat endpoint, the work order id and the auth code before any remote call.
		log.info("_____________saveQuery" + ApiUtil.ORDER_CHAT + "___" + workOrderId + "____" + ApiUtil.getAuthCode());
		// Follow-up writes go through the InfoLogic obtained from GlobalLogics rather than through
		// this instance.
		InfoLogic infoLogic = GlobalLogics.getYiChuangYunManage().getInfoLogic();
		//先获取用户信息
		JSONObject user = HttpRequest.httpsBasic(String.format(ApiUtil.USER_INFO, yichuangyunUserId), ApiUtil.getAuthCode(), "GET").getObject("user");
		//获取工单详情
		JSONObject gongDan = HttpRequest.httpsBasic(String.format(ApiUtil.AGENT_ORDER_DETAILS, workOrderId), ApiUtil.getAuthCode(), "GET").getObject("ticket");
		String CHAT_LOG;
		try {
			// The chat log is the html_content of the first comment. Any failure here, including
			// an empty comments array, falls back to the ticket description with ASCII apostrophes
			// swapped for full-width ones.
			CHAT_LOG = HttpRequest.httpsBasic(String.format(ApiUtil.ORDER_CHAT, workOrderId), ApiUtil.getAuthCode(), "GET").getArray("comments").getJSONObject(0).getString("html_content");
		} catch (Exception e) {
			CHAT_LOG = gongDan.getString("description").replace("'", "＇");

		}
		// Extracts PRO_IDS, ORDER_NO and QUERY_TYPE_NAME from the ticket's custom fields; a key is
		// absent when no field matched.
		Record field = findValue(gongDan.getJSONArray("custom_fields"));
		List PRO_IDS = field.safeGet("PRO_IDS", ArrayList.class);
		String ORDER_NO = field.getString("ORDER_NO");
		String QUERY_TYPE_NAME = field.getString("QUERY_TYPE_NAME");
		// Appending "" turns a missing openid into the literal string "null", which
		// create_user_query checks to skip the customer lookup.
		String OPEN_ID = user.getString("wechat_openid") + "";
		String USER_NAME = user.getString("name");
		String URL = gongDan.getString("url");
		String WORK_ORDER_TITLE = gongDan.getString("title");
		String QUERY_ID = infoLogic.create_user_query(ORDER_NO, OPEN_ID, USER_NAME, URL, yichuangyunUserId, CHAT_LOG, QUERY_TYPE_NAME, workOrderId, WORK_ORDER_TITLE);
		// Product rows are written only when products were found and the query insert returned an
		// id; create_user_query returns "" on failure.
		if (!PRO_IDS.isEmpty() && !QUERY_ID.isEmpty())
			infoLogic.create_user_query_pro(ORDER_NO, QUERY_ID, QUERY_TYPE_NAME, PRO_IDS);
		return new QueryEntity(yichuangyunUserId, workOrderId,OPEN_ID,QUERY_ID);
	}

	/**
	 * Walks the custom-field JSON with Tools.loop, whose callback sees each string value together
	 * with its key and the enclosing map. "value" entries are reduced to digits and commas and
	 * then classified. A "name" entry equal to the specific field id makes its sibling "value" the
	 * query type name.
	 */
	private Record findValue(JSONArray obj) {
		final Record data = new Record();
		final String valCol = "value";
		final String nameCol = "name";
		Tools.loop(obj, new Loop() {
			@Override
			public void doString(String value) {
				if (valCol.equals(key)) {
					String val = value;
					// Keeps only digits and commas, so a value like "[\"123\",\"456\"]" becomes
					// "123,456" before classification.
					val = val.replaceAll("[^0-9,]", "");
					// The product and order-number checks are independent, so one value can set
					// both PRO_IDS and ORDER_NO.
					if (isPro(val)) {
						data.put("PRO_IDS", Arrays.asList(val.split(",")));//产品
					}
					if (isOrderNo(val)) {
						data.put("ORDER_NO", val);//订单号
					}
				} else if (nameCol.equals(key)) {
					if ("field_9042".equals(value)) {
						// The sibling value is read from the map and stringified, so a JSON array
						// arrives with brackets and quotes.
						String val = map.get(valCol) + "";
						// Strips quotes and square brackets, turning ["A","B"] into A,B;
						// create_user_query later splits this on the comma into TYPE1 and TYPE2.
						val = val.replaceAll("^[u4e00-u9fa5]","").replace(new String(new char[]{'"'}),"").replace("]","").replace("[","");
						data.put("QUERY_TYPE_NAME",val);//问题
					}
				}
			}
		});
		return data;
	}
	
	//字符串是订单号
	private boolean isOrderNo(String str) {
		// True when any digit run found in the string is exactly 19 characters long and does not
		// start with '3'; this complements isPro, which requires a leading '3'.
		List<String> seqs= Tools.catchNumberSequence(str);
		for(String v:seqs){
			if(v.length() == 19 && v.indexOf("3")!=0){
				return true;
			}
		}
		return false;
	}

	//字符串是产品帐号
	private boolean isPro(String v) {
		// A product list qualifies when its first entry is 19 digits starting with '3' and every
		// comma-separated entry has that same length. For example, two 19-digit ids beginning with
		// 3 pass, while "3…(19 digits),12" fails on the second entry.
		v = v.replaceAll("[^0-9,]", "");
		String[] vs = v.split(",");
		if (vs.length != 0 && vs[0].length() == 19 && vs[0].indexOf("3") == 0) {
			int len=vs[0].length();
			for(String e:vs){
				if(e.length() != len){
					return false;
				}
			}
			return true;
		} 
		return false;
	}

	@Override
	public boolean create_user_query_pro(String ORDER_NO, String QUERY_ID, String QUERY_TYPE_NAME, List PRO_IDS) {
		// Every insert is built first and all of them are run together in one transaction, so a
		// failure in any insert makes the whole call return false.
		List sqls = new ArrayList<>();
		String nowTime = DateUtils.now();
		// Loads the full product catalogue keyed by PRO_ID to fill PRO_NAME; an id missing from
		// the catalogue is stored with an empty name.
		Map<String,Record> pros=GlobalLogics.getSysProduct().getAllProducts().toRecordMap("PRO_ID");
		for (Object proId : PRO_IDS) {
			// Each product row gets its own generated id, while all rows share one timestamp and
			// the same QUERY_ID.
			String id = String.valueOf(RandomUtils.generateId());
			sqls.add(SqlEx.insert("t_kefu_user_query_pro")
					.column("QUERY_PRO_ID", "PRO_ID", "QUERY_TYPE_NAME", "ORDER_NO", "CREATE_TIME", "QUERY_ID","PRO_NAME")
					.value(id, proId, QUERY_TYPE_NAME, ORDER_NO, nowTime, QUERY_ID,pros.get(proId) != null ? pros.get(proId).getString("PRO_NAME") : "")
					.toString());
		}
		return sqlExe_updateWithTrans(sqls).success();
	}
	

	/**
	 * Returns queries of one TYPE2 whose CREATE_TIME lies in [beginDate, endDate], both bounds
	 * inclusive.
	 */
	@Override
	public RecordSet query_user_query_by_type2(String type2, String beginDate, String endDate) {
		return SqlEx.dql().select("QUERY_ID,ORDER_NO,OPEN_ID,USER_NAME,URL,YICHUANGYUN_USER_ID,QUERY_TYPE_NAME,CREATE_TIME,WORK_ORDER_ID,WORK_ORDER_TITLE,CUSTOMER_ID,TYPE1,TYPE2")
				.from("t_kefu_user_query")
				.where("TYPE2 ='"+type2+"'")
				.and("CREATE_TIME >= '"+beginDate+"' AND CREATE_TIME <='"+endDate+"'")
				.toRecordSet();
	}
	
	/**
	 * Returns the type/department rows whose SHOW_STATUS equals showStatus, that is, the types
	 * currently shown.
	 */
	public RecordSet getConsult() {
		RecordSet rs=SqlEx.dql()
				.select("*")
				.from("t_kefu_user_query_type_department")
				.where("SHOW_STATUS = '"+showStatus+"'")
				.toRecordSet();
		return rs;			
	}
	
	/**
	 * Same as getConsult, narrowed to one department.
	 */
	public RecordSet getConsultByDepartmentId(String depId) {
		RecordSet rs=SqlEx.dql()
				.select("*")
				.from("t_kefu_user_query_type_department")
				.where("SHOW_STATUS = '"+showStatus+"'")
				.and("DEPARTMENT_ID = '"+depId+"'")
				.toRecordSet();
		return rs;			
	}

	@Override
	public RecordSet query_departmentConsultDetail(String departmentId, String beginDate, String endDate) {
		// Builds the IN list from the department's shown type names; an empty list returns an
		// empty set before any count query runs.
		String types=SqlUtils.joinStrUnique(",", getConsultByDepartmentId(departmentId).getStringColumnValue("TYPE_NAME"));
		if(types.isEmpty()){
			return new RecordSet();
		}
		// Counts queries per type name in the inclusive date range.
		RecordSet rs=SqlEx.dql()
				.select("t2.TYPE_NAME,count(1) COUNT")
				.from("t_kefu_user_query t1")
				.innerJoin("t_kefu_user_query_type_department t2 ON t1.TYPE2 = t2.TYPE_NAME")
				.where("TYPE2 IS NOT NULL")
				.and("TYPE2 in ("+types+")")
				.and("t1.CREATE_TIME >= '"+beginDate+"'")
				.and("t1.CREATE_TIME <= '"+endDate+"'")
				.groupBy("t2.TYPE_NAME")
				.toRecordSet();
		return rs;
	}
	
	@Override
	public RecordSet query_departmentConsult(String beginDate, String endDate) {
		// isDate is true when either bound is empty, and in that case the date filter is skipped.
		List<String> inTypeName=getConsult().getStringColumnValues("TYPE_NAME");
		boolean isDate=beginDate.isEmpty() || endDate.isEmpty();
		// When no type is shown, 1=2 makes the query return no rows rather than building an empty
		// IN ().
		RecordSet rs=SqlEx.dql()
				.select("t2.DEPARTMENT_ID,count(1) COUNT")
				.from("t_kefu_user_query t1 ")
				.innerJoin("t_kefu_user_query_type_department t2 on t1.TYPE2 = t2.TYPE_NAME")
				.where("TYPE2 IS NOT NULL")
				.andIf(inTypeName.isEmpty()," 1=2")
				.andIf(!inTypeName.isEmpty(),"TYPE2 IN ("+SqlUtils.joinStrUnique(",", inTypeName)+")")
				.andIf(!isDate,"CREATE_TIME >= '"+beginDate+"' AND CREATE_TIME <= '"+endDate+"'")
				.groupBy("t2.DEPARTMENT_ID")
				.toRecordSet();
		return rs;
	}	

	/**
	 * Compared as a string with SHOW_STATUS by getConsult and getConsultByDepartmentId.
	 */
	private final String showStatus="1";
	@Override
	/**
	 * 按日期统计展示中的问题类型(type2)的问题数量(count),缺少的日期补0,按日期排序
	 */
	public RecordSet query_query_type2_group_byShow(String type2Name, String userName, String beginDate, String endDate,String DEPARTMENT_ID) {
		
		// Shown type names, limited to one department when DEPARTMENT_ID is given.
		List<String> inTypeName=SqlEx.dql().select("TYPE_NAME").
				from("t_kefu_user_query_type_department")
				.where("SHOW_STATUS = '1'")
				.andIf(!DEPARTMENT_ID.isEmpty(),"DEPARTMENT_ID ='"+DEPARTMENT_ID+"'")
				.toRecordSet()
				.getStringColumnValues("TYPE_NAME");
		boolean isDate=beginDate.isEmpty() || endDate.isEmpty();
		// Grouping by department is switched on only when DEPARTMENT_ID is non-empty, so without
		// it the counts are per day across all departments.
		RecordSet rs= SqlEx.dql().select("left(CREATE_TIME,10) CREATE_TIME,t2.DEPARTMENT_ID,count(1) COUNT")
				.from("t_kefu_user_query t1 ")
				.innerJoin("t_kefu_user_query_type_department t2 on t1.TYPE2 = t2.TYPE_NAME")
				.where("TYPE2 IS NOT NULL")
				.andIf(inTypeName.isEmpty()," 1=2")
				.andIf(!inTypeName.isEmpty(),"TYPE2 IN ("+SqlUtils.joinStrUnique(",", inTypeName)+")")
				.andIf(!type2Name.isEmpty()," TYPE2 LIKE '%"+type2Name+"%'")
				.andIf(!userName.isEmpty()," USER_NAME LIKE '%"+userName+"%'")
				.andIf(!isDate,"CREATE_TIME >= '"+beginDate+"' AND CREATE_TIME <= '"+endDate+"'")
				.groupBy(Arrays.asList("left(t1.CREATE_TIME,10)","t2.DEPARTMENT_ID"),Arrays.asList(true,!DEPARTMENT_ID.isEmpty()))
				.orderBy("COUNT DESC")
				.toRecordSet();
		// Fills days with no rows: for a begin of day D and an end of D+2, diff is 2 and days D,
		// D+1 and D+2 are each checked and given a COUNT 0 row if absent.
		int diff=(int)DateUtils.getDateDiff(beginDate, endDate);//开始，结束相差的天数
		for(int i=0;i<=diff;i++){
			String date=DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
			Record e=rs.findEq("CREATE_TIME", date);
			if(e.isEmpty()){
				rs.add(Record.of("CREATE_TIME",date,"DEPARTMENT_ID",DEPARTMENT_ID,"COUNT",0));
			}
		}
		// Every row is relabelled with the requested DEPARTMENT_ID, which may be empty,
		// overwriting the value from the query.
		for(Record e:rs){
			e.put("DEPARTMENT_ID", DEPARTMENT_ID);
		}
		// Ascending by the yyyy-MM-dd string, which is also chronological order.
		rs.sort("CREATE_TIME", true);
		return rs;
	}
	
	@Override
	/**
	 * 通过问题类型(type2)统计问题数量(count),排序"DESC"
	 */
	public RecordSet query_query_type2_group(String type2Name, String userName, String beginDate, String endDate) {
		// Unlike the other reports, the lower date bound here is exclusive (>), while the upper
		// bound stays inclusive.
		boolean isDate=beginDate.isEmpty() || endDate.isEmpty();
		RecordSet rs= SqlEx.dql().select("COUNT(WORK_ORDER_ID) COUNT,TYPE2")
				.from("t_kefu_user_query")
				.where("TYPE2 IS NOT NULL")
				.andIf(!type2Name.isEmpty()," TYPE2 LIKE '%"+type2Name+"%'")
				.andIf(!userName.isEmpty()," USER_NAME LIKE '%"+userName+"%'")
				.andIf(!isDate,"CREATE_TIME > '"+beginDate+"' AND CREATE_TIME <= '"+endDate+"'")
				.groupBy("TYPE2")
				.orderBy("COUNT DESC")
				.toRecordSet();
		// Only values whose string form is empty are replaced with the placeholder text; a null
		// value becomes "null" under concatenation and is kept as it is.
		for(Record e:rs){
			for(Map.Entry<String,Object> o:e.entrySet()){
				if((o.getValue()+"").isEmpty()){
					o.setValue("数据丢失");
				}
			}
		}
		return rs;
	}

	//查询问题
	@Override
	public Record query_user_query(String queryId) {
		// Returns at most one query row for the id.
		String sql = SqlEx.dql().select("*").from("t_kefu_user_query")
				.where("QUERY_ID ='" + queryId + "'").limit(1L).toString();
		return sqlExe_ReadRecord(sql);
	}

	//通过订单号查询
	@Override
	public RecordSet query_user_query_by_orderNo(String orderNo) {
		// An empty order number returns an empty set without querying.
		if (orderNo.isEmpty()) {
			return new RecordSet();
		}
		// Groups by WORK_ORDER_ID so each work order appears once, newest first.
		String sql = SqlEx.dql().select("QUERY_ID,ORDER_NO,QUERY_TYPE_NAME,CREATE_TIME,OPEN_ID,USER_NAME,WORK_ORDER_ID,TYPE1,TYPE2")
				.from("t_kefu_user_query").where("ORDER_NO ='" + orderNo + "'")
				.groupBy("WORK_ORDER_ID").orderBy("CREATE_TIME DESC").toString();
		RecordSet rs = sqlExe_ReadRecordSet(sql);
		// A template with a %1$s placeholder that String.format fills with each row's QUERY_ID.
		sql = SqlEx.dql().select("*").from("t_kefu_user_query_pro")
				.where("QUERY_ID ='%1$s'").toString();
		for (Record rec : rs) {
			// Product rows are attached under QUERY_PRO only for rows whose TYPE1 equals that
			// literal, which costs one extra query per such row.
			if("产品问题".equals(rec.getString("TYPE1"))) {
				rec.put("QUERY_PRO", sqlExe_ReadRecordSet(String.format(sql, rec.getString("QUERY_ID"))));
			}
		}
		return rs;
	}

	//通过用户查询
	@Override
	public RecordSet query_user_query_by_customerId(String customerId) {
		String sql = SqlEx.dql().select("*").from("t_kefu_user_query")
				.where("CUSTOMER_ID ='" + customerId + "'").toString();
		return sqlExe_ReadRecordSet(sql);
	}

	@Override
	public String create_user_query(String ORDER_NO, String OPEN_ID, String USER_NAME, String URL, String YICHUANGYUN_USER_ID, String CHAT_LOG, 
			String QUERY_TYPE_NAME, String WORK_ORDER_ID, String WORK_ORDER_TITLE) {
		// Splits the type name on commas. Exactly two parts give TYPE1 and TYPE2, so "A,B" gives A
		// and B; any other count leaves both empty.
		String[] types = QUERY_TYPE_NAME.split(",");
		String qid = String.valueOf(RandomUtils.generateId());
		String type1 = "";
		String type2 = "";
		String customerId = "";
		if(types.length==2) {
			type1 = types[0];
			type2 = types[1];
		}
		// The literal "null" comes from saveQuery's concatenation of a missing openid; in that
		// case CUSTOMER_ID stays empty.
		if(!"null".equals(OPEN_ID)) {
			customerId = GlobalLogics.getMallCustomerLogic().getCustomerId_By_openId(OPEN_ID);
		}
		String sql = SqlEx.insert("t_kefu_user_query").column("QUERY_ID","ORDER_NO","OPEN_ID","USER_NAME","URL",
				"YICHUANGYUN_USER_ID","CHAT_LOG","QUERY_TYPE_NAME","WORK_ORDER_ID","WORK_ORDER_TITLE","CREATE_TIME","CUSTOMER_ID","TYPE1","TYPE2")
				.value(qid,ORDER_NO,OPEN_ID,USER_NAME,URL,
				YICHUANGYUN_USER_ID,CHAT_LOG,QUERY_TYPE_NAME,WORK_ORDER_ID,WORK_ORDER_TITLE,DateUtils.now(),customerId,type1,type2)
				.toString();
		// Returns the generated id only when the insert affected a row, otherwise "", which
		// saveQuery checks before adding product rows.
		if(sqlExe_update(sql)>0) {
			return qid;
		}
		return "";
	}


	@Override
	public Record createUser(String userName, String userEmail, String userPhone) {
		// Starts as a failure result (status 0, empty id), which is overwritten only on success or
		// replaced by the server's message on error.
		Record result=Record.of("status",0,"message","创建用户失败","id","");
		// Sent as {"user":{name,email,phone}} by the basic-auth POST.
		Record u=Record.of("name", userName, "email", userEmail, "phone", userPhone);
		Record u1=new Record();
		u1.put("user", u);
		String url = ApiUtil.CREATE_USER_INFO;
		JSONObject o1 = HttpRequest.httpsBasicPost(url , ApiUtil.getAuthCode(),JsonUtils.toJson(u1,false));
		// Success needs no "error" key, a user object, and an id that is neither empty nor "0";
		// otherwise the failure defaults are kept.
		if(!o1.containsKey("error")){
			JSONObject user=o1.getJSONObject("user");
			if(user != null){
				String id=user.getString("id");
				if(!id.isEmpty() && !id.equals("0")){
					result.put("id",id);
					result.put("status",1);
					result.put("message", "创建成功");
				}
			}
		}else{
			result.put("message",o1.getString("message"));
		}
		return result;
	}
}
