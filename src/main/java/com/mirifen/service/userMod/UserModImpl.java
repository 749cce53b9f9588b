/*
 * Manages module authorization over a two-level module tree, in which level-1 modules are parents
 * and level-2 modules point to their parent through F_ID. It keeps per-user grants in the user-mod
 * table and per-department grants in the dept-mod table. Every SELECT-only method reads through an
 * executor on the read factory and database, and writes go through the write pair. Both pairs are
 * set in init, which must run before any query. Grant methods keep a child grant paired with a
 * parent grant row (MOD_LEVEL 1, MOD_ID and F_ID both the parent id), adding it with the first
 * child and dropping it with the last. Tree queries return level-1 records with children under
 * "SON" and a 0/1 "HAS" flag.
 */
package com.mirifen.service.userMod;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块授权
 *
 */
public class UserModImpl implements UserModLogic,Initializable {
	
	private static final Logger L = Logger.getLogger(UserModImpl.class);
	
	
	private ConnectionFactory connectionFactory;
	private String db;
	
	/**
	 * Module rows carry MOD_LEVEL (1 or 2), F_ID and SYS_ID; the system table is joined to level-1
	 * modules by SYS_ID.
	 */
	private String systemTable="t_sys_system";
	private String modTable="t_sys_mod";
	private String userModTable="t_sys_user_mod";

	/**
	 * Rows here mirror the user-mod layout, with DEPARTMENT_ID in place of USER_ID.
	 */
	private String deptModTable="t_sys_dept_mod";

	
	/**
	 * This pair backs read_getSqlExecutor. Grant methods that check their own rows before writing
	 * use the write pair for those checks, except for calls to existsUserMod, existsDeptMod and
	 * singleModBase.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		// Both factories come from the same "dbcp" key. The database names come from
		// "service.user.db" and "read.service.user.db" and are null when the key is absent.
		connectionFactory = 
				ConnectionFactory.getConnectionFactory("dbcp");
			db = conf.getString("service.user.db", null);
			
		read_connectionFactory = 
				ConnectionFactory.getConnectionFactory("dbcp");
			read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy() {
		// init does not restore modTable, so destroy is the last call on an instance.
		modTable = null;
		// Keeps whatever close returns as the new factory value.
		connectionFactory =
				ConnectionFactory.close(connectionFactory);
			db = null;
		read_connectionFactory =
				ConnectionFactory.close(read_connectionFactory);
			read_db = null;

		}
	
	private SQLExecutor getSqlExecutor(){
		// Builds a new executor on each call, so no executor state is carried between methods.
		return new SQLExecutor(connectionFactory, db);
	}
	
	private SQLExecutor read_getSqlExecutor(){
		return new SQLExecutor(read_connectionFactory, read_db);
	}
	
	private static String esc(String s){
		// Doubles each backslash and each single quote, so O'B\x becomes O''B\\x. Null is returned
		// as null and then concatenates as the text "null".
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	@Override
	public RecordSet getAllSystem(){
		String sql="SELECT * FROM "+this.systemTable+" ORDER BY SYS_ID";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecordSet(sql, null);
	}
	//新增模块
	@Override
	public boolean saveMod(Context ctx,String MOD_ID,String MOD_NAME,int MOD_LEVEL,String MOD_KEY,String MOD_URL,int SORT,String ICON_URL,String F_ID,String SYS_ID ){
		// The duplicate-name check covers only siblings under the same F_ID. The empty MOD_ID
		// excludes no module, and on a clash nothing is inserted.
		Record rec=existsLevelMod("",MOD_NAME,F_ID);
		if(!rec.isEmpty()) return false;//同一父模块下名称重复
		// MOD_LEVEL and SORT are ints but are written as quoted literals. The result is true when
		// the insert affects at least one row.
		String sql = "INSERT INTO " + this.modTable
				+ " (MOD_ID, MOD_NAME,  MOD_LEVEL,  MOD_KEY, MOD_URL,  SORT,  ICON_URL, F_ID,SYS_ID) VALUES ('"
				+ esc(MOD_ID) + "','" + esc(MOD_NAME) + "','" +MOD_LEVEL+ "','" + esc(MOD_KEY) + "','" + esc(MOD_URL) + "','"+ SORT +"','" + esc(ICON_URL) + "','" 
				 + esc(F_ID) + "','" +esc(SYS_ID) +"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
	    return n > 0;
	}
	//查询同一父模块下的同名模块(可排除指定模块)
	public Record existsLevelMod(String MOD_ID,String MOD_NAME,String F_ID){
		// Returns the first matching row or an empty record. A non-empty MOD_ID leaves that module
		// out of the check. MOD_ID must not be null, since equals is called on it.
		String sql="SELECT MOD_ID FROM " + this.modTable+" WHERE 1=1 ";
		if(!MOD_ID.equals("")){
			sql+=" AND MOD_ID <> '"+MOD_ID+"' ";
		}
		sql+=" AND MOD_NAME = '"+esc(MOD_NAME)+"' ";
		sql+=" AND F_ID = '"+F_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	//修改模块
	@Override
	public boolean updateMod(String MOD_ID,String MOD_NAME, String MOD_URL, String ICON_URL,String F_ID){
		// Writes name, URL and icon only. Level, sort, parent and system stay as stored.
		String sql = "UPDATE " + this.modTable + " SET MOD_NAME='" + esc(MOD_NAME) + "',MOD_URL='" +esc(MOD_URL)+ "',ICON_URL='" + esc(ICON_URL) + "' WHERE MOD_ID='"
				+  esc(MOD_ID)+  "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
		
	}
	@Override
	public boolean updateModSort(String MOD_ID,int SORT){
		// Changes only SORT, which orders the tree queries below.
		String sql = "UPDATE " + this.modTable + " SET SORT='" + SORT + "' WHERE MOD_ID='"
				+  MOD_ID+  "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
		
	}
	//删除模块
	@Override
	public boolean deleteMod(String MOD_ID){
		String sql = "DELETE FROM " + this.modTable + " WHERE MOD_ID='"
				+  MOD_ID+  "' ";
		SQLExecutor se = getSqlExecutor();
		// The module row is deleted first, and its user grant rows are removed only when that
		// delete matched a row. The result reflects the module delete alone.
		long n = se.executeUpdate(sql);
		
		if(n>0){
			se.executeUpdate("DELETE FROM " + this.userModTable + " WHERE MOD_ID='"
					+  MOD_ID+  "' ");
		}
		return n > 0;
	}
	@Override
	public Record singleModBase(String MOD_ID){
		// Returns the row or an empty record without attaching children. The grant methods use it
		// to learn a module's level and parent.
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_ID ='"+MOD_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		return rec;
	}
	@Override
	public Record singleMod(String MOD_ID){
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_ID ='"+MOD_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec=se.executeRecord(sql, null);
		// Only a level-1 module gets "SON". Its children come from getModSon with an empty user,
		// so every child's HAS is 0.
		if(!rec.isEmpty()){
			if(rec.getInt("MOD_LEVEL")==1){
				rec.put("SON", getModSon("",rec.getString("MOD_ID")));
			}
		}
		return rec;
	}
	public RecordSet getModSonMine(String USER_ID,String F_ID){
		// Returns only the children of F_ID that USER_ID holds a grant for, ordered by SORT.
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=2 AND F_ID ='"+F_ID+"' ";
		sql+=" AND MOD_ID IN (SELECT MOD_ID FROM "+this.userModTable+" WHERE USER_ID='"+USER_ID+"')";
		sql+=" ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	public RecordSet getModSon(String USER_ID,String F_ID){
		// Returns every child of F_ID. Each child gets HAS 1 when the user has a grant row for it
		// and 0 otherwise, and 0 for all children when USER_ID is empty; this costs one extra
		// query per child. USER_ID must not be null.
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=2 AND F_ID ='"+F_ID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			if(USER_ID.length()>0){
				Record rec0=existsUserMod(USER_ID,rec.getString("MOD_ID"));
				if(rec0.isEmpty()){
					rec.put("HAS", 0);
					continue;
				}else{
					rec.put("HAS", 1);
					continue;
				}
			}else{
				rec.put("HAS", 0);
			}
		}
		return recs;
	}
	/**
	 * 更新子模块的SYS_ID为其父模块的SYS_ID
	 * @param MOD_ID 一级模块编号,为空时更新全部一级模块
	 * @return 始终返回true
	 */
	@Override
	public boolean flashSonModSysId(String MOD_ID){
		// The level-1 rows are read through the write executor. An empty MOD_ID selects every
		// level-1 module.
		SQLExecutor se = getSqlExecutor();
		String sql = "SELECT * FROM " + this.modTable+" WHERE  MOD_LEVEL=1 ";
		if(MOD_ID.length()>0){
			sql+=" AND MOD_ID='"+MOD_ID+"'";
		}
		RecordSet recs=se.executeRecordSet(sql, null);
		List<String> ls=new ArrayList<String>();
		for(Record r:recs){
			// Builds one UPDATE per parent and sends all of them in a single executeUpdate(List)
			// call. For example, parent A with SYS_ID S sets SYS_ID S on every level-2 row whose
			// F_ID is A.
			String sql1="UPDATE "+this.modTable+" SET SYS_ID='"+r.getString("SYS_ID")+"' WHERE  MOD_LEVEL=2 ";
			sql1+=" AND F_ID='"+r.getString("MOD_ID")+"'";
			ls.add(sql1);
		}
		se.executeUpdate(ls);
		return true;
	}
	@Override
	public RecordSet getUserSystem(String USER_ID){
		SQLExecutor se = read_getSqlExecutor();
		// Lists systems that own at least one level-1 module the user holds a row for. This
		// depends on the parent grant rows that the grant methods insert.
		String sql = "SELECT * FROM " + this.systemTable + " WHERE SYS_ID IN (SELECT SYS_ID FROM "+modTable+" WHERE MOD_LEVEL=1 AND MOD_ID IN (SELECT MOD_ID FROM "+this.userModTable+" WHERE USER_ID='"+USER_ID+"'))";
		sql+=" ORDER BY SYS_ID";
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	@Override
	public RecordSet getModAllBySysId(String USER_ID,String SYS_ID){
		String sql="";
		SQLExecutor se = read_getSqlExecutor();
		// Keeps the level-1 modules the user holds, filtered by SYS_ID when it is non-empty. Each
		// one gets "SON" holding only its granted children.
		sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=1 ";
		if(SYS_ID.length()>0){
			sql+=" AND SYS_ID='"+SYS_ID+"' ";
		}
		sql+=" AND MOD_ID IN (SELECT MOD_ID FROM "+this.userModTable+" WHERE USER_ID='"+USER_ID+"')";
		sql+=" ORDER BY SORT";
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			rec.put("SON", getModSonMine(USER_ID,rec.getString("MOD_ID")));
		}
		return recs;
	}
	@Override
	public RecordSet getModAll(String USER_ID,String MOD_NAME,String SYS_ID) { 
		String sql="";
		SQLExecutor se = read_getSqlExecutor();
		if(MOD_NAME.length()>0){
			// A name search returns a level-1 module when its own name contains the text, or when
			// any level-2 module naming it as F_ID contains the text. For example, "log" returns
			// parent P when P has a child named "Login". The SYS_ID filter applies to the returned
			// rows.
			sql = "SELECT * FROM " + this.modTable +" WHERE ((MOD_NAME LIKE '%"+esc(MOD_NAME)+"%' AND MOD_LEVEL=1) OR (MOD_ID in (SELECT F_ID FROM "+this.modTable+" WHERE MOD_NAME LIKE '%"+esc(MOD_NAME)+"%' AND MOD_LEVEL=2 )))";
			if(SYS_ID.length()>0){
				sql+=" AND SYS_ID='"+SYS_ID+"' ";
			}
			sql+=" ORDER BY SORT";
		}else{
			sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=1 ";
			if(SYS_ID.length()>0){
				sql+=" AND SYS_ID='"+SYS_ID+"' ";
			}
			sql+=" ORDER BY SORT";
		}
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			// Each returned module gets all its children with per-child HAS, then its own HAS from
			// the user's grant row.
			rec.put("SON", getModSon(USER_ID,rec.getString("MOD_ID")));
			
			if(USER_ID.length()>0){
				Record rec0=existsUserMod(USER_ID,rec.getString("MOD_ID"));
				if(rec0.isEmpty()){
					rec.put("HAS", 0);
					continue;
				}else{
					rec.put("HAS", 1);
					continue;
				}
			}else{
				rec.put("HAS", 0);
			}
		}
		return recs;
	}
	
	@Override
	public RecordSet getModSonAll(String USER_ID) { 
		// Returns URL and id of each level-2 module the user holds, through an inner join on
		// MOD_ID.
		String sql="SELECT m.MOD_URL,m.MOD_ID FROM "+modTable+" m INNER JOIN "+this.userModTable
				+" u ON u.MOD_ID=m.MOD_ID WHERE m.MOD_LEVEL=2 AND u.USER_ID='"+USER_ID+"'";
		
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		return recs;
	}
	
	
	/**
	 * 用户角色授权
	 * @USER_ID 	用户编号
	 * @MOD_ID		模块编号
	 */
	//保存用户角色授权(子模块)
	public boolean saveUserMod(String USER_ID, String MOD_ID) {
		// Accepts only level-2 modules and returns false when the user already holds this one.
		Record rec_mod=singleModBase(MOD_ID);
		if(rec_mod.getInt("MOD_LEVEL")!=2) return false;
		
		Record rec=existsUserMod(USER_ID,MOD_ID);
		if(!rec.isEmpty()) return false;
		
		SQLExecutor se = getSqlExecutor();
		String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
		sql0+=" AND USER_ID = '"+USER_ID+"' ";
		sql0+=" AND MOD_ID = '"+rec_mod.getString("F_ID")+"' ";
		// The parent row is looked up through the write executor and inserted before the child
		// when absent. The return value reflects only the child insert.
		Record parent_user_mod=se.executeRecord(sql0, null);
		if(parent_user_mod.isEmpty()){
			String sql01 = "INSERT INTO " + this.userModTable
					+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
					+ USER_ID
					+ "','"
					+rec_mod.getString("F_ID")+ "','1','"+ rec_mod.getString("F_ID")
					+ "') ";
			se.executeUpdate(sql01);
		}
		
		String sql = "INSERT INTO " + this.userModTable
				+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
				+ USER_ID
				+ "','"
				+ MOD_ID
				+ "','" + rec_mod.getString("MOD_LEVEL")+ "','"+ rec_mod.getString("F_ID")
				+ "') ";
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	//保存用户角色授权(单个各模块)
	@Override
	public boolean saveUserModSingle(String USER_ID, String MOD_ID) {
		// Toggles one level-2 grant: an existing grant is removed, otherwise one is added together
		// with its parent row.
		Record rec_mod=singleModBase(MOD_ID);
		SQLExecutor se = getSqlExecutor();
		
		if(rec_mod.getInt("MOD_LEVEL")!=2) return false;
		
		Record rec=existsUserMod(USER_ID,MOD_ID);
		if(!rec.isEmpty()){//如果有此用户-模块关联:
			// F_ID comes from the grant row rather than the module row, so sibling cleanup follows
			// what was stored.
			String F_ID=rec.getString("F_ID");
			
			boolean b=deleteUserModOnly(USER_ID,MOD_ID);
			if(b){ //如果删除成功,查看是否还有同父级的兄弟模块,有->不删父;没有->删父
				String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
				sql0+=" AND USER_ID = '"+USER_ID+"' ";
				sql0+=" AND F_ID = '"+F_ID+"' AND MOD_LEVEL=2";
				RecordSet brother_user_mod=se.executeRecordSet(sql0, null);
				// When no level-2 grants under the same parent remain for this user, the parent
				// row goes too. The result still reports only the child delete.
				if(brother_user_mod.size()<=0){
					deleteUserModOnly(USER_ID,F_ID);
				}
			}
			return b;
		}else{
			
			String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
			sql0+=" AND USER_ID = '"+USER_ID+"' ";
			sql0+=" AND MOD_ID = '"+rec_mod.getString("F_ID")+"' ";
			Record parent_user_mod=se.executeRecord(sql0, null);
			if(parent_user_mod.isEmpty()){
				String sql01 = "INSERT INTO " + this.userModTable
						+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
						+ USER_ID
						+ "','"
						+rec_mod.getString("F_ID")+ "','1','"+ rec_mod.getString("F_ID")
						+ "') ";
				se.executeUpdate(sql01); //add 父级
			}
			
			String sql = "INSERT INTO " + this.userModTable
					+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
					+ USER_ID
					+ "','"
					+ MOD_ID
					+ "','" + rec_mod.getString("MOD_LEVEL")+ "','"+ rec_mod.getString("F_ID")
					+ "') ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}
	}
	
	@Override
	public boolean saveUserModSingleAdd(String USER_ID, String MOD_ID ,int ADD) {
		// ADD 0 removes and any other value adds. A module whose level is not 2 is handled as a
		// parent together with all of its children.
		Record rec_mod=singleModBase(MOD_ID);
		SQLExecutor se = getSqlExecutor();
		if(rec_mod.getInt("MOD_LEVEL")!=2){
			if(ADD==0){//删
				// Removing a parent first deletes each level-2 grant under it for this user, then
				// the parent row; only the parent delete decides the result.
				String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
				sql0+=" AND USER_ID = '"+USER_ID+"' ";
				sql0+=" AND F_ID = '"+MOD_ID+"' AND MOD_LEVEL=2";
				RecordSet son_user_mod=se.executeRecordSet(sql0, null);
				for(Record r:son_user_mod){
					deleteUserModOnly(USER_ID,r.getString("MOD_ID"));
				}
				boolean b=deleteUserModOnly(USER_ID,MOD_ID);
				return b;
			}else{//增:一级模块,连同其所有子模块一起授权
				// Children are read from the module table, so every child of the parent is
				// granted. Children already held are skipped, and each new row gets level 2 and
				// F_ID equal to MOD_ID.
				String sql0 = "SELECT MOD_ID FROM " + this.modTable+" WHERE 1=1 ";
				sql0+=" AND F_ID = '"+MOD_ID+"' AND MOD_LEVEL=2 ";//所有的孩子
				RecordSet son_user_mod=se.executeRecordSet(sql0, null);
				for(Record r:son_user_mod){
					if(!existsUserMod(USER_ID,r.getString("MOD_ID")).isEmpty()) continue;
					String sql01 = "INSERT INTO " + this.userModTable
							+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"+USER_ID+"','"+r.getString("MOD_ID")+"','2','"
							+ MOD_ID+ "') ";
					se.executeUpdate(sql01); //add 子模块
				}
				// Returns true when the parent row already existed, even if no child was added.
				if(!existsUserMod(USER_ID,MOD_ID).isEmpty()) return true;
				String sql = "INSERT INTO " + this.userModTable
						+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
						+ USER_ID
						+ "','"
						+ MOD_ID
						+ "','1','"+ MOD_ID
						+ "') ";
				long n = se.executeUpdate(sql);
				return n > 0;
			}
		}else{
			// Level-2 modules follow the same steps as saveUserModSingle. ADD fixes the direction,
			// so removing an absent grant or adding a held one returns false.
			Record rec=existsUserMod(USER_ID,MOD_ID);
			
			if(ADD==0){//删除
				if(rec.isEmpty()){
					return false;
				}
				String F_ID=rec.getString("F_ID");
				
				boolean b=deleteUserModOnly(USER_ID,MOD_ID);
				if(b){ //如果删除成功,查看是否还有同父级的兄弟模块,有->不删父;没有->删父
					String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
					sql0+=" AND USER_ID = '"+USER_ID+"' ";
					sql0+=" AND F_ID = '"+F_ID+"' AND MOD_LEVEL=2";
					RecordSet brother_user_mod=se.executeRecordSet(sql0, null);
					if(brother_user_mod.size()<=0){
						deleteUserModOnly(USER_ID,F_ID);
					}
				}
				return b;
			}else{//add
				if(!rec.isEmpty()){//有关联
					return false;
				}
				String sql0 = "SELECT MOD_ID FROM " + this.userModTable+" WHERE 1=1 ";
				sql0+=" AND USER_ID = '"+USER_ID+"' ";
				sql0+=" AND MOD_ID = '"+rec_mod.getString("F_ID")+"' ";
				Record parent_user_mod=se.executeRecord(sql0, null);
				if(parent_user_mod.isEmpty()){//父级无关联
					String sql01 = "INSERT INTO " + this.userModTable
							+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
							+ USER_ID
							+ "','"
							+rec_mod.getString("F_ID")+ "','1','"+ rec_mod.getString("F_ID")
							+ "') ";
					se.executeUpdate(sql01); //add 父级
				}
				
				String sql = "INSERT INTO " + this.userModTable
						+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"+ USER_ID+ "','"+ MOD_ID+ "','" 
						+ rec_mod.getString("MOD_LEVEL")+ "','"+ rec_mod.getString("F_ID")+ "') ";
				long n = se.executeUpdate(sql);
				return n > 0;
			}
		}
	}
	@Override
	public boolean saveUserModSingleAddForUserNew(String USER_ID, String MOD_ID ) {
		// Inserts a single row with level and F_ID copied from the module row. It makes no
		// duplicate check and adds no parent row.
		Record rec_mod=singleModBase(MOD_ID);
		
		SQLExecutor se = getSqlExecutor();
		String sql = "INSERT INTO " + this.userModTable+ " (USER_ID, MOD_ID,MOD_LEVEL, F_ID)"+
			" VALUES ('"+ USER_ID+ "','"+ MOD_ID+ "','" + rec_mod.getInt("MOD_LEVEL")+"','"+rec_mod.getString("F_ID") + "') ";
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	

	@Override
	public Record existsUserMod(String USER_ID, String MOD_ID) {
		// Returns MOD_ID, F_ID and MOD_LEVEL of the first matching row, or an empty record, read
		// from the read database.
		String sql="SELECT MOD_ID,F_ID,MOD_LEVEL FROM " + this.userModTable+" WHERE 1=1 ";
		
		sql+=" AND USER_ID = '"+USER_ID+"' ";
		sql+=" AND MOD_ID = '"+MOD_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}

	@Override
	public Record existsUserModByName(String USER_ID, String MOD_URL) {
		// Matches by module URL: the user's grant row for any module whose MOD_URL equals the
		// given value.
		String sql="SELECT MOD_ID,F_ID,MOD_LEVEL FROM " + this.userModTable+" WHERE 1=1 ";
		sql+=" AND USER_ID = '"+USER_ID+"' ";
		sql+=" AND MOD_ID  IN ";
		sql+="(SELECT MOD_ID FROM "+modTable+" WHERE MOD_URL='"+MOD_URL+"')";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	
	/**
	 * 保存用户模块
	 * */
	@Override
	public int saveUserMods(String USER_ID, String MOD_IDS) {
		// Replaces the user's whole grant set. Every row is deleted, then each comma-separated id
		// goes through saveUserMod. For "a,b,x", where a and b are children and x is level 1, the
		// count is 2 and x is dropped.
		deleteUserMod(USER_ID);
		int n = 0;
		List<String> ls_mods = StringUtils2.splitList(MOD_IDS, ",", true);
		for (String mod : ls_mods) {
			boolean b = saveUserMod(USER_ID, mod);
			if (b) {
				n++;
			}
		}
		return n;
	}
	public RecordSet getUserModSon(String USER_ID,String F_ID){
		// Includes only children held as level-2 rows by the user, ordered by SORT.
		String sql = "SELECT MOD_NAME,MOD_URL,MOD_ID FROM " + this.modTable+" WHERE MOD_LEVEL=2 AND F_ID='"+F_ID+"' ";
		sql+="AND MOD_ID IN (SELECT MOD_ID FROM "+this.userModTable+" WHERE USER_ID='"+USER_ID+"' AND MOD_LEVEL=2) ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			
			// USTR joins name and URL with "#" after removing ".html". For example, name "Users"
			// and URL "user/list.html" give "Users#user/list".
			rec.put("USTR", rec.getString("MOD_NAME")+"#"+rec.getString("MOD_URL").replace(".html", ""));
		}
		return recs;
	}
	public boolean  deleteUserMod(String USER_ID){
		// Removes every grant row of the user and returns true when at least one row was deleted.
		String sql = "DELETE FROM " + this.userModTable + " WHERE USER_ID='"
				+  esc(USER_ID)+  "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	public boolean  deleteUserModOnly(String USER_ID,String MOD_ID){
		// Returns false when no row matched, and the toggle methods rely on that to skip parent
		// cleanup.
		String sql = "DELETE FROM " + this.userModTable + " WHERE USER_ID='"
				+  esc(USER_ID)+  "' AND MOD_ID='"+esc(MOD_ID)+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public RecordSet getAllUserMods(String USER_ID){
		// Lists level-1 modules the user holds a row for, in SORT order.
		String sql = "SELECT MOD_NAME,MOD_ID FROM " + this.modTable+" WHERE MOD_LEVEL=1 ";
		sql+="AND MOD_ID IN (SELECT MOD_ID FROM "+this.userModTable+" WHERE USER_ID='"+USER_ID+"') ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			RecordSet recordSet=getUserModSon(USER_ID,rec.getString("MOD_ID"));
			String SON_STR=recordSet.joinColumnValues("USTR", "!");
			// BIG_STR is the parent name, then "*", then the children's USTR values joined with
			// "!". For example, "Admin*Users#user/list!Roles#role/list".
			rec.put("BIG_STR", rec.getString("MOD_NAME")+"*"+SON_STR);
		}
		return recs;
	}


	@Override
	public RecordSet getDeptModAll(String DEPARTMENT_ID) {
		// Unlike the user tree, this lists every level-1 module with no system filter. HAS comes
		// from dept-mod rows, and it is 0 when DEPARTMENT_ID is empty.
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			rec.put("SON", getDeptModSon(DEPARTMENT_ID,rec.getString("MOD_ID")));
			
			if(DEPARTMENT_ID.length()>0){
				Record rec0=existsDeptMod(DEPARTMENT_ID,rec.getString("MOD_ID"));
				if(rec0.isEmpty()){
					rec.put("HAS", 0);
					continue;
				}else{
					rec.put("HAS", 1);
					continue;
				}
			}else{
				rec.put("HAS", 0);
			}
		}
		return recs;
	}
	
	public RecordSet getDeptModSon(String DEPARTMENT_ID,String F_ID){
		// Same flagging as getModSon, but against department grants. DEPARTMENT_ID must not be
		// null.
		String sql = "SELECT * FROM " + this.modTable+" WHERE 1=1 AND MOD_LEVEL=2 AND F_ID ='"+F_ID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs=se.executeRecordSet(sql, null);
		for(Record rec:recs){
			if(DEPARTMENT_ID.length()>0){
				Record rec0=existsDeptMod(DEPARTMENT_ID,rec.getString("MOD_ID"));
				if(rec0.isEmpty()){
					rec.put("HAS", 0);
					continue;
				}else{
					rec.put("HAS", 1);
					continue;
				}
			}else{
				rec.put("HAS", 0);
			}
		}
		return recs;
	}
	
	public Record existsDeptMod(String DEPARTMENT_ID, String MOD_ID) {
		// Returns the first dept-mod row for the pair, or an empty record.
		String sql="SELECT MOD_ID,F_ID,MOD_LEVEL FROM " + this.deptModTable+" WHERE 1=1 ";
		
		sql+=" AND DEPARTMENT_ID = '"+DEPARTMENT_ID+"' ";
		sql+=" AND MOD_ID = '"+MOD_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	
	public boolean  deleteDeptModOnly(String DEPARTMENT_ID,String MOD_ID){
		// Deletes one department-module pair and returns false when nothing matched.
		String sql = "DELETE FROM " + this.deptModTable + " WHERE DEPARTMENT_ID='"
				+  DEPARTMENT_ID+  "' AND MOD_ID='"+MOD_ID+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	//机构授权--保存单个模块授权
	@Override
	public boolean saveDeptModSingleAdd(String DEPARTMENT_ID, String MOD_ID,int ADD) {
		// Only level-2 modules are accepted, so ADD 0 or any other value is checked against the
		// child's own grant first.
		Record rec_mod=singleModBase(MOD_ID);
		SQLExecutor se = getSqlExecutor();
		if(rec_mod.getInt("MOD_LEVEL")!=2) return false;
		
		Record rec=existsDeptMod(DEPARTMENT_ID,MOD_ID);
		
		if(ADD==0){//删除
			if(rec.isEmpty()){
				return false;
			}
			String F_ID=rec.getString("F_ID");//父级编号
			
			boolean b=deleteDeptModOnly(DEPARTMENT_ID,MOD_ID);
			// When the department holds no level-2 grants left under the same parent, the parent
			// row is deleted too.
			if(b){ //如果删除成功,查看是否还有同父级的兄弟模块,有->不删父;没有->删父
				String sql0 = "SELECT MOD_ID FROM " + this.deptModTable+" WHERE 1=1 ";
				sql0+=" AND DEPARTMENT_ID = '"+DEPARTMENT_ID+"' ";
				sql0+=" AND F_ID = '"+F_ID+"' AND MOD_LEVEL=2";//兄弟姐妹
				RecordSet brother_user_mod=se.executeRecordSet(sql0, null);
				if(brother_user_mod.size()<=0){//没有兄弟模块
					deleteDeptModOnly(DEPARTMENT_ID,F_ID);
				}
			}
			return b;
		}else{//add
			if(!rec.isEmpty()){//有关联
				return false;
			}
			// Adding a child inserts the department's parent row when absent, then the child row.
			String sql0 = "SELECT MOD_ID FROM " + this.deptModTable+" WHERE 1=1 ";//查询父级是否已关联
			sql0+=" AND DEPARTMENT_ID = '"+DEPARTMENT_ID+"' ";
			sql0+=" AND MOD_ID = '"+rec_mod.getString("F_ID")+"' ";
			Record parent_user_mod=se.executeRecord(sql0, null);
			if(parent_user_mod.isEmpty()){//父级无关联
				String sql01 = "INSERT INTO " + this.deptModTable
						+ " (DEPARTMENT_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"
						+ DEPARTMENT_ID
						+ "','"
						+rec_mod.getString("F_ID")+ "','1','"+ rec_mod.getString("F_ID")
						+ "') ";
				se.executeUpdate(sql01); //add 父级
			}
			String sql = "INSERT INTO " + this.deptModTable
					+ " (DEPARTMENT_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"+ DEPARTMENT_ID+ "','"+ MOD_ID+ "','" 
					+ rec_mod.getString("MOD_LEVEL")+ "','"+ rec_mod.getString("F_ID")+ "') ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}
	}
	@Override
	public RecordSet getAllDeptMod(String DEPARTMENT_ID) {
		// Returns the department's grant rows as stored, both levels.
		String sql = "SELECT * FROM " + this.deptModTable+" WHERE DEPARTMENT_ID='"+DEPARTMENT_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecordSet(sql, null);
	}
	@Override
	public boolean getAllDeptMod1(String USER_ID) {
		SQLExecutor se = getSqlExecutor();
		// Works on user grants: for each record that getUserIdAll returns for USER_ID, it rebuilds
		// that user's level-1 rows from the F_IDs still present.
		RecordSet recs=GlobalLogics.getUser().getUserIdAll(USER_ID);
		//按已授权的子模块重建每个用户的一级模块授权
		for(Record user:recs){
			// Level-1 rows are cleared first, so the parents written afterwards come only from the
			// user's remaining rows.
			se.executeUpdate("DELETE FROM t_sys_user_mod WHERE USER_ID='"+user.getString("USER_ID")+"' AND MOD_LEVEL=1");
			String sql = "SELECT DISTINCT(F_ID) FROM t_sys_user_mod WHERE USER_ID='" + user.getString("USER_ID") + "' ";
			RecordSet allFid = se.executeRecordSet(sql, null);
			for (Record r : allFid) {
				String sql2 = "SELECT * FROM t_sys_user_mod WHERE USER_ID='" + user.getString("USER_ID") + "' AND MOD_ID='" + r.getString("F_ID") + "' AND F_ID='" + r.getString("F_ID") + "' ";
				RecordSet allFid2 = se.executeRecordSet(sql2, null);
				// Inserts a parent row only when no row already has MOD_ID and F_ID both equal to
				// that F_ID. The method always returns true.
				if(allFid2.size()<=0){
					String sql3 = "INSERT INTO t_sys_user_mod (USER_ID, MOD_ID,MOD_LEVEL, F_ID) VALUES ('"+user.getString("USER_ID")+"','"+r.getString("F_ID")+ "','1','"+ r.getString("F_ID")+ "') ";
					se.executeUpdate(sql3);
				}
			}
			
		}
		
		return true;
	}
	
	/**
	 * 按模块表同步用户模块表中的F_ID
	 * @return 始终返回true
	 */
	@Override
	public boolean updateAllFid() {
		SQLExecutor se = getSqlExecutor();
		// For each distinct module in user-mod, reads its module row and writes that row's F_ID
		// into every grant row for the module.
		RecordSet recs=se.executeRecordSet("SELECT DISTINCT(MOD_ID) FROM t_sys_user_mod  ");
		for(Record m:recs){
			String sql="SELECT * FROM t_sys_mod WHERE MOD_ID='"+m.getString("MOD_ID")+"' ";
			Record a=se.executeRecord(sql, null);
			se.executeUpdate("UPDATE t_sys_user_mod SET F_ID='"+a.getString("F_ID")+"' WHERE MOD_ID='"+m.getString("MOD_ID")+"' ");
		}
		return true;
	}



}
