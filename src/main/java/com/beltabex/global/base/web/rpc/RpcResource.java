package com.beltabex.global.base.web.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that RpcServer fills with the service published under the path value, e.g.
 * "/storageRpcService".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RpcResource {
    // Compared exactly with the published names, which start with '/' and a lower-case letter.
    String value();
}
