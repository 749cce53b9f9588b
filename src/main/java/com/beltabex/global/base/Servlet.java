/*
 * Declares the request-facing layer: each method reads its arguments from a JsonParams and returns
 * a plain Object, matching the lookup, list, create and remove operations of Service.
 */
package com.beltabex.global.base;

import com.mirifen.repertory.channel.utils.JsonParams;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;

public interface Servlet {
    Object getById(JsonParams params) throws NotFoundOrderException;

    Object getByCode(JsonParams params) throws NotFoundOrderException;

    Object getList(JsonParams params);

    Object create(JsonParams params) throws ServiceException;

    /**
     * This method also declares RepeatExistError, beyond the three exceptions that
     * Service.removeByCode declares.
     */
    Object removeByCode(JsonParams params) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError;
}
