/*
 * Names the two forms in which an HTTP call's result can be returned: text or bytes.
 */
package com.mirifen.service.alipay.util.httpClient;

public enum HttpResultType {
	/**字符类型返回结果*/
	STRING,
	/**字节类型返回结果*/
	BYTES
}
