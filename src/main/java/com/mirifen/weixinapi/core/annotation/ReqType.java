package com.mirifen.weixinapi.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the WeChat call a request parameter class stands for; WeiXinReqService maps the name to
 * the interface address.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface ReqType {
	// With the empty default, no entry in REQ matches, so WeiXinReqService refuses the class.
	String value() default "";
}
