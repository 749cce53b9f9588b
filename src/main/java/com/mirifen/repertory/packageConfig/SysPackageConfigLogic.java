package com.mirifen.repertory.packageConfig;

import com.mirifen.basedevss.base.data.Record;

/**
 * Package config operations by package id; spec and price are kept as strings.
 */
public abstract interface SysPackageConfigLogic
{ 

	/**
	 * 保存数据
	 * @param spec
	 * @param price
	 * @return
	 */
	public boolean savePackageConfig(String spec,String price);
	
	/**
	 * 删除数据
	 * @param packageId
	 * @return
	 */
	public boolean deletePackageConfig(String packageId);
	
	/**
	 * 获取单条信息
	 * @param packageId
	 * @return
	 */
	public Record getSinglePackageConfigBase(String packageId);
	
	
	  /**
	    * 获取所有包装配置
	    * @return
	    */
	public Record getPackageConfigPageList();
	    	
    /**
     * 更新数据
     * @param packageId
     * @param spec
     * @param price
     * @return
     */
	public boolean updatePackageConfig(String packageId, String spec, String price);
	

}
