/*
 * Manages material-picking orders, each a header row with item rows and a storage work record
 * created and removed alongside it. Writes gather the Transaction objects returned by DAO and
 * storage RPC calls into one SqlEx transaction and report the boolean result of a single commit.
 * Reads turn stored beans into BOs: display names and plan codes are filled in, and single-order
 * reads also add each item's type name and outbound quantity. Integer statuses 5, 7 and 10 are set
 * by the status methods, gate editing and removal, and are mapped to open-status codes 1 to 3 for
 * the to-do task list.
 */
package com.beltabex.service.production.plan.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.CheckUtil;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.bean.PageBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.core.constant.ConstantLib;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.production.plan.bean.PickMaterialBean;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.bo.PickMaterialItemBO;
import com.beltabex.service.production.plan.bean.vo.PickTrueItemVO;
import com.beltabex.service.production.plan.bean.vo.PickTrueVO;
import com.beltabex.service.production.plan.dao.PickMaterialDao;
import com.beltabex.service.production.plan.service.MrpService;
import com.beltabex.service.production.plan.service.PickMaterialService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.storage.wrok.bean.WorkBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PickMaterialServiceImpl implements PickMaterialService {

    /**
     * Reads and writes order headers and item rows; its write methods return Transactions that are
     * committed here, not inside the DAO.
     */
    @Resource
    PickMaterialDao pickMaterialDao;

    /**
     * Used only by toBO to look up the plan code for an order's MRP code.
     */
    @Resource
    MrpService mrpService;

    /**
     * Gives access to the storage RPC service, which creates and removes the work record and sums
     * outbound quantities per order code and item.
     */
    @Resource
    RpcManage rpcManage;

    /**
     * Gives item details by id; only the item type name is used, when single orders are read.
     */
    @Resource
    RpcServiceCache rpcServiceCache;

    /**
     * 创建一个领料单<br>
     * 同时会创建一个工作单
     */
    @Override
    public boolean create(PickMaterialBO pick) {
        // Validation runs before any transaction is built, so an order with a zero or repeated
        // item throws and nothing is written.
        checkData(pick);
        Transaction tr = SqlEx.transaction();
        Transaction main = pickMaterialDao.create(pick);
        tr.putTr(main);
        Transaction item = pickMaterialDao.createItem(pick.getPickMaterialItemList());
        tr.putTr(item);
        // The storage work is added to the same transaction as the header and items, so all three
        // are committed by the one commit call below.
        tr.putTr(createWork(pick));
        return tr.commit().success();
    }

    @Override
    public boolean update(PickMaterialBO bo) throws UnmodifiableOrderException, NotFoundOrderException {
        Transaction tr = SqlEx.transaction();
        // Throws NotFoundOrderException when the code is unknown; the stored status is then
        // checked, not only the status the caller sent.
        PickMaterialBO oldBo = getByCode(bo.getPickCode());
        checkIsAllowEdit(oldBo);  //操作库中数据

        checkIsAllowEdit(bo); //操作提交过来的数据
        tr.putTr(pickMaterialDao.update(bo));

        for (PickMaterialItemBean e : bo.getPickMaterialItemList()  ) {
            // Each submitted item is updated or inserted by its existDB flag, one Transaction per
            // item.
            if (e.operate().existDB()) {
                tr.putTr(pickMaterialDao.updateItem(Arrays.asList(e)));
            } else {
                tr.putTr(pickMaterialDao.createItem(Arrays.asList(e)));
            }
        }
        boolean success = tr.commit().success();
        return success;
    }


    /**
     * Rejects any item whose quantity compares equal to zero, or whose item id isRepeatExist
     * reports as repeated. The CheckUtil is new on each call.
     */
    private void checkData(PickMaterialBO bo) {
        CheckUtil checkUtil = new CheckUtil();
        for (PickMaterialItemBean e : bo.getPickMaterialItemList()  ) {
            // compareTo ignores scale, so both 0 and 0.00 are rejected here; negative quantities
            // pass.
            if(e.getQuantity().compareTo(BigDecimal.ZERO) == 0)
            {
                throw ExceptionFactory.newDataRuntime(bo.getPickCode(), e.getItemName()+" 数量不可以为零  ");
            }

            if(checkUtil.isRepeatExist(e.getItemId()))
            {
                throw ExceptionFactory.newDataRuntime(bo.getPickCode(), "不可以存在多个相同的 "+e.getItemName());
            }
        }
    }

    /**
     * Builds, but does not commit, the storage work for an order. Its source code is the pick
     * code, so removeByCode can later remove it by that code. In/out type is 4 for an order
     * flagged isBack and 3 otherwise. Source type 51 is the same value getDodoTaskList uses as the
     * task source id.
     */
    public Transaction createWork(PickMaterialBO pick) {
        Integer inOutType =  isBack(pick.getIsBack())?4:3;
        WorkBean work = new WorkBean();
        work.setTaskSourceCode(pick.getPickCode());
        work.setOrgHouseId(pick.getHouseId());
        work.setPlanInOutDate("");
        work.setTrueInOutDate("");
        work.setCreateTime(DateUtils.now());
        work.setCreateUserId(pick.getCreateUserId());
        work.setCreateUserName(pick.getCreateUserName());
        work.setRemark(pick.getRemark());
        work.setInOutType(inOutType);
        work.setSourceTypeId(51);
        Transaction createWorkTr = rpcManage.getStorageRpcService().createWork(work);
        return createWorkTr;
    }

    public boolean isBack(Integer isBack)
    {
        // The Integer is unboxed for the comparison, so a null flag throws NullPointerException
        // instead of returning false.
        return isBack == 1;
    }



    /**
     * Fills the display fields: a status name from both status and isBack, the plan code through
     * mrpService, a yes/no label for isBack, and the bill type name. Items are not loaded here.
     */
    public PickMaterialBO toBO(PickMaterialBean bean) {
        PickMaterialBO pickBO = new PickMaterialBO(bean);
        pickBO.setStatusName(ConstantLib.getPickMaterialStatus(pickBO.getStatus(), pickBO.getIsBack()));
        pickBO.setPlanCode(mrpService.getPlanCode(pickBO.getMrpCode()));
        pickBO.setIsBackName(isBack(pickBO.getIsBack())?"是":"否");
        pickBO.setBillTypeName(ConstantLib.getPickMaterialBillTypeName(pickBO.getBillTypeId()));
        return pickBO;
    }


    @Override
    public PageBean<PickMaterialBO> getList(int begin, int limit, String mrpCode, String createBeginDate, String createEndDate, String billTypeId) {
        List<PickMaterialBO> pickBOList = new ArrayList<>();
        List<PickMaterialBean> pickList = pickMaterialDao.getListPage(begin, limit, mrpCode, createBeginDate, createEndDate, billTypeId);
        for (PickMaterialBean pick : pickList) {
            PickMaterialBO bo = toBO(pick);
            pickBOList.add(bo);
        }
        // The total comes from a separate count query with the same filters, so it counts every
        // match, not just the rows on this page.
        PageBean< PickMaterialBO> page =new PageBean<>();
        page.setList(pickBOList);
        int total = pickMaterialDao.countListPage(mrpCode, createBeginDate, createEndDate, billTypeId);
        page.setTotal(total);
        return page;
    }

    @Override
    public List<PickMaterialBO> getListByMrp(String mrpCode) {
        List<PickMaterialBO> pickBOList = new ArrayList<>();
        List<PickMaterialBean> pickList = pickMaterialDao.getByMrp(mrpCode);
        for (PickMaterialBean pick : pickList) {
            PickMaterialBO bo = toBO(pick);
            List<PickMaterialItemBean> pickItemList =  pickMaterialDao.getItemListByPickId(pick.getPickId());
            bo.setPickMaterialItemList(pickItemList);
            pickBOList.add(bo);
        }
        return pickBOList;
    }

    @Override
    public boolean existPickMaterial(String mrpCOde) {
        // Loads every order for the MRP code and all their items just to test whether the list is
        // empty.
        return getListByMrp(mrpCOde).size()>0;
    }

    /**
     * Status 10 or above blocks editing. Below that, the item checks from checkData still apply.
     */
    private void checkIsAllowEdit(PickMaterialBO bo) throws UnmodifiableOrderException {
        if(bo.getStatus() >= 10) throw ExceptionFactory.newUnmodifiableOrderException(bo.getPickCode(), "已经完成,不允许更改");

        checkData(bo);
    }

    private void checkIsAllowRemove(PickMaterialBO bo) throws UnmodifiableOrderException {
        // Removal is stricter than editing: status 7 or above blocks it, so only orders below 7,
        // such as status 5, can be deleted.
        if(bo.getStatus() >= 7) throw ExceptionFactory.newUnmodifiableOrderException(bo.getPickCode(), "该单据状态为 "+ bo.getStatusName()+ " ,不允许删除, 小于正在进行中的状态才可以删除");
    }

    @Override
    public void checkIsAllowEdit(String code) throws UnmodifiableOrderException, NotFoundOrderException {
        PickMaterialBO bo = getByCode(code);
        checkIsAllowEdit(bo);
    }


    @Override
    public boolean removeByCode(String pickCode) throws UnmodifiableOrderException {
        // An order that cannot be loaded is treated as already removed, and true is returned
        // without writing.
        PickMaterialBO bo = null;
        try {
            bo = getByCode(pickCode);
        } catch (ServiceException e) {
            return true;
        }
        checkIsAllowRemove(bo);
        String pickId = bo.getPickId();
        Transaction tr = SqlEx.transaction();
        // Header, each item row and the storage work (looked up by pick code) are removed in one
        // commit.
        tr.putTr(pickMaterialDao.removeById(pickId));
        for (PickMaterialItemBean pickItem : bo.getPickMaterialItemList()) {
            tr.putTr(pickMaterialDao.removeItemById(pickItem.getPickItemId()));
        }
        tr.putTr(rpcManage.getStorageRpcService().removeWork(bo.getPickCode()));
        boolean s=tr.commit().success();
        return s;
    }

    @Override
    public boolean removeItem(String pickItemId) throws UnmodifiableOrderException, NotFoundOrderException {
        // The parent order is loaded by the item's pickId so its status can be checked before the
        // single item row is removed.
        PickMaterialItemBean pickItem =  pickMaterialDao.getItemById(pickItemId);
        PickMaterialBO bo = getById(pickItem.getPickId());
        checkIsAllowEdit(bo);
        Transaction tr = pickMaterialDao.removeItemById(pickItem.getPickItemId());
        return tr.commit().success();
    }

    @Override
    public boolean overPick(String code) throws NotFoundOrderException {
        // Called only for its NotFoundOrderException; pickMaterialOver below sets the same status
        // 10 without this existence check.
        getByCode(code);
        Transaction tr = pickMaterialDao.updateStatusByCode(code, 10);
        return tr.commit().success();
    }


    /**
     * Same result as getByCode, but looked up by id; the outbound sums use the stored order's pick
     * code.
     */
    public PickMaterialBO getById(String pickId) throws NotFoundOrderException {
        PickMaterialBean pick=  pickMaterialDao.getById(pickId);
        if(pick == null) throw ExceptionFactory.newNotFoundOrder(pickId);
        PickMaterialBO bo = toBO(pick);
        List<PickMaterialItemBean> itemList =  pickMaterialDao.getItemListByPickId(pick.getPickId());
        List<PickMaterialItemBO> itemBOList=  new ArrayList<>();
        for (PickMaterialItemBean e : itemList  ) {
            String itemId = e.getItemId();
            PickMaterialItemBO itemBO = new PickMaterialItemBO(e);
            //get Item
            ItemBO item = rpcServiceCache.getItemById(itemId);
            // sum quantity
            itemBO.setOutboundQuantity(rpcManage.getStorageRpcService().sumOutboundItemBySource(pick.getPickCode(), itemId));
            itemBO.setItemTypeName(item.getItemTypeName());

            itemBOList.add(itemBO);
        }
        // Both lists are kept: the raw beans, which update and remove iterate, and the BOs that
        // carry outbound quantity and type name.
        bo.setPickMaterialItemList(itemList);
        bo.setPickMaterialItemBOList(itemBOList);
        return bo;
    }

    @Override
    public PickMaterialBO getByCode(String pickCode) throws NotFoundOrderException {
        PickMaterialBean pick=  pickMaterialDao.getByCode(pickCode);
        if(pick == null) throw ExceptionFactory.newNotFoundOrder(pickCode);
        PickMaterialBO bo = toBO(pick);
        List<PickMaterialItemBean> itemList =  pickMaterialDao.getItemListByPickId(pick.getPickId());

        List<PickMaterialItemBO> itemBOList=  new ArrayList<>();
        for (PickMaterialItemBean e : itemList  ) {
            String itemId = e.getItemId();
            PickMaterialItemBO itemBO = new PickMaterialItemBO(e);
            //get Item
            ItemBO item = rpcServiceCache.getItemById(itemId);
            // sum quantity
            itemBO.setOutboundQuantity(rpcManage.getStorageRpcService().sumOutboundItemBySource(pickCode, itemId));
            itemBO.setItemTypeName(item.getItemTypeName());

            itemBOList.add(itemBO);
        }
        bo.setPickMaterialItemList(itemList);
        bo.setPickMaterialItemBOList(itemBOList);
        return bo;
    }

    @Override
    public boolean pickMaterialOver(String pickCode) {
        // No existence or status check; the status becomes 10 whatever it was before.
        Transaction tr = pickMaterialDao.updateStatusByCode(pickCode, 10);
        return tr.commit().success();
    }

    @Override
    public boolean pickMaterialIng(String pickCode) {
        // Sets status 7. From then on removeByCode refuses the order, but update is still allowed
        // until status 10.
        Transaction tr = pickMaterialDao.updateStatusByCode(pickCode, 7);
        return tr.commit().success();
    }

    @Override
    public boolean saveTruePick(PickTrueVO vo) {
        Transaction tr=_saveTruePick(vo);
        return tr.commit().success();
    }


    /**
     * Returns the uncommitted transaction so rollBackToWait can commit it together with its status
     * change.
     */
    private Transaction _saveTruePick(PickTrueVO vo){
        Transaction tr = SqlEx.transaction();
        tr.putTr(pickMaterialDao.updatePickTime(vo.getPickCode(), vo.getPickTime()));
        tr.putTr(pickMaterialDao.updatePickTrueItem(vo.getPickTrueItemList()));
        return tr;
    }

    /**
     * Resets an order to status 5. It writes a zero true quantity for every item and an empty pick
     * time through _saveTruePick, all in one commit. An unknown code prints the stack trace and
     * returns true without writing.
     */
    @Override
    public boolean rollBackToWait(String pickCode) {
        Transaction tr = SqlEx.transaction();
        try {
                PickMaterialBO pick = getByCode(pickCode);
                PickTrueVO pickTrueVO = new PickTrueVO();
                pickTrueVO.setPickCode(pickCode);
                pickTrueVO.setPickTrueItemList(new ArrayList<>());
                pickTrueVO.setPickTime("");
                for (PickMaterialItemBean e : pick.getPickMaterialItemList()) {
                    PickTrueItemVO trueItem = new PickTrueItemVO();
                    trueItem.setQuantity(BigDecimal.ZERO);
                    trueItem.setPickItemId(e.getPickItemId());
                    pickTrueVO.getPickTrueItemList().add(trueItem);
                }
                tr.putTr(_saveTruePick(pickTrueVO));
                tr.putTr(pickMaterialDao.updateStatusByCode(pickCode, 5));
                return tr.commit().success();

        } catch (NotFoundOrderException e) {
            e.printStackTrace();
            return true;
        }

    }

    @Override
    public String newCode() {
        // Codes start with LL_ and are generated from the erp_pick_material table and a yyyyMMdd
        // date pattern.
        return Tools.genTimeSequence("LL_", "erp_pick_material", "yyyyMMdd");
    }


    @Override
    public TodoTaskItemBean findTaskItem(String taskCode, String itemId, String productionDate, String kwId) {
        // taskCode is treated as a pick code. A missing order or a missing item returns null
        // instead of throwing.
        PickMaterialBean pick = pickMaterialDao.getByCode(taskCode);
        if (pick == null) return null;
        PickMaterialItemBean pickItem = pickMaterialDao.getItem(pick.getPickId(), itemId);
        if (pickItem == null) return null;
        TodoTaskItemBean taskItem = new TodoTaskItemBean();
        taskItem.setItemId(pickItem.getItemId());
        taskItem.setItemName(pickItem.getItemName());
        // The ordered quantity is returned, not any true picked quantity, and the production date
        // is always empty.
        taskItem.setQuantity(pickItem.getQuantity());
        taskItem.setProductionDate("");
        return taskItem;
    }

    /**
     * Each pair of bounds is an equality test: 5 maps to 1, 7 to 2 and 10 to 3, and any other
     * status maps to 0. getDodoTaskList uses the reverse mapping to turn its status filter into a
     * stored range.
     */
    private Integer toOpenStatus (Integer status)
    {

        if(status>=5 && status <= 5) return 1;
        if(status>=7 && status <= 7) return 2;
        if(status>=10 && status <= 10) return 3;
        return 0;

    }
    @Override
    public List<TodoTaskBean> getDodoTaskList(String status, List<String> houseIdList,  String minPlanBoundTime, String maxPlanBoundTime) {
        Integer type = 51;
        String taskTypeName =ConstantLib.getStockSourceName(type);

        Integer minStatus;
        Integer maxStatus;
        // An empty filter selects the range 5 to 10. Filter "1", "2" or "3" selects exactly 5, 7
        // or 10; for example "2" queries orders with status 7 and returns each with status 2. Any
        // other number gives an empty list, and non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        if(StringUtil.isEmpty(status))
        {
            minStatus = 5;
            maxStatus = 10;
        }
        else if(1 == Integer.valueOf(status))
        {
            minStatus = 5;
            maxStatus = 5;
        }
        else if(2 == Integer.valueOf(status))
        {
            minStatus = 7;
            maxStatus = 7;
        }
        else if(3 == Integer.valueOf(status))
        {
            minStatus = 10;
            maxStatus = 10;
        }
        else
        {
            return new ArrayList<>();
        }

        List<PickMaterialBean> list = pickMaterialDao.getList(minStatus, maxStatus, houseIdList, minPlanBoundTime, maxPlanBoundTime);
        List<TodoTaskBean> todoList  = new ArrayList<>(list.size());
        for (PickMaterialBean bean : list) {
            TodoTaskBean vo = new TodoTaskBean();
            vo.setHouseName(bean.getHouseName());
            vo.setCreateTime(bean.getCreateTime());
            vo.setSourceCode(bean.getPickCode());
            vo.setCreateUserName(bean.getCreateUserName());
            vo.setRemark(bean.getRemark());
            // Every entry has source id 51 and apply type 2. The full status name still depends on
            // isBack, while status holds the open code from toOpenStatus.
            vo.setSourceId(type);
            vo.setSourceName(taskTypeName);
            vo.setStatusName(ConstantLib.getPickMaterialStatus(bean.getStatus(), bean.getIsBack()));
            vo.setIsBack(bean.getIsBack());
            vo.setStatus(toOpenStatus(bean.getStatus()));
            vo.setApplyTypeId(2);
            vo.setApplyTypeName(ConstantLib.getApplyTypeName(vo.getApplyTypeId()));
            todoList.add(vo);
        }
        return todoList;
    }

}
