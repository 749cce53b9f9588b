package com.mirifen.couriers;

import java.net.BindException;

import org.junit.BeforeClass;

import com.mirifen.ServerTestBase;

/**
 * Couriers, marketplaces and outside services: starts their stand-ins on the ports the settings point at
 * and puts in orders (ids CT...) handed to a courier by its DELIVER_ID (98xx, ORDER_INTERFACE_FLAG = the courier's flag).
 */
public abstract class CourierTestBase extends ServerTestBase {

	private static boolean standIns;

	@BeforeClass
	public static void startStandIns() throws Exception {
		if (standIns)
			return;
		standIns = true;
		for (int attempt = 0;; attempt++) {
			try {
				stubs.StandIns.startAll();
				return;
			} catch (BindException e) {
				// a port is held by another run: start the rest one by one, leaving the taken ones to it
				if (attempt > 0) {
					startEach();
					return;
				}
				Thread.sleep(5000);
			}
		}
	}

	private static void startEach() {
		int[] ports = { 18103, 18105, 18106, 18107, 18108, 18109, 18110, 18113, 18114, 18115, 18116, 18117, 18118, 18102 };
		for (int p : ports) {
			try {
				switch (p) {
				case 18102: stubs.amap.AmapStandIn.start(p); break;
				case 18103: stubs.dada.DadaStandIn.start(p); break;
				case 18105: stubs.jd.JdStandIn.start(p); break;
				case 18106: stubs.tmall.TmallStandIn.start(p); break;
				case 18107: stubs.wyyx.WyyxStandIn.start(p); break;
				case 18108: stubs.baishi.BaishiStandIn.start(p); break;
				case 18109: stubs.meituan.MeituanStandIn.start(p); break;
				case 18110: stubs.sms.SmsGatewayStandIn.start(p); break;
				case 18113: stubs.sf.SfStandIn.start(p); break;
				case 18114: stubs.sfrep.SfRepStandIn.start(p); break;
				case 18115: stubs.ludada.LudadaStandIn.start(p); break;
				case 18116: stubs.meishisong.MeishisongStandIn.start(p); break;
				case 18117: stubs.heigou.HeigouStandIn.start(p); break;
				case 18118: stubs.gklife.GklifeStandIn.start(p); break;
				}
			} catch (Exception e) {
				// taken by another run's stand-in of the same service
			}
		}
	}

	/** A stand-in's control or answer: POST to http://127.0.0.1:port + path. */
	protected static String stub(int port, String path, String body) throws Exception {
		return stubs.StandInBase.post("http://127.0.0.1:" + port + path, body == null ? "" : body);
	}

	/**
	 * Courier deliverId with the given flag, and order orderNo (main orderNo+"M", status 3, in Beijing,
	 * one package orderNo+"P1" and 2 x Yogurt) handed to it.
	 */
	protected static void seedOrder(String orderNo, int deliverId, String flag) throws Exception {
		sql("replace into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,ORDER_INTERFACE_FLAG,ROUTE_INTERFACE_FLAG) values(?,?,1,?,?)",
				deliverId, "CT courier " + flag, flag, flag);
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9801,'CT channel',1,1)");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO=?", orderNo + "M");
		sql("delete from t_mall_order where ORDER_NO=?", orderNo);
		sql("delete from t_mall_order_package where ORDER_NO=?", orderNo);
		sql("delete from t_mall_order_product where ORDER_NO=?", orderNo);
		sql("delete from t_mall_order_export where ORDER_NO=?", orderNo);
		sql("delete from t_mall_orderdeliver_record where ORDER_NO=?", orderNo);
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CUSTOMER_ID,CREATE_TIME,PAY_TIME,STATUS,PAY_AMOUNT,ORDER_CLASS,ORDER_SOURCE) values(?,9801,?,'CTC1','2031-03-05 10:00:00','2031-03-05 10:05:00',3,20,1,'1')",
				orderNo + "M", "CH-" + orderNo);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_ADDR,CONSIGNEE_HOUSENUM,DELIVER_DATE,PICKUP_TIME,DELIVER_ID,DELIVER_NAME,STATUS,TOTAL_AMOUNT,PAY_AMOUNT,SPEC,REMARK) values(?,?,'Li Si','13900000002','北京','北京市','朝阳区','Road 8','Room 1','2031-03-07','2031-03-06',?,?,3,20,20,1,'')",
				orderNo, orderNo + "M", String.valueOf(deliverId), "CT courier " + flag);
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_MAIN_NO,ORDER_NO,EPEC_TYPE,PACKAGE_CODE,PRO_DETAIL) values(?,?,?,1,?,'Yogurt x2')",
				orderNo + "P1", orderNo + "M", orderNo, orderNo + "P1");
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,TOTAL_PRICE) values(?,?,?,'CTPRO1','Yogurt',10,2,20)",
				orderNo + "OP", orderNo + "M", orderNo);
	}

	protected static Object status(String orderNo) throws Exception {
		return one("select STATUS from t_mall_order where ORDER_NO=?", orderNo);
	}

	protected static Object waybill(String orderNo) throws Exception {
		return one("select WAYBILL_NO from t_mall_order where ORDER_NO=?", orderNo);
	}

	/** Waits up to 10 s for a route row of the order (routes are saved on a pool thread). */
	protected static Object routeRemark(String orderNo, String remark) throws Exception {
		for (int i = 0; i < 50; i++) {
			Object o = one("select REMARK from t_mall_orderdeliver_record where ORDER_NO=? and REMARK=?", orderNo, remark);
			if (o != null)
				return o;
			Thread.sleep(200);
		}
		return null;
	}
}
