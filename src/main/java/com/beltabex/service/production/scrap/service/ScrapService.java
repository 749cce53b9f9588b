package com.beltabex.service.production.scrap.service;

import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.core.data.TodoTaskService;
import com.beltabex.service.production.scrap.bean.ScrapRegionBean;
import com.beltabex.service.production.scrap.bean.ScrapTypeBean;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;

import java.util.List;

public interface ScrapService extends CodeBuild, TodoTaskService {

    boolean passScrap(String scrapCode, String userId) throws NotAuthorityException, NotFoundOrderException;

    boolean rollbackToWaitPass(String scrapCode, String userId) throws NotAuthorityException, NotFoundOrderException;

    /**
     * createScrap declares no checked exception, while updateScrap, removeScrap and
     * removeItemByScrapItemId declare both NotFoundOrderException and UnmodifiableOrderException.
     */
    boolean createScrap(ScrapBO vo);

    boolean removeItemByScrapItemId(List scrapItemIds) throws NotFoundOrderException, UnmodifiableOrderException;

    boolean updateScrap(ScrapBO vo) throws NotFoundOrderException, UnmodifiableOrderException;

    boolean removeScrap(String scrapId) throws UnmodifiableOrderException, NotFoundOrderException;

    ScrapBO getScrapByCode(String scrapCode) throws NotFoundOrderException;

    List<ScrapBO> getScrapList(String exeBeginTime, String exeEndTime,int factId);

    ScrapTypeBean getScrapTypeById(Integer id);

    ScrapRegionBean getScrapRegionById(Integer id);

    List<ScrapTypeBean> getScrapTypeList();

    List<ScrapRegionBean> getScrapRegionList();

    /**
     * overScrap and rollbackToPassOver take only a code, whereas passScrap and rollbackToWaitPass
     * also take a userId and may throw NotAuthorityException.
     */
    boolean overScrap(String scrapCode) throws NotFoundOrderException;

    boolean rollbackToPassOver(String scrapCode) throws NotFoundOrderException;

}
