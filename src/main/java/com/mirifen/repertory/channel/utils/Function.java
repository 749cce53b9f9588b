/*
 * A one-method callback from T to R that may throw ServerException.
 */
package com.mirifen.repertory.channel.utils;

import com.mirifen.basedevss.ServerException;

public interface Function<T,R> {
    R call(T t)  throws ServerException;
}
