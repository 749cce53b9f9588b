/*
 * Holds one service object per business area (couriers, mall features, inventory, reports and
 * others) in private static fields and returns it through static getters, so every caller in the
 * JVM shares the same instance. Each instance is built when the class is first initialized, in the
 * order the fields are declared. At server start the nested ServerLifeCycle calls init, which
 * hands a subset of the instances to InitUtils.batchInit in two batches. At shutdown destroy hands
 * them to InitUtils.batchDestroy in three batches. Getters only read a field, so they return the
 * same object whether or not init has run.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.util.InitUtils;
import com.mirifen.basedevss.base.web.JettyServer;
import com.mirifen.dataReport.cac.CacImpl;
import com.mirifen.dataReport.cac.CacLogic;
import com.mirifen.dataReport.cooperation.CooperationImpl;
import com.mirifen.dataReport.cooperation.CooperationLogic;
import com.mirifen.dataReport.daily.NewUserTaskImpl;
import com.mirifen.dataReport.daily.NewUserTaskLogic;
import com.mirifen.dataReport.daily.OrderTaskImpl;
import com.mirifen.dataReport.daily.OrderTaskLogic;
import com.mirifen.dataReport.daily.ReportDailyImpl;
import com.mirifen.dataReport.daily.ReportDailyLogic;
import com.mirifen.dataReport.daily.ReportDailyTaskImpl;
import com.mirifen.dataReport.daily.ReportDailyTaskLogic;
import com.mirifen.dataReport.fitorder.FitOrderImpl;
import com.mirifen.dataReport.fitorder.FitOrderLogic;
import com.mirifen.dataReport.wechatorder.WechatOrderImpl;
import com.mirifen.dataReport.wechatorder.WechatOrderLogic;
import com.mirifen.quartz.JobScheduler;
import com.mirifen.repertory.MallBreakFast.MallBreakFastImpl;
import com.mirifen.repertory.MallBreakFast.MallBreakFastLogic;
import com.mirifen.repertory.bom.BomImpl;
import com.mirifen.repertory.bom.BomLogic;
import com.mirifen.repertory.bom.BomVersionImpl;
import com.mirifen.repertory.bom.BomVersionLogic;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channelpolling.ChannelPollingImpl;
import com.mirifen.repertory.channelpolling.ChannelPollingLogic;
import com.mirifen.repertory.factoryProduction.ProductionImpl;
import com.mirifen.repertory.factoryProduction.ProductionLogic;
import com.mirifen.repertory.historysold.HistorySoldImpl;
import com.mirifen.repertory.historysold.HistorySoldLogic;
import com.mirifen.repertory.hooks.MallHooksImpl;
import com.mirifen.repertory.hooks.MallHooksLogic;
import com.mirifen.repertory.mallactive.MallActiveCorporateImpl;
import com.mirifen.repertory.mallactive.MallActiveCorporateLogic;
import com.mirifen.repertory.mallactive.MallActiveImpl;
import com.mirifen.repertory.mallactive.MallActiveLogic;
import com.mirifen.repertory.mallactive.MallActiveVersionImpl;
import com.mirifen.repertory.mallactive.MallActiveVersionLogic;
import com.mirifen.repertory.mallactivestatistics.MallActiveStatisticsLogic;
import com.mirifen.repertory.mallcashticket.MallCashTicketImpl;
import com.mirifen.repertory.mallcashticket.MallCashTicketLogic;
import com.mirifen.repertory.mallcommon.MallCommonImpl;
import com.mirifen.repertory.mallcommon.MallCommonLogic;
import com.mirifen.repertory.mallconsignee.MallConsigneeImpl;
import com.mirifen.repertory.mallconsignee.MallConsigneeLogic;
import com.mirifen.repertory.mallcrowd.MallCrowdFundingImpl;
import com.mirifen.repertory.mallcrowd.MallCrowdFundingLogic;
import com.mirifen.repertory.mallcustomer.MallCustomerImpl;
import com.mirifen.repertory.mallcustomer.MallCustomerLogic;
import com.mirifen.repertory.mallcustomerqrcode.MallCustomerQrcodeImpl;
import com.mirifen.repertory.mallcustomerqrcode.MallCustomerQrcodeLogic;
import com.mirifen.repertory.malldeliver.MallDeliverImpl;
import com.mirifen.repertory.malldeliver.MallDeliverLogic;
import com.mirifen.repertory.mallfilesynchronize.mallfilesynchronizeImpl;
import com.mirifen.repertory.mallfilesynchronize.mallfilesynchronizeLogic;
import com.mirifen.repertory.mallgrowthplan.MallGrowthPlanImpl;
import com.mirifen.repertory.mallgrowthplan.MallGrowthPlanLogic;
import com.mirifen.repertory.mallgrowthplan.MallGrowthPlanStatisticsImpl;
import com.mirifen.repertory.mallgrowthplan.MallGrowthPlanStatisticsLogic;
import com.mirifen.repertory.mallgrowthplan.MallNewCityStatisticsImpl;
import com.mirifen.repertory.malllisting.MallListingImpl;
import com.mirifen.repertory.malllisting.MallListingLogic;
import com.mirifen.repertory.mallmessagequeue.MallMessageQueueImpl;
import com.mirifen.repertory.mallmessagequeue.MallMessageQueueLogic;
import com.mirifen.repertory.mallorder.MallOrderImpl;
import com.mirifen.repertory.mallorder.MallOrderLogic;
import com.mirifen.repertory.mallorderimport.OrderImportImpl;
import com.mirifen.repertory.mallorderimport.OrderImportLogic;
import com.mirifen.repertory.mallorderplan.MallOrderPlanImpl;
import com.mirifen.repertory.mallorderplan.MallOrderPlanLogic;
import com.mirifen.repertory.mallproduct.MallProductImpl;
import com.mirifen.repertory.mallproduct.MallProductLogic;
import com.mirifen.repertory.mallpromotion.MallPromotionImpl;
import com.mirifen.repertory.mallpromotion.MallPromotionLogic;
import com.mirifen.repertory.mallrecommend.MallRecommendImpl;
import com.mirifen.repertory.mallrecommend.MallRecommendLogic;
import com.mirifen.repertory.mallredpackets.MallGrouponStatisticsImpl;
import com.mirifen.repertory.mallredpackets.MallGrouponStatisticsLogic;
import com.mirifen.repertory.mallredpackets.MallRedPachetsImpl;
import com.mirifen.repertory.mallredpackets.MallRedPachetsLogic;
import com.mirifen.repertory.mallredpackets.MallRedPachetsStatisticsImpl;
import com.mirifen.repertory.mallredpackets.MallRedPachetsStatisticsLogic;
import com.mirifen.repertory.mallrelease.MallReleaseImpl;
import com.mirifen.repertory.mallrelease.MallReleaseLogic;
import com.mirifen.repertory.mallscrollpic.MallScrollPicImpl;
import com.mirifen.repertory.mallscrollpic.MallScrollPicLogic;
import com.mirifen.repertory.mallshoppingcart.MallShoppingCartImpl;
import com.mirifen.repertory.mallshoppingcart.MallShoppingCartLogic;
import com.mirifen.repertory.mallspeedup.MallSpeedupImpl;
import com.mirifen.repertory.mallspeedup.MallSpeedupLogic;
import com.mirifen.repertory.mallstackeactive.MallImpressionStatistics;
import com.mirifen.repertory.mallstackeactive.MallStackeActiveImpl;
import com.mirifen.repertory.mallstackeactive.MallStackeActiveLogic;
import com.mirifen.repertory.mallstackeactive.MallStackeActiveStatisticsImpl;
import com.mirifen.repertory.mallstackeactive.MallWishActiveStatisticsImpl;
import com.mirifen.repertory.malltemplatemessage.MallTemplateMessageImpl;
import com.mirifen.repertory.malltemplatemessage.MallTemplateMessageLogic;
import com.mirifen.repertory.mallvalentineday.ValentineDayActiveImpl;
import com.mirifen.repertory.mallvalentineday.ValentineDayActiveLogic;
import com.mirifen.repertory.mallvip.MallVipImpl;
import com.mirifen.repertory.mallvip.MallVipLogic;
import com.mirifen.repertory.mallwechat.MallWechatImpl;
import com.mirifen.repertory.mallwechat.MallWechatLogic;
import com.mirifen.repertory.material.MaterialImpl;
import com.mirifen.repertory.material.MaterialLogic;
import com.mirifen.repertory.offlineOrder.logic.Offline;
import com.mirifen.repertory.offlineOrder.logic.PickOrder;
import com.mirifen.repertory.order.GysOrderImpl;
import com.mirifen.repertory.order.GysOrderLogic;
import com.mirifen.repertory.orderinterface.orderinstance.OrderDeliverDataImpl;
import com.mirifen.repertory.orderinterface.orderinstance.OrderDeliverDataLogic;
import com.mirifen.repertory.ordernotification.NotificationImpl;
import com.mirifen.repertory.ordernotification.NotificationLogic;
import com.mirifen.repertory.packageConfig.SysPackageConfigImpl;
import com.mirifen.repertory.packageConfig.SysPackageConfigLogic;
import com.mirifen.repertory.plan.PlanImpl;
import com.mirifen.repertory.plan.PlanLogic;
import com.mirifen.repertory.plan.PlanWlImpl;
import com.mirifen.repertory.plan.PlanWlLogic;
import com.mirifen.repertory.preposition.impl.PrepositionImpl;
import com.mirifen.repertory.preposition.logic.PrepositionLogic;
import com.mirifen.repertory.proStorage.ProStorageImpl;
import com.mirifen.repertory.proStorage.ProStorageLogic;
import com.mirifen.repertory.product.SysProductImpl;
import com.mirifen.repertory.product.SysProductLogic;
import com.mirifen.repertory.productEstimate.logic.EstimateMemberSource;
import com.mirifen.repertory.productInventory.InventoryManage;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.logic.OccupyMemberSource;
import com.mirifen.repertory.productallocation.AllocationImpl;
import com.mirifen.repertory.productallocation.AllocationLogic;
import com.mirifen.repertory.sms.SmsImpl;
import com.mirifen.repertory.sms.SmsLogic;
import com.mirifen.repertory.sold.SoldImpl;
import com.mirifen.repertory.sold.SoldLogic;
import com.mirifen.repertory.storage.StorageImpl;
import com.mirifen.repertory.storage.StorageLogic;
import com.mirifen.repertory.supplier.SupplierImpl;
import com.mirifen.repertory.supplier.SupplierLogic;
import com.mirifen.repertory.website.MallStoreStatisticsImpl;
import com.mirifen.repertory.website.MallStoreStatisticsLogic;
import com.mirifen.repertory.website.WebSiteImpl;
import com.mirifen.repertory.website.WebSiteLogic;
import com.mirifen.service.addressRound.AddressRoundImpl;
import com.mirifen.service.addressRound.AddressRoundLogic;
import com.mirifen.service.baishiExpress.BaiShiImpl;
import com.mirifen.service.baishiExpress.BaiShiLogic;
import com.mirifen.service.bdwmExpress.BdwmImpl;
import com.mirifen.service.bdwmExpress.BdwmLogic;
import com.mirifen.service.bugs.BugsImpl;
import com.mirifen.service.bugs.BugsLogic;
import com.mirifen.service.dadaExpress.DaDaImpl;
import com.mirifen.service.dadaExpress.DaDaLogic;
import com.mirifen.service.dashboard.DashBoardImpl;
import com.mirifen.service.dashboard.DashboardLogic;
import com.mirifen.service.deliverfinance.DeliverFinanceImpl;
import com.mirifen.service.deliverfinance.DeliverFinanceLogic;
import com.mirifen.service.extension.CostImpl;
import com.mirifen.service.extension.CostLogic;
import com.mirifen.service.extension.ExtensionImpl;
import com.mirifen.service.extension.ExtensionLogic;
import com.mirifen.service.finance.FinanceImpl;
import com.mirifen.service.finance.FinanceLogic;
import com.mirifen.service.hgExpress.HgImpl;
import com.mirifen.service.hgExpress.HgLogic;
import com.mirifen.service.history.HistoryImpl;
import com.mirifen.service.history.HistoryLogic;
import com.mirifen.service.jingdongExpress.JingDongImpl;
import com.mirifen.service.jingdongExpress.JingDongLogic;
import com.mirifen.service.jkExpress.JkszImpl;
import com.mirifen.service.jkExpress.JkszLogic;
import com.mirifen.service.ludadaExpress.LudadaExpressImpl;
import com.mirifen.service.ludadaExpress.LudadaExpressLogic;
import com.mirifen.service.meishisongExpress.MeiShiSongImpl;
import com.mirifen.service.meishisongExpress.MeiShiSongLogic;
import com.mirifen.service.miaoshexpress.MiaoshenghuoImpl;
import com.mirifen.service.miaoshexpress.MiaoshenghuoLogic;
import com.mirifen.service.performance.PerformanceImpl;
import com.mirifen.service.performance.PerformanceLogic;
import com.mirifen.service.push.PushImpl;
import com.mirifen.service.push.PushLogic;
import com.mirifen.service.salary.SalaryImpl;
import com.mirifen.service.salary.SalaryLogic;
import com.mirifen.service.sfExpress.SFExpressImpl;
import com.mirifen.service.sfExpress.SFExpressLogic;
import com.mirifen.service.sfRepExpress.SFRepExpressImpl;
import com.mirifen.service.sfRepExpress.SFRepExpressLogic;
import com.mirifen.service.tMall.tMallImpl;
import com.mirifen.service.tMall.tMallLogic;
import com.mirifen.service.user.FacoryUserImpl;
import com.mirifen.service.user.FactoryUserLogic;
import com.mirifen.service.user.UserImpl;
import com.mirifen.service.user.UserLogic;
import com.mirifen.service.userMod.UserModImpl;
import com.mirifen.service.userMod.UserModLogic;
import com.mirifen.service.wyyx.WyyxImpl;
import com.mirifen.service.wyyx.WyyxLogic;
import com.mirifen.service.xinrxsSign.XrxsSignImpl;
import com.mirifen.service.xinrxsSign.XrxsSignLogic;
import com.mirifen.service.yichuangyunService.YiChuangYunManage;
import com.mirifen.service.yuantongExpress.YuanTongImpl;
import com.mirifen.service.yuantongExpress.YuanTongLogic;
import com.mirifen.weixinapi.wechatpay.WechatPayImpl;
import com.mirifen.weixinapi.wechatpay.WechatPayLogic;

/**
 * All state is static and there are no instances, so the shared objects live as long as the class
 * stays loaded. If any constructor below throws while the class initializes, the first caller gets
 * an ExceptionInInitializerError and later uses of the class fail with NoClassDefFoundError. A
 * single failing constructor therefore disables every getter at once, not just its own.
 */
public class GlobalLogics {

	/**
	 * Static initializers run top to bottom, so each field is set before the ones declared after
	 * it. If code run from one of these constructors calls back into a GlobalLogics getter for a
	 * field declared further down, it runs during this class's own initialization on the same
	 * thread and reads null. The JVM's class-initialization lock makes these assignments visible
	 * to every thread once initialization completes, so reading the fields later needs no extra
	 * synchronization.
	 */
	private static HistoryLogic history = new HistoryImpl();
	private static UserLogic user = new UserImpl();
	private static SupplierLogic supplierLogic = new SupplierImpl();
	private static SoldLogic sysSold = new SoldImpl();
	private static UserModLogic userModLogic = new UserModImpl();
	private static BomLogic bomLogic = new BomImpl();
	private static BomVersionLogic bomVersionLogic = new BomVersionImpl();
	private static SysProductLogic sysProductLogic = new SysProductImpl();
	private static MallOrderLogic mallOrderLogic = new MallOrderImpl();
	private static MallWechatLogic mallWechatLogic = new MallWechatImpl();
	private static YuanTongLogic yuanTongLogic = new YuanTongImpl();
	private static BaiShiLogic baiShiLogic = new BaiShiImpl();
	private static WebSiteLogic webSiteLogic = new WebSiteImpl();
	private static MaterialLogic materialLogic = new MaterialImpl();
	private static GysOrderLogic gysOrderLogic = new GysOrderImpl();
	private static StorageLogic storageLogic = new StorageImpl();
	private static BugsLogic bugsLogic = new BugsImpl();
	private static SalaryLogic salaryLogic = new SalaryImpl();
	private static PlanLogic planLogic = new PlanImpl();
	private static ProStorageLogic proStorageLogic = new ProStorageImpl();
	private static FinanceLogic financeLogic = new FinanceImpl();
	private static MallCommonLogic mallCommonLogic = new MallCommonImpl();
	private static MallConsigneeLogic mallConsigneeLogic = new MallConsigneeImpl();
	private static MallDeliverLogic mallDeliverLogic = new MallDeliverImpl();
	private static MallCashTicketLogic mallCashTicketLogic = new MallCashTicketImpl();
	private static MallShoppingCartLogic mallShoppingCartLogic =new MallShoppingCartImpl();
	private static MallProductLogic mallProductLogic =new MallProductImpl();
	private static OrderImportLogic orderImportLogic = new OrderImportImpl();
	private static HistorySoldLogic historySoldLogic = new HistorySoldImpl();
	private static FactoryUserLogic factoryUserLogic = new FacoryUserImpl();
	private static MallListingLogic mallListingLogic = new MallListingImpl();
	private static MallScrollPicLogic mallScrollPicLogic= new MallScrollPicImpl();
	private static MallRecommendLogic mallRecommendLogic = new MallRecommendImpl();
	private static WechatPayLogic wechatPayLogic = new WechatPayImpl();
	private static SFExpressLogic sfExpressLogic = new SFExpressImpl();
	private static MallCustomerLogic mallCustomerLogic = new MallCustomerImpl();
	private static MallVipLogic mallVipLogic = new MallVipImpl();
	private static MallActiveLogic mallActiveLogic = new MallActiveImpl();
	private static MallPromotionLogic mallPromotionLogic = new MallPromotionImpl();
	private static MallTemplateMessageLogic mallTemplateMessageLogic = new MallTemplateMessageImpl();
	private static MallReleaseLogic mallReleaseLogic = new MallReleaseImpl();
	private static ExtensionLogic extensionLogic = new ExtensionImpl();

	/**
	 * Unlike the Logic-typed fields, this is a concrete JobScheduler, and no getter returns it.
	 * Only init and destroy reach it in this class. It appears in both batchInit calls and in all
	 * three batchDestroy calls.
	 */
	private static JobScheduler jobScheduler = new JobScheduler();
	private static SmsLogic smsLogic = new SmsImpl();
	private static MallHooksLogic mallHooksLogic = new MallHooksImpl();
	private static LudadaExpressLogic ludadaExpressLogic = new LudadaExpressImpl();
	private static AllocationLogic allocationLogic = new AllocationImpl();
	private static MeiShiSongLogic meiShiSongLogic = new MeiShiSongImpl();
	private static BdwmLogic baiduwaimaiLogic = new BdwmImpl();
	private static JkszLogic jkszLogic = new JkszImpl();
	private static HgLogic hgLogic = new HgImpl();
	private static PerformanceLogic performanceLogic = new PerformanceImpl();
	private static ProductionLogic productionLogic = new ProductionImpl();
	private static DashboardLogic dashboardLogic = new DashBoardImpl();
	private static NotificationLogic notificationLogic = new NotificationImpl();
	private static MiaoshenghuoLogic miaoshenghuoLogic = new MiaoshenghuoImpl();
	private static OrderDeliverDataLogic orderDeliverDataLogic = new OrderDeliverDataImpl();
	private static tMallLogic tMallLogic = new tMallImpl();
	private static AddressRoundLogic addressRoundLogic = new AddressRoundImpl();
	private static XrxsSignLogic xrxsSignLogic = new XrxsSignImpl();
	private static WyyxLogic wyyxLogic = new WyyxImpl();
	private static DeliverFinanceLogic deliverFinanceLogic = new DeliverFinanceImpl();
	private static PushLogic pushLogic = new PushImpl();
	private static MallMessageQueueLogic mallMessageQueueLogic = new MallMessageQueueImpl();
	private static JingDongLogic jingDongLogic = new JingDongImpl();
	private static SFRepExpressLogic sfRepLogic = new SFRepExpressImpl();
	private static PlanWlLogic planWlLogic = new PlanWlImpl();
	private static MallCustomerQrcodeLogic customerQrcodeLogic = new MallCustomerQrcodeImpl();
	private static MallRedPachetsLogic mallRedPachets = new MallRedPachetsImpl();

	/**
	 * Returned by getOffline. Like pickOrder below, it is never passed to batchInit or
	 * batchDestroy here, so this class does nothing to it beyond constructing it.
	 */
	private static Offline offline = new Offline();
	private static PickOrder pickOrder= new PickOrder();

	/**
	 * Both of these are exposed only through the Source type. getSourceEstimate returns this
	 * field, and getSourceFact returns occupy. Callers choose the implementation by which getter
	 * they call, not by any argument.
	 */
	private static EstimateMemberSource estimate = new EstimateMemberSource();
	private static OccupyMemberSource occupy = new OccupyMemberSource();

	/**
	 * This field and the two below it (versioning, file synchronization, red-packet statistics)
	 * get no lifecycle call in this class. They are reachable only through getMallActiveVersion,
	 * getFileUploadLogin and getMallRedPachetsStatistics.
	 */
	private static MallActiveVersionLogic mallActiveVersionLogic = new MallActiveVersionImpl();
	private static mallfilesynchronizeLogic mallfilesynchronize = new mallfilesynchronizeImpl();
	private static MallRedPachetsStatisticsLogic mallRedPachetsStatisticsLogic = new MallRedPachetsStatisticsImpl();

	/**
	 * mallGrowthPlanStatisticsLogic shares its interface with mallNewCityStatisticsLogic, declared
	 * further down. getMallGrowthPlanStatistics returns this one and getMallOneStatistics returns
	 * the other, so the two getters are not interchangeable.
	 */
	private static MallGrowthPlanLogic mallGrowthPlanLogic = new MallGrowthPlanImpl();
	private static MallGrowthPlanStatisticsLogic mallGrowthPlanStatisticsLogic = new  MallGrowthPlanStatisticsImpl();

	/**
	 * mallStackActiveStatisticsLogic holds a MallStackeActiveStatisticsImpl behind the
	 * MallActiveStatisticsLogic interface. mallWishActiveStatistics holds a different
	 * implementation of the same interface. Neither is initialized or destroyed here.
	 */
	private static MallStackeActiveLogic mallStackeActiveLogic = new MallStackeActiveImpl();
	private static MallActiveStatisticsLogic mallStackActiveStatisticsLogic = new MallStackeActiveStatisticsImpl();

	/**
	 * daDaLogic takes part only in the second batchInit call and in the second and third
	 * batchDestroy calls. mallSpeedupLogic takes part in none of them.
	 */
	private static MallSpeedupLogic mallSpeedupLogic = new MallSpeedupImpl();
	private static DaDaLogic daDaLogic = new DaDaImpl();

	/**
	 * Declared above the cacLogic field it returns. That order is harmless, because the method
	 * reads the field when called, and any call from outside the class happens after static
	 * initialization has assigned every field.
	 */
	public static CacLogic getCacLogic() {
		return cacLogic;
	}

	/**
	 * Handed to the second batchInit call and to the second and third batchDestroy calls, not to
	 * the first of either.
	 */
	private static SysPackageConfigLogic sysPackageConfigLogic = new SysPackageConfigImpl();
	/**
	 * Reachable only through getMallValentineDayLogic. It takes part in no init or destroy batch.
	 */
	private static ValentineDayActiveLogic mallValentineDayLogic = new ValentineDayActiveImpl();
	/**
	 * Listed first in every batchInit and batchDestroy argument list in this class.
	 */
	private static PrepositionLogic prepositionLogic = new PrepositionImpl();
	/**
	 * Passed only to the first batchInit call and the first batchDestroy call.
	 */
	private static MallOrderPlanLogic mallOrderPlanLogic = new MallOrderPlanImpl();
	/**
	 * Its only use in this class is the getCacLogic return. It is never passed to init or destroy.
	 */
	private static CacLogic cacLogic = new CacImpl();

	/**
	 * This field and the report, task and cooperation fields that follow, up to cooperationLogic,
	 * each have a getter placed right after them. None is passed to batchInit or batchDestroy.
	 */
	private static ReportDailyTaskLogic reportDailyTaskLogic = new ReportDailyTaskImpl();

	public static ReportDailyTaskLogic getReportDailyTaskLogic() {
		return reportDailyTaskLogic;
	}

	private static ReportDailyLogic reportDailyLogic = new ReportDailyImpl();

	public static ReportDailyLogic getReportDailyLogic() {
		return reportDailyLogic;
	}

	private static NewUserTaskLogic newUserTaskLogic = new NewUserTaskImpl();

	public static NewUserTaskLogic getNewUserTaskLogic() {
		return newUserTaskLogic;
	}

	private static OrderTaskLogic orderTaskLogic = new OrderTaskImpl();

	public static OrderTaskLogic getOrderTaskLogic() {
		return orderTaskLogic;
	}

	private static CooperationLogic cooperationLogic = new CooperationImpl();

	public static CooperationLogic getCooperationLogic() {
		return cooperationLogic;
	}

	/**
	 * Included only in the second batchInit call and in the third batchDestroy call.
	 */
	private static MallCrowdFundingLogic mallCrowdFundingLogic = new MallCrowdFundingImpl();

	public static MallCrowdFundingLogic getMallCrowdFundingLogic() {
		return mallCrowdFundingLogic;
	}

	/**
	 * Its getter, getCostLogic, sits further down near the inventory getters. The instance is
	 * never passed to init or destroy.
	 */
	private static CostLogic costLogic = new CostImpl();
	/**
	 * wechatOrderLogic and fitOrderLogic below appear in the second init batch and in the second
	 * and third destroy batches.
	 */
	private static WechatOrderLogic wechatOrderLogic = new WechatOrderImpl();
	public static WechatOrderLogic getWechatOrderLogic() {
		return wechatOrderLogic;
	}
	private static FitOrderLogic fitOrderLogic = new FitOrderImpl();
	public static FitOrderLogic getFitOrderLogic() {
		return fitOrderLogic;
	}


	/**
	 * Holds a MallImpressionStatistics under the MallGrouponStatisticsLogic interface.
	 * mallGrouponStatisticsLogic, declared further down, is a separate MallGrouponStatisticsImpl
	 * of the same interface. getMallImpressionLogin and getMallGrouponStatisticsLogic therefore
	 * return different objects.
	 */
	private static MallGrouponStatisticsLogic mallImpressionLogin = new MallImpressionStatistics();

	public static MallGrouponStatisticsLogic getMallImpressionLogin() {
		return mallImpressionLogin;
	}
	/**
	 * A different implementation from mallStackActiveStatisticsLogic, even though both fields
	 * share the MallActiveStatisticsLogic type.
	 */
	private static MallActiveStatisticsLogic mallWishActiveStatistics = new MallWishActiveStatisticsImpl();
	public static MallActiveStatisticsLogic getMallWishActiveStatisticsLogic(){
		return mallWishActiveStatistics;
	}

	/**
	 * Along with mallActiveCorporateLogic below, it is only constructed and returned. Neither is
	 * passed to any lifecycle batch here.
	 */
	private static MallStoreStatisticsLogic mallStoreStatisticsLogic = new MallStoreStatisticsImpl();
	public static MallStoreStatisticsLogic getMallStoreStatisticsLogic(){
		return mallStoreStatisticsLogic;
	}

	private static MallActiveCorporateLogic mallActiveCorporateLogic = new MallActiveCorporateImpl();
	public static MallActiveCorporateLogic getMallActiveCorporateLogic(){
		return mallActiveCorporateLogic;
	}

	/**
	 * Typed as MallGrowthPlanStatisticsLogic but built from MallNewCityStatisticsImpl. It is
	 * returned by getMallOneStatistics, not by getMallGrowthPlanStatistics.
	 */
	private static MallGrowthPlanStatisticsLogic mallNewCityStatisticsLogic = new MallNewCityStatisticsImpl();
	public static MallGrowthPlanStatisticsLogic getMallOneStatistics(){
		return mallNewCityStatisticsLogic;
	}

	/**
	 * Passed to the second batchInit call and to the second and third batchDestroy calls.
	 */
	private static ChannelPollingLogic channelPollingLogic = new ChannelPollingImpl();
	public static ChannelPollingLogic getChannelPollingLogic(){
		return channelPollingLogic;
	}
	/**
	 * The instance returned by getMallGrouponStatisticsLogic. It does not take part in init or
	 * destroy.
	 */
	private static MallGrouponStatisticsLogic mallGrouponStatisticsLogic = new MallGrouponStatisticsImpl();
	/**
	 * Passed to the second batchInit call but only to the second of the three batchDestroy calls.
	 */
	private static MallBreakFastLogic mallBreakFastLogic = new MallBreakFastImpl();
	public static MallBreakFastLogic getMallBreakFastLogic(){
		return mallBreakFastLogic;
	}

	/**
	 * Called by ServerLifeCycle.before when the server starts. It makes two batchInit calls with
	 * overlapping argument lists, so many instances are passed to batchInit twice, and
	 * mallCashTicketLogic three times. Whatever batchInit does to one object therefore happens
	 * again for each repeat, and the second call runs only after the first returns. To bring a new
	 * service under startup handling, it has to be added to one of these lists.
	 */
	public static void init() {
		// Some instances appear only in this first list: the courier and integration services from
		// yuanTongLogic through ludadaExpressLogic, plus deliverFinanceLogic,
		// mallMessageQueueLogic and mallOrderPlanLogic. The mall, storage, finance and user logics
		// from mallHooksLogic onward also appear in the second list.
		InitUtils.batchInit(
				 prepositionLogic,
				 yuanTongLogic,baiShiLogic,deliverFinanceLogic,wyyxLogic,xrxsSignLogic,performanceLogic,addressRoundLogic,jkszLogic,hgLogic,tMallLogic,sfRepLogic,jingDongLogic,orderDeliverDataLogic,miaoshenghuoLogic,
				dashboardLogic,notificationLogic,meiShiSongLogic,allocationLogic,baiduwaimaiLogic,ludadaExpressLogic, mallHooksLogic,
				smsLogic,
				extensionLogic, jobScheduler,
				mallActiveLogic, mallCustomerLogic, sfExpressLogic, wechatPayLogic, mallRecommendLogic, mallScrollPicLogic,
				mallListingLogic, factoryUserLogic,historySoldLogic,orderImportLogic,mallProductLogic,
				mallShoppingCartLogic,
				financeLogic,
				salaryLogic,
				bugsLogic,
				storageLogic,
				gysOrderLogic,
				supplierLogic,
				materialLogic,bomLogic,sysSold,sysProductLogic,userModLogic,history,user,mallOrderLogic,mallWechatLogic,webSiteLogic,planLogic,proStorageLogic,mallCommonLogic,
				mallConsigneeLogic,mallDeliverLogic,mallCashTicketLogic,pushLogic,mallMessageQueueLogic,mallOrderPlanLogic

		);
		// Repeats most of the first list, omitting the courier and integration services. It adds
		// daDaLogic, sysPackageConfigLogic, wechatOrderLogic, fitOrderLogic, channelPollingLogic,
		// mallBreakFastLogic, mallVipLogic and mallCrowdFundingLogic. mallCashTicketLogic appears
		// twice within this one list.
		InitUtils.batchInit(
				 prepositionLogic,
				mallHooksLogic,smsLogic,extensionLogic, jobScheduler,mallActiveLogic, mallCustomerLogic,
				sfExpressLogic, wechatPayLogic, mallRecommendLogic, mallScrollPicLogic,
				mallListingLogic, factoryUserLogic,historySoldLogic,orderImportLogic,mallProductLogic,
				mallShoppingCartLogic,
				financeLogic,
				salaryLogic,
				bugsLogic,
				storageLogic,
				gysOrderLogic,
				supplierLogic,
				materialLogic,bomLogic,sysSold,sysProductLogic,userModLogic,history,user,mallOrderLogic,mallWechatLogic,webSiteLogic,planLogic,proStorageLogic,mallCommonLogic,
				mallConsigneeLogic,mallDeliverLogic,mallCashTicketLogic,pushLogic,daDaLogic,mallCashTicketLogic,sysPackageConfigLogic,wechatOrderLogic,
				fitOrderLogic,channelPollingLogic,mallBreakFastLogic,mallVipLogic,mallCrowdFundingLogic
		);
	}

	/**
	 * Called by ServerLifeCycle.after when the server stops. Its three batchDestroy calls list
	 * instances in the same order as init, not in reverse. Several instances appear in more than
	 * one call, so batchDestroy is reached repeatedly for them. To keep startup and shutdown
	 * matched, a service added to init also needs a place in one of these lists.
	 */
	public static void destroy() {
		// Mirrors the first init list, except that deliverFinanceLogic is absent and
		// sysProductLogic comes before sysSold. In this method, deliverFinanceLogic reaches
		// batchDestroy only through the third call.
		InitUtils.batchDestroy(
				 prepositionLogic,
				 yuanTongLogic,baiShiLogic,wyyxLogic,xrxsSignLogic,performanceLogic,addressRoundLogic,jkszLogic,hgLogic,tMallLogic,sfRepLogic,jingDongLogic,orderDeliverDataLogic,miaoshenghuoLogic,
				dashboardLogic,notificationLogic,meiShiSongLogic,allocationLogic,baiduwaimaiLogic,ludadaExpressLogic, mallHooksLogic,
				smsLogic,extensionLogic, jobScheduler, mallActiveLogic, mallCustomerLogic,
				sfExpressLogic, wechatPayLogic, mallRecommendLogic, mallScrollPicLogic,
				mallListingLogic, factoryUserLogic,historySoldLogic,orderImportLogic,mallProductLogic,
				mallShoppingCartLogic,
				financeLogic,
				salaryLogic,
				bugsLogic,
				storageLogic,
				gysOrderLogic,
				supplierLogic,
				materialLogic,bomLogic,sysProductLogic,sysSold,userModLogic,history,user,mallOrderLogic,mallWechatLogic,webSiteLogic,planLogic,proStorageLogic,mallCommonLogic,
				mallConsigneeLogic,mallDeliverLogic,mallCashTicketLogic,pushLogic,mallMessageQueueLogic,mallOrderPlanLogic
		);
		// Mirrors the second init list, except that mallCrowdFundingLogic is absent here.
		// mallCashTicketLogic again appears twice.
		InitUtils.batchDestroy(
				 prepositionLogic,
				mallHooksLogic,smsLogic,extensionLogic, jobScheduler,mallActiveLogic, mallCustomerLogic,
				sfExpressLogic, wechatPayLogic, mallRecommendLogic, mallScrollPicLogic,
				mallListingLogic, factoryUserLogic,historySoldLogic,orderImportLogic,mallProductLogic,
				mallShoppingCartLogic,
				financeLogic,
				salaryLogic,
				bugsLogic,
				storageLogic,
				gysOrderLogic,
				supplierLogic,
				materialLogic,bomLogic,sysProductLogic,sysSold,userModLogic,history,user,mallOrderLogic,mallWechatLogic,webSiteLogic,planLogic,proStorageLogic,mallCommonLogic,
				mallConsigneeLogic,mallDeliverLogic,mallCashTicketLogic,pushLogic,daDaLogic,mallCashTicketLogic,sysPackageConfigLogic,wechatOrderLogic,fitOrderLogic,channelPollingLogic,mallBreakFastLogic,mallVipLogic
		);
		// Same as the second list with deliverFinanceLogic and mallCrowdFundingLogic added, and
		// mallBreakFastLogic and mallVipLogic left out. As a result, mallBreakFastLogic and
		// mallVipLogic are destroyed only through the second call, and mallCrowdFundingLogic only
		// through this one.
		InitUtils.batchDestroy(
				 prepositionLogic,
				deliverFinanceLogic,mallHooksLogic,smsLogic,extensionLogic, jobScheduler,mallActiveLogic, mallCustomerLogic,
				sfExpressLogic, wechatPayLogic, mallRecommendLogic, mallScrollPicLogic,
				mallListingLogic, factoryUserLogic,historySoldLogic,orderImportLogic,mallProductLogic,
				mallShoppingCartLogic,
				financeLogic,
				salaryLogic,
				bugsLogic,
				storageLogic,
				gysOrderLogic,
				supplierLogic,
				materialLogic,bomLogic,sysProductLogic,sysSold,userModLogic,history,user,mallOrderLogic,mallWechatLogic,webSiteLogic,planLogic,proStorageLogic,mallCommonLogic,
				mallConsigneeLogic,mallDeliverLogic,mallCashTicketLogic,pushLogic,daDaLogic,mallCashTicketLogic,sysPackageConfigLogic,wechatOrderLogic,
				fitOrderLogic,channelPollingLogic,mallCrowdFundingLogic
		);
	}


	public static CostLogic getCostLogic() {
		return costLogic;
	}

	/**
	 * Returns the OccupyMemberSource instance, declared as the Source type.
	 */
	public static Source getSourceFact() {
		return occupy;
	}

	/**
	 * Returns the EstimateMemberSource instance, also declared as Source. This lets callers switch
	 * between the two sources by swapping getters without changing their own types.
	 */
	public static Source getSourceEstimate() {
		return estimate;
	}

	/**
	 * Returns the shared Offline instance, which gets no init or destroy call in this class.
	 */
	public static Offline getOffline() { return offline; }

	public static PickOrder getOfflinePickOrder() {
		return pickOrder;
	}

	public static BomVersionLogic getBomVersion() {
		return bomVersionLogic;
	}

	public static PlanWlLogic getPlanWlLogic(){
		return planWlLogic;
	}

	/**
	 * Keeps no field. It delegates to InventoryManage.getInstance on every call, so the returned
	 * object is whatever that method yields, and it is managed outside this class's init and
	 * destroy.
	 */
	public static InventoryManage getProInventoryManage(){
		return InventoryManage.getInstance();
	}

	/**
	 * Delegates to ChannelManage.getInstance on each call instead of caching a field, the same
	 * pattern as getProInventoryManage.
	 */
	public static ChannelManage getChannelManage(){ return ChannelManage.getInstance(); }

	/**
	 * Delegates to YiChuangYunManage.getInstance on each call. No YiChuangYunManage object is
	 * stored or passed to the lifecycle batches here.
	 */
	public static YiChuangYunManage getYiChuangYunManage(){ return YiChuangYunManage.getInstance(); }

	/**
	 * Returns productionLogic, which is constructed at class initialization but never passed to
	 * batchInit or batchDestroy.
	 */
	public static ProductionLogic getProduction_factory() {return  productionLogic;}

	public static BomLogic getBom(){return bomLogic;}

	public static PerformanceLogic getPerformanceLogic() { return performanceLogic; }

	public static StorageLogic getStorageLogic() {
		return storageLogic;
	}

	public static SysProductLogic getSysProduct() {
		return sysProductLogic;
	}

	/**
	 * getWl returns materialLogic, and getGys further down returns supplierLogic, so the getter
	 * names do not match their field names.
	 */
	public static MaterialLogic getWl(){
		return materialLogic;
	}

	public static HistoryLogic getHistory() {
		return history;
	}

	public static SupplierLogic getGys() {
		return supplierLogic;
	}

	/**
	 * Returns the UserImpl instance, which is included in both init batches and all three destroy
	 * batches.
	 */
	public static UserLogic getUser() { return user; }

	public static MallOrderLogic getMallOrderLogic() {
		return mallOrderLogic;
	}

	public static PushLogic getPushLogic() { return pushLogic;}
	public static MallMessageQueueLogic getMallMessageQueueLogic() { return mallMessageQueueLogic;}

	public static WyyxLogic getWyyxLogic() { return wyyxLogic;}

	public static MallWechatLogic getMallWechatLogic() { return mallWechatLogic;}

	public static WebSiteLogic getWebSiteLogic() {
		return webSiteLogic;
	}

	public static UserModLogic getUserMod() {
		return userModLogic;
	}

	public static SoldLogic getSysSold() {
		return sysSold;
	}

	public static GysOrderLogic getGysOrderLogic() {
		return gysOrderLogic;
	}

	public static PrepositionLogic getPrepositionLogic() {
		return prepositionLogic;
	}

	public static BugsLogic getBugsLogic() {
		return bugsLogic;
	}

	public static SalaryLogic getSalary() {
		return salaryLogic;
	}

	public static PlanLogic getPlan() {
		return planLogic;
	}

	public static ProStorageLogic getProStorage() {
		return proStorageLogic;
	}

	public static FinanceLogic getFinance() {
		return financeLogic;
	}

	public static MallCommonLogic getMallCommonLogic() {
		return mallCommonLogic;
	}

	public static MallConsigneeLogic getMallConsigneeLogic() {
		return mallConsigneeLogic;
	}

	public static MallDeliverLogic getMallDeliverLogic() {
		return mallDeliverLogic;
	}

	public static MallCashTicketLogic getMallCashTicketLogic() {
		return mallCashTicketLogic;
	}

	public static MallShoppingCartLogic getMallShoppingCartLogic() { return mallShoppingCartLogic; }

	public static MallProductLogic getMallProductLogic() {
		return mallProductLogic;
	}

	public static OrderImportLogic getOrderImportLogic() {
		return orderImportLogic;
	}

	public static HistorySoldLogic getHistorySoldLogic() {
		return historySoldLogic;
	}

	public static FactoryUserLogic getFactoryUserLogic() {return factoryUserLogic;	}

	public static MallListingLogic getMallListingLogic() {
		return mallListingLogic;
	}

	public static MallScrollPicLogic getMallScrollPicLogic() {
		return mallScrollPicLogic;
	}

	public static MallRecommendLogic getMallRecommendLogic() {
		return mallRecommendLogic;
	}

	public static WechatPayLogic getWechatPayLogic() {
		return wechatPayLogic;
	}

	public static SFExpressLogic getSfExpressLogic() {
		return sfExpressLogic;
	}

	public static MallCustomerLogic getMallCustomerLogic() {
		return mallCustomerLogic;
	}

	/**
	 * Returns mallVipLogic. That instance is initialized only in the second init batch and
	 * destroyed only in the second destroy batch.
	 */
	public static MallVipLogic getMallVipLogic() { return mallVipLogic; }

	public static MallActiveLogic getMallActiveLogic() {
		return mallActiveLogic;
	}

	/**
	 * mallPromotionLogic, mallTemplateMessageLogic and mallReleaseLogic, returned by this getter
	 * and the next two, are only constructed here and never passed to init or destroy.
	 */
	public static MallPromotionLogic getMallPromotionLogic() {
		return mallPromotionLogic;
	}

	public static MallTemplateMessageLogic getMallTemplateMessageLogic() {
		return mallTemplateMessageLogic;
	}

	public static MallReleaseLogic getMallReleaseLogic() {
		return mallReleaseLogic;
	}

	public static ExtensionLogic getExtensionLogic() { return extensionLogic; }

	public static SmsLogic getSmsLogic() {
		return smsLogic;
	}
	public static MallHooksLogic getMallHooksLogic(){return mallHooksLogic;}

	public static LudadaExpressLogic getLudada(){return ludadaExpressLogic;}

	public static AllocationLogic getAllocation(){return allocationLogic;}

	public static MeiShiSongLogic getMss(){return meiShiSongLogic;}

	public static NotificationLogic getNotification(){return notificationLogic;}

	public static DashboardLogic getDashboard(){return dashboardLogic;}

	public static MiaoshenghuoLogic getMiaosh(){return miaoshenghuoLogic;}

	public static BdwmLogic getBaiduwaimaiLogic(){return baiduwaimaiLogic;}

	public static JkszLogic getJkszLogic(){return jkszLogic;}

	public static HgLogic getHgLogic(){return hgLogic;}

	public static OrderDeliverDataLogic getOrderDeliverData(){return orderDeliverDataLogic;}

	public static JingDongLogic getJingDongLogic(){return jingDongLogic;}

	public static SFRepExpressLogic getSfRepLogic(){return sfRepLogic;}

	public static tMallLogic getTMallLogic(){return tMallLogic;}

	public static YuanTongLogic getYuanTongLogic(){return yuanTongLogic;}

	public static BaiShiLogic getBaiShiLogic(){return baiShiLogic;}

	/**
	 * customerQrcodeLogic, like mallRedPachets returned by getRedPackets, gets no lifecycle call
	 * in this class.
	 */
	public static MallCustomerQrcodeLogic getCustomerQrcodeLogic() {return customerQrcodeLogic;}

	public static AddressRoundLogic getAddressRoundLogic() {return addressRoundLogic;}

	public static MallRedPachetsLogic getRedPackets(){return mallRedPachets;	}

	/**
	 * Returns the mallfilesynchronize instance. Like its neighbouring statistics and activity
	 * getters, it exposes an object that only static initialization prepares.
	 */
	public static mallfilesynchronizeLogic getFileUploadLogin() {		return mallfilesynchronize;	}

	public static MallActiveVersionLogic getMallActiveVersion(){return mallActiveVersionLogic;	}

	public static MallRedPachetsStatisticsLogic getMallRedPachetsStatistics(){ return mallRedPachetsStatisticsLogic; }

	/**
	 * The trailing semicolon after the method body is an empty member declaration, which Java
	 * permits inside a class body, so it has no effect.
	 */
	public static MallGrowthPlanLogic getMallGrowthPlanLogic(){return  mallGrowthPlanLogic;};

	public static MallStackeActiveLogic getMallStackeActive() {return mallStackeActiveLogic;}

	public static MallGrowthPlanStatisticsLogic getMallGrowthPlanStatistics() { return mallGrowthPlanStatisticsLogic;}

	public static MallActiveStatisticsLogic getMallStackActiveStatisticsLogic(){return  mallStackActiveStatisticsLogic;}

	public static MallSpeedupLogic getMallSpeedupLogic(){return  mallSpeedupLogic;}

	public static DaDaLogic getDaDaLogic() {
		return daDaLogic;
	}
	public static DeliverFinanceLogic getDeliverFinanceLogic() {
		return deliverFinanceLogic;
	}
	public static XrxsSignLogic getXrxsSignLogic(){return xrxsSignLogic;}

	public static SysPackageConfigLogic getSysPackageConfigLogic() { return sysPackageConfigLogic; }
	public static ValentineDayActiveLogic getMallValentineDayLogic(){return mallValentineDayLogic;}

	public static MallOrderPlanLogic getMallOrderPlanLogic(){return mallOrderPlanLogic;}

	public static MallGrouponStatisticsLogic getMallGrouponStatisticsLogic(){return mallGrouponStatisticsLogic;}

	/**
	 * Connects this class to the JettyServer lifecycle. The server calls before to run init and
	 * after to run destroy. Both methods declare throws Exception, so anything thrown by batchInit
	 * or batchDestroy propagates to the server's own lifecycle handling rather than being caught
	 * here.
	 */
	public static class ServerLifeCycle implements JettyServer.LifeCycle {
		@Override
		public void before() throws Exception {
			// The first reference to GlobalLogics usually comes here, if nothing earlier touched
			// the class. In that case this call also triggers static initialization, constructing
			// every field before init's batches run.
			GlobalLogics.init();
		}

		@Override
		public void after() throws Exception {
			// Runs the three batchDestroy calls in sequence. If one throws, the later calls in
			// destroy are skipped, because nothing in destroy catches the exception.
			GlobalLogics.destroy();
		}

	}
}
