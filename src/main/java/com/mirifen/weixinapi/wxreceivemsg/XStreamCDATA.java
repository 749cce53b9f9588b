/*
 * Marker annotation for fields, with no members, kept at runtime so reflection can see it;
 * TextMessage puts it on Content.
 */
package com.mirifen.weixinapi.wxreceivemsg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XStreamCDATA {

}
