/*
 * Declares the user service contract: creating users and admins, admin-side edits, password, image
 * and theme changes, ticket, third-party auth, address, work-city and department records, plus
 * lookups that return single Record rows or RecordSet lists. Methods that take a Context get the
 * caller's request context, and the others work from plain ids and values. The module servlet
 * calls getAllUserByUserTypeForMod, getAllUserByDept and getUserIdAll to pick the users whose
 * module rights it changes or whose static script it regenerates.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_users;

import java.util.List;

/**
 * 用户
 */
public interface UserLogic {
	/**
	 * The first String parameter after the context is the login name, and the user's department is
	 * passed as a String id; the String result is whatever the implementation reports for the new
	 * user.
	 */
	String saveUser(Context ctx, String userName, String userPassword, String userDisplayName, String userMail, int userType, String deptId,
			String userMobile, String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark);

	Record getUserByUserName(String userName);

	/**
	 * Takes the same user fields as saveUser and adds role, status, admin and start-time values,
	 * all passed as strings.
	 */
	String saveAdmin(Context ctx, String userName, String userPassword, String userDisplayName, String userMail, int userType, String userDeptId,
			String userMobile, String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark, String userRole,
			String status, String admin, String startTime);

	RecordSet getAllDisPlayNameByIDs(String strIDs);

	Record getRegistUserNotVerify(String user_name);
	
	Record getExistsEmployeeNumber(String EMPLOYEE_NUMBER,String notExistsUserId);

	RecordSet getAllUserID();

	boolean updateTheme(Context ctx, int itheme_id);

	RecordSet getAllUserAndDeleteByUserType(int userType, String deptId);

	RecordSet getAllUserByTxl(int userType, String deptId);

	Record getSingleForAdminUpdate(String userId);

	boolean updateUserByAdmin(String userId, String userName, String password, int role, String display, String userMail, String userMobile,
			String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark, String deptId, String userStatus,String userRole);

	/**
	 * Both the column name and its new value are plain strings, so one call changes one named
	 * column of one user.
	 */
	boolean updateUserByAdminColumn(String userId, String column, String column_value);

	boolean updateUserImg(Context ctx, String userId, String user_img);

	boolean updateUserPassword(Context ctx, String userId, String userPassword);

	boolean resetPassword(String userId);

	boolean deleteUser(Context ctx, String userId);

	Record getSingleUserStrong(Context ctx, String userId);
	
	/**
	 * Overloaded by getUserSimpleForList(String) below: this form takes a list of user ids and the
	 * other takes a single String.
	 */
	RecordSet getUserSimpleForList(List<String> userIds);

	t_users getUserById(String user_id);

	Record getSingleUserSimple(String userId);

	RecordSet getAllUserByUserTypeArea(int userType, String areaId);

	boolean checkUser(String admin);

	Record getExistsUserNameNotMe(String userId, String employeeNumber);

	String getSingleUserPassword(Context ctx, String userId);

	RecordSet getAllUserByUserType(int userType, String deptId);

	/**
	 * Paging is driven by pageIndex and pageSize together with a sort field and order, and the
	 * result is one Record rather than a RecordSet.
	 */
	Record getAllUserPageList(Context ctx, String userName, String userDisplayName, String deptId, int pageIndex, int pageSize, String sortField, String sortOrder);

	boolean saveUser_ticket(Context ctx, String userId, String userTicketId, String ticketNo, int userTicketType, String userTicketStartTime,
			String userTicketEndTime);

	Record getExistsUserTicket(String userId, String userTicketId);

	boolean updateUser_ticket(Context ctx, String userId, String userTicketId, String ticketNo, int userTicketType, String userTicketStartTime,String userTicketEndTime);

	boolean deleteUser_ticket(Context ctx, String userTicketId);

	boolean deleteUser_ticket_type(Context ctx, String userTicketType);

	Record getUserIdByTicket(Context ctx, String ticket_no);

	boolean saveUser_otherauth(String userId, String authId, String authToken, String authSource,String auth_form,String union_id);

	boolean deleteUser_otherAuthUserID_type(Context ctx, String userId, String auth_type,String auth_id);

	Record getOtherAuthExists(String userId, String auth_type);

	Record getOtherAuthExistsID(String auth_id);

	boolean saveUserAddress(String userId, String userAddressId, String shareName, String shareTel, String shareProvince, String shareCity, String shareRegion, String shareAddress,
			int isDefault);

	boolean updateUserAddress(String userId, String userAddressId, String shareName, String shareTel, String shareProvince, String shareCity, String shareRegion, String shareAddress,
			int isDefault);

	boolean deleteUserAddress(String userId, String userAddressId);

	RecordSet getUserAddress(String userId, int isDefault);

	int getUserAddressCount(String userId);

	Record getSingleUserAddress(String userAddressId);

	boolean updateUserAddressDefault(String userId, String userAddressId);

	RecordSet getUserSimpleForList(String userId);

	/**
	 * The module servlet passes its optional USER_ID parameter here, or "" when it is absent, and
	 * reads a USER_ID column from every returned row.
	 */
	RecordSet getUserIdAll(String userId);

	Record getSingleUserBaseSingleAndPwd(String userId);

	Record flashUserMod();

	RecordSet getUserByLikeDisplayName(String userDisplayName);
	
	String getUserIdByUserDisplayName(String userDisplayName);
	
	Record getUserByIdCard(String idCard);

	/**
	 * The module servlet always passes 2 for isUser, and passes deptId and userName as "" when the
	 * request leaves them out.
	 */
	RecordSet getAllUserByUserTypeForMod(String deptId, String userName, int isUser, String modId);

	RecordSet getDepartment(String depId);

	Record getDepartment_by_id(String deptId);

	boolean lock_user(String userId);
	
	boolean saveUserWorkCity(String userId, String workCityId, String workCityName);
	
	RecordSet getAllUserWorkCity(boolean desc);
	
	boolean deleteUserWorkCity(String workCityId);
	
	boolean updateUserWorkCity(String workCityId, String workCityName, String shortName);
	
	Record getSingleUserWorkCity(String workCityId);
	
	RecordSet getAllCustomerTrendDashboard(String start_time, String end_time);
	
	RecordSet getAllCustomerTrendDashboardDaily(String creator,String month);

	boolean saveDept(String department_type);

	/**
	 * These department methods take the department id as an int, while getAllUserByDept takes it
	 * as a String.
	 */
	boolean updateDept(int department_id, String department_type);

	boolean deleteDept(int department_id);

	Record getSingleDept(int department_id);
	
	RecordSet getAllDept();

	/**
	 * The module servlet reads USER_ID from each returned row to grant that user the department's
	 * modules.
	 */
	RecordSet getAllUserByDept(String department_id);
	
	/**
	 * Paged like getAllUserPageList, returning one Record, and filtered by name, card number,
	 * phone and an isUser flag.
	 */
	public Record getAllUsedCardUser(String name, String cardNo, String phone, int isUser, int pageIndex, int pageSize);

	RecordSet findUsersByFactId(int factId, int userType, String deptId);
}
