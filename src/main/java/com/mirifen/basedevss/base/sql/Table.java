package com.mirifen.basedevss.base.sql;

/**
 * 根据主键查询
 * 
 */
public interface Table {
	/**
	 * @return 获取返回表的切分分表数量
	 */
	int getShardCount();

	/**
	 * 按索引返回分表
	 * 
	 * @param index
	 * @return
	 */
	ShardResult getShard(int index);
	
	/**
	 * 按主键返回分表
	 * @param id
	 * @return
	 */
	ShardResult shard(Object id);
}
