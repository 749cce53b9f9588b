/*
 * Bill type operations over BillTypeDao: writes commit the DAO's Transaction and report success,
 * paging wraps a count and one slice of rows into a Record of page metadata, and getById wraps the
 * bean in a BillTypeBO.
 */
package com.beltabex.service.sold.bill.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.sold.bill.bean.BillTypeBean;
import com.beltabex.service.sold.bill.bean.bo.BillTypeBO;
import com.beltabex.service.sold.bill.dao.BillTypeDao;
import com.beltabex.service.sold.bill.service.BillTypeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BillTypeServiceImpl implements BillTypeService{

	@Resource
	BillTypeDao billTypeDao;
	
	@Override
	public boolean removeById(String id) {
		Transaction tr = billTypeDao.removeById(id);
		return tr.commit().success();
	}

	@Override
	public boolean update(BillTypeBO bo) {
		Transaction tr = billTypeDao.update(bo);
		return tr.commit().success();
	}

	@Override
	public boolean create(BillTypeBO bo) {
		Transaction tr = billTypeDao.create(bo);
		return tr.commit().success();
	}

	
	@Override
	public boolean delete(String billTypeId) {
		// Same soft delete as removeById; both run billTypeDao.removeById.
		Transaction tr = billTypeDao.removeById(billTypeId);
		return tr.commit().success();
	}

	
	
	@Override
	public Integer newId() {
		// Next value of the natural sequence named t_sys_bill_typeid.
		return Tools.genNaturalSequence("t_sys_bill_typeid");
	}


	@Override
	public Record getBillTypeListByCondition(int page,int count,String billTypeName,String billTypeCode) {
		int total=billTypeDao.countBillType(billTypeName,billTypeCode);
	    int rowNum = total;
        int page_count = 0;
        //是否能够整除
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
		
        RecordSet billTypeList = billTypeDao.getBillBypeListByPage(p, count, billTypeName, billTypeCode);
        formatRecordSet(billTypeList);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Here page 0 or a zero size reports CURRENT_PAGE 1; any other page, including 1, is
        // echoed back.
        if (count == 0 || page == 0) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", billTypeList);
        return out_rec;
	}
	
	/**
	 * Rewrites delete_time and create_time of each row in place with the string getString returns
	 * for the pattern.
	 */
	private void formatRecordSet(RecordSet billTypeList) {
		for(Record rec:billTypeList){
        	rec.set("delete_time", rec.getString("delete_time", "yyyy-MM-dd HH:mm:ss"));
        	rec.set("create_time", rec.getString("create_time", "yyyy-MM-dd HH:mm:ss"));
        }
	}

	@Override
	public BillTypeBO getById(String billTypeId) {
		BillTypeBean bean = billTypeDao.getById(billTypeId);
		// Unknown ids give null rather than an exception; a soft-deleted type is still returned.
		if(bean==null) return null;
		BillTypeBO bo = toBO(bean);
		return bo;
	}
	/**
	 * Builds the BO through the constructor that hands the bean to BillTypeBean.
	 */
	public BillTypeBO toBO(BillTypeBean bean){
		BillTypeBO bo = new BillTypeBO(bean);
		return bo;
	}

	@Override
	public List<BillTypeBean> getAllBillTypeList() {		
		return billTypeDao.getAllBillTypeList();
	}

}
