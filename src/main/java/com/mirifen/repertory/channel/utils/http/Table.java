/*
 * Keeps database table names as string constants, plus four bracketed SQL subqueries that total
 * product counts for callers to splice into larger statements. Each subquery is built once through
 * the SqlEx builder chain when the interface is first initialized. Each one keeps its date inputs
 * as java.util.Formatter positional tokens such as %1$s and %2$s. For example,
 * String.format(s_occupyBatch_zhijian, from, to) puts from at %1$s and to at %2$s, and the text is
 * only complete SQL after that step. Every field is a static final String, so no state changes at
 * run time.
 */
package com.mirifen.repertory.channel.utils.http;

import com.mirifen.repertory.channel.utils.sql.SqlEx;

/**
 * Declares no methods and serves only to hold constants. Fields in an interface are public, static
 * and final even without the modifiers, so writing them out changes nothing. The table-name values
 * are compile-time constant strings, so the compiler copies them into each class that reads them.
 * A changed value here therefore reaches other classes only after they are recompiled. Reading one
 * of these names also does not initialize the interface; only the four SqlEx-built strings at the
 * end trigger that.
 */
public interface Table {
	public static final String t_offline_order = "t_offline_order";		    //商城订单流水表
	public static final String t_offline_order_type = "t_offline_order_type";		    //订单标签表
	public static final String t_offline_order_member = "t_offline_order_member";		    //订单成员
	public static final String t_offline_order_wait = "t_offline_order_wait";
	public static final String t_offline_order_type_kw = "t_offline_order_type_kw";		    //标签客服
	public static final String t_mall_order_event_callback = "t_mall_order_event_callback";
	public static final String t_offline_pick_order = "t_offline_pick_order";		    //自提点订单详情表
	public static final String t_offline_pick_order_ref = "t_offline_pick_order_ref";		    //自提点订单直播观众表
	public static final String t_offline_pick_order_type_address = "t_offline_pick_order_type_address";		    //自提点地址
	public static final String t_offline_pick_order_type = "t_offline_pick_order_type";		    //自提点
	public static final String t_mall_sold_strategy = "t_mall_sold_strategy";		    //活动策略
	public static final String t_mall_sold_strategy_item = "t_mall_sold_strategy_item";		    //活动策略附加项
	public static final String t_sys_gys = "t_sys_gys";		    //供应商
	public static final String t_sys_funtion_enable = "t_sys_funtion_enable";		    //用于判断功能启用
	public static final String t_sys_natural_sequence = "t_sys_natural_sequence";		    //记录自然序列起始表
	public static final String t_sys_product_inventory_edit_time = "t_sys_product_inventory_edit_time";		    //修改库存仓库编号时间表
	public static final String t_sys_gys_wl = "t_sys_gys_wl";		    //供应商物料关联表
	/**
	 * The value is t_mall_order, without the _2 of the constant's name. Code that builds or
	 * matches names must use the value, not the identifier.
	 */
	public static final String t_mall_order_2 = "t_mall_order";
	public static final String t_mall_order_main = "t_mall_order_main";		    //商城订单主表
	public static final String t_mall_order_pay = "t_mall_order_pay";		    //支付记录表
	public static final String t_mall_order_product = "t_mall_order_product";		    //商城订单产品表
	public static final String t_mall_order_group_product = "t_mall_order_group_product";		    //组合商品SKU表
	public static final String t_mall_order_details = "t_mall_order_details";		    //商城订单明细表
	public static final String t_mall_customer = "t_mall_customer";		    //用户
	/**
	 * The constant name ends in openId but the value is all lower case, t_mall_customer_openid.
	 * The case difference matters wherever table names are compared as strings or the database
	 * treats names as case-sensitive.
	 */
	public static final String t_mall_customer_openId = "t_mall_customer_openid";		    //用户openid
	public static final String t_mall_deliver = "t_mall_deliver";		    //商城订单分单表
	public static final String t_mall_orderdeliver_record = "t_mall_orderdeliver_record";		    //操作记录
	public static final String t_mall_order_package = "t_mall_order_package";		    //订单打包信息表
	public static final String t_mall_order_package_product = "t_mall_order_package_product";		    //商品打包信息表
	public static final String t_mall_order_package_product_batch = "t_mall_order_package_product_batch";		    //商品打的批次相关
	public static final String t_mall_order_import_record = "t_mall_order_import_record";		    //导入订单记录表
	public static final String t_mall_channel = "t_mall_channel";		    //商城渠道列表
	public static final String t_mall_channel_kw = "t_mall_channel_kw";		    //渠道客服
	public static final String t_mall_channel_ref = "t_mall_channel_ref";		    //渠道权限关联表
	public static final String t_mall_channel_group = "t_mall_channel_group";		    //组合商品
	public static final String t_mall_channel_group_info = "t_mall_channel_group_info";		    //商品
	public static final String t_sys_group_product = "t_sys_group_product";		    //平台与ERP商产品品关联表
	public static final String t_sys_city = "t_sys_city";		    //城市表
	public static final String t_sys_area = "t_sys_area";		    //县区表
	public static final String t_sys_province = "t_sys_province";		    //省份表
	public static final String t_sys_kw = "t_sys_kw";		    //客服管理表
	public static final String t_sys_wl = "t_sys_wl";		    //物料
	public static final String t_sys_wl_kc = "t_sys_wl_kc";		    //物料库存
	public static final String t_sys_kw_dispatch = "t_sys_kw_dispatch";		    //订单派单客服表
	public static final String t_sys_server_test_config = "t_sys_server_test_config";		    //模拟转单/打包配置表
	public static final String t_sys_package_spec = "t_sys_package_spec";		    //打包规格表
	public static final String t_sys_tmall_sku = "t_sys_tmall_sku";		    //天猫SKU属性表
	public static final String t_sys_product_group = "t_sys_product_group";		    //平台与ERP商产品品关联表
	public static final String t_mall_active = "t_mall_active";		    //抽奖奖项 活动表
	public static final String t_sys_package_material = "t_sys_package_material";		    //包材表
	public static final String t_sys_package_material_type = "t_sys_package_material_type";		    //包材包装类型
	public static final String t_sys_package_material_active = "t_sys_package_material_active";		    //包材与活动关联表
	public static final String t_sys_package_material_channel = "t_sys_package_material_channel";		    //包材与分销渠道关联表
	public static final String t_sys_package_material_deliver = "t_sys_package_material_deliver";		    //包材与配送方式关联表
	public static final String t_sys_package_material_group = "t_sys_package_material_group";		    //包材与平台组合商品关联表
	public static final String t_sys_package_material_month = "t_sys_package_material_month";		    //包材与平台活动月份关联表
	public static final String t_sys_package_material_product = "t_sys_package_material_product";		    //包材与平台及平台产品关联表
	public static final String t_sys_package_material_sku = "t_sys_package_material_sku";		    //包材与平台及平台产品sku属性关联表
	public static final String t_sys_package_material_spec = "t_sys_package_material_spec";		    //包材与平台及平台产品规格关联表
	public static final String t_sys_channe_dispatch_estimate_config = "t_sys_channe_dispatch_estimate_config";		    //分销商打点设置表
	public static final String t_sys_kw_dispatch_group_ref = "t_sys_kw_dispatch_group_ref";		    //商城订单组合商品分单表  （如果指的是多个产品组合销售 一个商品一单，需要把多个产品组建的SKU一单一吧的存在此表）
	public static final String t_sys_kw_dispatch_group = "t_sys_kw_dispatch_group";		    //商城订单组合商品表
	public static final String t_users = "t_users";
	public static final String t_kefu_user_query_type_department = "t_kefu_user_query_type_department";		    //客情类型与部人关联表
	public static final String t_sys_user_department = "t_sys_user_department";		    //客情系统用户分部表
	public static final String t_sys_product_inventory_gen = "t_sys_product_inventory_gen";		    //产品流水号表
	public static final String t_sys_product_offline = "t_sys_product_offline";		    //产品下架表
	public static final String t_sys_server = "t_sys_server";		    //计划任务
	public static final String t_sys_product_estimate_superuser = "t_sys_product_estimate_superuser";		    //分销预占凭证操作员表
	public static final String t_sys_it_jobquene = "t_sys_it_jobquene";		    //计划任务分组
	public static final String t_sys_wl_psi = "t_sys_wl_psi";		    //物料PSI保存表
	public static final String t_sys_wl_psi_type = "t_sys_wl_psi_type";		    //物料类型PSI周设置表
	public static final String t_sys_wl_psi_init = "t_sys_wl_psi_init";		    //物料PSI周共用表
	public static final String t_sys_product_erp_type = "t_sys_product_erp_type";		    //天天订单类型表
	public static final String t_sys_product_erp = "t_sys_product_erp";		    //天天订单主表
	public static final String t_sys_log_serverjob = "t_sys_log_serverjob";		    //计划任务启动停止等日志表
	public static final String t_sys_log_page = "t_sys_log_page";		    //	webapp访问日志表
	public static final String t_sys_log_api = "t_sys_log_api";		    //	测试api日志表，用于监听用。
	public static final String t_sys_log_sql = "t_sys_log_sql";		    //	sql跟踪日志表
	public static final String t_sys_log_error = "t_sys_log_error";		    //	异常
	public static final String t_sys_log_restart = "t_sys_log_restart";		    //	定时重启日志表
	public static final String t_sys_log_event = "t_sys_log_event";		    //	事件日志
	public static final String t_sys_dt = "t_sys_dt";		    //打点表
	public static final String t_sys_dt_product = "t_sys_dt_product";		    //打点产品关联表
	public static final String t_sys_dt_esti_ref = "t_sys_dt_esti_ref";		    //待打点登记报损报废预占表
	public static final String t_sys_dt_unexist_pro = "t_sys_dt_unexist_pro";		    //在打点时如果新加入产品保存到此表，打点完成后删除
	public static final String t_sys_dt_pick = "t_sys_dt_pick";		    //提货单表
	public static final String t_sys_dt_pro_type = "t_sys_dt_pro_type";		    //提货产品大类递增表
	public static final String t_sys_dt_pro_type_details = "t_sys_dt_pro_type_details";		    //提货产品小类递增表
	public static final String t_sys_dt_use_type = "t_sys_dt_use_type";		    //用途递增表
	public static final String t_sys_dt_cost= "t_sys_dt_cost";		    //成本便于表
	public static final String t_sys_dt_cost_log = "t_sys_dt_cost_log";		    //成本变化记录表
	public static final String tj_day_ticket_sum="tj_day_ticket_sum";
	public static final String tj_day_report="tj_day_report";
	public static final String t_sys_channe_order = "t_sys_channe_order";		    //渠道预占单表
	public static final String t_sys_channe_order_product= "t_sys_channe_order_product";		    //渠道预占单产品表
	public static final String t_sys_channe_order_update_record= "t_sys_channe_order_update_record";		    //渠道预占单修改记录表
	public static final String t_sys_channe_order_waitcheck = "t_sys_channe_order_waitcheck";		    //渠道待审核订单表
	public static final String t_sys_channe_order_pass_record = "t_sys_channe_order_pass_record";		    //已经通过的审核
	public static final String t_sys_channe_responsible_person = "t_sys_channe_responsible_person";		    //渠道负责人
	public static final String t_sys_channe_partner = "t_sys_channe_partner";		    //联系人表
	public static final String t_sys_channe_partner_address = "t_sys_channe_partner_address";		    //收货地址
	public static final String t_sys_channe_partner_discount = "t_sys_channe_partner_discount";		    //客户各种优惠
	public static final String t_sys_channe_partner_type = "t_sys_channe_partner_type";		    //合作类型
	public static final String t_sys_channe_partner_trade = "t_sys_channe_partner_trade";		    //行业
	public static final String t_sys_product_kc_sj_channel_node = "t_sys_product_kc_sj_channel_node";		    //渠道预占总配送单关联表(已经选中配送单的)（记录对应渠道已经流转到哪个节点）（记录选中人）
	public static final String t_sys_channe_partner_kw = "t_sys_channe_partner_kw";		    //合作客服表
	public static final String t_sys_channe_partner_node_person = "t_sys_channe_partner_node_person";		    //客户节点责任人
	public static final String t_sys_channe_partner_node = "t_sys_channe_partner_node";		    //客户节点
	public static final String t_sys_channe_partner_node_person_kw = "t_sys_channe_partner_node_person_kw";		    //客户节点责任人关联客服
	public static final String t_sys_channe_partner_node_entry = "t_sys_channe_partner_node_entry";		    //渠道各节点审核记录
	public static final String t_sys_channe_estimate_point_config = "t_sys_channe_estimate_point_config";		    //客户中日产品占用打点标准
	public static final String t_sys_channe_partner_lock = "t_sys_channe_partner_lock";		    //客户临时锁定
	public static final String t_sys_channe_person_month_task = "t_sys_channe_person_month_task";	//客情员每月任务额
	public static final String t_kefu_user_query = "t_kefu_user_query";		    //提问建议客情表
	public static final String t_kefu_email_user = "t_kefu_email_user";//提问建议回复表
    public static final String t_mall_customer_consulted_record = "t_mall_customer_consulted_record";//客户咨询记录表
	public static final String t_kefu_dictionary = "t_kefu_dictionary";//客情字典配置表
	public static final String t_kefu_dictionary_val = "t_kefu_dictionary_val";//客情字典值/
	public static final String t_kefu_sass = "t_kefu_sass";//客情SaaS系统表
	public static final String t_kefu_dictionary_obj = "t_kefu_dictionary_obj";//客情字典约束对象
	public static final String t_kefu_dictionary_el = "t_kefu_dictionary_el";//字典可选项
	public static final String t_kefu_dictionary_ref = "t_kefu_dictionary_ref";//与字典关联表(服务项目与某条关联)
	public static final String t_kefu_dictionary_obj_ref = "t_kefu_dictionary_obj_ref";//字典模块选中信息（如存储已拜访的客户）
	public static final String t_kefu_user_query_pro = "t_kefu_user_query_pro";//回访产品管理
	public static final String t_kefu_user_query_type = "t_kefu_user_query_type";//客情类型表
	public static final String t_sys_plan = "t_sys_plan";//生产计划表
	public static final String t_sys_plan_product = "t_sys_plan_product";//生产计划产品表
	public static final String t_sys_plan_point = "t_sys_plan_point"; //生产计划占用表
	public static final String t_sys_plan_wl_use = "t_sys_plan_wl_use"; //生产计划物料需求表
	public static final String t_sys_plan_use_product = "t_sys_plan_use_product";//计划下单产品表
	public static final String t_sys_product_estimate_source = "t_sys_product_estimate_source";//打点来源752打点
	public static final String t_sys_product_estimate_source_pro = "t_sys_product_estimate_source_pro";//打点来源关联产品
	public static final String t_sys_product_estimate_source_type = "t_sys_product_estimate_source_type";//752打点类型
	public static final String t_sys_product_kc_estimate = "t_sys_product_kc_estimate";//（近效期）产品占用锁定
	public static final String t_sys_product_kc_estimate_channel = "t_sys_product_kc_estimate_channel";//产品占用锁定与预占单关联表
	public static final String t_sys_product = "t_sys_product";//产品
	public static final String t_sys_product_line = "t_sys_product_line";//产品线表
	public static final String t_sys_product_bom = "t_sys_product_bom";//产品BOM
	public static final String t_sys_product_bom_wl = "t_sys_product_bom_wl";//产品物料
	public static final String t_sys_product_bom_version = "t_sys_product_bom_version";//配置版本
	/**
	 * The s_sjCount_dengyu subquery at the end of the interface reads this table under its literal
	 * name, not through this constant. A change to the value must be made there as well.
	 */
	public static final String t_sys_product_kc_sj = "t_sys_product_kc_sj";//产品预占总配送单(近效期)（切记是总的，此表化总表）
	public static final String t_sys_channel_esti_box = "t_sys_channel_esti_box";//配送点下箱子关联表。
	public static final String t_sys_product_kc_sj_channel = "t_sys_product_kc_sj_channel";//预占总配送单与渠道关联表（渠道预占产品撤销后立刻修改该关联表 此表有渠道 产品 数量 为0的此表的就不用显示了）
	public static final String t_sys_product_kc_sj_channel_record = "t_sys_product_kc_sj_channel_record";//渠道预占操作记录表（包含渠道撤回，渠道添加减少,地址变更）
    public static final String t_sys_product_occupy_record_day = "t_sys_product_occupy_record_day";//预占转销量记录每天转化多少预占单据
    public static final String t_sys_product_occupy = "t_sys_product_occupy";//日本预占表产品表
    public static final String t_sys_product_occupy_channel = "t_sys_product_occupy_channel";//日本预占表渠道
    public static final String t_sys_product_kc_sj_channel_entry = "t_sys_product_kc_sj_channel_entry";//渠道审核
    public static final String t_sys_channe_partner_node_entry_config = "t_sys_channe_partner_node_entry_config";//渠道审核配置
    public static final String t_sys_product_occupy_sum = "t_sys_product_occupy_sum";//日本预占表产品汇总表
    /**
     * s_occupyBatch_zhijian, s_occupyBatch_dengyu and s_occupyBatch_baozhiqi all join this table
     * by its literal name with the alias t1 or t2. If this value changes, those three strings must
     * be edited to match.
     */
    public static final String t_sys_product_occupy_batch = "t_sys_product_occupy_batch";//日本预占表批次表
    /**
     * The same three occupy-batch subqueries read this detail table by its literal name. It
     * supplies PRO_COUNT and PRODUCTION_DATE for each, so a rename here has to be copied into each
     * of them.
     */
    public static final String t_sys_product_occupy_batch_detail = "t_sys_product_occupy_batch_detail";//日本预占表批次明细表
    public static final String t_sys_product_occupy_batch_copy = "t_sys_product_occupy_batch_copy";//日本预占表批次表 *备份表
    public static final String t_sys_product_occupy_batch_detail_copy = "t_sys_product_occupy_batch_detail_copy";//日本预占表批次明细表 *备份表
    public static final String t_sys_product_inventory = "t_sys_product_inventory";//产品销量
    public static final String t_sys_product_inventory_record = "t_sys_product_inventory_record";//销量流水
    public static final String t_sys_product_inventory_log = "t_sys_product_inventory_log";//产品库存日志表
    public static final String t_sys_product_inventory_log_remark = "t_sys_product_inventory_log_remark";//产品库存日志备注
    public static final String t_sys_product_inventory_log_remark_type = "t_sys_product_inventory_log_remark_type";//产品库存日志类型表
    public static final String t_report_product_analysis = "t_report_product_analysis";
    public static final String t_report_order_area = "t_report_order_area";
    public static final String t_report_cac = "t_report_cac";
    public static final String t_sys_inbound = "t_sys_inbound";
    public static final String t_sys_inbound_product = "t_sys_inbound_product";
    public static final String t_sys_wl_kc_history = "t_sys_wl_kc_history";
    public static final String t_sys_outbound = "t_sys_outbound";	//出库单
    public static final String t_sys_outbound_product = "t_sys_outbound_product";	//出库产品
    public static final String t_sys_move = "t_sys_move";
    public static final String t_sys_move_product = "t_sys_move_product";
    public static final String t_sys_order = "t_sys_order";
    public static final String t_sys_order_product = "t_sys_order_product";
    public static final String t_sys_production = "t_sys_production";//灌装表
    public static final String t_sys_production_mixed_material_constitute = "t_sys_production_mixed_material_constitute";//配混料 组成表
    public static final String t_sys_production_mixed_material_record = "t_sys_production_mixed_material_record";//配混料 申请表
    public static final String t_sys_production_mixed_material = "t_sys_production_mixed_material";//配混料 总表
    public static final String t_sys_production_cage_enter = "t_sys_production_cage_enter";
    public static final String t_sys_production_filling_install = "t_sys_production_filling_install";//瓶子灌装表
    public static final String t_sys_production_filling_install_detail = "t_sys_production_filling_install_detail";//灌装明细表
    public static final String t_sys_production_waiting_install = "t_sys_production_waiting_install";//待安装表
    public static final String t_sys_production_machine = "t_sys_production_machine";//机器表
    public static final String t_sys_production_product = "t_sys_production_product";//生产产品表
    public static final String t_sys_production_person = "t_sys_production_person";//生产人员表
    public static final String t_sys_production_quality_check_type = "t_sys_production_quality_check_type";//品控类型表
    public static final String t_sys_production_quality_check_value = "t_sys_production_quality_check_value";//品控值表
    public static final String t_sys_production_quality_check_foretaste = "t_sys_production_quality_check_foretaste";//品控当前口味表（关联表）
    public static final String t_sys_production_quality_check = "t_sys_production_quality_check";//总品控表
    public static final String t_sys_production_out_milk_type = "t_sys_production_out_milk_type";//扔出物类型（可加入库）,灌装扔出物关联时需要此表
    public static final String t_sys_production_out_milk = "t_sys_production_out_milk";//扔出物
    public static final String t_sys_production_method_log = "t_sys_production_method_log";
    public static final String t_sys_production_loss_type = "t_sys_production_loss_type";
    public static final String t_sys_production_loss_type_value = "t_sys_production_loss_type_value";
    public static final String t_sys_package_config = "t_sys_package_config";//打包对应就近效期客户
    public static final String t_sys_product_kc_estimate_pool = "t_sys_product_kc_estimate_pool";//近效期预占池
    public static final String t_sys_product_kc_estimate_pool_partner = "t_sys_product_kc_estimate_pool_partner";//近效期预占池关联合作商
	/**
	 * Totals occupied quantities per production date and product over an inclusive date range.
	 * %1$s is the lower bound and %2$s the upper, and both are compared with t1.PRODUCTION_DATE as
	 * quoted literals. PRO_ID comes from the batch row matched on OCCUPY_BATCH_ID. Detail rows
	 * then collapse to one row per PRODUCTION_DATE and PRO_ID pair. For example, detail rows of 5
	 * and 7 for one product on one in-range date give a single row with PRO_COUNT 12. The outer
	 * brackets let a caller place the text in FROM or JOIN, where MySQL also requires an alias
	 * after it.
	 */
	public static final String s_occupyBatch_zhijian = "(" + SqlEx.dql().select("sum(t1.PRO_COUNT) PRO_COUNT, t1.PRODUCTION_DATE, t2.PRO_ID")
            .from("t_sys_product_occupy_batch_detail t1")
            .leftJoin("t_sys_product_occupy_batch t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
            .where("t1.PRODUCTION_DATE >= '%1$s' AND t1.PRODUCTION_DATE <= '%2$s'")
            .groupBy("t1.PRODUCTION_DATE, t2.PRO_ID").toString() + ")";

    /**
     * Starts from the batch table and takes one production date in %1$s, not a range. It returns
     * one row per PRO_ID with no date column, summing every detail count on that exact date. For
     * example, two batches of one product holding 3 and 4 units on that day give PRO_COUNT 7. Only
     * %1$s appears, so formatting needs one argument; String.format ignores any extra ones. A
     * product with nothing on that date returns no row at all. A caller that outer-joins this
     * result sees NULL there, not 0.
     */
    public static final String s_occupyBatch_dengyu = "(" + SqlEx.dql().select(" sum(t2.PRO_COUNT) PRO_COUNT, t1.PRO_ID")
            .from("t_sys_product_occupy_batch t1")
            .leftJoin("t_sys_product_occupy_batch_detail t2 ON t2.OCCUPY_BATCH_ID = t1.OCCUPY_BATCH_ID")
            .where(" t2.PRODUCTION_DATE = '%1$s'")
            .groupBy("t1.PRO_ID").toString() + ")";

    /**
     * Totals SJ_COUNT from t_sys_product_kc_sj per PRO_ID for the one day given in %1$s. That
     * value is compared with YEAR_MONTH_DAY between quotes, so it must be written in the same form
     * the column holds. No join is used, so each row reflects this single table. For example, rows
     * of 10 and 15 for one product on the given day give SJ_COUNT 25. As in s_occupyBatch_dengyu,
     * an absent product yields no row rather than a zero.
     */
    public static final String s_sjCount_dengyu = "(" + SqlEx.dql().select(" sum(t1.SJ_COUNT) SJ_COUNT, t1.PRO_ID")
            .from("t_sys_product_kc_sj t1")
            .where(" t1.YEAR_MONTH_DAY = '%1$s'")
            .groupBy("t1.PRO_ID").toString() + ")";

    /**
     * Totals detail counts per production date and product, filtered by age against two reference
     * dates. Two-argument DATEDIFF, as in MySQL, returns the first date minus the second in days.
     * A row passes when it is at most 3 days older than %1$s and fewer than 10 days older than
     * %2$s. Take both arguments as the same day D. A detail produced 2 days before D gives 2 in
     * both tests and is kept, while one produced 5 days before fails the first test. A production
     * date after D gives a negative difference and passes both tests.
     */
    public static final String s_occupyBatch_baozhiqi = "(" + SqlEx.dql().select("sum(t1.PRO_COUNT) PRO_COUNT,t2.PRO_ID,t1.PRODUCTION_DATE")
            .from("t_sys_product_occupy_batch_detail t1")
            .leftJoin("t_sys_product_occupy_batch t2 ON t2.OCCUPY_BATCH_ID = t1.OCCUPY_BATCH_ID")
            .where(" DATEDIFF('%1$s', t1.PRODUCTION_DATE) <= 3")
            .and(" DATEDIFF('%2$s', t1.PRODUCTION_DATE) <10")
            .groupBy("t1.PRODUCTION_DATE,t2.PRO_ID").toString() + ")";
}
