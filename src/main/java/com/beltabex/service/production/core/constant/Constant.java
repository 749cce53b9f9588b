package com.beltabex.service.production.core.constant;

import com.mirifen.repertory.productInventory.config.InventoryConfig;

public class Constant {

    /**
     * Read once, when the class is first loaded, from the inventory configuration; later changes
     * to that configuration are not picked up here.
     */
    public static final String DEFAULT_WORK_HOUSE = InventoryConfig.getBeijingShengchanKw();	//默认工厂仓库
    //生产业务使用
    //领料状态
    public final static int PICK_MATERIAL_WATING = 5;		//待出库
    /**
     * Picking status values 5, 7 and 10 must stay in step with the PICK_MATERIAL and
     * PICK_MATERIAL_BACK labels in ConstantLib.
     */
    public final static int PICK_MATERIAL_ING = 7;		//正在领料
    public final static int PICK_MATERIAL_OVER = 10;		//出库完成
    //领料类型
    public final static int PICK_MATERIAL_SHENG_CHAN = 1; //生产
    public final static int PICK_MATERIAL_YANG_PIN = 2;	//样品
    public final static int PICK_MATERIAL_HUO_DONG = 3;	//活动
    public final static int PICK_MATERIAL_OTHER = 4;	//其它
    //领料是否还库
    public final static int PICK_BACK = 1;	//是
    /**
     * Matches the isBack values that ConstantLib.getPickMaterialStatus tests for: 1 means returned
     * to stock, 0 means taken for use.
     */
    public final static int PICK_NOTBACK = 0;	//否
    //BOM的状态
    public final static int BOM_ENABLE = 1;	//启用
    public final static int BOM_DISABLE = 0;	//停用
    //BOM版本的状态
    public final static int BOM_VERSION_ENABLE = 1;	//启用
    /**
     * Version status and BOM status use the same 1/0 values but are stored separately, so both
     * have to be set.
     */
    public final static int BOM_VERSION_DISABLE = 0;	//停用
    //部门类型
    public final static int DEPARTMENT_SUPPLY = 2;	//供应部
    //计划审核状态
    public final static int PLAN_STATUS_WAIT_PASS = 0;	//待审核
    public final static int PLAN_STATUS_PASS = 1;			//审核通过
    //计划种类 1-日常计划 2-试产计划
    public final static int PLAN_TYPE_MAIN = 1;
    public final static int PLAN_TYPE_TRIAL = 2;

    //BOM中物料项标签状态 1- 需要计算   2- 不需要计算
    public final static int BOM_TAG_COMPUTE = 1;
    /**
     * Tag 2 marks BOM lines that are left out of the calculation.
     */
    public final static int BOM_TAG_NOT_COMPUTE = 2;

    //报废处理状态  5待审核 10已审核  15已出库  18已入废品库 25已处理完成
    public final static int SCRAP_PASS_WAITING = 5;
    public final static int SCRAP_PASS_OVER = 10;
    public final static int SCRAP_OUT_STOCK = 15;
    public final static int SCRAP_IN_STOCK = 18;
    /**
     * The scrap status codes go up as the process moves on, from 5 to 25, matching the SCRAP
     * labels in ConstantLib.
     */
    public final static int SCRAP_OVER = 25;

    /************* 状态/类型 流转处理状态 ************/
    public final static int PERSON_INFO = 0;		//信息
    public final static int PERSON_CHECK = 1;		//审核
    public final static int PERSON_ADMIN = 2;		//管理员

    //状态 (正向流转)
    public final static int OUTOF_WAIT = 5;							//等待接出
    public final static int OUTOF_INBOUND = 15;					//入库完成 (结束流转)
    public final static int OUTOF_OVER = 25;								//流转结束 (结束流转)

    //状态 (正向流转)
    // 接出单据种类  11接出  101 报废  51领料  15 生产计划(生产下料和生产用逆操作)
    public final static int STOCK_SOURCE_OUTOF = 11;
    public final static int STOCK_SOURCE_SCRAP = 101;
    public final static int STOCK_SOURCE_PICK_MATERIAL = 51;
    /**
     * Source code 15 is also the value of OUTOF_INBOUND and FINISH_INBOUND; the codes can only be
     * told apart by which group they belong to.
     */
    public final static int STOCK_SOURCE_PRODUCTION = 15;

    //申请单种类  2主单领料   5报废    6主单还库
    public final static int APPLY_TYPE_PICK_OUTBOUND = 2;	//主单领料
    public final static int APPLY_TYPE_SCRAP_OUTBOUND = 5;
    public final static int APPLY_TYPE_PICK_BACK_OUTBOUND = 6;

    //设备状态(type)
    public final static int MACHINE_FILLING = 1;	//灌装
    public final static int MACHINE_WAIT_INSTALL = 2;		//待安装
    /**
     * MACHINE_WAIT_INSTALL and MACHINE_MIXED share the value 2, so a stored 2 on its own does not
     * say which one is meant.
     */
    public final static int MACHINE_MIXED = 2;		//混拌

    //流水再计算 流水和
    public final static int STREAM_SUM_TYPE_ADD = 1;		//+
    public final static int STREAM_SUM_TYPE_SUB = 2;		//-	减少

    //实时库存带出库，生产排产等 来源,业务ID
    public final static int STREAM_SOURCE_TYPE_SOLD = 10;
    public final static int STREAM_SOURCE_TYPE_DISPATCH = 20;		//排单
    public final static int STREAM_SOURCE_TYPE_PRODUCTION = 30;		//生产

    //生产入库单 status
    public final static int FINISH_WAIT = 5;		//未入库
    public final static int FINISH_APPLY_INBOUND = 10;		//申请入库
    public final static int FINISH_INBOUND = 15;	//部分入库
    public final static int FINISH_OVER = 25;	//完成
}
