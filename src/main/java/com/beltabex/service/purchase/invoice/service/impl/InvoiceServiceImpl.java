/*
 * Implements the invoice service on top of InvoiceDao. Each write obtains a Transaction from the
 * DAO and commits it, then reports whether the commit succeeded. Creation merges the header insert
 * and all item inserts into one transaction, so either all of them are written or none are. Status
 * and reference status use the codes 10, 15 and 20. Any value of 15 or more in either field blocks
 * removal, and removal is a soft delete. Beans are turned into business objects by toBO, which
 * also fills in the display names for both statuses.
 */
package com.beltabex.service.purchase.invoice.service.impl;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.core.constant.ConstantLib;
import com.beltabex.service.purchase.invoice.bean.InvoiceBean;
import com.beltabex.service.purchase.invoice.bean.InvoiceItemBean;
import com.beltabex.service.purchase.invoice.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.invoice.dao.InvoiceDao;
import com.beltabex.service.purchase.invoice.service.InvoiceService;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InvoiceServiceImpl implements InvoiceService {

    @Resource
    InvoiceDao invoiceDao;

    @Override
    public String newCode() {
        // Codes carry the FP_ prefix and are drawn from the time sequence named
        // erp_purchase_invoicecode.
        return Tools.genTimeSequenceDefault("FP_","erp_purchase_invoicecode");
    }

    @Override
    public boolean createInvoice(InvoiceBO bo) throws ParamsError {


        Transaction tr = SqlEx.transaction();

        // The duplicate check runs before anything is committed. A repeated code throws
        // RepeatExistError and writes nothing.
        checkExist(bo.getPurchaseInvoiceCode());

        tr.putTr(invoiceDao.createInvoice(bo));

        List<InvoiceItemBean> itemList = bo.getInvoiceItemList();
        // This check comes after the header insert is queued, but nothing is written before
        // commit, so throwing here leaves the database unchanged.
        if(itemList == null || itemList.isEmpty())
        {
            throw ExceptionFactory.newParamsError("项目列表");
        }
        tr.putTr(invoiceDao.createInvoiceItem(itemList));

        ServiceResult result = tr.commit();
        return result.success();
    }

    @Override
    public boolean updateRefStatusToOver(String id) {
        Transaction tr = invoiceDao.updateInvoiceRefStatus(id,20);
        return tr.commit().success();
    }

    @Override
    public boolean updateTransportRefStatusToOver(String id) {
        Transaction tr = invoiceDao.updateTransportInvoiceRefStatus(id,20);
        return tr.commit().success();
    }

    @Override
    public boolean updateRefStatusToNA(String id) {
        Transaction tr = invoiceDao.updateInvoiceRefStatus(id,10);
        return tr.commit().success();
    }

    @Override
    public boolean updateRefStatusToIng(String id) {
        Transaction tr = invoiceDao.updateInvoiceRefStatus(id,15);
        return tr.commit().success();
    }


    /**
     * Both checks load the invoice through getById, so a missing id throws NotFoundOrderException.
     * For example, reference status 10 with status 10 allows removal, while status 15 after
     * passInvoice blocks it.
     */
    public boolean isAllowRemoveInvoice(String id) throws NotFoundOrderException {
        InvoiceBO bean = getById(id);

        if (bean.getRefStatus() >= 15) {
            return false;
        }

        if (bean.getStatus() >= 15) {
            return false;
        }

        return true;
    }

    @Override
    public boolean removeInvoice(String id) throws NotFoundOrderException, UnmodifiableOrderException {

        boolean isAllowRemove = isAllowRemoveInvoice(id);
        if (!isAllowRemove) {
            // The row is read again only to put its code into the exception message.
            String code = invoiceDao.getInvoiceById(id).getPurchaseInvoiceCode();
            throw ExceptionFactory.newUnmodifiableOrderException(code, "存在勾稽,不能删除");
        }
        Transaction tr = invoiceDao.removeInvoiceById(id);
        return tr.commit().success();
    }


    public void checkExist(String code) throws RepeatExistError {
        boolean is =invoiceDao.existInvoiceByCode(code);
        if(is)
        {
            throw ExceptionFactory.newRepeatExistError(code);
        }
    }

    @Override
    public InvoiceBO getByCode(String code) throws NotFoundOrderException {

        InvoiceBean bean =  invoiceDao.getInvoiceByCode(code);
        if(bean == null)
        {
            throw ExceptionFactory.newNotFoundOrder(code);
        }

        InvoiceBO bo = toBO(bean);
        bo.setInvoiceItemList(invoiceDao.getInvoiceItemByInvoiceId(bean.getPurchaseInvoiceId()));

        return bo;
    }



    @Override
    public InvoiceBO getById(String id) throws NotFoundOrderException {
        InvoiceBean bean =  invoiceDao.getInvoiceById(id);
        if(bean == null)
        {
            throw ExceptionFactory.newNotFoundOrder(id);
        }
        InvoiceBO bo = toBO(bean);
        bo.setInvoiceItemList(invoiceDao.getInvoiceItemByInvoiceId(bean.getPurchaseInvoiceId()));

        return bo;
    }

    /**
     * The result keeps the positions of the input. For example, ids a, x, b with x missing give
     * boA, null, boB.
     */
    @Override
    public List<InvoiceBO> getById(List<String> ids) {
        List<InvoiceBO> list = new ArrayList<>();
        for (String id : ids) {
            try {
                InvoiceBO bo = getById(id);
                list.add(bo);
            } catch (NotFoundOrderException e) {
                list.add(null);
            }
        }
        return list;
    }


    /**
     * Unlike getById and getByCode, this leaves the item list of each business object unset.
     */
    @Override
    public List<InvoiceBO> getList(String invoiceBeginDate, String invoiceEndDate)
    {
        List<InvoiceBean> list =  invoiceDao.getInvoiceList(invoiceBeginDate, invoiceEndDate);

        List<InvoiceBO> boList = new ArrayList<>();
        for(InvoiceBean bean : list)
        {
            InvoiceBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    /**
     * Builds the business object from the bean, then fills in the status and reference status
     * names from ConstantLib using their numeric codes.
     */
    public InvoiceBO toBO(InvoiceBean bean)
    {
        InvoiceBO bo = new InvoiceBO(bean);
        bo.setStatusName(ConstantLib.getInvoiceStatus(bo.getStatus()));
        bo.setRefStatusName(ConstantLib.getRefStatus(bo.getRefStatus()));

        return bo;
    }


    @Override
    public boolean passInvoice(String id) {
        // Status 15 also makes isAllowRemoveInvoice refuse removal.
        Transaction tr = invoiceDao.updateInvoiceStatus(id,15);
        return tr.commit().success();
    }

    @Override
    public boolean rollbackInvoiceToWait(String id) {
        // Calls rollbackNotify before resetting the status to 10, which allows removal again as
        // long as the reference status is below 15.
        rollbackNotify();
        Transaction tr = invoiceDao.updateInvoiceStatus(id,10);
        return tr.commit().success();
    }

    //TODO 发送通知
    public void rollbackNotify()
    {

    }

    @Override
    public ReferenceBean getReferenceByInvoice(String purchaseId, String invoiceId) {
        return invoiceDao.getReferenceByInvoice(purchaseId,invoiceId);
    }

    @Override
    public ReferenceBean getReferenceByTransportInvoice(String purchaseId, String transportInvoiceId) {
        return invoiceDao.getReferenceByTransportInvoice(purchaseId,transportInvoiceId);
    }

}
