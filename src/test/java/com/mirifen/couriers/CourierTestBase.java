package com.mirifen.couriers;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;

import com.mirifen.ServerTestBase;

/**
 * Couriers, marketplaces and outside services: starts their stand-ins on the ports the settings point at
 * and puts in orders (ids CT...) handed to a courier by its DELIVER_ID (98xx, ORDER_INTERFACE_FLAG = the courier's flag).
 */
public abstract class CourierTestBase extends ServerTestBase {

	private static boolean standIns;

	interface Starter {
		void start(int port) throws Exception;
	}

	/** Port and stand-in of each outside service these tests reach (the ports the settings point at). */
	private static final Object[][] STAND_INS = {
			{ 18101, (Starter) stubs.bdwm.BdwmStandIn::start },
			{ 18102, (Starter) stubs.amap.AmapStandIn::start }, { 18103, (Starter) stubs.dada.DadaStandIn::start },
			{ 18105, (Starter) stubs.jd.JdStandIn::start }, { 18106, (Starter) stubs.tmall.TmallStandIn::start },
			{ 18107, (Starter) stubs.wyyx.WyyxStandIn::start }, { 18108, (Starter) stubs.baishi.BaishiStandIn::start },
			{ 18109, (Starter) stubs.meituan.MeituanStandIn::start }, { 18110, (Starter) stubs.sms.SmsGatewayStandIn::start },
			{ 18113, (Starter) stubs.sf.SfStandIn::start }, { 18114, (Starter) stubs.sfrep.SfRepStandIn::start },
			{ 18115, (Starter) stubs.ludada.LudadaStandIn::start }, { 18116, (Starter) stubs.meishisong.MeishisongStandIn::start },
			{ 18117, (Starter) stubs.heigou.HeigouStandIn::start }, { 18118, (Starter) stubs.gklife.GklifeStandIn::start },
			{ 18131, (Starter) stubs.growingio.GrowingIOStandIn::start }, { 18132, (Starter) stubs.shorturl.ShortUrlStandIn::start },
			{ 18133, (Starter) stubs.yichuangyun.YichuangyunStandIn::start }, { 18190, (Starter) stubs.erp3.Erp3StandIn::start } };

	/**
	 * Starts the stand-ins once in this JVM. A port held by another run is tried again a few times; if it
	 * stays taken, that run's stand-in of the same service answers.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception {
		if (standIns)
			return;
		standIns = true;
		List<Object[]> left = new ArrayList<Object[]>(Arrays.asList(STAND_INS));
		for (int round = 0; round < 4 && !left.isEmpty(); round++) {
			if (round > 0)
				Thread.sleep(3000);
			for (Iterator<Object[]> it = left.iterator(); it.hasNext();) {
				Object[] s = it.next();
				try {
					((Starter) s[1]).start((Integer) s[0]);
					it.remove();
				} catch (BindException e) {
					// taken: try again next round
				}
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

	/** The order's status once it is expected (routes are saved on a pool thread), waiting up to 10 s. */
	protected static int awaitStatus(String orderNo, int expected) throws Exception {
		int st = -1;
		for (int i = 0; i < 50 && (st = ((Number) status(orderNo)).intValue()) != expected; i++)
			Thread.sleep(200);
		return st;
	}

	protected static Object waybill(String orderNo) throws Exception {
		return one("select WAYBILL_NO from t_mall_order where ORDER_NO=?", orderNo);
	}

	/** Waits up to 10 s for a route row of the order (routes are saved on a pool thread). */
	protected static Object routeRemark(String orderNo, String remark) throws Exception {
		return awaitOne("select REMARK from t_mall_orderdeliver_record where ORDER_NO=? and REMARK=?", orderNo, remark);
	}

	/** The first column of the first row once there is one (waits up to 10 s), or null. */
	protected static Object awaitOne(String sql, Object... params) throws Exception {
		for (int i = 0; i < 50; i++) {
			Object o = one(sql, params);
			if (o != null)
				return o;
			Thread.sleep(200);
		}
		return null;
	}
}
