/*
 * Implements the mall hook interface by handing each call to shared logic. Stock lookups go to
 * StockUtil, and occupying and releasing stock go to the product-storage logic. Packaging goes to
 * the sold-order logic, and delivery coverage checks go to the courier integrations. Beyond the
 * logger, the only field is a cached thread pool created in init.
 */
package com.mirifen.repertory.hooks;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.service.ludadaExpress.JsonTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallHooksImpl implements MallHooksLogic,Initializable {
	private final static Logger L = Logger.getLogger(MallHooksImpl.class);
	private ExecutorService pool;
	
	@Override
	public void init() {
		pool = Executors.newCachedThreadPool();
	}

	@Override
	public void destroy() {
		
	}
	
	@Override
	public RecordSet getProductStockQuantity(String IN_DATE, String KW_ID, String PRO_IDS, int occupyType,
			int channelId) {
		// The stock result depends on date, warehouse, product ids and channel; occupyType is not
		// passed on.
		return StockUtil.getStock(IN_DATE, KW_ID, PRO_IDS, channelId);
		
	}
	
	/**
	 * Performs the same lookup as getProductStockQuantity, but outside the interface.
	 */
	public RecordSet getProductStockQuantityPool(String IN_DATE, String KW_ID, String PRO_IDS, int occupyType,
			int channelId) {
		return StockUtil.getStock(IN_DATE, KW_ID, PRO_IDS, channelId);
	}

	@Override
	public boolean saveOccupy(String PRO_ID, String OCCUPY_DATE, int PRO_COUNT, String ORDER_NO, String KW_ID,
			String orderMainNo, int occupyType, int channelId) {
		return GlobalLogics.getProStorage().saveOccupy(PRO_ID, OCCUPY_DATE, PRO_COUNT, ORDER_NO, KW_ID, orderMainNo, occupyType, channelId);
	}

	@Override
	public boolean freeOccupy(String ORDER_NOS, int occupyType) {
		return GlobalLogics.getProStorage().freeOccupy_by_channel(ORDER_NOS, occupyType);
	}

	@Override
	public boolean packageOrderProduct(Context ctx, String ORDER_NO, int SPEC) {
		
		// The packaging call is logged under the caller's context both before it runs and after,
		// together with its boolean result.
		L.info(ctx, ORDER_NO+"生成包装记录开始,规格="+SPEC);
		
		
		boolean out= GlobalLogics.getSysSold().packageOrderProduct(ctx, ORDER_NO, SPEC);
		
		L.info(ctx,"生成包装记录成功？"+out);
		
		return out;
	}

	@Override
	public boolean freeOccupyByOrderMainNo(String orderMainNo, int occupyType) {
		
		return GlobalLogics.getProStorage().freeOccupyByOrderMainNo(orderMainNo, occupyType);
	}

	@Override
	public boolean ludadaCanArrivedToday(String addr) {
		// Any exception from the address check is reported as not reachable today, so a caller
		// cannot tell a failure apart from a negative answer.
		try {
			return JsonTools.canArrivedToday(addr);
		} catch (Exception e) {
			
			return false;
		}
				
	}


	@Override
	public boolean meishisongCanArrived(String CONSIGNEE_CITYNAME, String CONSIGNEE_ADDR) {
		try {
			Record can = GlobalLogics.getMss().canArrived(CONSIGNEE_CITYNAME, CONSIGNEE_ADDR);
			// Coverage requires a non-empty dc_id in the lookup result. A missing field, an empty
			// value or any exception, including one from a null result, yields false.
			if(can.has("dc_id") && can.getString("dc_id").length()>0)
				return true;	
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}

	@Override
	public String miaoshenghuoCanArrived(Record pre_order) {
		
		// Unlike the two checks above, this one and jdCanArrived let exceptions pass through to
		// the caller.
		return GlobalLogics.getMiaosh().canArrived(pre_order);
	}

	@Override
	public int jdCanArrived(int DELIVER_ID, String KW_ID, String CONSIGNEE_PROVINCENAME, String CONSIGNEE_CITYNAME,
			String CONSIGNEE_AREANAME, String CONSIGNEE_ADDR) {
		
		return GlobalLogics.getJingDongLogic().canJdArrived(DELIVER_ID, KW_ID, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME, CONSIGNEE_ADDR );
	}
	
}
