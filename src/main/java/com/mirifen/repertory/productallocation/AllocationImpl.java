/*
 * Stores and reads stock-transfer orders between warehouses and the product lines on each order,
 * building SQL text by concatenation with quoted, escaped literals. Writes go through
 * connectionFactory with the db name from service.user.db, and reads go through
 * read_connectionFactory with read.service.user.db. init must run before any other call, and
 * destroy closes both factories. An order moves forward by stamping SEND_TIME, then
 * ACCEPT_TASK_TIME, PACKAGE_TIME and ACCEPT_GOODS_TIME, the last three along with the acting user,
 * while deletion only stamps DELETE_TIME. List queries filter by the caller's role and warehouses,
 * and formatAllocation adds display names and a derived status to each row.
 */
package com.mirifen.repertory.productallocation;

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
import com.mirifen.common.GlobalLogics;

/**商品调拔的具体实现*/
public class AllocationImpl implements AllocationLogic, Initializable
{
	/**数据库连接工厂*/
	private ConnectionFactory connectionFactory;
	/**数据库配置*/
	private String db;
	
	/**调拔表*/
	private String alloTable = "t_sys_allocation";
	/**调拔商品表*/
	private String alloProTable = "t_sys_allocation_product";
	/**仓库表*/
	private String kwTable = "t_sys_kw";
	/**商品实时库存表*/
	private String proSjlTable = "t_sys_product_kc_sj";
	
	@Override
	public void init()
	{
		Configuration conf = GlobalConfig.get();
		// Both the write and read factories come from the same "dbcp" factory name; only the db
		// name read from configuration differs between them.
		this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		this.db = conf.getString("service.user.db", null);
		
		this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		this.read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy()
	{
		// ConnectionFactory.close returns the value stored back into the field, and the db names
		// are nulled, so any executor built after destroy gets these returned values and null db
		// names.
		this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
		this.db = null;
		this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
		this.read_db = null;
	}
	
	/**返回SqlExecutorExtend*/
	private SQLExecutorExtend getSqlExecutorExtend()
	{
		// A new executor is built on each call from the current factory and db fields, so a method
		// never holds a connection object between calls.
		return new SQLExecutorExtend(this.connectionFactory , this.db);
	}
	
	/**获取sqlExecutor*/
	private SQLExecutor getSqlExecutor()
	{
		// Used by every insert, update and delete here; every select goes through
		// read_getSqlExecutor instead.
		return new SQLExecutor(this.connectionFactory , this.db);
	}
	
	/**转义SQL字符串字面量中的特殊字符*/
	private static String escape(String value)
	{
		// Returning null makes the caller's string concatenation insert the text null between the
		// quotes, not an SQL NULL.
		if(value == null)
		{
			return null;
		}
		// Doubles backslashes and single quotes so the value stays inside one quoted literal, for
		// example O'Brien becomes O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**以反引号引用列名*/
	private static String quoteColumn(String name)
	{
		// Wraps a caller-supplied column name in backticks and doubles any backtick inside it, so
		// a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}
		
	/**创建调拔单  1:自动分配单据类型*/
	@Override
	public boolean saveAllocation(Context ctx, String ALLO_CODE, int ALLO_TYPE, String FROM_KW_ID, String TO_KW_ID, String END_TIME)
	{
		// ALLO_TYPE and the context user id are concatenated without escape, and CREATE_TIME is
		// taken from DateUtils.now() at insert time; SEND_TIME stays unset, so the new order
		// starts at status 1.
		String sql = "INSERT INTO "+this.alloTable
				+" (ALLO_CODE, ALLO_TYPE,CREATE_USER_ID,CREATE_TIME,FROM_KW_ID,TO_KW_ID,END_TIME) "
				+"VALUES ('"+escape(ALLO_CODE)+"','"+ALLO_TYPE+"','"+ctx.getUser_id()+"','"+DateUtils.now()+"','"+escape(FROM_KW_ID)+"','"+escape(TO_KW_ID)+"','"+escape(END_TIME)+"') ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		// Each write method reports success as at least one affected row, so an unknown ALLO_CODE
		// gives false rather than an exception.
		return n>0;
	}

	@Override
	public boolean updateAllocation(String ALLO_CODE, String FROM_KW_ID, String TO_KW_ID)
	{
		// Only the two warehouse ids change; the type, creator and stage stamps of the order are
		// left as they are.
		String sql = "UPDATE "+this.alloTable+"  SET FROM_KW_ID='"+escape(FROM_KW_ID)+"',TO_KW_ID='"+escape(TO_KW_ID)+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		return n>0;
	}

	@Override
	public boolean updateAllocationOrderNo(String ALLO_CODE, String ORDER_NO)
	{
		String sql = "UPDATE "+this.alloTable+"  SET ORDER_NO='"+escape(ORDER_NO)+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		return n>0;
	}

	@Override
	public boolean updateAllocationSend(String ALLO_CODE)
	{
		//设置发出任务时间
		String sql = "UPDATE "+this.alloTable+"  SET SEND_TIME='"+DateUtils.now()+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		return n>0;
	}
	
	@Override
	public boolean updateAllocationSendBack(String ALLO_CODE)
	{
		// Clears the send time to NULL rather than an empty string. formatAllocationStatus
		// treats both as not sent.
		String sql = "UPDATE "+this.alloTable+"  SET SEND_TIME=NULL WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		return n>0;
	}
	
	@Override
	public boolean updateAllocationAcceptTask(Context ctx, String ALLO_CODE)
	{
		//接收调拔任务
		String sql = "UPDATE "+this.alloTable+"  SET ACCEPT_TASK_USER_ID='"+ctx.getUser_id()+"',ACCEPT_TASK_TIME='"+DateUtils.now()+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
				
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
			
		return n>0;
	}
	
	@Override
	public boolean updateAllocationPackage(Context ctx, String ALLO_CODE)
	{
		//调拔货品装箱发出
		String sql = "UPDATE "+this.alloTable+"  SET PACKAGE_USER_ID='"+ctx.getUser_id()+"',PACKAGE_TIME='"+DateUtils.now()+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
				
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
			
		return n>0;
	}
	
	@Override
	public boolean updateAllocationAcceptGoods(Context ctx, String ALLO_CODE)
	{
		//接收调拔货品
		String sql = "UPDATE "+this.alloTable+"  SET ACCEPT_GOODS_USER_ID='"+ctx.getUser_id()+"',ACCEPT_GOODS_TIME='"+DateUtils.now()+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
				
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
			
		return n>0;
	}
	
	@Override
	public boolean deleteAllocation(String ALLO_CODE)
	{
		// Soft delete: the row stays in the table, and the list queries skip it through
		// DELETE_TIME IS NULL, while getSingleAllocation, getSingleAllocationBase and
		// ExistsAlloAuto do not check DELETE_TIME.
		String sql = "UPDATE "+this.alloTable+"  SET DELETE_TIME='"+DateUtils.now()+"' WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		return n>0;
	}
	
	@Override
	public Record getSingleAllocation(String ALLO_CODE)
	{
		String sql = "SELECT * FROM "+this.alloTable+"  WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		// formatAllocation fills user, product and warehouse names and the status onto the same
		// record; the Base variant below returns the raw row without these lookups.
		rec = this.formatAllocation(rec);
		
		return rec;
	}
	
	@Override
	public Record getSingleAllocationBase(String ALLO_CODE)
	{
		String sql = "SELECT * FROM "+this.alloTable+"  WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ";
		
		SQLExecutor se = this.read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		
		return rec;
	}
	
	@Override
	public RecordSet getAllAllocationReceived(Context ctx, String USER_TYPE)
	{
		SQLExecutor se = this.read_getSqlExecutor();
		
		//获取我所有可用仓库
		RecordSet my_kw = GlobalLogics.getStorageLogic().getAllMyKw(ctx.getUser_id());
		// The ids of every warehouse the user may use, joined with commas, are pasted unquoted
		// into IN lists below.
		String KW_IDS = my_kw.joinColumnValues("KW_ID", ",");
		if(KW_IDS.length()<=0)
		{
			// An empty list is replaced with 999 so IN () is never produced; the queries then
			// match only rows whose warehouse id is 999.
			KW_IDS = "999";
		}
		
		String sql = "SELECT * FROM "+this.alloTable+" WHERE DELETE_TIME IS NULL ";
		//条件自己
		if(USER_TYPE.equals("SEND_USER") || USER_TYPE.equals("CREATE_USER"))
		{
			sql += " AND CREATE_USER_ID='"+ctx.getUser_id()+"' ";
		}
		else if(USER_TYPE.equals("ACCEPT_TASK"))
		{
			sql += " AND (ACCEPT_TASK_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			// Only orders waiting at this stage are listed: sent but not yet accepted.
			sql += " AND SEND_TIME IS NOT NULL AND ACCEPT_TASK_TIME IS NULL";
		}
		else if(USER_TYPE.equals("PACKAGE_USER"))
		{
			sql += " AND (PACKAGE_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			sql += " AND ACCEPT_TASK_TIME IS NOT NULL AND PACKAGE_TIME IS NULL";
		}
		else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
		{
			sql += " AND (ACCEPT_GOODS_USER_ID='"+ctx.getUser_id()+"' OR TO_KW_ID in ("+KW_IDS+") )";
			sql += " AND PACKAGE_TIME IS NOT NULL AND ACCEPT_GOODS_TIME IS NULL";
		}
		//条件自己.
		//条件我的仓库
		if(!USER_TYPE.equals("SEND_USER"))
		{
			if(USER_TYPE.equals("ACCEPT_TASK"))
			{
				sql += " AND FROM_KW_ID IN ("+KW_IDS+")";
			}
			else if(USER_TYPE.equals("PACKAGE_USER"))
			{
			}
			else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
			{
				sql += " AND TO_KW_ID IN ("+KW_IDS+")";
			}
		}
		//条件我的仓库.
		
		sql += " ORDER BY CREATE_TIME DESC  ";
		
		// Rows are returned without formatAllocation, so they carry no display names, products or
		// status.
		RecordSet recs = se.executeRecordSet(sql, null);
		
		return recs;
	}
	
	@Override
	public Record getAllAllocationPageList(Context ctx, String USER_TYPE, String FROM_KW_ID, String TO_KW_ID, String CREATE_TIME
			, String SEND_TIME, String ACCEPT_TASK_TIME, String PACKAGE_TIME, String ACCEPT_GOODS_TIME
			, int ALLO_TYPE, int page, int count)
	{
		SQLExecutor se = this.read_getSqlExecutor();
		
		//获取我所有可用仓库
		RecordSet my_kw = GlobalLogics.getStorageLogic().getAllMyKw(ctx.getUser_id());
		String KW_IDS = my_kw.joinColumnValues("KW_ID", ",");
		if(KW_IDS.length()<=0)
		{
			KW_IDS = "999";
		}
		
		// The count query and the page query below are built with the same filters, so ROWS_COUNT
		// and PAGE_COUNT describe the same rows that DATAS is paged from.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM "+this.alloTable+"  WHERE DELETE_TIME IS NULL ";
		
		//条件自己
		if(USER_TYPE.equals("SEND_USER") || USER_TYPE.equals("CREATE_USER"))
		{
			sql0 += " AND CREATE_USER_ID='"+ctx.getUser_id()+"' ";
		}
		else if(USER_TYPE.equals("ACCEPT_TASK"))
		{
			sql0 += " AND (ACCEPT_TASK_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			// Unlike getAllAllocationReceived, only the previous stage has to be stamped, so
			// orders already past this stage are listed as well.
			sql0 += " AND SEND_TIME IS NOT NULL ";
		}
		else if(USER_TYPE.equals("PACKAGE_USER"))
		{
			sql0 += " AND (PACKAGE_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			sql0 += " AND ACCEPT_TASK_TIME IS NOT NULL ";
		}
		else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
		{
			sql0 += " AND (ACCEPT_GOODS_USER_ID='"+ctx.getUser_id()+"' OR TO_KW_ID in ("+KW_IDS+") )";
			sql0 += " AND PACKAGE_TIME IS NOT NULL ";
		}
		//条件自己.
		
		if(USER_TYPE.equals("SEND_USER"))
		{
			//调出仓库
			if(FROM_KW_ID.length()>0 && !FROM_KW_ID.equals("999") && !FROM_KW_ID.equals("9"))
			{
				sql0 = sql0+" AND FROM_KW_ID='"+escape(FROM_KW_ID)+"' ";
			}
			
			//调入仓库
			if(TO_KW_ID.length()>0 && !TO_KW_ID.equals("999") && !TO_KW_ID.equals("9"))
			{
				sql0 = sql0+" AND TO_KW_ID='"+escape(TO_KW_ID)+"' ";
			}
		}
		else if(USER_TYPE.equals("ACCEPT_TASK"))
		{
			// For the other roles, 999 narrows to the user's own warehouses, and any other value,
			// including a specific id, adds no filter.
			if(FROM_KW_ID.equals("999"))
			{
				sql0 += " AND FROM_KW_ID IN ("+KW_IDS+")";
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
			}
		}
		else if(USER_TYPE.equals("PACKAGE_USER"))
		{
			if(FROM_KW_ID.equals("999"))
			{
				sql0 += " AND FROM_KW_ID IN ("+KW_IDS+")";
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
			}
		}
		else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
		{
			//调出仓库
			if(FROM_KW_ID.equals("999"))
			{
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
				sql0 += " AND TO_KW_ID IN ("+KW_IDS+")";
			}
		}
		
		//创建时间
		if(CREATE_TIME.length()>0)
		{
			// Compares the first ten characters of the stored time with the first ten of the
			// argument; a non-empty argument shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			sql0 += " AND LEFT(CREATE_TIME,10) = '"+escape(CREATE_TIME.substring(0, 10))+"' " ;
		}
		
		//发出时间
		if(SEND_TIME.length()>0)
		{
			sql0 += " AND LEFT(SEND_TIME,10) = '"+escape(SEND_TIME.substring(0, 10))+"' " ;
		}
		
		//接收任务时间
		if(ACCEPT_TASK_TIME.length()>0)
		{
			sql0 += " AND LEFT(ACCEPT_TASK_TIME,10) = '"+escape(ACCEPT_TASK_TIME.substring(0, 10))+"' " ;
		}
		
		//装箱发出时间
		if(PACKAGE_TIME.length()>0)
		{
			sql0 += " AND LEFT(PACKAGE_TIME,10) = '"+escape(PACKAGE_TIME.substring(0, 10))+"' " ;
		}
		
		//接收货品时间
		if(ACCEPT_GOODS_TIME.length()>0)
		{
			sql0 += " AND LEFT(ACCEPT_GOODS_TIME,10) = '"+escape(ACCEPT_GOODS_TIME.substring(0, 10))+"' " ;
		}
		
		//调拔单类型
		if(ALLO_TYPE!=9 && ALLO_TYPE!=999)
		{
			sql0 += " AND ALLO_TYPE='"+ALLO_TYPE+"' ";
		}
		
		
		Record rec0 = se.executeRecord(sql0, null);
		// COUNT1 is cast from the long returned by getInt to int.
		int rowNum = (int)rec0.getInt("COUNT1");
		int page_count = 0;
		if(rowNum>0)
		{
			// Ceiling division: 25 rows with count 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages;
			// a count of 0 with rows present throws ArithmeticException.
			if (rowNum % count == 0)
			{
				page_count = rowNum / count;
			}
			else
			{
				page_count = rowNum / count + 1;
			}
		}
		
		
		String sql = "SELECT * FROM "+this.alloTable+" WHERE DELETE_TIME IS NULL ";
		//条件自己
		if(USER_TYPE.equals("SEND_USER") || USER_TYPE.equals("CREATE_USER"))
		{
			sql += " AND CREATE_USER_ID='"+ctx.getUser_id()+"' ";
		}
		else if(USER_TYPE.equals("ACCEPT_TASK"))
		{
			sql += " AND (ACCEPT_TASK_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			sql += " AND SEND_TIME IS NOT NULL ";
		}
		else if(USER_TYPE.equals("PACKAGE_USER"))
		{
			sql += " AND (PACKAGE_USER_ID='"+ctx.getUser_id()+"' OR FROM_KW_ID in ("+KW_IDS+") )";
			sql += " AND ACCEPT_TASK_TIME IS NOT NULL ";
		}
		else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
		{
			sql += " AND (ACCEPT_GOODS_USER_ID='"+ctx.getUser_id()+"' OR TO_KW_ID in ("+KW_IDS+") )";
			sql += " AND PACKAGE_TIME IS NOT NULL ";
		}
		//条件自己.
		
		if(USER_TYPE.equals("SEND_USER"))
		{
			//调出仓库
			if(FROM_KW_ID.length()>0 && !FROM_KW_ID.equals("999") && !FROM_KW_ID.equals("9"))
			{
				sql = sql+" AND FROM_KW_ID='"+escape(FROM_KW_ID)+"' ";
			}
			
			//调入仓库
			if(TO_KW_ID.length()>0 && !TO_KW_ID.equals("999") && !TO_KW_ID.equals("9"))
			{
				sql = sql+" AND TO_KW_ID='"+escape(TO_KW_ID)+"' ";
			}
		}
		else if(USER_TYPE.equals("ACCEPT_TASK"))
		{
			if(FROM_KW_ID.equals("999"))
			{
				sql += " AND FROM_KW_ID IN ("+KW_IDS+")";
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
			}
		}
		else if(USER_TYPE.equals("PACKAGE_USER"))
		{
			if(FROM_KW_ID.equals("999"))
			{
				sql += " AND FROM_KW_ID IN ("+KW_IDS+")";
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
			}
		}
		else if(USER_TYPE.equals("ACCEPT_GOODS_USER"))
		{
			//调出仓库
			if(FROM_KW_ID.equals("999"))
			{
			}
			
			//调入仓库
			if(TO_KW_ID.equals("999"))
			{
				sql += " AND TO_KW_ID IN ("+KW_IDS+")";
			}
		}
		
		//创建时间
		if(CREATE_TIME.length()>0)
		{
			sql += " AND LEFT(CREATE_TIME,10) = '"+escape(CREATE_TIME.substring(0, 10))+"' " ;
		}
		
		//发出时间
		if(SEND_TIME.length()>0)
		{
			sql += " AND LEFT(SEND_TIME,10) = '"+escape(SEND_TIME.substring(0, 10))+"' " ;
		}
		
		//接收任务时间
		if(ACCEPT_TASK_TIME.length()>0)
		{
			sql += " AND LEFT(ACCEPT_TASK_TIME,10) = '"+escape(ACCEPT_TASK_TIME.substring(0, 10))+"' " ;
		}
		
		//装箱发出时间
		if(PACKAGE_TIME.length()>0)
		{
			sql += " AND LEFT(PACKAGE_TIME,10) = '"+escape(PACKAGE_TIME.substring(0, 10))+"' " ;
		}
		
		//接收货品时间
		if(ACCEPT_GOODS_TIME.length()>0)
		{
			sql += " AND LEFT(ACCEPT_GOODS_TIME,10) = '"+escape(ACCEPT_GOODS_TIME.substring(0, 10))+"' " ;
		}
		
		//调拔单类型
		if(ALLO_TYPE!=9 && ALLO_TYPE!=999)
		{
			sql += " AND ALLO_TYPE='"+ALLO_TYPE+"' ";
		}
		
		// Pages are numbered from 1, and page 0 is treated as page 1; page 3 with count 10 gives
		// offset (3 - 1) * 10 = 20.
		int p = 0;
		if (page == 0 || page == 1)
		{
			p = 0;
		}
		else
		{
			p = (page - 1)*count;
		}
		
		// The MySQL form LIMIT offset,count is used, so page 3 with count 10 gives LIMIT 20,10.
		sql += " ORDER BY CREATE_TIME DESC LIMIT "+p+","+count+" ";
		
		RecordSet recs = se.executeRecordSet(sql, null);
		
		for (Record rec : recs)
		{
			// The reassignment does not change the set, but formatAllocation puts its fields into
			// the same record object, so every record in recs is enriched.
			rec = this.formatAllocation(rec);
		}
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1)
		{
			// Reports 1 for a requested page 0, matching the zero offset used above.
			out_rec.put("CURRENT_PAGE", 1);
		}
		else
		{
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}
	
	/**格式化调拔单*/
	public Record formatAllocation(Record rec)
	{
		// An empty record is returned untouched, so no user, product or warehouse lookups run for
		// a missing order.
		if(rec.isEmpty())
		{
			return rec;
		}
		
		//获取操作人员
		String CREATE_USER_ID = rec.getString("CREATE_USER_ID");
		// Ids are collected with a trailing comma each; for creator 7 and task acceptor 12 with
		// the others empty this gives 7,12, and the trailing comma is cut off below.
		String all_users = CREATE_USER_ID+",";
		String ACCEPT_TASK_USER_ID = rec.getString("ACCEPT_TASK_USER_ID");
		String PACKAGE_USER_ID = rec.getString("PACKAGE_USER_ID");
		String ACCEPT_GOODS_USER_ID = rec.getString("ACCEPT_GOODS_USER_ID");
		
		// Names default to the empty string, so a user id with no match in the lookup keeps an
		// empty display name.
		rec.put("CREATE_USER_DISPLAY_NAME", "");
		rec.put("ACCEPT_TASK_USER_DISPLAY_NAME", "");
		rec.put("PACKAGE_USER_DISPLAY_NAME", "");
		rec.put("ACCEPT_GOODS_USER_DISPLAY_NAME", "");
		
		if(ACCEPT_TASK_USER_ID.length()>0)
		{
			all_users+=ACCEPT_TASK_USER_ID+",";
		}
		if(PACKAGE_USER_ID.length()>0)
		{
			all_users+=PACKAGE_USER_ID+",";
		}
		if(ACCEPT_GOODS_USER_ID.length()>0)
		{
			all_users+=ACCEPT_GOODS_USER_ID+",";
		}
		if(all_users.length()>0)
		{
			all_users = all_users.substring(0, all_users.length()-1);
		}
		
		//获取用户信息
		RecordSet recs_user = GlobalLogics.getUser().getAllDisPlayNameByIDs(all_users);
		// One user can fill several name fields, since each user row is compared with all four
		// ids.
		for(Record u : recs_user)
		{
			if(u.getString("USER_ID").equals(rec.getString("CREATE_USER_ID")))
			{
				rec.put("CREATE_USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
			}
			
			if(u.getString("USER_ID").equals(rec.getString("ACCEPT_TASK_USER_ID")))
			{
				rec.put("ACCEPT_TASK_USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
			}
			
			if(u.getString("USER_ID").equals(rec.getString("PACKAGE_USER_ID")))
			{
				rec.put("PACKAGE_USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
			}
			
			if(u.getString("USER_ID").equals(rec.getString("ACCEPT_GOODS_USER_ID")))
			{
				rec.put("ACCEPT_GOODS_USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
			}
		}
		
		//添加商品表
		RecordSet allo_product = this.getAllocationProduct(rec.getString("ALLO_CODE"));
		String pro_ids = allo_product.joinColumnValues("PRO_ID",",");
		// Product names are fetched in one call for all lines on the order, then matched to each
		// line by PRO_ID, stopping at the first match.
		RecordSet pros = GlobalLogics.getSysProduct().getAllProductsForPrint(pro_ids);
		for(Record p : allo_product)
		{
			p.put("PRO_NAME", "");
			for(Record sysPro : pros)
			{
				if(sysPro.getString("PRO_ID").equals(p.getString("PRO_ID")))
				{
					p.put("PRO_NAME", sysPro.getString("PRO_NAME"));
					break;
				}
			}
		}
		
		rec.put("PRODUCTS", allo_product);
		
		//仓库名称与订单主单号
		String FROM_KW_ID = rec.getString("FROM_KW_ID");
		String TO_KW_ID = rec.getString("TO_KW_ID");
		
		rec.put("FROM_KW_NAME", GlobalLogics.getStorageLogic().getSingleKwName(FROM_KW_ID));
		rec.put("TO_KW_NAME", GlobalLogics.getStorageLogic().getSingleKwName(TO_KW_ID));
		
		// An empty ORDER_NO skips the sales lookup and gives an empty main number.
		if(rec.getString("ORDER_NO").equals(""))
		{
			rec.put("ORDER_MAIN_NO", "");
		}
		else
		{
			rec.put("ORDER_MAIN_NO", GlobalLogics.getSysSold().getMainNoByOrderNo(rec.getString("ORDER_NO")));
		}
		
		//格式化状态
		rec = this.formatAllocationStatus(rec);
		
		return rec;
	}
	
	/**格式化调拔单状态*/
	public Record formatAllocationStatus(Record rec)
	{
		if (rec.isEmpty())
		{
			return rec;
		}
		
		String SEND_TIME = rec.getString("SEND_TIME");
		String ACCEPT_TASK_TIME = rec.getString("ACCEPT_TASK_TIME");
		String PACKAGE_TIME = rec.getString("PACKAGE_TIME");
		String ACCEPT_GOODS_TIME = rec.getString("ACCEPT_GOODS_TIME");
		
		String STATUS_STR = "已收货入库";
		// 5 is kept only when none of the checks below find an empty stamp.
		int STATUS = 5;
		
		//状态1:已创建任务未下达
		//状态2:已下达任务未接收
		//状态3:已接收任务未装箱发出
		//状态4:已装箱发出未到站
		//状态5:已到站收货入库
		
		if(ACCEPT_GOODS_TIME.length()<=0)
		{
			if(PACKAGE_TIME.length()>0)
			{
				STATUS_STR = "已装箱发出未到站";
				STATUS = 4;
			}
		}
		
		if(PACKAGE_TIME.length()<=0)
		{
			if(ACCEPT_TASK_TIME.length()>0)
			{
				STATUS_STR = "已接收任务未装箱发出";
				STATUS = 3;
			}
		}
		
		if(ACCEPT_TASK_TIME.length()<=0)
		{
			if(SEND_TIME.length()>0)
			{
				STATUS_STR = "已下达任务未接收";
				STATUS = 2;
			}
		}
		
		if(SEND_TIME.length()<=0)
		{
			STATUS_STR = "已创建任务未下达";
			STATUS = 1;
		}
		
		rec.put("STATUS_STR", STATUS_STR);
		rec.put("STATUS", STATUS);
		
		return rec;
	}

	
	
	
	
	
	/**调拔商品操作-----------------------------------*/
	/**添加调拔商品*/
	@Override
	public boolean saveAllocationProduct(String ALLO_CODE, String PRO_ID, int ALLO_PRO_COUNT)
	{
		// Adds one line per call; nothing here checks for an existing line with the same ALLO_CODE
		// and PRO_ID, and ExistsAlloPro can be used for that.
		String sql = "INSERT INTO "+this.alloProTable+" (ALLO_CODE, PRO_ID,ALLO_PRO_COUNT) "
				+ "VALUES ('"+escape(ALLO_CODE)+"','"+escape(PRO_ID)+"','"+ALLO_PRO_COUNT+"') ";
		
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);

		return n>0;
	}

	@Override
	public boolean deleteAllocationProduct(String ALLO_CODE)
	{
		SQLExecutor se = this.getSqlExecutor();
		
		// Removes every product line of the order at once; false also results when the order had
		// no lines.
		String sql = "DELETE FROM "+this.alloProTable+" WHERE ALLO_CODE='"+escape(ALLO_CODE)+"'";
		
		long n = se.executeUpdate(sql);
		
		return n>0;
	}
	
	/**修改调拔商品数量*/
	@Override
	public boolean updateAllocationProductCount(String ALLO_CODE, String PRO_ID, String COLUMN_NAME, int COUNT)
	{
		SQLExecutor se = this.getSqlExecutor();
		
		// Sets the named column to an absolute value rather than adding to it, for the one line
		// matching both ALLO_CODE and PRO_ID.
		String sql = "UPDATE "+this.alloProTable+" SET "+quoteColumn(COLUMN_NAME)+"="+COUNT+" "
				+ "WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' AND PRO_ID='"+escape(PRO_ID)+"'";
		
		long n = se.executeUpdate(sql);
		
		return n>0;
	}

	@Override
	public RecordSet getAllocationProduct(String ALLO_CODE)
	{
		// Lines are ordered by PRO_ID, and formatAllocation keeps this order in PRODUCTS.
		String sql = "SELECT * FROM "+this.alloProTable+" WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' ORDER BY PRO_ID";
		SQLExecutor se = this.read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		
		return recs;
	}
	
	@Override
	public Record ExistsAlloPro(String ALLO_CODE, String PRO_ID)
	{
		String sql = "SELECT * FROM "+this.alloProTable+" WHERE ALLO_CODE='"+escape(ALLO_CODE)+"' AND PRO_ID='"+escape(PRO_ID)+"' ";
		SQLExecutor se = this.read_getSqlExecutor();
		// The matching line itself is returned, and the caller decides from it whether the product
		// is already on the order.
		Record rec = se.executeRecord(sql, null);
		
		return rec;
	}
	/**调拔商品操作.-----------------------------------*/

	public Record ExistsAlloAuto(String PSRQ, String TO_KW_ID)
	{
		// Finds a type 1 order with the given END_TIME and destination warehouse, and soft-deleted
		// orders also match.
		String sql = "SELECT * FROM "+this.alloTable+" WHERE END_TIME='"+escape(PSRQ)+"' AND TO_KW_ID='"+escape(TO_KW_ID)+"' AND ALLO_TYPE=1 ";
		SQLExecutor se = this.read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		
		return rec;
	}

	
	/**数据库连接工厂-只读连接1*/
	private ConnectionFactory read_connectionFactory;
	/**只读数据库配置*/
	private String read_db;
	
	/**获取只读sqlExecutor*/
	private SQLExecutor read_getSqlExecutor()
	{
		// Every select in this class uses this executor, built from the read factory and db name
		// set in init.
		return new SQLExecutor(this.read_connectionFactory, this.read_db);
	}
}
