package com.mirifen.repertory.channel.utils.interceptor;

/**
 * Cglib 的标识性接口
 * <br/><br/><br/>
 * 
 */
public interface Cglib {
	
}
