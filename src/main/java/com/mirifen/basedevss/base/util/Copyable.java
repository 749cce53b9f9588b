package com.mirifen.basedevss.base.util;

/**
 * 拷贝接口
 * 
 * @param <T>
 */
public interface Copyable<T> {

	/**
	 * 拷贝接口
	 * 
	 * @return
	 */
	T copy();
}
