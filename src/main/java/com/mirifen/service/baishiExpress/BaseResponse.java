/*
 * A type with no members, used as the return type of BaseRequest.makeResponse.
 */
package com.mirifen.service.baishiExpress;

public interface BaseResponse {}
