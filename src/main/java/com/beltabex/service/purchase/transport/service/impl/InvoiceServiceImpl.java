/*
 * Reads, lists, creates, removes and re-statuses transport invoices through InvoiceDao, turning
 * each stored bean into a BO that also carries display names for its status and reference status.
 * Writes go through a Transaction. create puts the header and item statements into one transaction
 * and commits it, while the status changes commit a transaction returned by the DAO. The batch
 * lookup and both status methods reuse the single-id getById, so a missing invoice is detected in
 * one place.
 */
package com.beltabex.service.purchase.transport.service.impl;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotCreateOrderException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.purchase.core.constant.ConstantLib;
import com.beltabex.service.purchase.reference.bean.ReferenceBean;
import com.beltabex.service.purchase.reference.bean.bo.ReferenceBO;
import com.beltabex.service.purchase.reference.dao.ReferenceDao;
import com.beltabex.service.purchase.transport.bean.InvoiceBean;
import com.beltabex.service.purchase.transport.bean.InvoiceItemBean;
import com.beltabex.service.purchase.transport.bean.bo.InvoiceBO;
import com.beltabex.service.purchase.transport.dao.InvoiceDao;
import com.beltabex.service.purchase.transport.service.InvoiceService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InvoiceServiceImpl implements InvoiceService {
    @Resource
    InvoiceDao invoiceDao;
    @Resource
    ReferenceDao referenceDao;


    @Override
    public void checkIsAllowEdit(InvoiceBO invoiceBO) throws UnmodifiableOrderException, NotAuthorityException {

    }

    @Override
    public String newCode() {
        // The code comes from Tools with the "YSFP_" prefix and the sequence key
        // erp_transport_invoicecode. The servlet calls this only when the client sends a blank
        // code.
        return Tools.genTimeSequenceDefault("YSFP_", "erp_transport_invoicecode");
    }

    @Override
    public InvoiceBO toBO(InvoiceBean bean) {
        // Both name lookups go through ConstantLib, so every BO produced here carries readable
        // names next to the raw status values.
        InvoiceBO bo = new InvoiceBO(bean);
        bo.setStatusName(ConstantLib.getInvoiceStatus(bo.getStatus()));
        bo.setRefStatusName(ConstantLib.getRefStatus( bo.getRefStatus()));
        return bo;
    }

    @Override
    public InvoiceBO getById(String id) throws NotFoundOrderException {

        InvoiceBean bean=invoiceDao.getById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        InvoiceBO bo = toBO(bean);
        // Items are loaded only in this method. getList calls toBO alone, so list results never
        // get an item list from this class.
        bo.setInvoiceItemList(invoiceDao.getItemById(bean.getTransportInvoiceId()));
        return bo;
    }

    @Override
    public InvoiceBO getByCode(String code) throws NotFoundOrderException {
        return null;
    }

    @Override
    public List<InvoiceBO> getList(String code, String beginTime, String endTime, int factId) {
        List<InvoiceBean> list = invoiceDao.getList(code, beginTime, endTime, factId);
        List<InvoiceBO> boList = new ArrayList<>();
        for (InvoiceBean bean : list) {
            InvoiceBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public boolean create(InvoiceBO bo) throws NotCreateOrderException {
        // checkExist runs before any statement is put into the transaction. A duplicate code
        // throws NotCreateOrderException without queuing anything.
        Transaction tr = SqlEx.transaction();
        checkExist(bo.getTransportInvoiceCode());
        tr.putTr(invoiceDao.create(bo));

        //明细
        List<InvoiceItemBean> itemList = bo.getInvoiceItemList();
        // A null or empty item list is rejected after the header was put into the transaction but
        // before commit is reached, so the method throws without committing.
        if (itemList == null || itemList.isEmpty()) {
            throw ExceptionFactory.newNotCreateOrder("项目列表");
        }
        tr.putTr(invoiceDao.createItem(itemList));

        ServiceResult result = tr.commit();
        // The boolean result is the commit's own success flag, so a failed commit returns false
        // instead of throwing.
        return result.success();
    }

    @Override
    public boolean removeByCode(String code) throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException {
        InvoiceBO bo = getByCode(code);
        Transaction tr = invoiceDao.removeById(bo.getTransportInvoiceId());
        boolean s = tr.commit().success();
        return s;
    }

    @Override
    public List<ReferenceBO> getRefByInvoiceId(String id) {
        // The result holds one ReferenceBO per bean that the DAO returns, in DAO order, with no
        // status names added.
        List<ReferenceBean> list=referenceDao.getByInvoiceId(id);
        List<ReferenceBO> boList=new ArrayList<>();
        for(ReferenceBean ref:list){
            ReferenceBO bo=new ReferenceBO(ref);
            boList.add(bo);
        }
        return boList;
    }
    /**
     * Throws NotCreateOrderException carrying the code when an invoice with that code already
     * exists. It returns normally otherwise.
     */
    public void checkExist(String code) throws NotCreateOrderException {
        boolean is = invoiceDao.existInvoiceByCode(code);
        if (is) {
            throw ExceptionFactory.newNotCreateOrder(code);
        }
    }

    @Override
    public List<InvoiceBO> getById(List<String> ids) {
        List<InvoiceBO> list=new ArrayList<>();
        // The result keeps the size and order of ids, with null where an id is not found. For
        // example, ids [a, x, b] with x missing give [boA, null, boB]. Each id also costs one
        // header and one item query.
        for(String id:ids){
            try {
                InvoiceBO bo=getById(id);
                list.add(bo);
            } catch (NotFoundOrderException e) {
                list.add(null);
            }
        }
        return list;
    }

    @Override
    public boolean pass(String id) {
        // A missing invoice returns true without an update, so callers cannot tell an unknown id
        // from a successful pass. An existing one is set to status 15.
        try {
            getById(id);
        } catch (NotFoundOrderException e) {
            return true;
        }
        Transaction tr=invoiceDao.updateStatus(id, 15);
        return tr.commit().success();
    }

    @Override
    public boolean rollbackPass(String id) {
        try {
            getById(id);
        } catch (NotFoundOrderException e) {
            return true;
        }
        // Status 10 is the value the servlet gives a newly created invoice, so this returns a
        // passed invoice to its initial status.
        Transaction tr=invoiceDao.updateStatus(id, 10);
        return tr.commit().success();
    }
}
