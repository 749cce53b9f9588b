/*
 * Serves channel inspection records from SQL tables: a paged and filtered list, one record with
 * its score items, a save that inserts or updates, image rows, and lookup lists for the entry
 * form. getList formats one SQL template twice, first with count(1) for the total and then with *
 * plus ORDER BY and LIMIT for the page. saveOrUpdatePolling validates the request, writes the
 * detail row, then replaces that record's score rows. Images are rows with a status flag:
 * getAllPics reads only status 1 and deletePic sets status 2. Request text is passed through
 * escapeSql before being placed in quoted literals.
 */
package com.mirifen.repertory.channelpolling;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.aliyun.AliyunOSSDir;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 渠道巡检实现
 */
public class ChannelPollingImpl extends SQLExecutorBase implements ChannelPollingLogic, Initializable
{

	/**
	 * 查询记录列表
	 */
	@Override
	public Record getList(QueryParams qp)
	{
		// PAGE defaults to 1 and COUNT to 20; PAGE 0 is treated the same as PAGE 1 below.
		int page = (int) qp.getInt("PAGE", 1);// 当前页
		int count = (int) qp.getInt("COUNT", 20);// 每页显示
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		String city_name = qp.getString("city_name", "");
		String system_name = qp.getString("system_name", "");
		String type_name = qp.getString("type_name", "");
		String store_name = qp.getString("store_name", "");
		String polling_user = qp.getString("polling_user", "");
		// {0} is filled by MessageFormat with the column list, and $1 is replaced with the WHERE
		// text afterwards with String.replace. Quotes in the filter values therefore never pass
		// through MessageFormat, which treats single quotes specially. The outer select wraps a
		// subquery grouped by a.ID, so count(1) counts inspection records, not joined score rows.
		String sql = " SELECT {0} FROM ( "
				+ " SELECT a.ID,a.POLLING_DATE,a.CITY_NAME,a.SYSTEM_NAME,a.TYPE_NAME,a.STORE_NAME,a.POLLING_USER,a.PSD_COUNT, a.STORE_PRICE_SCORE+"
				+ "a.STORE_PRODUCT_SCORE+a.STORE_SALE_SCORE STORE_SCORE,IFNULL(SUM(b.RESULT_SCORE),0) RESULT_SCORE,c.DISPLAY_NAME POLLING_USER_NAME FROM "
				+ "t_mall_channel_polling_detail a LEFT JOIN t_mall_channel_polling_sale_score b ON a.ID=b.POLLING_ID  LEFT JOIN t_users c ON a.POLLING_USER=c.USER_ID "
				+ "  WHERE 1=1 $1 GROUP BY a.ID ) a " ;
		
		//添加查询条件
		String where = "" ;
		// Dates are compared as quoted literals, and both bounds are inclusive.
		if(startTime.length() > 0)
		{
			where += " AND a.POLLING_DATE >= '"+escapeSql(startTime)+"' ";
		}
		if(endTime.length() > 0)
		{
			where += " AND a.POLLING_DATE <= '"+escapeSql(endTime)+"' ";
		}
		if(city_name.length()>0)
		{
			where += " AND a.CITY_NAME like  '%"+escapeSql(city_name)+"%' ";
		}
		if(system_name.length()>0)
		{
			where += " AND a.system_name like  '%"+escapeSql(system_name)+"%' ";
		}
		if(type_name.length()>0)
		{
			where += " AND a.TYPE_NAME like  '%"+escapeSql(type_name)+"%' ";
		}
		if(store_name.length()>0)
		{
			where += " AND a.STORE_NAME like  '%"+escapeSql(store_name)+"%' ";
		}
		// Filters on the joined user's display name, not on the stored POLLING_USER id.
		if(polling_user.length()>0)
		{
			where += " AND c.DISPLAY_NAME like  '%"+escapeSql(polling_user)+"%' ";
		}

		// 总记录数
		int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1").replace("$1", where), null)
				.getInt("COUNT1");
		// Ceiling division. 45 rows at 20 per page gives 45/20 = 2, plus 1 for the remainder 5, so
		// 3 pages; 40 rows gives exactly 2; 0 rows gives 0.
		int page_count = 0;
		if (rowNum > 0)
		{
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		// Zero-based row offset. For example, page 3 with count 20 gives (3-1)*20 = 40.
		int p = 0;// 起始下标
		if (page == 0 || page == 1)
		{
			p = 0;
		}
		else
		{
			p = (page - 1) * count;
		}
		String col = " * ";
		// sql still holds the raw template here, because the count query used a formatted copy;
		// after this line it becomes the page query.
		sql = MessageFormat.format(sql, col).replace("$1", where);
		sql += " ORDER BY a.POLLING_DATE DESC " +
		  "  LIMIT " + p + "," + count + " ";
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

		// 记录
		if (cash != null && cash.size() > 0)
		{
			for (Record r : cash)
			{
				// Re-stores ID as its string form, so the response carries it as text rather than
				// a number.
				r.put("ID", r.getString("ID"));
			}
		}

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);// 总记录数
		out_rec.put("PAGE_COUNT", page_count);// 总页数
		if (page == 0 || page == 1)
		{
			// The reported page is 1 for both PAGE 0 and PAGE 1, matching the offset rule above.
			out_rec.put("CURRENT_PAGE", 1);// 当前页
		}
		else
		{
			out_rec.put("CURRENT_PAGE", page);// 当前页
		}
		out_rec.put("PAGE_SIZE", count);

		out_rec.put("DATAS", cash);// 本页记录
		return out_rec;
	}

	/**
	 * 渠道巡检详情
	 */
	@Override
	public Record getPollingDetail(QueryParams qp)
	{
		// A missing or non-numeric polling_id makes parseLong throw NumberFormatException.
		// Interpolating the parsed long keeps the WHERE value numeric.
		long polling_id = Long.parseLong(qp.getString("polling_id", ""));
		String sql = "SELECT * FROM  t_mall_channel_polling_detail t WHERE t.ID="+polling_id;
		Record rs = getSqlExecutorExtend_Read().executeRecord(sql);
		
		sql = "SELECT * FROM   t_mall_channel_polling_sale_score t WHERE t.POLLING_ID=" + polling_id ;
		// The score rows for this inspection are attached to the detail record under "items".
		rs.put("items", getSqlExecutorExtend_Read().executeRecordSet(sql));
		return rs ;
	}

	/**
	 * 保存或者更新渠道巡检信息
	 */
	@Override
	public void saveOrUpdatePolling(QueryParams qp, Record record)
	{
		// An empty POLLING_ID selects the insert branch; any other value is parsed as a long for
		// the update.
		String polling_id = qp.getString("POLLING_ID", "");
		String polling_date = qp.getString("POLLING_DATE", "");
		String city_name = qp.getString("CITY_NAME", "");
		String system_name = qp.getString("SYSTEM_NAME", "");
		String type_name = qp.getString("TYPE_NAME", "");
		String store_name = qp.getString("STORE_NAME", "");
		String polling_user = qp.getString("POLLING_USER", "");
		// parseDouble("") throws NumberFormatException, so the three scores and PSD_COUNT are
		// effectively required. The exception reaches the servlet, which reports the save as
		// failed.
		double store_product_score = Double.parseDouble(qp.getString("STORE_PRODUCT_SCORE", ""));
		double store_price_score = Double.parseDouble(qp.getString("STORE_PRICE_SCORE", ""));
		double store_sale_score = Double.parseDouble(qp.getString("STORE_SALE_SCORE", ""));
		double psd_count = Double.parseDouble(qp.getString("PSD_COUNT",""));
		String store_product_score_bak = qp.getString("STORE_PRODUCT_SCORE_BAK","");
		String store_price_score_bak = qp.getString("STORE_PRICE_SCORE_BAK","");
		String store_sale_score_bak = qp.getString("STORE_SALE_SCORE_BAK","");
		String store_user_bak = qp.getString("STORE_USER_BAK","");
		String store_salesman = qp.getString("STORE_SALESMAN","");
		
		// Each failed check writes STATE -1 and a message into the caller's record and returns
		// before any SQL runs. Checks run in order, so only the first problem is reported.
		if(polling_date.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检日期");
			return ;
		}
		if(city_name.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检城市");
			return ;
		}
		if(system_name.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检系统");
			return ;
		}
		if(type_name.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检类型");
			return ;
		}
		if(store_name.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检门店");
			return ;
		}
		if(polling_user.equals(""))
		{
			record.set("STATE", "-1");
			record.set("MSG", "选择巡检人");
			return ;
		}
		// Each store score must lie in 0 to 5 inclusive. PSD_COUNT has no range check.
		if(store_product_score < 0 || store_product_score > 5)
		{
			record.set("STATE", "-1");
			record.set("MSG", "输入正确巡检分数");
			return ;
		}
		if(store_price_score < 0 || store_price_score > 5)
		{
			record.set("STATE", "-1");
			record.set("MSG", "输入正确巡检分数");
			return ;
		}
		if(store_sale_score < 0 || store_sale_score > 5)
		{
			record.set("STATE", "-1");
			record.set("MSG", "输入正确巡检分数");
			return ;
		}
		// score_list is a JSON array of objects with string values; the keys read below are
		// item_id and score.
		String scores = qp.getString("score_list", "") ;
		List<Map<String, String>> score_list = null ;
		if(!scores.isEmpty())
		{
			Gson gson = new Gson();  
			score_list = gson.fromJson(scores, new TypeToken<List<Map<String, String>>>(){}.getType());  
		}

		StringBuffer sql = new StringBuffer() ;
		if(polling_id.equals(""))
		{
			// The new id is generated here so the same value is used for the detail row and its
			// score rows.
			polling_id = String.valueOf(RandomUtils.generateId());
			
			sql.append(" INSERT INTO t_mall_channel_polling_detail (ID,POLLING_DATE, CITY_NAME,");
			sql.append(" SYSTEM_NAME, TYPE_NAME, STORE_NAME, POLLING_USER, STORE_PRODUCT_SCORE,");
			sql.append(" STORE_PRICE_SCORE, STORE_SALE_SCORE, PSD_COUNT, STORE_USER_BAK, STORE_SALESMAN,");
			sql.append(" STORE_PRODUCT_SCORE_BAK,STORE_PRICE_SCORE_BAK,STORE_SALE_SCORE_BAK,");
			sql.append(" CREATE_TIME) VALUES('").append(polling_id).append("','");
			sql.append(escapeSql(polling_date)).append("','").append(escapeSql(city_name)).append("','");
			sql.append(escapeSql(system_name)).append("','").append(escapeSql(type_name)).append("','");
			sql.append(escapeSql(store_name)).append("','").append(escapeSql(polling_user)).append("','");
			sql.append(store_product_score).append("','").append(store_price_score).append("','");
			sql.append(store_sale_score).append("','").append(psd_count).append("','");
			sql.append(escapeSql(store_user_bak)).append("','").append(escapeSql(store_salesman)).append("','");
			sql.append(escapeSql(store_product_score_bak)).append("','").append(escapeSql(store_price_score_bak)).append("','");
			sql.append(escapeSql(store_sale_score_bak)).append("',NOW())") ;
			getSqlExecutorExtend().executeUpdate(sql.toString());
		}
		else
		{
			// Parsing and re-formatting makes the id a plain number in the WHERE clause; a
			// non-numeric id throws.
			polling_id = String.valueOf(Long.parseLong(polling_id));
			sql.append("UPDATE t_mall_channel_polling_detail t SET t.POLLING_DATE='");
			sql.append(escapeSql(polling_date)).append("',t.city_name='").append(escapeSql(city_name)).append("',t.system_name='");
			sql.append(escapeSql(system_name)).append("',t.type_name='").append(escapeSql(type_name)).append("',t.store_name='");
			sql.append(escapeSql(store_name)).append("',t.polling_user='").append(escapeSql(polling_user)).append("',t.store_product_score='");
			sql.append(store_product_score).append("',t.store_price_score='").append(store_price_score).append("',t.store_sale_score='");
			sql.append(store_sale_score).append("',t.psd_count='").append(psd_count).append("',t.store_user_bak='");
			sql.append(escapeSql(store_user_bak)).append("',t.store_salesman='").append(escapeSql(store_salesman)).append("'");
			sql.append(",t.store_product_score_bak='").append(escapeSql(store_product_score_bak)).append("'") ;
			sql.append(",t.store_price_score_bak='").append(escapeSql(store_price_score_bak)).append("'") ;
			sql.append(",t.store_sale_score_bak='").append(escapeSql(store_sale_score_bak)).append("'") ;
			sql.append(" WHERE t.ID=").append(polling_id) ;
			getSqlExecutorExtend().executeUpdate(sql.toString());
		}
		//保存打分信息
		if(score_list != null && score_list.size() > 0)
		{
			// Score rows are replaced only when a non-empty list is sent; an absent or empty list
			// keeps the existing rows. This delete runs on its own, outside the transaction used
			// for the inserts.
			getSqlExecutorExtend().executeUpdate("DELETE FROM t_mall_channel_polling_sale_score WHERE polling_id="+polling_id);
			
			List<String> sqls = new ArrayList<>();
			for(Map<String, String> rs:score_list)
			{
				// The buffer is reused from the detail statement, so it is cleared for each item.
				sql.setLength(0);
				// item_id must be an integer. The submitted score defaults to "0" and is written
				// to RESULT_SCORE.
				int item_id = Integer.parseInt(rs.get("item_id"));
				String standard_score = rs.get("score") == null ? "0" : rs.get("score") ;
				// Type, item name and STANDARD_SCORE come from the SCORE_LIST entry for the item
				// id, not from the request.
				ChannelPollingConstants.SCORE_LIST ss = ChannelPollingConstants.SCORE_LIST.getScore(item_id);
				
				sql.append("INSERT INTO t_mall_channel_polling_sale_score (POLLING_ID, TYPE, ITEM_ID, ITEM_NAME, STANDARD_SCORE, RESULT_SCORE) VALUES('");
				sql.append(polling_id).append("','").append(ss.getType()).append("','");
				sql.append(ss.getItem_id()).append("','").append(ss.getItem_name()).append("','");
				sql.append(ss.getStandard_score()).append("','").append(escapeSql(standard_score)).append("')") ;
				sqls.add(sql.toString());
			}
			// All score inserts are executed together through updateWithTrans.
			if(sqls.size() > 0)
				getSqlExecutorExtend().updateWithTrans(sqls) ;
		}
	}

	@Override
	public RecordSet getAllPics(String polling_id)
	{
		 // Only status 1 images are listed, so rows marked 2 by deletePic are hidden.
		 String sql = "SELECT * FROM t_mall_channel_polling_image t WHERE t.status=1 and t.POLLING_ID="+Long.parseLong(polling_id);
		 RecordSet recs = getSqlExecutorExtend_Read().executeRecordSet(sql) ;
		 if(recs.size() > 0)
		 {
			 for(Record rec:recs)
			 {
				 rec.put("ID", rec.getString("ID"));
				 rec.put("IMAGE_TYPE", rec.getString("IMAGE_TYPE"));
				 // IMAGE_URL is stored as a bare file name. It is prefixed with the OSS directory
				 // path and passed through ImageMerge.getImageResoure to build the returned value.
				 rec.put("IMAGE_URL", ImageMerge.getImageResoure(AliyunOSSDir.POLLING_IMAGES.getPath()+rec.getString("IMAGE_URL")));
			 }
		 }
		 return recs ;
	}

	@Override
	public boolean savePollingPic(String polling_id, String image_type, String image_url)
	{
		// polling_id is escaped as text here rather than parsed as a number as in the other
		// methods.
		String sql = "INSERT INTO t_mall_channel_polling_image(polling_id,image_type,image_url) VALUES('" + escapeSql(polling_id) + "','" + escapeSql(image_type) + "','"
				+ escapeSql(image_url) + "') ";
		long n = getSqlExecutor().executeUpdate(sql);
		// Returns true when the insert affected at least one row.
		return n > 0;
	}

	@Override
	public void deletePic(QueryParams qp)
	{
		String image_id = qp.getString("image_id", "");
		// Soft delete: the row stays in the table and is only flagged with status 2.
		getSqlExecutorExtend().executeUpdate("UPDATE  t_mall_channel_polling_image t SET t.status=2 WHERE id="+Long.parseLong(image_id));
	}

	@Override
	public RecordSet getStoreCityList()
	{
		// GROUP BY gives one row per distinct city, with the same text in value and name.
		String sql = "SELECT a.city value,a.city name FROM t_sys_store_info a GROUP BY a.city";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	@Override
	public RecordSet geSystemList(String city_name)
	{
		// The store column supplies the "system" options; empty values are excluded, and an empty
		// city_name lists systems from all cities.
		String sql = " SELECT a.store value,a.store name FROM t_sys_store_info a WHERE a.store<>'' " ;
		if(!city_name.equals(""))
		{
			sql += "AND a.city='"+escapeSql(city_name)+"'" ;
		}
		sql += " GROUP BY a.store ";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	@Override
	public RecordSet getTypeList()
	{
		return ChannelPollingConstants.STORE_TYPE.getList() ;
	}

	@Override
	public RecordSet getStoreList(String city_name, String system_name)
	{
		// Unlike the other lookups, this one has no GROUP BY, so it returns one row per matching
		// store record. Each filter is added only when its argument is non-empty.
		String sql = " SELECT a.store_name value,a.store_name name FROM t_sys_store_info a  "
				+ "WHERE  a.store_name IS NOT NULL AND a.store_name<>'' " ;
		if(!system_name.equals(""))
		{
			sql += "AND a.store='"+escapeSql(system_name)+"'" ;
		}
		if(!city_name.equals(""))
		{
			sql += "AND a.city='"+escapeSql(city_name)+"'" ;
		}
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	private static String escapeSql(String value)
	{
		// Doubles backslashes and single quotes so a value stays inside a single-quoted SQL
		// literal. For example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public RecordSet getScoreList()
	{
		// Score items come from the constant list, the same source saveOrUpdatePolling uses for
		// item names and standard scores.
		return ChannelPollingConstants.SCORE_LIST.getList();
	}
}
