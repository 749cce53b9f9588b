/*
 * Bill operations over BillDao: paging wraps a count and one slice of rows into a Record of page
 * metadata, writes commit the DAO's Transaction and report success, and a missing bill becomes an
 * exception. The export expands each bill's comma-separated order numbers into one spreadsheet row
 * per order, joining order, user and product data per order number and resolving names from lists
 * loaded once from the sold logic.
 */
package com.beltabex.service.sold.bill.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.ExcelUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.sold.bill.bean.BillBean;
import com.beltabex.service.sold.bill.dao.BillDao;
import com.beltabex.service.sold.bill.service.BillService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BillServiceImpl implements BillService {
	@Resource
	BillDao billDao;
	
	@Override
	public List<BillBean> getBillList(String billName, String BillTypeId) {
		List<BillBean> billList = billDao.getBillList(billName,BillTypeId);
		return billList;
	}
	
	@Override
	public Record getBillListByCondition(int page, int count,String beginTime, String endTime,String billName,String billTypeId) {
		int total=billDao.countBill(billName,billTypeId, beginTime, endTime);
	    int rowNum = total;
        // Stays 0 when nothing matches.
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
        // Page 0 and page 1 both start at offset 0.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
		
        RecordSet billList = billDao.getBillListByPage(p, count,beginTime, endTime,billName,billTypeId);
        formatRecordSet(billList);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", total);
        out_rec.put("PAGE_COUNT", page_count);
        // Page 1 or a zero page size reports CURRENT_PAGE 1; any other page, including 0, is
        // echoed back.
        if (count == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", billList);
        return out_rec;
	}
	
	/**
	 * Rewrites bill_time and create_time of each row in place with the string getString returns
	 * for the pattern, so the caller's RecordSet itself changes.
	 */
	private void formatRecordSet(RecordSet billList) {
		for(Record rec:billList){
        	rec.set("bill_time", rec.getString("bill_time", "yyyy-MM-dd HH:mm:ss"));
        	rec.set("create_time", rec.getString("create_time", "yyyy-MM-dd HH:mm:ss"));
        }
	}

	@Override
	public boolean createBill(BillBean billBean) {
		// Commits the insert at once; the caller sets bill_id beforehand, for example from newId.
		return billDao.createBill(billBean).commit().success();
	}

	@Override
	public boolean updateBill(BillBean billBean) {
		return billDao.updateBill(billBean).commit().success();
	}

	@Override
	public boolean deleteBill(String billId) {
		return billDao.deleteBill(billId).commit().success();
	}

	@Override
	public Integer newId() {
		// Next value of the natural sequence named t_sys_billid.
		return Tools.genNaturalSequence("t_sys_billid");
	}

	@Override
	public BillBean getBillById(String billId) throws NotFoundOrderException {
		BillBean bean = billDao.getBillById(billId);
		if (bean == null) {
			throw ExceptionFactory.newNotFoundOrder(billId);
		}
		return bean;
	}

	
	@Override
	public Record exportOrderBill(String typeId, String billName, String beginTime, String endTime) {
		// deliver_mod codes 1 to 4 map to the DELIVER_MOD labels; any other code gives null there.
		Map<String,String> map=new HashMap<String,String>();
		map.put("1","空运");
		map.put("2","陆运");
		map.put("3","中铁");
		map.put("4","自提");
		// Twenty titles; each row below puts twenty keys in the same order.
		List<String> headList = Arrays.asList("发货日期","创单人","收货日期","收货人","电话","收货地址","TOB","部门","60盒泡沫箱","60盒纸箱","是否支持满箱","产品","数量","发货仓","目的城市","干线模式","配送模式","重量","配送费","单盒成本");
		// Both lookup lists are loaded once and then searched in memory for each order.
		RecordSet kwList = Logic.getSoldLogic().getAllkwList();
		RecordSet offlineOrderTypeList = Logic.getSoldLogic().getAllOfflineOrderTypeList();
		RecordSet billList = billDao.getBillList(billName, typeId, beginTime, endTime);
		// With no matching bills an empty Record is returned and no spreadsheet is built.
		if(billList==null||billList.size()<=0)
			return new Record();
		RecordSet dataList = new RecordSet();
		for(Record bill:billList) {
			// order_nos "11,12" yields two rows, both carrying the bill's time, box and delivery
			// fields.
			String[] billOrderNos = bill.getString("order_nos").split(",");
			for(String orderNo:billOrderNos) {
				Record row = new Record();
				row.put("BILL_TIME", bill.getString("bill_time"));
				// 查询订单、创单人及订单商品明细
				String sql = "SELECT oo.* ,u.DISPLAY_NAME,gp.*,o.DELIVER_DATE FROM t_offline_order oo,t_users u ,t_mall_order_group_product gp,t_mall_order o  WHERE  oo.ORDER_NO='"+escapeSql(orderNo)+"'  "
						+ "AND oo.ORDER_NO=gp.ORDER_NO AND o.ORDER_NO=oo.ORDER_NO  AND oo.CREATE_USER_ID=u.USER_ID ";
				// The join gives one record per product line; an order number missing from any of
				// the four tables yields no row.
				RecordSet orderInfoList = Q.list(sql);
				if(orderInfoList==null||orderInfoList.size()<=0)
					continue;
				String createOrderUser = null;
				String recieveDate = null;
				String recieveUser=null;
				String recieveTel=null;
				String recieveAddress=null;
				String offlineType=null;
				int productTotal = 0;
				String kwId = null;
				StringBuffer productSb=new StringBuffer();
				String city=null;
				// Order-level fields are overwritten per record, so the last record's values stay.
				// Example: lines P with 2 and Q with 3 give QUANTITY 5 and PRODUCT_INFO P-2-Q-3.
				for(Record orderInfo : orderInfoList) {
					// 取收货信息和创单人,并累计商品数量
					recieveDate=orderInfo.getString("DELIVER_DATE");
					recieveUser=orderInfo.getString("CONSIGNEE_NAME");
					recieveTel=orderInfo.getString("CONSIGNEE_PHONE");
					recieveAddress=orderInfo.getString("PROVINCE")+orderInfo.getString("CITY")+orderInfo.getString("AREA")+orderInfo.getString("ADDRESS");
					createOrderUser=orderInfo.getString("DISPLAY_NAME");
					offlineType=orderInfo.getString("OFFLINE_TYPE_ID");
					city=orderInfo.getString("CITY");
					kwId=orderInfo.getString("KW_ID");
					int quantity = (int)orderInfo.getInt("QUANTITY");
					productTotal = productTotal+quantity;
					// Each product is written as name-qty-, so the trailing dash is cut below; an
					// order with no products is skipped above.
					productSb.append(orderInfo.getString("PRODUCT_NAME")).append("-").append(quantity).append("-");
				}
				row.put("DISPLAY_NAME", createOrderUser);
				row.put("recieveDate", recieveDate);
				row.put("recieveUser", recieveUser);
				row.put("recieveTel", recieveTel);
				row.put("recieveAddress", recieveAddress);
				row.put("TOBORTOC", "TOB");
				// Finds the channel name by the order's OFFLINE_TYPE_ID in the preloaded list.
				row.put("CHANNEL", offlineOrderTypeList.find("OFFLINE_TYPE_ID",offlineType).getString("OFFLINE_TYPE_NAME"));
				row.put("SIX_FOAM", bill.getString("six_foam"));
				row.put("SIX_PAPER", bill.getString("six_paper"));
				String fullBox=bill.getString("full_box");
				// Only the exact string "1" counts as a full box; any other value gets the
				// negative label.
				if(fullBox.equals("1")) {
					row.put("FULL_BOX", "是");
				}else {
					row.put("FULL_BOX", "否");
				}
				row.put("PRODUCT_INFO", productSb.substring(0, productSb.length()-1));
				row.put("QUANTITY", productTotal);
				row.put("KW_NAME", kwList.findEq("KW_ID", kwId).getString("KW_NAME"));
				row.put("CITY", city);
				row.put("DELIVER_MOD", map.get(bill.getString("deliver_mod")));
				// Fee, weight and cost columns stay blank in the sheet.
				row.put("DELIVER", "");
				row.put("WEIGHT", "");
				row.put("AMOUNT", "");
				row.put("SINGLE_AMOUNT", "");
				dataList.add(row);
			}
		}
        // Passes titles, rows, a date pattern and the name express-bill to ExcelUtil and returns
        // its Record.
        return ExcelUtil.exportExcel(headList, dataList, "yyyy-MM-dd HH:mm:ss", "express-bill");
	}

	// 转义拼接进SQL的字符串中的反斜杠和单引号
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
}
