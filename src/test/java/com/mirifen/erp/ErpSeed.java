/*
 * Writes fixed-id rows through ServerTestBase's sql so the ERP tests can run again and again.
 * Supplier, product and warehouses use replace into, which overwrites rows with the same key.
 * Materials and warehouse-user links are deleted, then inserted, which resets them to the values
 * shown.
 */
package com.mirifen.erp;

import com.mirifen.ServerTestBase;

/** Rows the ERP tests share: supplier 78001 with materials 78101 (milk, 2.5) and 78102 (cup, 0.5). */
public abstract class ErpSeed extends ServerTestBase {

	/**
	 * The material prices 2.5 and 0.5 are the ones purchase tests price orders from.
	 */
	protected static void seedSupplierAndMaterials() throws Exception {
		sql("replace into t_sys_gys(GYS_ID,GYS_NAME,GYS_TYPE,ADDR,CREATE_TIME,PAY_TYPE) values('78001','ET Supplier',1,'Road 9',now(),'月结')");
		sql("delete from t_sys_wl where WL_ID in ('78101','78102')");
		sql("insert into t_sys_wl(WL_ID,WL_TYPE,WL_TYPE_ID,WL_CODE,WL_NAME,WL_DW,GYS_ID,WL_PRICE,CREATE_TIME) values"
				+ "('78101','原料','1','ETC1','ET Milk','kg','78001','2.5',now()),('78102','包材','2','ETC2','ET Cup','pc','78001','0.5',now())");
	}

	/** Product 78301 and warehouses 78201, 78202 of the signed-in user. */
	protected static void seedProductAndWarehouses() throws Exception {
		sql("replace into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX,PRO_PRICE,CREATE_TIME,PRO_STATE,PLATFORM_GROUP_ID) values('78301','ETY','ET Yogurt','ETY',10,now(),1,1000)");
		// Each warehouse names itself as its FID. Both belong to user 900001.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,FID,FACTID,CREATE_TIME,USER_ID) values('78201','ET Side',1,1,'78201',1,now(),'900001'),"
				+ "('78202','ET Far',1,1,'78202',1,now(),'900001')");
		// The links are deleted first, so a rerun doesn't add them twice.
		sql("delete from t_sys_kw_user where KW_ID in ('78201','78202')");
		sql("insert into t_sys_kw_user(FACTID,KW_ID,USER_ID) values('1','78201','900001'),('1','78202','900001')");
	}
}
