/*
 * Exposes scrap-report operations as web methods, each reading its parameters from JsonParams,
 * delegating to ScrapService and wrapping the outcome in a BackResult as either a success flag or
 * data. Create and update first pass the posted ScrapBO through a private builder that fills in
 * display names from the user RPC service, the scrap type and region lookups, and each item from
 * the item RPC service, so the service receives rows that carry names next to their ids. Status
 * changes take only a code, and only pass and rollback-to-wait-pass also send the logged-in user's
 * id.
 */
package com.beltabex.service.production.scrap.servlet;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.scrap.bean.ScrapItemBean;
import com.beltabex.service.production.scrap.bean.ScrapRegionBean;
import com.beltabex.service.production.scrap.bean.ScrapTypeBean;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.scrap.service.ScrapService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;

/**
 * 报损
 */
@Controller
public class ScrapServlet extends PreparedFilterServlet {
    /**
     * Every endpoint delegates persistence, code generation and status changes to this service.
     */
    @Resource
    ScrapService scrapService;

    /**
     * Supplies the user and item RPC clients that the two builders use to resolve names.
     */
    @Resource
    RpcManage rpcManage;

    /**
     * Reads the required scrapCode and hands it to the service with the current user's id; the
     * declared authority and not-found exceptions are not caught here, so they reach the web layer
     * unchanged.
     */
    @WebMethod("v2_production_scrap/rollbackToWaitPass")
    public Object rollbackToWaitPass(JsonParams q) throws NotAuthorityException, NotFoundOrderException {
        String scrapCode = q.checkGetString("scrapCode");
        String userId = Current.getUser().getUserId();
        boolean success = this.scrapService.rollbackToWaitPass(scrapCode, userId);
        return BackResult.success(success);
    }

    /**
     * Same flow as rollbackToWaitPass: the code plus the current user's id, with the service's
     * exceptions passed straight through.
     */
    @WebMethod("v2_production_scrap/passScrap")
    public Object passScrap(JsonParams q) throws NotAuthorityException, NotFoundOrderException {
        String scrapCode = q.checkGetString("scrapCode");
        String userId = Current.getUser().getUserId();
        boolean success = this.scrapService.passScrap(scrapCode, userId);
        return BackResult.success(success);
    }

    /**
     * Returns every scrap type as data; the request parameters are not read.
     */
    @WebMethod("v2_production_scrap/getTypeList")
    public Object getScrapTypeList(JsonParams q) {
        List<ScrapTypeBean> list = this.scrapService.getScrapTypeList();
        return BackResult.data(list);
    }

    /**
     * Returns every scrap region as data; the request parameters are not read.
     */
    @WebMethod("v2_production_scrap/getRegionList")
    public Object getScrapRegionList(JsonParams q) {
        List<ScrapRegionBean> list = this.scrapService.getScrapRegionList();
        return BackResult.data(list);
    }


    /**
     * Completes a new ScrapBO in place before it is inserted: a generated scrapId, a fresh code
     * from the service, the current time and user as creator, status 5, and the names of the
     * finder, type and region copied next to their ids.
     */
    private void buildCreateScrap(ScrapBO scrapBO) throws ParamsError {
        String scrapId = RandomUtils.generateStrId();
        String scrapCode = this.scrapService.newCode();
        String now = DateUtils.now();
        Integer status = 5;

        // A missing house id is stored as an empty string, so the header never reaches the service
        // with a null houseId.
        if(scrapBO.getHouseId() == null)
            scrapBO.setHouseId("");

        String userId = Current.getUser().getUserId();
        String userName = Current.getUser().getDisplayName();

        String findUserId = scrapBO.getFindUserId();
        // The finder id must resolve to a user, because the lookup result is dereferenced directly
        // for its display name; the type and region ids below are treated the same way.
        String findUserName = this.rpcManage.getUserRpcService().getUserById(findUserId).getDisplayName();

        Integer typeId = scrapBO.getScrapTypeId();
        String typeName = this.scrapService.getScrapTypeById(typeId).getScrapTypeName();

        Integer regionId = scrapBO.getScrapRegionId();
        String regionName = this.scrapService.getScrapRegionById(regionId).getScrapRegionName();

        scrapBO.setCreateTime(now);
        scrapBO.setStatus(status);
        scrapBO.setCreateUserName(userName);
        scrapBO.setCreateUserId(userId);
        scrapBO.setFindUserName(findUserName);
        scrapBO.setScrapCode(scrapCode);
        scrapBO.setScrapId(scrapId);
        scrapBO.setScrapTypeName(typeName);
        scrapBO.setScrapRegionName(regionName);

        // A report with no items is rejected here; the header fields already set are only on the
        // request object, and nothing has been passed to the service yet.
        if(scrapBO.getScrapItemList() == null || scrapBO.getScrapItemList().isEmpty())
            throw ExceptionFactory.newParamsError("物品列表");

        // Each item gets its own generated id, the header's new scrapId and factory id, and name,
        // unit and type copied from the item record found by its itemId.
        for(ScrapItemBean scrapItem : scrapBO.getScrapItemList()) {
            String scrapItemId = RandomUtils.generateStrId();
            ItemBO item = this.rpcManage.getItemRpcService().getItemById(scrapItem.getItemId());

            // An itemId that resolves to no item aborts the whole request with a ParamsError
            // before anything is saved.
            if(item == null)
                throw ExceptionFactory.newParamsError(item);

            scrapItem.setScrapId(scrapId);
            scrapItem.setItemName(item.getName());
            scrapItem.setUnitId(item.getUnitId());
            scrapItem.setUnitName(item.getUnit());
            scrapItem.setItemTypeId(item.getItemTypeId());
            scrapItem.setItemTypeName(item.getItemTypeName());

            scrapItem.setScrapItemId(scrapItemId);
            scrapItem.setFactid(scrapBO.getFactid()); // 区分工厂
        }
    }

    /**
     * Refreshes the stored names on an edited ScrapBO; unlike creation it leaves the posted id,
     * code, status, creator and creation time as they came in.
     */
    private void buildUpdateScrap(ScrapBO scrapBO) throws ParamsError {
        String findUserId = scrapBO.getFindUserId();
        String findUserName = this.rpcManage.getUserRpcService().getUserById(findUserId).getDisplayName();

        Integer typeId = scrapBO.getScrapTypeId();
        String typeName = this.scrapService.getScrapTypeById(typeId).getScrapTypeName();

        Integer regionId = scrapBO.getScrapRegionId();
        String regionName = this.scrapService.getScrapRegionById(regionId).getScrapRegionName();

        scrapBO.setFindUserName(findUserName);
        scrapBO.setScrapTypeName(typeName);
        scrapBO.setScrapRegionName(regionName);

        if(scrapBO.getScrapItemList() == null || scrapBO.getScrapItemList().isEmpty())
            throw ExceptionFactory.newParamsError("物品列表");

        for(ScrapItemBean scrapItem : scrapBO.getScrapItemList()) {
            ItemBO item = this.rpcManage.getItemRpcService().getItemById(scrapItem.getItemId());

            if(item == null)
                throw ExceptionFactory.newParamsError(item);

            // A blank scrapItemId marks an item added during the edit, so only those get a new id
            // and the header's factory id, while existing items keep theirs; every item is then
            // relinked to the header's scrapId and has its item details refreshed.
            String scrapItemId = scrapItem.getScrapItemId();
            if(StringUtils.isBlank(scrapItemId)) {
                scrapItem.setScrapItemId(RandomUtils.generateStrId());
                scrapItem.setFactid(scrapBO.getFactid()); // 区分工厂
            }

            scrapItem.setScrapId(scrapBO.getScrapId());
            scrapItem.setItemName(item.getName());
            scrapItem.setUnitId(item.getUnitId());
            scrapItem.setUnitName(item.getUnit());
            scrapItem.setItemTypeId(item.getItemTypeId());
            scrapItem.setItemTypeName(item.getItemTypeName());
        }
    }

    /**
     * Binds the request body to a ScrapBO and completes it with buildCreateScrap before inserting;
     * any ParamsError from the builder means the service is never called.
     */
    @WebMethod("v2_production_scrap/createScrap")
    public Object createScrap(JsonParams q) throws ParamsError{
        ScrapBO scrapBO = q.getEntity(ScrapBO.class);
        buildCreateScrap(scrapBO);

        boolean s = this.scrapService.createScrap(scrapBO);
        return BackResult.success(s);
    }

    /**
     * Takes the parameter named code rather than scrapCode, and passes no user id.
     */
    @WebMethod("v2_production_scrap/overScrap")
    public Object overScrap(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        boolean s = this.scrapService.overScrap(code);
        return BackResult.success(s);
    }

    /**
     * Like overScrap, it reads code and sends no user id.
     */
    @WebMethod("v2_production_scrap/rollbackToPassOver")
    public Object rollbackToPassOver(JsonParams q) throws NotFoundOrderException {
        String code = q.checkGetString("code");
        boolean s = this.scrapService.rollbackToPassOver(code);
        return BackResult.success(s);
    }

    /**
     * The builder runs first, so an empty item list or an unknown item aborts the request before
     * any item is deleted; only after that are the listed items removed and the header and items
     * updated.
     */
    @WebMethod("v2_production_scrap/updateScrap")
    public Object updateScrap(JsonParams q) throws ParamsError, NotFoundOrderException, UnmodifiableOrderException{
        ScrapBO scrapBO = q.getEntity(ScrapBO.class);
        // removeScrapItemId is optional; when it is null or empty the delete step is skipped.
        List removeItemList = q.getArray("removeScrapItemId");
        buildUpdateScrap(scrapBO);

        // 删除报损物品列表
        if(removeItemList != null && !removeItemList.isEmpty())
            this.scrapService.removeItemByScrapItemId(removeItemList);

        // 更新
        boolean s = this.scrapService.updateScrap(scrapBO);
        return BackResult.success(s);
    }

    /**
     * The service may refuse deletion with UnmodifiableOrderException or NotFoundOrderException,
     * and both propagate unchanged.
     */
    @WebMethod("v2_production_scrap/removeScrap")
    public Object removeScrap(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException{
        String scrapCode = q.checkGetString("scrapCode");
        boolean s = this.scrapService.removeScrap(scrapCode);

        return BackResult.success(s);
    }

    /**
     * Returns one report by code; an unknown code surfaces as NotFoundOrderException.
     */
    @WebMethod("v2_production_scrap/getScrapByCode")
    public Object getScrapByCode(JsonParams q) throws NotFoundOrderException{
        String scrapCode = q.checkGetString("scrapCode");
        ScrapBO scrapBO = this.scrapService.getScrapByCode(scrapCode);
        return BackResult.data(scrapBO);
    }

    @WebMethod("v2_production_scrap/getScrapList")
    public Object getScrapList(JsonParams q) {
        // Both time bounds are required; the end bound is later shifted with the pattern
        // yyyy-MM-dd HH:mm:ss, so it must parse in that form.
        String createBeginTime =  q.checkGetString("createBeginTime");
        String createEndTime =  q.checkGetString("createEndTime");

        int factId = q.getInt("factId", 999);   // 默认999

        // 结束时间加一天，使查询包含结束当天
        createEndTime = DateUtils.getAddDateByDay(createEndTime, 1, "yyyy-MM-dd HH:mm:ss");

        List list = this.scrapService.getScrapList(createBeginTime, createEndTime, factId);
        return BackResult.data(list);
    }
}
