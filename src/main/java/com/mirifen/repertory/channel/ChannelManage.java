/*
 * Holds channel-wide constants and one shared instance of each channel logic implementation, all
 * reached through the eagerly created singleton. The constants are the channel and order class
 * ids, the responsible-role codes and two unmodifiable role lists built from them. The list of
 * roles that may view all nodes swaps ROLE_BD for ROLE_OTHER. The class also maps numeric order
 * statuses to display labels.
 */
package com.mirifen.repertory.channel;

import com.mirifen.repertory.channel.logic.ChartImpl;
import com.mirifen.repertory.channel.logic.ForecastImpl;
import com.mirifen.repertory.channel.logic.OrderImpl;
import com.mirifen.repertory.channel.logic.PartnerImpl;
import com.mirifen.repertory.channel.logic.ResponsiblePersonImpl;
import com.mirifen.repertory.channel.logic.StrategyImpl;
import com.mirifen.repertory.channel.logic.common.CommonImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChannelManage {

	/**
	 * Created during class initialization before the Integer constants below are assigned, because
	 * Integer fields are not compile-time constants. The constructor and the instance field
	 * initializers must not read those constants.
	 */
	private static ChannelManage instance = new ChannelManage();
	
	public static ChannelManage getInstance() {
		return instance;
	}
	
	private ChannelManage() {
	}
	
	/** 渠道ID值  */
	public static final Integer CHANNEL_ID = 7;
	
	/** 渠道订单类型 */
	public static final Integer ORDER_CLASS = 7;
	
	/** 负责人 */
	public static final Integer ROLE_BD = 0;
	/** 维护人 */
	public static final Integer ROLE_OWN = 1;
	/** 执行人 */
	public static final Integer ROLE_OP = 2;
	/** 协助人 */
	public static final Integer ROLE_HELP = 3;
	/** 其他 */
	public static final Integer ROLE_COM = 4;
	/** 其他 */
	public static final Integer ROLE_OTHER = 10;
	/**渠道可以负责的类型*/
	public static final List<Integer> CHANNEL_ROLE = Collections.unmodifiableList(
			Arrays.asList(ROLE_BD, ROLE_OWN, ROLE_OP, ROLE_HELP, ROLE_COM));
	
	/** 渠道可以查看所有节点的负责人类型*/
	public static final List<Integer> LOOK_ALL_ROLE = Collections.unmodifiableList(
			Arrays.asList(ROLE_OTHER, ROLE_OWN, ROLE_OP, ROLE_HELP, ROLE_COM));
	
	public static final String DEFAULT_CUSTOMER_ID = "00000000-0000-0000-0000-000000000000";

	
	/**
	 * 根据订单状态id获取返回名称
	 */
	public static String getOrderStatus(Number status) {
		// Parses the number's text as an int, so null throws NullPointerException and 2.5 throws
		// NumberFormatException. Codes 1 and 3 share one label, and any unlisted code gives an
		// empty string.
		int intStatus = Integer.valueOf( status.toString() );
		switch (intStatus) {
			case -1: return "已删除";
			case 1: return "初始状态";
			case 2: return "待确认";
			case 3: return "初始状态";
			case 4: return "cod已确认";
			case 5: return "已导出";
			case 6: return "第三方生成成功";
			case 7: return "配货中";
			case 10: return "已全部发货";
			case 12: return "已送达";
			case 16: return "交易全部完成";
			case 27: return "已退款";
			default:
				return "";
		}
	}
	
	/**
	 * Each implementation is created once with the singleton, and every caller of the getters
	 * receives that same instance.
	 */
	private ChartLogic chartLogic = new ChartImpl();
	private OrderLogic orderLogic = new OrderImpl();
	private PartnerLogic partnerLogic = new PartnerImpl();
	private ResponsiblePersonLogic responsiblePersonLogic = new ResponsiblePersonImpl();
	private CommonLogic commonLogic = new CommonImpl();
	private ForecastLogic forecastLogic = new ForecastImpl();
	private StrategyLogic strategyLogic = new StrategyImpl();

	public StrategyLogic getStrategy(){
		return  strategyLogic;
	}

	public ChartLogic getChart() {
		return chartLogic;
	}

	public CommonLogic getCommon() {
		return commonLogic;
	}

	public OrderLogic getOrder() {
		return orderLogic;
	}

	public PartnerLogic getPartner() {
		return partnerLogic;
	}

	public ResponsiblePersonLogic getResponsiblePerson(){
		return responsiblePersonLogic;
	}
	
	public ForecastLogic getForecast(){
		return forecastLogic;
	}
}
