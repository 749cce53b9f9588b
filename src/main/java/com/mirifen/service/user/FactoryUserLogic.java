/*
 * Declares the user-assignment contract the servlet reaches through
 * GlobalLogics.getFactoryUserLogic(): saving, updating and reading package-user deliverer lists,
 * paginated and full factory-staff listings, and adding or removing staff assignments.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * 自营快递员
 *
 */
public interface FactoryUserLogic {
	public boolean savePackageUser(Context ctx ,String USER_ID,String  DELIVER_IDS);
	public boolean updatePackageUser(String USER_ID,String  DELIVER_IDS);
	public Record getPackageUserByUserName(String DISPLAY_NAME);
	public Record getSinglePackageUser(String  USER_ID);
	public RecordSet getAllPackageUser();
	// 人员管理
	public Record findAllFactoryUsers(int factId,String departId,String userName,int page,int count);
	public Record findAllUsers(int factId);
	public boolean insertFactUser(Context ctx ,int factId,int departId,String uid,int sType,int ADD); 
	public boolean deleteFactoryUserById(int id); 
}
