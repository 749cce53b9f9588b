/*
 * Turns any throwable into a ServerException whose code depends on its type.
 */
package com.mirifen.basedevss.base.util;

import com.mirifen.basedevss.ServerException;

public class ErrorUtils {


    /**
     * 将异常错误包裹起来
     * @param t
     * @return
     */
    public static ServerException wrapResponseError(Throwable t) {
        // IllegalArgumentException maps to code 9777, ServerException keeps its own code, and
        // anything else gets 9888. All three keep the message.
        if (t instanceof IllegalArgumentException) {
            IllegalArgumentException e = (IllegalArgumentException) t;
            return new ServerException(9777, e.getMessage(), new Object[0]);
        }
        if (t instanceof ServerException) {
            ServerException e = (ServerException) t;
            return new ServerException(e.code, e.getMessage(), new Object[0]);
        }

        return new ServerException(9888, t.getMessage(), new Object[0]);
    }

}
