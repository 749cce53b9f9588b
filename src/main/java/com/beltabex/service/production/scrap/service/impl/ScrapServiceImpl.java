/*
 * Manages scrap orders, each a master record plus item lines, on top of ScrapDao: it creates,
 * updates and deletes them, moves them between status values, and reads them as ScrapBO objects
 * with a warehouse name and a status name filled in. Each write gathers the DAO's Transaction
 * objects under one SqlEx.transaction() and commits them in a single call, so the master and item
 * changes go through together. Edits and deletions are refused once a stored status is 10 or
 * higher, and become possible again only after the status is set back to 5. The item helpers
 * return uncommitted transactions, so the caller must add them to its own transaction and commit
 * it. Scrap orders are also turned into to-do task entries by mapping status ranges to codes 1 to
 * 3.
 */
package com.beltabex.service.production.scrap.service.impl;

import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.constant.ConstantLib;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.production.person.service.PersonService;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.production.scrap.bean.ScrapBean;
import com.beltabex.service.production.scrap.bean.ScrapItemBean;
import com.beltabex.service.production.scrap.bean.ScrapRegionBean;
import com.beltabex.service.production.scrap.bean.ScrapTypeBean;
import com.beltabex.service.production.scrap.bean.bo.ScrapBO;
import com.beltabex.service.production.scrap.dao.ScrapDao;
import com.beltabex.service.production.scrap.service.ScrapService;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ScrapServiceImpl implements ScrapService {

    @Resource
    ScrapDao scrapDao;
    @Resource
    PersonService personService;

    /**
     * Looks up warehouse names by house id for toBO and getDodoTaskList.
     */
    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public boolean passScrap(String scrapCode, String userId) throws NotAuthorityException, NotFoundOrderException {
        // Authority is checked before the existence lookup, so a user without permission gets
        // NotAuthorityException even for an unknown code.
        personService.assessAuthority(userId, 1);// 判断是否有同意报废的权限
        // Called only for its NotFoundOrderException; the loaded order is discarded.
        getScrapByCode(scrapCode);
        
        // Status 10 makes the order unmodifiable, because isUnmodifiable tests status >= 10.
        Transaction tr = scrapDao.updateScrapStatus(scrapCode, 10);
        boolean success = tr.commit().success();
        return success;
    }

    @Override
    public boolean rollbackToWaitPass(String scrapCode, String userId) throws NotAuthorityException, NotFoundOrderException {
        personService.assessAuthority(userId, 1);// 判断是否有同意报废的权限
        getScrapByCode(scrapCode);
        
        // Status 5 is below 10, so the order can be edited or deleted again.
        Transaction tr = scrapDao.updateScrapStatus(scrapCode, 5);
        boolean success = tr.commit().success();
        return success;
    }

    @Override
    public boolean createScrap(ScrapBO scrapBO) {
        // No modifiability check happens here. With an empty item list, only the master insert is
        // committed.
        Transaction tr = SqlEx.transaction();
        Transaction trMain = null;
        // 保存主表数据
        trMain = scrapDao.createScrap(scrapBO);
        tr.putTr(trMain);
        // 保存明细数据
        for (ScrapItemBean item : scrapBO.getScrapItemList()) {
            Transaction trItem = scrapDao.createScrapItem(item);
            tr.putTr(trItem);
        }

        boolean s = tr.commit().success();

        return s;
    }
    
    /**
     * 判断报损单是否存在
     * @param scrapCode
     * @return 存在返回true，不存在返回false
     */
    public boolean checkExist(String scrapCode){
        ScrapBean oldScrap = scrapDao.getScrapByScrapCode(scrapCode);
        if(oldScrap == null){
            return false;
        }
        return true;
    }

    /**
     * Upserts one item: it inserts when no item with this scrapItemId is stored and updates
     * otherwise. The returned transaction is not committed here.
     */
    public Transaction saveScrapItem(ScrapItemBean item) {

        Transaction trItem;
        ScrapItemBean oldScrapItem = scrapDao.getScrapItem(item.getScrapItemId());

        if (oldScrapItem == null) {
            trItem = scrapDao.createScrapItem(item);
        } else {
            trItem = scrapDao.updateScrapItem(item);
        }
        return trItem;
    }

    /**
     * Item ids are resolved to their parent scrap ids, and the LinkedHashSet checks each parent
     * order only once. For example, three items of the same order cause one order lookup. Ids that
     * match no item are skipped silently, so an all-unknown list passes.
     */
    public void checkIsModifiable(List scrapItemIdList) throws NotFoundOrderException, UnmodifiableOrderException {
        //scrapItemId的查询条件非法时，需要抛出什么异常?
        List<ScrapItemBean> scrapItemList = scrapDao.getScrapItemListByScrapItemId(scrapItemIdList);
        Set<String> scrapIdSet = new LinkedHashSet<>();
        for(ScrapItemBean scrapItem : scrapItemList){
            scrapIdSet.add(scrapItem.getScrapId());
        }
        for(String scrapId : scrapIdSet){
            // A parent order that no longer exists comes back null and ends in
            // NotFoundOrderException with an empty code.
            ScrapBean scrapBean = scrapDao.getScrapByScrapId(scrapId);
            checkIsModifiable(scrapBean);
        }
    }

    public void checkIsModifiable(ScrapBean bean) throws UnmodifiableOrderException, NotFoundOrderException {
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder("");
        }
        boolean isUnmodifiable = isUnmodifiable(bean);
        if (isUnmodifiable) {//已通过，不可修改
            throw ExceptionFactory.newUnmodifiableOrderException(bean.getScrapCode(), bean.getScrapCode() + "已经审核,请先反审核");
        }
    }

    /**
     * Returns true for an empty list without touching the database.
     */
    @Override
    public boolean removeItemByScrapItemId(List scrapItemIdList) throws NotFoundOrderException, UnmodifiableOrderException {
        if(scrapItemIdList.isEmpty()){
            return true;
        }
        //scrapItemId的查询条件非法时，需要抛出什么异常?
        Transaction tr = SqlEx.transaction();
        // Each id is converted to text and checked on its own. Any unmodifiable parent throws
        // before commit, so none of the deletions are applied.
        for(Object scrapItemId : scrapItemIdList){
            Transaction trItem = removeScrapItemById(scrapItemId + "");
            tr.putTr(trItem);
        }
        return tr.commit().success();
    }

    /**
     * Status 10 or above counts as locked. For example, 5 is editable while 10, 15 and 25 are not.
     */
    public boolean isUnmodifiable(ScrapBean scrapBean) {
        if (scrapBean.getStatus() >= 10) {
            return true;
        }
        return false;
    }

    @Override
    public boolean updateScrap(ScrapBO scrapBO) throws NotFoundOrderException, UnmodifiableOrderException {
        // The stored order decides modifiability, not the status carried in the incoming scrapBO.
        // A missing code throws NotFoundOrderException.
        ScrapBO bo = getScrapByCode(scrapBO.getScrapCode());
        checkIsModifiable(bo);

        Transaction tr = SqlEx.transaction();
        Transaction trMain = null;
        // 保存主表数据
        trMain = scrapDao.updateScrap(scrapBO);
        tr.putTr(trMain);
        // 保存明细数据
        for (ScrapItemBean item : scrapBO.getScrapItemList()) {
            Transaction trItem = saveScrapItem(item);
            tr.putTr(trItem);
        }
        boolean s = tr.commit().success();

        return s;
    }

    public Transaction removeScrapItemById(String scrapItemId) throws UnmodifiableOrderException, NotFoundOrderException {
        // Re-checks the parent order for this single item, so deleting through removeScrap checks
        // the same order once per item.
        checkIsModifiable(Arrays.asList(scrapItemId));
        Transaction trItem = scrapDao.removeScrapItemById(scrapItemId);
        return trItem;
    }

    @Override
    public boolean removeScrap(String scrapCode) throws UnmodifiableOrderException, NotFoundOrderException {
        ScrapBO scrapBO;
        // Deleting a code that does not exist counts as success.
        try {
            scrapBO = getScrapByCode(scrapCode);
        } catch (NotFoundOrderException e) {
            return true;
        }
        checkIsModifiable(scrapBO);
        Transaction tr = SqlEx.transaction();
        Transaction trMain = null;
        // 删除主表数据
        trMain = scrapDao.removeScrapById(scrapBO.getScrapId());
        tr.putTr(trMain);
        // 删除明细数据
        for (ScrapItemBean item : scrapBO.getScrapItemList()) {
            Transaction trItem = removeScrapItemById(item.getScrapItemId());
            tr.putTr(trItem);
        }
        boolean s = tr.commit().success();

        return s;
    }

    @Override
    public ScrapBO getScrapByCode(String scrapCode) throws NotFoundOrderException {
        ScrapBean bean = scrapDao.getScrapByScrapCode(scrapCode);
        if(bean == null){
            throw ExceptionFactory.newNotFoundOrder(scrapCode);
        }
        ScrapBO bo = toBO(bean);
        
        // Items are loaded separately by scrapId, because toBO fills only the header fields and
        // names.
        bo.setScrapItemList(scrapDao.getScrapItemByScrapId(bo.getScrapId()));
        return bo;
    }

    public ScrapBO toBO(ScrapBean bean) {
        ScrapBO bo = new ScrapBO(bean);
        String houseId = bo.getHouseId();
        String houseName = "";
        // An empty house id, or a warehouse the cache cannot find, gives an empty house name.
        if (!StringUtil.isEmpty(houseId)) {
            WarehouseBO house = rpcServiceCache.getWarehouseById(houseId);
            houseName = house == null ? "" : house.getHouseName();
        }
        bo.setHouseName(houseName);

        bo.setStatusName(ConstantLib.getScrapStatus(bo.getStatus()));
        return bo;
    }

    @Override
    public List<ScrapBO> getScrapList(String exeBeginTime, String exeEndTime, int factId) {
        List<ScrapBean> scrapList = scrapDao.getScrapList(exeBeginTime, exeEndTime, factId);
        List<ScrapBO> scrapBOList = new ArrayList<>(scrapList.size());
        for (ScrapBean scrap : scrapList) {
            ScrapBO scrapBO = toBO(scrap);
            scrapBOList.add(scrapBO);
        }
        return scrapBOList;
    }

    @Override
    public ScrapTypeBean getScrapTypeById(Integer id) {
        return scrapDao.getScrapTypeById(id);
    }

    @Override
    public ScrapRegionBean getScrapRegionById(Integer id) {
        return scrapDao.getScrapRegionById(id);
    }

    @Override
    public String newCode() {
        // Uses prefix "BF_" and the named sequence key, so the format of the number depends on
        // Tools.genTimeSequenceDefault.
        return Tools.genTimeSequenceDefault("BF_", "erp_production_scrapcode");
    }

    @Override
    public List<ScrapTypeBean> getScrapTypeList() {
        return scrapDao.getScrapTypeList();
    }

    @Override
    public List<ScrapRegionBean> getScrapRegionList() {
        return scrapDao.getScrapRegionList();
    }

    @Override
    public TodoTaskItemBean findTaskItem(String taskCode, String itemId, String productionDate, String kwId) {
        // taskCode is looked up as a scrap code. Null is returned when either the order or the
        // item is missing.
        ScrapBean scrap = scrapDao.getScrapByScrapCode(taskCode);
        if (scrap == null) {
            return null;
        }
        ScrapItemBean scrapItem = scrapDao.getScrapItem(scrap.getScrapId(), itemId);
        if (scrapItem == null) {
            return null;
        }

        TodoTaskItemBean taskItem = new TodoTaskItemBean();
        taskItem.setItemId(scrapItem.getItemId());
        taskItem.setItemName(scrapItem.getItemName());
        taskItem.setQuantity(scrapItem.getQuantity());
        // Scrap items carry no production date, so the task item gets an empty string.
        taskItem.setProductionDate("");
        return taskItem;
    }

    @Override
    public boolean overScrap(String code) throws NotFoundOrderException {
        this.getScrapByCode(code);
        // Status 25 is at or above 10, so the order stays locked.
        Transaction tr = scrapDao.updateScrapStatus(code, 25);
        return tr.commit().success();
    }

    @Override
    public boolean rollbackToPassOver(String code) throws NotFoundOrderException {
        this.getScrapByCode(code);
        // Goes back from 25 to 10, and the order stays locked.
        Transaction tr = scrapDao.updateScrapStatus(code, 10);
        return tr.commit().success();
    }


    /**
     * Maps a stored status to a to-do code: 10 gives 1, 15 to 18 give 2, 25 gives 3, and anything
     * else, such as 12, gives 0. The ranges match the filter in getDodoTaskList.
     */
    private Integer toOpenStatus(Integer status) {
        if (status >= 10 && status <= 10) {
            return 1;
        } else if (status >= 15 && status <= 18) {
            return 2;
        } else if (status >= 25 && status <= 25) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public List<TodoTaskBean> getDodoTaskList(String status, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {
        Integer type = 101;
        String taskTypeName = ConstantLib.getStockSourceName(type);
        //条件抽取
        Integer minStatus, maxStatus;
        // With no filter, the query spans 10 to 25. Statuses in the gaps, such as 20, are returned
        // with code 0 from toOpenStatus. A filter value that is not numeric makes Integer.valueOf
        // throw NumberFormatException.
        if (StringUtil.isEmpty(status)) {
            minStatus = 10;
            maxStatus = 25;
        } else {
            if (1 == Integer.valueOf(status)) {
                minStatus = 10;
                maxStatus = 10;
            } else if (2 == Integer.valueOf(status)) {
                minStatus = 15;
                maxStatus = 18;
            } else if (3 == Integer.valueOf(status)) {
                minStatus = 25;
                maxStatus = 25;
            } else {
                // A numeric filter other than 1, 2 or 3 returns an empty list without querying.
                return new ArrayList<>();
            }
        }
        List<ScrapBean> list = scrapDao.getScrapList(minStatus, maxStatus, minPlanBoundTime, maxPlanBoundTime);
        List<TodoTaskBean> todoList = new ArrayList<>(list.size());
        //样式转换
        for (ScrapBean bean : list) {
            // A null or empty houseIdList applies no warehouse filter. Otherwise, orders whose
            // house id is not in the list are dropped after the query.
            if (houseIdList != null && !houseIdList.isEmpty() && !houseIdList.contains(bean.getHouseId())) {
                continue;
            }
            TodoTaskBean vo = new TodoTaskBean();
            String houseId = bean.getHouseId();
            // Unlike toBO, the two failure cases get different placeholders: one for an empty
            // house id and one for a warehouse that cannot be found.
            String houseName ="无填写";
            if(!StringUtil.isEmpty(houseId)){
                WarehouseBO house = rpcServiceCache.getWarehouseById(houseId);
                houseName = house == null ? "数据丢失" : house.getHouseName();
            }
            vo.setHouseName(houseName);
            vo.setCreateTime(bean.getCreateTime());
            vo.setSourceCode(bean.getScrapCode());
            vo.setCreateUserName(bean.getCreateUserName());
            vo.setRemark(bean.getRemark());
            vo.setSourceId(type);
            vo.setSourceName(taskTypeName);
            // The status field carries the coarse 0 to 3 code, while statusName is built from the
            // raw stored status.
            vo.setStatus(toOpenStatus(bean.getStatus()));
            vo.setStatusName(ConstantLib.getScrapStatus(bean.getStatus()));
            vo.setIsBack(0);
            vo.setApplyTypeId(5);
            vo.setApplyTypeName(ConstantLib.getApplyTypeName(vo.getApplyTypeId()));
            todoList.add(vo);
        }
        return todoList;
    }
}
