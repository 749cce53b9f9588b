/*
 * Gives the rest of the program one static entry point to the service objects held by
 * GlobalLogics. Each getter forwards straight to a GlobalLogics accessor on every call and keeps
 * no state of its own. What a getter returns, and whether that object exists yet, therefore
 * depends wholly on GlobalLogics. The inventory helper is the only one reached in two steps,
 * through the product inventory manager.
 */
package com.beltabex.global.v1;

import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.factoryProduction.ProductionLogic;
import com.mirifen.repertory.mallcommon.MallCommonLogic;
import com.mirifen.repertory.mallproduct.MallProductLogic;
import com.mirifen.repertory.material.MaterialLogic;
import com.mirifen.repertory.offlineOrder.logic.Offline;
import com.mirifen.repertory.order.GysOrderLogic;
import com.mirifen.repertory.plan.PlanLogic;
import com.mirifen.repertory.proStorage.ProStorageLogic;
import com.mirifen.repertory.product.SysProductLogic;
import com.mirifen.repertory.productInventory.InventoryHelp;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.sold.SoldLogic;
import com.mirifen.repertory.storage.StorageLogic;
import com.mirifen.repertory.supplier.SupplierLogic;
import com.beltabex.global.v1.logic.BomLogic;

/**
 * Has no fields and is used only through its static methods. The ProductionLogic returned here is
 * the imported one from the factoryProduction package, not the interface of the same name in this
 * module's logic package. BomLogic, by contrast, does come from this module's logic package.
 */
public class Logic {
    // 基础数据服务
    public static MallProductLogic getMallProduct(){return GlobalLogics.getMallProductLogic();}
    // 获取BOM逻辑
    public static BomLogic             getBomLogic               (){return GlobalLogics.getBom();              }
   // 获取物料逻辑
    public static MaterialLogic        getMaterialLogic          (){return GlobalLogics.getWl();               }
    //原仓库类逻辑
    public static StorageLogic         getStorageLogic           (){return GlobalLogics.getStorageLogic();     }
    //生产逻辑
    public static ProductionLogic      getProductionLogic        (){return GlobalLogics.getProduction_factory();}
    //ok 计划模块商品生产接口
    public static PlanLogic            getProductionPlanLogic    (){return GlobalLogics.getPlan();             }
    //ok 产品&组件信息
    public static SysProductLogic      getSysProductLogic        (){return GlobalLogics.getSysProduct();       }
    //ok 供应商订单
    public static GysOrderLogic        getGysOrderLogic          (){return GlobalLogics.getGysOrderLogic();    }
    //ok 库存获取
    public static InventoryHelp        getInventoryHelp          (){return GlobalLogics.getProInventoryManage().getInventoryHelp();}
    //ok 原产品库存
    public static ProStorageLogic      getProStorage             (){return GlobalLogics.getProStorage();       }
    //ok 商城的订单逻辑
    public static MallCommonLogic      getMallCommonLogic        (){return GlobalLogics.getMallCommonLogic();  }
    // 获取工程预估审核逻辑
    public static Source               getSourceEstimate         (){return GlobalLogics.getSourceEstimate();   }
    //销售
    public static SoldLogic getSoldLogic(){return GlobalLogics.getSysSold();}

    /**
     * Returns whatever GlobalLogics.getGys yields, with no null check, like every other getter
     * here.
     */
    public static SupplierLogic getSupplierLogic(){ return GlobalLogics.getGys(); }

    /**
     * Returns the Offline logic from GlobalLogics, fetched again on each call rather than cached
     * in this class.
     */
    public static Offline getOffline(){ return  GlobalLogics.getOffline();}

}
