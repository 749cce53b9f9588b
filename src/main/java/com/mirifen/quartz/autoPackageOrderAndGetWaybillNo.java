/*
 * Repackages today's not-yet-packaged orders and creates logistics orders for them. method fetches
 * the orders through getNotPackageOrders and picks a package spec for each from its product count
 * and deliverer. It stores that spec when it differs from the one on the order and reruns
 * packaging under a fixed context user. Orders that carry a waybill number and whose deliverer is
 * not in an excluded list then get a logistics order through ExpressService.createWlOrder. execute
 * only passes this job to LogService.addJobLog.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.service.express.ExpressService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

//未拆包的订单拆包，并生成物流订单
@Component
@JobDaemonConfig(enableDaemon = false)
public class autoPackageOrderAndGetWaybillNo extends SQLExecutorBase implements JobLog {
	private static final Logger L = Logger.getLogger(autoPackageOrderAndGetWaybillNo.class);

	@Override
	public String method() {
		RecordSet recs = GlobalLogics.getSysSold().getNotPackageOrders(DateUtils.now().substring(0, 10));
		Context ctx = new Context();
		ctx.setUser_id("3000000000000000000");

		// A null or empty result skips all work, and the job still returns an empty string.
		if (recs != null && recs.size() > 0) {

			for (Record r : recs) {
				int pro_size = r.getInteger("pro_size", 0);
				// Orders with up to 36 products get spec 6 and larger ones get 12: pro_size 36
				// gives 6, 37 gives 12. A missing pro_size counts as 0 and so gives 6.
				int SPEC_NEW = pro_size <= 36 ? 6 : 12;
				// Deliverer 80 overrides the size rule with spec 60 whatever pro_size is.
				if(r.getString("deliver_id").equals("80")){//大荔专用
					SPEC_NEW = 60;
				}
				int SPEC = GlobalLogics.getSysSold().getOrderPackageSpec(r.getString("order_no"));// 计算包裹的大小
				// When the stored spec differs, the new spec is saved first and packaging is
				// retried with it; otherwise only the retry runs, with the unchanged spec.
				if(SPEC != SPEC_NEW){
					GlobalLogics.getSysSold().updateOrderSpec(r.getString("order_no"), SPEC_NEW);
					GlobalLogics.getSysSold().packageOrderProductRetry(ctx, r.getString("order_no"), SPEC_NEW, true);
				}else{
					GlobalLogics.getSysSold().packageOrderProductRetry(ctx, r.getString("order_no"), SPEC, true);
				}

				// A logistics order is created only when deliver_id is none of the nine ids listed
				// and waybill_no is non-null with non-blank content.
				if (!r.getString("deliver_id").equals("84")//开店宝
						&& !r.getString("deliver_id").equals("2")//上门自提
						&& !r.getString("deliver_id").equals("8")//上门自提
						&& !r.getString("deliver_id").equals("70")//招行
						&& !r.getString("deliver_id").equals("85")//菜城东
						&& !r.getString("deliver_id").equals("86")//招行菜场
						&& !r.getString("deliver_id").equals("87")//电子卡券
						&& !r.getString("deliver_id").equals("80")//大荔
						&& !r.getString("deliver_id").equals("83")//退货入库  
						&& r.getString("waybill_no") != null && r.getString("waybill_no").trim().length() > 0) {//所有的自动转成物流

					ExpressService.createWlOrder(r.getString("ORDER_INTERFACE_FLAG"), r.getString("order_no"), true);
				}

			}
		}
		return "";
	}

	@Override
	public String getName() {
		return "50分钟处理一次未拆包的订单";
	}

	@Override
	public String getManager() {
		return "赵六";
	}

	@Override
	public String getHoursPoint() {
		return "*/50";
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
