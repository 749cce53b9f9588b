package com.mirifen.erp;

import com.mirifen.ServerTestBase;

/** Rows the ERP tests share: supplier 78001 with materials 78101 (milk, 2.5) and 78102 (cup, 0.5). */
public abstract class ErpSeed extends ServerTestBase {

	protected static void seedSupplierAndMaterials() throws Exception {
		sql("replace into t_sys_gys(GYS_ID,GYS_NAME,GYS_TYPE,ADDR,CREATE_TIME,PAY_TYPE) values('78001','ET Supplier',1,'Road 9',now(),'月结')");
		sql("delete from t_sys_wl where WL_ID in ('78101','78102')");
		sql("insert into t_sys_wl(WL_ID,WL_TYPE,WL_TYPE_ID,WL_CODE,WL_NAME,WL_DW,GYS_ID,WL_PRICE,CREATE_TIME) values"
				+ "('78101','原料','1','ETC1','ET Milk','kg','78001','2.5',now()),('78102','包材','2','ETC2','ET Cup','pc','78001','0.5',now())");
	}
}
