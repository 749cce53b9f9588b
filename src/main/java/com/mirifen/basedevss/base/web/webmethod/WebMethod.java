/*
 * Runtime-retained method annotation, readable by reflection, taking a required array of strings.
 */
package com.mirifen.basedevss.base.web.webmethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WebMethod {

	String[] value();
}
