/*
 * A TableMap bound to one table name. It takes key-value pairs as flat string arrays and turns
 * them into select, delete or save calls through SqlEx. Values are escaped before they are quoted.
 */
package com.mirifen.repertory.channel.utils.sql;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.HashMap;
import java.util.Map;

/**
 * TableMap简单实现!
 * <br/><br/><br/><br/>
 *
 */
class SimpleTableMap implements TableMap {
	
	/**表名*/
	private String tableName;
	
	SimpleTableMap(String tableName){
		this.tableName = tableName;
	}
	
	@Override
	public RecordSet findsEq(String... where) {
		// Delegates with cacheMin 0.
		return findsEq(0, where);
	}
	
	@Override
	public RecordSet findsEq(int cacheMin, String... where) {
		check(where);
		
		// Starting from "1=1" lets every pair be added as another condition.
		SqlEx.Select select = SqlEx.dql(cacheMin).select("*").from(tableName).where("1=1");
		
		String key,val;
		for(int i=0;i<where.length;i+=2){
			int keyIndex = i;		//%2 == 0 = key
			int valIndex = i+1;		//%2 == 1 = value
			
			key = where[keyIndex];
			val = where[valIndex];
			
			// Pairs with a null or empty value are dropped, so findsEq("NAME","a","CODE","")
			// filters on NAME alone.
			select.andIf( val != null && !val.isEmpty(), key+"='"+escape(val)+"'");
		}
		
		return select.toRecordSet();
	}
	
	@Override
	public boolean remove(String... where) {
		check(where);
		// check accepts zero arguments, so a delete with no conditions is refused here.
		if( where.length == 0 ){
			throw new ServerException("删除必须带条件");
		}

		SqlEx sql = SqlEx.delete(tableName).where("1=1");
		String key,val;
		for(int i=0;i<where.length;i+=2){
			int keyIndex = i;		//%2 == 0 = key
			int valIndex = i+1;		//%2 == 1 = value
			
			key = where[keyIndex];
			val = where[valIndex];
			
			// Empty values are not skipped here. A null value becomes the text null, giving key =
			// 'null'.
			sql.and(key+" = '"+escape(val)+"'");
		}
		
		return sql.toResult();
	}
	
	@Override
	public boolean put(String... keyVal) {
		check(keyVal);
		
		Map<String, Object> map = new HashMap<>();
		//数据转换
		for(int i=0;i<keyVal.length;i+=2){
			int keyIndex = i;		//%2 == 0 = key
			int valIndex = i+1;		//%2 == 1 = value
			
			String key = keyVal[keyIndex];
			String val = keyVal[valIndex];
			
			// When a key repeats, the later value wins.
			map.put(key, val);
		}
	
		return SqlEx.getExe().save(tableName, map);
	}
	
	@Override
	public int size() {
		return (int) SqlEx.dql().select("count(1) c").from(tableName).toRecord().getInt("c");
	}
	
	private void check(String[] keyVal) throws ServerException{
		// An odd count such as ("A","1","B") throws.
		if( keyVal.length % 2 != 0 ){
			throw new ServerException("条件必须成对" );
		}
	}
	
	private static String escape(String val){
		if( val == null ){
			return null;
		}
		// Backslashes and single quotes are doubled, so O'Brien becomes O''Brien and a\b becomes
		// a\\b.
		return val.replace("\\", "\\\\").replace("'", "''");
	}
}
