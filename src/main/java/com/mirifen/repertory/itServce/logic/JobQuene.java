/*
 * Builds SQL against the t_sys_it_jobquene table. It covers an insert for a new job, single-column
 * updates matched on JOB_ID, a filtered paged query with a total count, and distinct lists of
 * executors and proposers joined with their user records. Write methods return a Transaction
 * rather than a result. String values placed in WHERE clauses go through escapeSql, and ORDER BY
 * text must pass isOrderByList.
 */
package com.mirifen.repertory.itServce.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import org.springframework.stereotype.Repository;

@Repository
public class JobQuene {

	/**
	 * OVER_ODD always starts at 0 and CREATE_TIME is taken from DateUtils.now(), so callers supply
	 * neither.
	 */
	public Transaction createJobQuene(String id,String title,String content,String remark,String userId_exe,String  userId_poser,int status,int sort,float clock){
		return SqlEx.transaction().addEx(SqlEx.insert("t_sys_it_jobquene").column("JOB_ID", "TITLE","CONTENT","REMARK",
				"OVER_ODD","SORT", "CREATE_TIME", "USER_ID_EXECUTOR","USER_ID_PROPOSER", "STATUS","CLOCK")
				.value(id, title,content,remark,0,sort,DateUtils.now(),userId_exe,userId_poser, status,clock));

	}

	/**
	 * Each update method builds a one-column UPDATE matched on JOB_ID, so no row changes if the id
	 * is unknown.
	 */
	public Transaction update_remark(String jobId, String remark){
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_it_jobquene")
				.column("REMARK").value(remark)
				.where("JOB_ID ='"+escapeSql(jobId)+"'"));
	}
	
	public Transaction update_sort(String jobId,String sort){
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_it_jobquene")
				.column("SORT").value(sort)
				.where("JOB_ID ='"+escapeSql(jobId)+"'"));
	}
	
	public Transaction update_clock(String jobId,String CLOCK){
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_it_jobquene")
				.column("CLOCK").value(CLOCK)
				.where("JOB_ID ='"+escapeSql(jobId)+"'"));
	}
	public Transaction update_status(String jobId,String status){
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_it_jobquene")
				.column("STATUS").value(status)
				.where("JOB_ID ='"+escapeSql(jobId)+"'"));
	}
	
	
	public Transaction update_overOdd(String jobId,String OVER_ODD){
		return SqlEx.transaction().addEx(SqlEx.update("t_sys_it_jobquene")
				.column("OVER_ODD").value(OVER_ODD)
				.where("JOB_ID ='"+escapeSql(jobId)+"'"));
	}
	
	
	/**
	 * status and userId_poser must not be null because isEmpty is called on them; an empty string
	 * drops that filter.
	 */
	public Record query_job_limit(String orderBy,String userId_poser,String status,long begin,long size){
		RecordSet rs = SqlEx.dql()
				.select("*")
				.from("t_sys_it_jobquene")
				.where("1=1")
				.andIf(!status.isEmpty(), "STATUS = '"+escapeSql(status)+"'")
				.andIf(!userId_poser.isEmpty(), "USER_ID_PROPOSER = '"+escapeSql(userId_poser)+"'")
				.orderByIf(!orderBy.isEmpty() && isOrderByList(orderBy),orderBy)
				.limit(begin, size)
				.toRecordSet();
				
				
		// The count repeats the same filters without ordering or limit, so pageCount holds the
		// total number of matching rows, not a number of pages.
		long count = SqlEx.dql()		
						   .select("count(1) c")
						   .from("t_sys_it_jobquene")
						   .where("1=1")
						   .andIf(!status.isEmpty(), "STATUS = '"+escapeSql(status)+"'")
						   .andIf(!userId_poser.isEmpty(), "USER_ID_PROPOSER = '"+escapeSql(userId_poser)+"'")
						   .toRecord()
						   .getInt("c");
		return Record.of("result", rs,"pageCount",count);
	}
	
	
	/**
	 * The left join keeps executors that have no t_users row, with null name and department.
	 */
	public RecordSet query_user_exeAll(int cache){
		return SqlEx.dql(cache)
				.select("DISTINCT t1.USER_ID_EXECUTOR, t2.DISPLAY_NAME,t2.DEPARTMENT_ID")
				.from("t_sys_it_jobquene t1")
				.leftJoin("t_users t2 ON t1.USER_ID_EXECUTOR = t2.USER_ID")
				.toRecordSet();
	}
	
	public RecordSet query_user_poserAll(int cache){
		return SqlEx.dql(cache)
				.select("DISTINCT t1.USER_ID_PROPOSER, t2.DISPLAY_NAME,t2.DEPARTMENT_ID")
				.from("t_sys_it_jobquene t1")
				.leftJoin("t_users t2 ON t1.USER_ID_PROPOSER = t2.USER_ID")
				.toRecordSet();
	}
	
	
	
	public String genJobId(){
		
		return RandomUtils.generateStrId();
	}
	
	public int getInitStatus(){
		return 3;
	}
	
	public int getInitSort(){
		
		// The next sort value is one past the current maximum; for example, a largest SORT of 7
		// gives 8.
		return (int) (SqlEx.dql()
				.select("MAX(SORT) SORT")
				.from("t_sys_it_jobquene").toRecord().getInt("SORT")+1);
	}
	
	public float getInitClock(){
		return 0.0f;
	}

	// Accepts a comma-separated list of column names, each optionally followed by ASC or DESC
	private static boolean isOrderByList(String orderBy){
		// Splitting with -1 keeps empty parts, so "SORT," fails. "t1.SORT desc, CREATE_TIME"
		// passes because the (?i) flag accepts lowercase direction keywords.
		for (String part : orderBy.split(",", -1)) {
			if(!part.trim().matches("(?i)[A-Za-z_][A-Za-z0-9_.]*(\\s+(ASC|DESC))?")) return false;
		}
		return true;
	}

	// Escapes a value for use inside a single-quoted SQL literal; null is kept as is
	private static String escapeSql(String value){
		if(value == null) return null;
		// Backslashes and quotes are each doubled, so O'Brien becomes O''Brien.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
