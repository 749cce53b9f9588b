/*
 * Holds database table names as string constants, each value spelled the same as its own
 * identifier, so code names a table through Table.name instead of a bare literal. Fields of an
 * interface are implicitly public, static and final, and these are compile-time constants. The
 * compiler therefore copies each value into every class that uses it, and a changed value only
 * takes effect in classes rebuilt afterwards. Extending the parent interface makes its constants
 * reachable through this type as well.
 */
package com.beltabex.global;

/**
 * A name added here that already exists in the parent interface hides the parent's constant for
 * every access through this type, so check a new name against the parent first.
 */
public interface Table extends com.mirifen.repertory.channel.utils.http.Table{

    String erp_rpc_config = "erp_rpc_config";// rpc 配置文件表
    String erp_webservice_config = "erp_webservice_config"; //webservice 配置表

    String erp_storage_review = "erp_storage_review"; //入库复核
    /**
     * Like several pairs below, the second name is the first plus an _item suffix; the comments on
     * other pairs of this shape call the suffixed table the detail table.
     */
    String erp_storage_review_item = "erp_storage_review_item";

    String t_sys_product_bom_type = "t_sys_product_bom_type"; //物料项栏目分类表
    String erp_purchase_ref = "erp_purchase_ref"; //采购单关联表
    String erp_transaction = "erp_transaction"; //事务修改日志表
    String erp_stream = "erp_stream"; //流转单表
    String erp_stream_item = "erp_stream_item"; //流转单关联表
    String t_sys_wl_type = "t_sys_wl_type";
    String t_sys_product_bom_wl_tag = "t_sys_product_bom_wl_tag";
    String erp_storage_inventory_history = "erp_storage_inventory_history";
    String erp_production_step = "erp_production_step";
    String erp_production_feed_machine = "erp_production_feed_machine";
    String erp_production_feed_item = "erp_production_feed_item";
    String erp_production_feed = "erp_production_feed";
    /**
     * Names with the t_sys_ prefix and names with the erp_ prefix are mixed throughout, so the
     * prefix is no guide to where a constant sits in this list.
     */
    String erp_unit = "erp_unit";
    String erp_purchase_settle = "erp_purchase_settle";
    String erp_purchase_settle_item = "erp_purchase_settle_item";
    String erp_purchase_settle_item_dic = "erp_purchase_settle_item_dic";
    String erp_pick_material = "erp_pick_material";
    String erp_pick_material_item = "erp_pick_material_item";

    String erp_transport_invoice = "erp_transport_invoice";
    String erp_transport_invoice_item = "erp_transport_invoice_item";

    String erp_production_scrap = "erp_production_scrap";
    String erp_production_scrap_item = "erp_production_scrap_item";
    String erp_production_scrap_region = "erp_production_scrap_region";
    String erp_production_scrap_type = "erp_production_scrap_type";

    String t_sys_production_machine = "t_sys_production_machine";
    String erp_storage_dispatch = "erp_storage_dispatch";
    String erp_storage_dispatch_item = "erp_storage_dispatch_item";
    String erp_production_outof = "erp_production_outof";
    String erp_production_outof_item = "erp_production_outof_item";
    String erp_storage_inventory = "erp_storage_inventory";
    /**
     * The four erp_mrp names and the four erp_mrx names follow the same pattern: a base table, an
     * _item table and two _use tables. The two groups differ only in their prefix.
     */
    String erp_mrp = "erp_mrp";
    String erp_mrp_item = "erp_mrp_item";
    String erp_mrp_item_use = "erp_mrp_item_use";
    String erp_mrp_item_root_use = "erp_mrp_item_root_use";
    String erp_mrx = "erp_mrx";
    String erp_mrx_item = "erp_mrx_item";
    String erp_mrx_item_use = "erp_mrx_item_use";
    String erp_mrx_item_root_use = "erp_mrx_item_root_use";
    String erp_inbound_type = "erp_inbound_type";
    String erp_outbound_type = "erp_outbound_type";
    String t_sys_inbound = "t_sys_inbound";
    String t_sys_inbound_item = "t_sys_inbound_item";
    String t_sys_bill_type = "t_sys_bill_type";
    String t_sys_bill = "t_sys_bill";
    String t_sys_outbound = "t_sys_outbound";
    String t_sys_outbound_item = "t_sys_outbound_item";

    String erp_storage_move = "erp_storage_move";
    String erp_storage_move_item = "erp_storage_move_item";
    String erp_storage_transfer = "erp_storage_transfer";               // 退货入库单
    String erp_storage_transfer_item = "erp_storage_transfer_item";     // 退货入库单详情
    String erp_purchase_invoice  = "erp_purchase_invoice";              // 采购票据表
    String erp_purchase_invoice_item  = "erp_purchase_invoice_item";    // 采购票据详情表
    String t_sys_order = "t_sys_order";                                 // 订单表
    String t_sys_order_product = "t_sys_order_product";                 // 订单详情表
    String t_sys_kw_rack = "t_sys_kw_rack";
    String t_sys_stock_apply = "t_sys_stock_apply";                     // 备货申请表
    String t_sys_stock_apply_item = "t_sys_stock_apply_item";           // 备货申请详情表

    String t_sys_product_bom_loss = "t_sys_product_bom_loss";           // 迷你仓/后方仓 流通损耗模板

    String erp_storage_work = "erp_storage_work";                       // 节点工作单表
    String erp_storage_work_item = "erp_storage_work_item";             // 节点工作单详细

    String erp_production_material_pick = "erp_production_material_pick"; // 零批建议提料单
    String erp_package_plan = "erp_package_plan";
    String erp_package_plan_item = "erp_package_plan_item";
}
