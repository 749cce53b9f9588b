/*
 * Declares the business layer over a record type: BEAN is the stored form and BO the form handed
 * to callers, with toBO converting one into the other. Lookup misses, refused edits and failed
 * creation are reported through the declared checked exceptions such as NotFoundOrderException and
 * UnmodifiableOrderException.
 */
package com.beltabex.global.base;

import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;

import java.util.List;

public interface Service<BO, BEAN> {

    void checkIsAllowEdit(BO bo) throws UnmodifiableOrderException, NotAuthorityException;

    String newCode();

    BO toBO(BEAN bean);

    BO getById(String f_id) throws NotFoundOrderException;

    BO getByCode(String f_no) throws NotFoundOrderException;

    List<BO> getList(String top, String keyword, String sort, int type);

    boolean create(BO bo) throws NotCreateOrderException;

    boolean removeByCode(String f_no) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException;
}
