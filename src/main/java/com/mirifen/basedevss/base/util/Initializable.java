package com.mirifen.basedevss.base.util;

/**
 * 初始接口
 * 
 * 
 */
public interface Initializable {

	/**
	 * 初始方法
	 */
	void init();

	/**
	 * 销毁方法
	 */
	void destroy();
}
