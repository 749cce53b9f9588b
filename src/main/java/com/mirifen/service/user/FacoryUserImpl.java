/*
 * Keeps two kinds of user assignment in the database by building SQL text by hand: package-user
 * rows that map a USER_ID to a DELIVER_IDS string, and t_users_factory rows that place users in a
 * factory and department. init must run first, because getSqlExecutor builds each executor from
 * the connection factory and database name it sets. String inputs go through sqlValue before
 * concatenation, while int inputs are appended as digits. Package-user reads are enriched by
 * formatDelivers. Factory listings run the same generated WHERE clause twice, once for a count and
 * once for a page.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;

/**
 * 自营快递员top_user
 */
public class FacoryUserImpl implements FactoryUserLogic,Initializable{
	private static final Logger L = Logger.getLogger(FacoryUserImpl.class);
	
	private ConnectionFactory connectionFactory; 
	private String db; 
	private String packageUserTable = "t_sys_package_users";
	private String usersTable = "t_users";
	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		connectionFactory =ConnectionFactory.getConnectionFactory("dbcp");
		db  = conf.getString("service.user.db", null);
	}

	@Override
	public void destroy() {
		packageUserTable = null;
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db  = null;
	}

	/**
	 * A new executor per call, so no executor is shared between methods or between calls.
	 */
	private SQLExecutor getSqlExecutor(){
		  return  new SQLExecutor(connectionFactory,db);
	}

	/**
	 * Doubles each backslash, then each single quote, for use inside a quoted SQL literal: a\b'c
	 * becomes a\\b''c. A null value turns into the text null through String.valueOf.
	 */
	private static String sqlValue(Object value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public boolean savePackageUser(Context ctx ,String USER_ID, String DELIVER_IDS) {
		String sql ="INSERT INTO "+packageUserTable+" (USER_ID,DELIVER_IDS) VALUES ('"+sqlValue(USER_ID)+"','"+sqlValue(DELIVER_IDS)+"') ";
		SQLExecutor se =getSqlExecutor();
		long n = se.executeUpdate(sql) ;
		return n>0;
	}

	@Override
	public boolean updatePackageUser(String USER_ID, String DELIVER_IDS) {
		   String sql  ="UPDATE "+packageUserTable+" SET DELIVER_IDS='"+sqlValue(DELIVER_IDS)+"' WHERE USER_ID='"+sqlValue(USER_ID)+"' " ;
		   // An empty list turns the update into a delete of the user's row, so clearing every
		   // deliverer removes the mapping rather than storing an empty string. DELIVER_IDS must
		   // be non-null, because length() is called on it.
		   if(DELIVER_IDS.length()<=0){
			   sql ="DELETE FROM "+packageUserTable+" WHERE USER_ID='"+sqlValue(USER_ID)+"' " ; 
		   }
		   SQLExecutor se  =getSqlExecutor();
		   long n = se.executeUpdate(sql);
		   return n>0;
	}

	@Override
	public Record getPackageUserByUserName(String DISPLAY_NAME) {
		String sql  ="SELECT * FROM "+packageUserTable+"  WHERE USER_ID IN (SELECT USER_ID FROM "+usersTable+" WHERE DISPLAY_NAME='"+sqlValue(DISPLAY_NAME)+"' AND DELETE_TIME IS NULL ) ";
 		SQLExecutor se = getSqlExecutor();
 		RecordSet recs = se.executeRecordSet(sql,null);
 		return recs.getFirstRecord();
	}

	@Override
	public Record getSinglePackageUser(String USER_ID) {
		String sql  ="SELECT * FROM "+packageUserTable+"  WHERE USER_ID='"+sqlValue(USER_ID)+"' ";
 		SQLExecutor se = getSqlExecutor();
 		Record rec = se.executeRecord(sql,null);
 		// formatDelivers hands back a new empty Record when no row matched, so a missing user
 		// yields an empty result.
 		rec = formatDelivers (rec);
 		return rec;
	}

	@Override
	public RecordSet getAllPackageUser() {
		String sql  ="SELECT u.USER_ID,u.DISPLAY_NAME,d.DELIVER_IDS FROM "+this.packageUserTable+" d LEFT JOIN "+this.usersTable+" u ON u.USER_ID=d.USER_ID WHERE u.DELETE_TIME IS NULL ORDER BY DISPLAY_NAME " ;
 		SQLExecutor se = getSqlExecutor();
 		RecordSet recs = se.executeRecordSet(sql,null);
 		for(Record r:recs){
  			// Reassigning r does not change the set. The names reach the set only because
  			// formatDelivers writes into the same Record it receives when that row is non-empty.
  			r=formatDelivers  (r);
 		}
 		return recs;
	}
	
	/**
	 * Overwrites DISPLAY_NAME with the value from a fresh user lookup and adds DELIVER_NAMES as
	 * the deliverers' names joined by commas; deliverers named A and B give A,B. The same Record
	 * is returned, except when the input is empty, which gets a new one.
	 */
	public Record formatDelivers(Record r){
		 if(r.isEmpty()){
			 return new Record();
		 }
         Record u = GlobalLogics.getUser().getSingleUserSimple(r.getString("USER_ID"));
         r.put("DISPLAY_NAME", u.getString("DISPLAY_NAME"));
 		String DELIVER_IDS = r.getString("DELIVER_IDS");
		RecordSet delivers =GlobalLogics.getSysSold().getDeliverByIds(DELIVER_IDS);
		r.put("DELIVER_NAMES", delivers.joinColumnValues("DELIVER_NAME", ","));
 		return r;
	}

	@Override
	public Record findAllFactoryUsers(int factId, String departId,
			String userName, int page, int count) {
		 SQLExecutor  se=getSqlExecutor();
		 String s = "";
		 String sql = "";
		 // 查询总行数
		 s = "select count(1) AS COUNT1 ";
		 sql = getSelectSQL(s,0,page,count,factId,departId,userName);
		 int rowNum = (int)se.executeRecord(sql,null).getInt("COUNT1");
		 // count 为 0 时不分页，全部数据算作一页
		 int pageCount = (rowNum > 0 ? (count == 0 ? 1 : (rowNum % count == 0 ? rowNum / count : rowNum / count + 1)) : 0);
		 // 查询列表数据
		 s = "select a.*,b.USER_NAME,b.DISPLAY_NAME,c.FACT_NAME ";
		 sql = getSelectSQL(s,1,page,count,factId,departId,userName);
		 RecordSet records = se.executeRecordSet(sql.toString(),null);
		 Record r = new Record();
		 r.put("rowNum", rowNum);
		 r.put("pageCount", pageCount);
		 r.put("page", page);
		 r.put("pageSize", count);
		 r.put("data", records);
		 return r;
	}
	
	/**
	 * 根据查询值拼接查询条件
	 * @param s
	 * @param type：0 查总行数 1 查列表数据
	 * @param page
	 * @param count
	 * @param factId
	 * @param departId
	 * @param userName
	 * @return
	 */
	private String getSelectSQL(String s,int type,int page,int count,int factId, String departId,String userName){
		StringBuilder sql = new StringBuilder(
				s + "from t_users_factory a " +
					"join t_users b " +
						"on a.USER_ID=b.USER_ID " +
					"join t_erp_factory c " +
						"on a.FACT_ID=c.FACT_ID " +
						"where a.FACT_ID= "+factId);
		// Both the sentinel 999 and an empty string leave the department unfiltered; departId must
		// be non-null.
		if(!departId.equals("999")){
			if(departId.length()>0){
				sql.append(" and b.DEPARTMENT_ID='"+sqlValue(departId)+"'");
			}
		}
		if(userName.length() > 0){
			// Substring match against either the display name or the login name; % and _ inside
			// userName are not escaped by sqlValue, so they still act as LIKE wildcards.
			sql.append(" and (b.DISPLAY_NAME like '%"+sqlValue(userName)+"%'"+" or b.USER_NAME like '%"+sqlValue(userName)+"%')");
		}
		 
		if(type == 1){
			// Pages 0 and 1 both start at offset 0; page 3 with count 20 gives (3-1)*20 = 40, so
			// limit 40,20. With count 0, neither ordering nor a limit is added.
			if(count != 0){
				int p=0;
				if(page != 0 && page != 1){
					p = (page-1)*count;
				}
				sql.append(" order by a.FACT_ID,a.USER_ID limit "+p+","+count);
			}
		}
		
		return sql.toString();
	}
	
	// 获取全部人员及该工厂已分配的人员
	@Override
	public Record findAllUsers(int factId) {
		// Passing null skips the department filter on the user list and both extra filters on the
		// assignments, so only factId narrows the result.
		RecordSet allUser = this.findUsers(null);
		RecordSet factUser = this.findFactUsers(factId,null,null);
		 
		Record r=new Record();
		 
		r.put("allUser", allUser);
		r.put("factUser", factUser);
		return r;
	}
	// 查询工厂人员表
	private RecordSet findFactUsers(Integer factId,Integer departmentId, String uid){
		 SQLExecutor se=getSqlExecutor();
		 // Each null argument drops its condition; the 1=1 base keeps the WHERE valid when all of
		 // them are null, and every assignment is then returned.
		 StringBuilder sql=new StringBuilder( " select a.USER_ID,a.FACT_ID,b.DEPARTMENT_ID " +
		 		" from t_users_factory a join t_users b on a.USER_ID=b.USER_ID " +
		 		" where 1=1");
		 if(factId!=null)
			 sql.append(" and a.FACT_ID="+factId); 
		 if(departmentId!=null)
			 sql.append(" and a.DEPARTMENT_ID="+departmentId); 
		 if(uid!=null)
			 sql.append(" and a.USER_ID='"+sqlValue(uid)+"'"); 
		 RecordSet factUser = se.executeRecordSet(sql.toString());
		 
		 System.out.println(sql.toString());
		 return factUser;
	}
	// 查询t_users表
	private RecordSet findUsers(Integer departmentId){
		 SQLExecutor se=getSqlExecutor();
		 StringBuilder sql=new StringBuilder( );
		 // Only undeleted users of USER_TYPE 1 or 2, ordered by department; a non-null
		 // departmentId narrows the list to one department.
		 sql.append("select * " +
				 	" from t_users " +
				 	" where DELETE_TIME is null and USER_TYPE in (1,2) ");
		 if(departmentId!=null)
			 sql.append(" and DEPARTMENT_ID=" + departmentId); 
		 sql.append("  " +
			 		" order by DEPARTMENT_ID ");
		 RecordSet allUser = se.executeRecordSet(sql.toString(), null);
		 return allUser;
	} 
	private void deleteFactUserByConditions(Integer factId,Integer departmentId, String uid){
		 // With every argument null, the 1=1 base matches, and deletes, every row of
		 // t_users_factory.
		 String sql="DELETE FROM t_users_factory WHERE 1=1";
		 if(factId!=null)
			 sql=sql+" and FACT_ID=" + factId;
		 if(departmentId!=null)
			 sql=sql+" and DEPARTMENT_ID=" + departmentId;
		 if(uid!=null)
			 sql=sql+" and USER_ID='" + sqlValue(uid)+"'";
		 SQLExecutor se =getSqlExecutor();
		 se.executeUpdate(sql);
	}

	/**
	 * ADD 1 adds and any other value removes; sType 1 acts on the whole department and any other
	 * value on uid alone. Adding deletes the matching rows first, so a repeated call adds no
	 * duplicates. Always returns true.
	 */
	@Override
	public boolean insertFactUser(Context ctx,int factId, int departId,String uid,int sType,int ADD) {
		SQLExecutor se =getSqlExecutor();
		if(ADD == 1){
			if(sType == 1){		// 全选
				// The department's users are read before its rows are deleted, then each one is
				// inserted by a separate statement stamped with DateUtils.now() and with the
				// caller's id and name from ctx.
				RecordSet users = findUsers(departId);
				deleteFactUserByConditions(factId,departId,null); 
				String sql ="";
				for(Record r : users){
					sql = "insert into t_users_factory " +
							" (USER_ID,FACT_ID,DEPARTMENT_ID," +
							"CREATE_DATE,CREATE_USER_ID,CREATE_USER_NAME) values" +
							"('"+sqlValue(r.getString("USER_ID"))+"',"+factId+","+departId+","+
							"'"+DateUtils.now()+"','"+sqlValue(ctx.getUser_id())+"','"+sqlValue(ctx.getUserName())+"')";
					se.executeUpdate(sql);
				}
			}else{
				deleteFactUserByConditions(factId,departId,uid);
				String sql = "insert into t_users_factory " +
								" (USER_ID,FACT_ID,DEPARTMENT_ID," +
								"CREATE_DATE,CREATE_USER_ID,CREATE_USER_NAME) values" +
								"('"+sqlValue(uid)+"',"+factId+","+departId+","+
								"'"+DateUtils.now()+"','"+sqlValue(ctx.getUser_id())+"','"+sqlValue(ctx.getUserName())+"')";
				se.executeUpdate(sql);
			}
		}else{
			if(sType == 1)
				deleteFactUserByConditions(factId,departId,null);
			else
				deleteFactUserByConditions(factId,departId,uid);
		} 
		return true;
	}

	@Override
	public boolean deleteFactoryUserById(int id) {
		String sql = "delete from t_users_factory where ID=" + id;
		SQLExecutor se =getSqlExecutor();
		long n =se.executeUpdate(sql);
		if(n>0){
			return true;
		}
		return false;
	}
 
}
