/*
 * Implements stock-count orders, each a header plus items that record a counted quantity per rack,
 * item and production date in one warehouse. computeQuantity compares each count with current
 * inventory, splits the difference into add and sub quantities and drops items without a
 * difference. create, updateAndRemoveItem, removeItemByReItemId and removeByCode persist changes,
 * and pass and rollbackPass push or reverse those differences into inventory while setting status
 * 10 or 5. Every write first runs a checkIsAllow guard, and each guard requires the order's bill
 * date to be today. All DAO and inventory changes of one call are gathered into a single
 * Transaction that is committed at the end.
 */
package com.beltabex.service.storage.review.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.CheckUtil;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.constant.ConstantLib;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.review.bean.ReviewBean;
import com.beltabex.service.storage.review.bean.ReviewItemBean;
import com.beltabex.service.storage.review.bean.bo.ReviewBO;
import com.beltabex.service.storage.review.dao.ReviewDao;
import com.beltabex.service.storage.review.service.ReviewService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ReviewServiceImpl implements ReviewService {

    /**
     * DAO for order headers and items; its write results are not committed on their own here but
     * are put into a Transaction that the caller commits.
     */
    @Resource
    ReviewDao reviewDao;
    /**
     * Supplies current stock for the count comparison and applies signed stock changes through
     * addProInventory when an order is passed or reversed.
     */
    @Resource
    InventoryService inventoryService;

    @Override
    public boolean removeItemByReItemId(String reItemId)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError {

        ReviewItemBean reItem = reviewDao.getItemByReItemId(reItemId);

        // A missing item is treated as already removed and reported as success.
        if (reItem == null)
            return true;

        // The parent order is reloaded with all its items so the guard can see the item count,
        // status and bill date; getById throws if the order no longer exists.
        ReviewBO bo = getById(reItem.getReviewId());
        checkIsAllowRemoveItem(bo);
        // 减少数量
        Transaction tr = reviewDao.subTotalQuantity(reItem);
        // 删除商品
        tr.putTr(reviewDao.removeItemByReItemId(Arrays.asList(reItemId)));

        // The reduction of the order totals and the item deletion commit together in one
        // transaction.
        return tr.commit().success();
    }

    /**
     * 新增单据, 进行错误校验
     *
     * @param bo
     */
    public void checkIsAllowCreate(ReviewBO bo)
            throws NotCreateOrderException, UnmodifiableOrderException {

        // Each check throws on failure, so the first rule that fails decides the message.
        checkDate(bo);

        try {
            // Duplicate-item errors are rethrown as NotCreateOrder so create sees one exception
            // type.
            checkErrorData(bo);
        } catch (RepeatExistError e) {
            throw ExceptionFactory.newNotCreateOrder(e.getMessage());
        }

        // 同一天同一库房只能有一张盘点单
        String reviewCode = bo.getReviewCode();
        // A non-empty result from getOtherGreaterTime for this code, warehouse and bill time
        // blocks creation; the message names the first order returned.
        List<ReviewBean> list = reviewDao.getOtherGreaterTime(reviewCode, bo.getHouseId(), bo.getBillTime());
        if (list.size() > 0)
            throw ExceptionFactory.newNotCreateOrder("盘点单同一天同一库房只能有一张, 现已有 : " + list.get(0).getReviewCode() + " , 如有业务需要请反审核,进行更改");

    }

    public void checkErrorData(ReviewBO bo)
            throws RepeatExistError {

        // 没有盘点元素, 不允许提交
        if (ListUtil.isEmpty(bo.getReviewItemList())) {
            // An order with no items is rejected before the duplicate scan, so a count whose items
            // were all dropped by computeQuantity for having no difference cannot be saved.
            throw ExceptionFactory.newDataRuntime(bo.getReviewItemList(), "该盘点单无盘点差异, 单据无效");
        }

        // 检测存货, 生产日期重复
        CheckUtil check = new CheckUtil();
        // A fresh CheckUtil per call means duplicates are detected only within this order's item
        // list; houseId is the same for every item, so in effect two items clash when rack, item
        // and production date all match.
        for (ReviewItemBean e : bo.getReviewItemList()) {
            boolean isRepeatExist = check.isRepeatExist(e.getRackId() + bo.getHouseId() + e.getItemId() + e.getProductionDate());
            if (isRepeatExist) {
                // The first duplicate found stops the scan.
                throw ExceptionFactory.newRepeatExistError(e, e.getRackName() + "的 存货 : " + e.getItemName() + " 日期 : " + e.getProductionDate() + " 被重复填写");
            }
        }
    }

    /**
     * 判断能否允许反审核
     *
     * @param bo
     */
    public void checkIsAllowRollbackPass(ReviewBO bo)
            throws UnmodifiableOrderException {

        // The bill date must still be today even to reverse a pass.
        checkDate(bo);

        // Status 10 is what pass writes, so below 10, including 5 after a reversal, the order is
        // not passed and there is nothing to reverse.
        if (bo.getStatus() < 10) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "请先审核");
        }

    }

    /**
     * 判断能否允许删除订单
     *
     * @param bo
     */
    public void checkIsAllowRemove(ReviewBO bo)
            throws UnmodifiableOrderException, NotAuthorityException {

        checkDate(bo);

        // Passed orders (status 10 or more) must be reversed before deletion, since their
        // differences are already in inventory.
        if (bo.getStatus() >= 10) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "请先反审核");
        }
    }

    /**
     * 判断能否删除盘点元素, 不允许清空内容
     *
     * @param bo
     */
    public void checkIsAllowRemoveItem(ReviewBO bo)
            throws UnmodifiableOrderException, NotAuthorityException {

        checkDate(bo);

        // Checked on the stored list before deletion: removing the only item would leave an order
        // that checkErrorData rejects as empty.
        if (bo.getReviewItemList().size() == 1) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "不可以清空内容");
        }

        if (bo.getStatus() >= 10) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "请先反审核");
        }
    }

    /**
     * 判断能否允许编辑订单
     *
     * @param bo
     */
    @Override
    public void checkIsAllowEdit(ReviewBO bo)
            throws UnmodifiableOrderException, NotAuthorityException {

        // Used both for edits and by pass; the checks run in the order: today's date, valid item
        // data, then status.
        checkDate(bo);

        try {
            // Item data is validated here too, so pass also refuses an order with no items or with
            // duplicate items.
            checkErrorData(bo);
        } catch (RepeatExistError e) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), e.getMessage());
        }

        // A status of 10 or more also stops pass from running twice on the same order and applying
        // stock twice.
        if (bo.getStatus() >= 10) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "请先反审核");
        }
    }

    private void checkDate(ReviewBO bo)
            throws UnmodifiableOrderException {
        // Compares the bill time formatted as yyyy-MM-dd with DateUtils.date(); only orders dated
        // that day may be created, edited, passed, reversed or removed.
        if (!DateUtils.formatDate(bo.getBillTime(), "yyyy-MM-dd").equals(DateUtils.date())) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getReviewCode(), "不能操作非当天单据日期的盘点单");
        }
    }

    @Override
    public String newCode() {
        // Codes come from the shared time-sequence tool with the PD prefix and the
        // erp_storage_reviewcode sequence key.
        return Tools.genTimeSequenceDefault("PD", "erp_storage_reviewcode");
    }

    @Override
    public ReviewBO toBO(ReviewBean reviewBean) {
        // The item list is not loaded here; getById and getByCode add it, getList leaves it unset.
        ReviewBO bo = new ReviewBO(reviewBean);
        // 设置状态名
        bo.setStatusName(ConstantLib.getReviewStatusName(bo.getStatus()));
        return bo;
    }

    @Override
    public ReviewBO getById(String id)
            throws NotFoundOrderException {

        // Empty ids are reported as not found instead of reaching the DAO.
        if (StringUtil.isEmpty(id)) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        // 盘点单
        ReviewBean bean = reviewDao.getById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        ReviewBO bo = toBO(bean);

        // 盘点单元素
        bo.setReviewItemList(reviewDao.getItemById(bo.getReviewId()));

        return bo;
    }

    @Override
    public ReviewBO getByCode(String code)
            throws NotFoundOrderException {

        if (StringUtil.isEmpty(code)) {
            throw ExceptionFactory.newNotFoundOrder(code);
        }

        // 盘点单
        ReviewBean bean = reviewDao.getByCode(code);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(code);
        }
        // Items are loaded by the review id taken from the header, not by the code.
        ReviewBO bo = toBO(bean);

        // 盘点单元素
        bo.setReviewItemList(reviewDao.getItemById(bo.getReviewId()));

        return bo;
    }

    @Override
    public List<ReviewBO> getList(String code, String beginTime, String endTime, int factId) {
        // List rows carry only header data and the status name; items are not loaded for list
        // views.
        List<ReviewBean> list = reviewDao.getList(code, beginTime, endTime, factId);
        List<ReviewBO> boList = new ArrayList<>();

        for (ReviewBean e : list) {
            ReviewBO bo = toBO(e);
            boList.add(bo);
        }

        return boList;
    }

    @Override
    public boolean create(ReviewBO reviewBO)
            throws NotCreateOrderException {

        // 判断能否新增
        try {
            // Any exception thrown by the guard is wrapped into NotCreateOrder.
            checkIsAllowCreate(reviewBO);
        } catch (Exception e) {
            throw ExceptionFactory.newNotCreateOrder(e);
        }

        // Header and items are written in one transaction, so a header is not kept without its
        // items if the item insert fails.
        Transaction tr = SqlEx.transaction();

        // 盘点
        tr.putTr(reviewDao.create(reviewBO));
        // 盘点item
        tr.putTr(reviewDao.createItem(reviewBO.getReviewItemList()));

        return tr.commit().success();

    }

    @Override
    public boolean updateAndRemoveItem(ReviewBO bo, List<ReviewItemBean> removeList)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError {

        // The transaction is only committed at the end, so a guard that throws leaves nothing
        // written.
        Transaction tr = SqlEx.transaction();

        // Both the stored and the incoming order are checked: the stored copy shows that the saved
        // order is today's and not passed, and the incoming copy validates the new item data.
        ReviewBO oldBo = getById(bo.getReviewId());

        // 修改条件判断
        checkIsAllowEdit(oldBo);
        checkIsAllowEdit(bo);

        // 修改订单基础信息
        tr.putTr(reviewDao.update(bo));

        // 盘点单元素处理
        for (ReviewItemBean e : bo.getReviewItemList()) {
            // Items are upserted by reItemId: when no stored item is found the row is inserted,
            // otherwise it is updated.
            ReviewItemBean old = reviewDao.getItemByReItemId(e.getReItemId());
            if (old == null) {
                tr.putTr(reviewDao.createItem(Arrays.asList(e)));
            } else {
                tr.putTr(reviewDao.updateItem(Arrays.asList(e)));
            }
        }

        // removeList must not be null; an empty list skips the delete, otherwise ids are gathered
        // from each bean's reItemId property.
        if (removeList.size() > 0) {
            tr.putTr(reviewDao.removeItemByReItemId(ListUtil.getAttrList(removeList, "reItemId")));
        }

        boolean success = tr.commit().success();

        return success;
    }

    @Override
    public boolean removeByCode(String code)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException {

        Transaction tr = SqlEx.transaction();

        // getByCode throws for an unknown code, so removing a missing order fails with an
        // exception rather than returning false.
        ReviewBO bo = getByCode(code);
        String id = bo.getReviewId();

        checkIsAllowRemove(bo);

        tr.putTr(reviewDao.removeById(id));

        return tr.commit().success();
    }

    @Override
    public boolean pass(String code)
            throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException, RepeatExistError {

        Transaction tr = SqlEx.transaction();

        // Status 10 marks a passed order; the guards treat 10 and above as locked.
        int newStatus = 10;

        ReviewBO bo = getByCode(code);
        String id = bo.getReviewId();

        // 判断是否能修改
        checkIsAllowEdit(bo);

        //加库存
        tr.putTr(addInventory(bo));
        // 审核
        tr.putTr(reviewDao.updateStatus(id, newStatus));

        // Stock changes and the status change commit together, so the order is not marked passed
        // without its stock applied.
        return tr.commit().success();
    }

    @Override
    public boolean rollbackPass(String code)
            throws NotFoundOrderException, UnmodifiableOrderException {

        Transaction tr = SqlEx.transaction();

        // Status 5 is below 10, so after reversal the order becomes editable and removable again.
        int newStatus = 5;

        ReviewBO bo = getByCode(code);
        String id = bo.getReviewId();

        // 反审核判断,
        checkIsAllowRollbackPass(bo);

        // 减少库存
        tr.putTr(subInventory(bo));
        // 反审核
        tr.putTr(reviewDao.updateStatus(id, newStatus));

        return tr.commit().success();
    }

    /**
     * Applies each item's count difference to stock, with addQuantity as a positive change and
     * subQuantity as a negative one, both through addProInventory; zero amounts are skipped, and
     * compareTo ignores scale, so 0.00 also counts as zero.
     */
    private Transaction addInventory(ReviewBO bo) {

        Transaction tr = SqlEx.transaction();

        String houseId = bo.getHouseId();

        for (ReviewItemBean e : bo.getReviewItemList()) {
            String itemId = e.getItemId();
            String productionDate = e.getProductionDate();
            String rackId = e.getRackId();
            BigDecimal addQuantity = e.getAddQuantity();
            // Negated so that a shortage lowers stock, e.g. sub 2 becomes -2.
            BigDecimal subQuantity = BigDecimal.ZERO.subtract(e.getSubQuantity());
            // 增加存货的增加部分
            if (BigDecimal.ZERO.compareTo(addQuantity) != 0)
                tr.putTr(inventoryService.addProInventory(rackId, houseId, itemId, productionDate, addQuantity));
            // 增加存货的减少部分
            if (BigDecimal.ZERO.compareTo(subQuantity) != 0)
                tr.putTr(inventoryService.addProInventory(rackId, houseId, itemId, productionDate, subQuantity));
        }

        return tr;
    }

    /**
     * Mirror of addInventory for rollbackPass: each sign is flipped to undo the earlier pass, e.g.
     * an item passed with add 3 gets -3 here and one with sub 2 gets +2; since a passed order
     * cannot be edited, these are the same items pass applied.
     */
    private Transaction subInventory(ReviewBO bo) {

        Transaction tr = SqlEx.transaction();

        String houseId = bo.getHouseId();

        for (ReviewItemBean e : bo.getReviewItemList()) {
            String itemId = e.getItemId();
            String productionDate = e.getProductionDate();
            String rackId = e.getRackId();
            BigDecimal addQuantity = BigDecimal.ZERO.subtract(e.getAddQuantity());
            BigDecimal subQuantity = e.getSubQuantity();
            // 减少存货的增加部分
            if (BigDecimal.ZERO.compareTo(addQuantity) != 0)
                tr.putTr(inventoryService.addProInventory(rackId, houseId, itemId, productionDate, addQuantity));
            // 减少存货的减少部分
            if (BigDecimal.ZERO.compareTo(subQuantity) != 0)
                tr.putTr(inventoryService.addProInventory(rackId, houseId, itemId, productionDate, subQuantity));
        }

        return tr;
    }

    @Override
    public List<ReviewItemBean> computeQuantity(ReviewBO bo) {

        // Items with no difference from stock are collected here and returned to the caller.
        List<ReviewItemBean> removeList = new ArrayList<>();
        String houseId = bo.getHouseId();

        // An explicit iterator lets items be removed from the order's own list while looping;
        // removing inside a for-each loop would throw ConcurrentModificationException.
        Iterator<? extends ReviewItemBean> it = bo.getReviewItemList().iterator();

        while (it.hasNext()) {
            ReviewItemBean item = it.next();

            // 计算盘点差异
            if (computeItemQuantity(it, item, houseId) != null) {
                // 无盘点差异的元素, 加入移除列表并从盘点单中去掉
                removeList.add(item);
                // Removes the item from bo's item list itself, so the totals below cover only
                // items with a difference.
                it.remove();
            }
        }

        // Because setQuantity has already zeroed the book quantity and the book, add and sub
        // prices and unit prices on every kept item, those totals come out zero; only the true
        // quantity, true price, true unit price and the add and sub quantities carry values.
        BigDecimal totalBookQuantity = BigDecimal.ZERO;
        BigDecimal totalBookPrice = BigDecimal.ZERO;
        BigDecimal totalBookUnitPrice = BigDecimal.ZERO;
        BigDecimal totalTrueQuantity = BigDecimal.ZERO;
        BigDecimal totalTruePrice = BigDecimal.ZERO;
        BigDecimal totalTrueUnitPrice = BigDecimal.ZERO;
        BigDecimal totalSubQuantity = BigDecimal.ZERO;
        BigDecimal totalSubPrice = BigDecimal.ZERO;
        BigDecimal totalSubUnitPrice = BigDecimal.ZERO;
        BigDecimal totalAddQuantity = BigDecimal.ZERO;
        BigDecimal totalAddPrice = BigDecimal.ZERO;
        BigDecimal totalAddUnitPrice = BigDecimal.ZERO;
        // 盘点单统计
        for (ReviewItemBean e : bo.getReviewItemList()) {
            totalBookQuantity = totalBookQuantity.add(e.getBookQuantity());
            totalBookPrice = totalBookPrice.add(e.getBookPrice());
            totalBookUnitPrice = totalBookUnitPrice.add(e.getBookUnitPrice());
            totalTrueQuantity = totalTrueQuantity.add(e.getTrueQuantity());
            totalTruePrice = totalTruePrice.add(e.getTruePrice());
            totalTrueUnitPrice = totalTrueUnitPrice.add(e.getTrueUnitPrice());
            totalSubQuantity = totalSubQuantity.add(e.getSubQuantity());
            totalSubPrice = totalSubPrice.add(e.getSubPrice());
            totalSubUnitPrice = totalSubUnitPrice.add(e.getSubUnitPrice());
            totalAddQuantity = totalAddQuantity.add(e.getAddQuantity());
            totalAddPrice = totalAddPrice.add(e.getAddPrice());
            totalAddUnitPrice = totalAddUnitPrice.add(e.getAddUnitPrice());
        }

        // Totals are written onto bo in place; the return value holds only the removed items.
        bo.setTotalAddPrice(totalAddPrice);
        bo.setTotalAddQuantity(totalAddQuantity);
        bo.setTotalAddUnitPrice(totalAddUnitPrice);
        bo.setTotalSubPrice(totalSubPrice);
        bo.setTotalSubQuantity(totalSubQuantity);
        bo.setTotalSubUnitPrice(totalSubUnitPrice);
        bo.setTotalTruePrice(totalTruePrice);
        bo.setTotalTrueQuantity(totalTrueQuantity);
        bo.setTotalTrueUnitPrice(totalTrueUnitPrice);
        bo.setTotalBookPrice(totalBookPrice);
        bo.setTotalBookQuantity(totalBookQuantity);
        bo.setTotalBookUnitPrice(totalBookUnitPrice);

        return removeList;
    }

    /**
     * Difference is the counted trueQuantity minus current stock for the same rack, warehouse,
     * item, production date and unit, e.g. a count of 8 against stock of 10 gives -2.
     */
    public ReviewItemBean computeItemQuantity(Iterator<? extends ReviewItemBean> it, ReviewItemBean e, String houseId) {

        String itemId = e.getItemId();
        String productionDate = e.getProductionDate();
        String rackId = e.getRackId();
        Integer unitId = e.getUnitId();

        BigDecimal currentInventoryQuantity = inventoryService.getInventoryQuantity(rackId, houseId, itemId, productionDate, unitId);

        BigDecimal trueQuantity = e.getTrueQuantity();
        BigDecimal quantity = trueQuantity.subtract(currentInventoryQuantity);

        return setCountQuantity(it, e, quantity);
    }

    private ReviewItemBean setCountQuantity(Iterator<? extends ReviewItemBean> it, ReviewItemBean e, BigDecimal quantity) {

        // BigDecimal.compareTo returns only -1, 0 or 1, so the default branch is not reached. A
        // shortage such as -2 sets sub 2 and add 0, a surplus such as +2 sets add 2 and sub 0, and
        // both return null so the item is kept. No difference sets both quantities to zero and
        // returns the item, which computeQuantity takes as the signal to remove it.
        switch (quantity.compareTo(BigDecimal.ZERO)) {
            case -1:
                setQuantity(e, BigDecimal.ZERO, quantity.abs());
                return null;
            case 0:
                setQuantity(e, BigDecimal.ZERO, BigDecimal.ZERO);
                return e;
            case 1:
                setQuantity(e, quantity, BigDecimal.ZERO);
                return null;
            default:
                return null;
        }

    }

    /**
     * Besides the two quantities, resets all add, sub and book prices and the book quantity to
     * zero, so any earlier values on the bean are cleared.
     */
    private void setQuantity(ReviewItemBean e, BigDecimal addQuantity, BigDecimal subQuantity) {
        e.setAddPrice(BigDecimal.ZERO);
        e.setAddUnitPrice(BigDecimal.ZERO);
        e.setAddQuantity(addQuantity);
        e.setSubPrice(BigDecimal.ZERO);
        e.setSubUnitPrice(BigDecimal.ZERO);
        e.setSubQuantity(subQuantity);
        e.setBookPrice(BigDecimal.ZERO);
        e.setBookUnitPrice(BigDecimal.ZERO);
        e.setBookQuantity(BigDecimal.ZERO);
    }

}
