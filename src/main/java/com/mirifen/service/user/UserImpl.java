/*
 * Reads users, departments, work cities and login tickets from the database for UserLogic, and
 * inserts ticket rows. Queries go through two helpers on the read executor: list for row sets and
 * one for single rows. Both replace a null result with an empty container, so methods built on
 * them never return null. ID strings separated by commas are split by ids and turned into a
 * parameterized IN query by users, which several lookups share.
 */
package com.mirifen.service.user;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_users;
import com.mirifen.entity.t_users_ticket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户（t_users）。只写了程序调用到的方法；其余方法接口要求存在，调用即抛 UnsupportedOperationException。
 */
public class UserImpl extends SQLExecutorBase implements UserLogic {

	private static final String USERS = "t_users";
	/**
	 * Column list shared by getSingleUserSimple, both getUserSimpleForList overloads and
	 * getAllUserByDept, so changing it changes what all four return.
	 */
	private static final String SIMPLE = "USER_ID,USER_NAME,DISPLAY_NAME,USER_IMG,MOBILE,EMAIL,DEPARTMENT_ID,USER_TYPE";

	private RecordSet list(String sql, Object... params) {
		// Runs the prepared statement with params bound in order; a null result becomes an empty
		// RecordSet.
		RecordSet rs = getSqlExecutorExtend_Read().queryWithPreparedSql(RecordSet.class, sql, params, 0);
		return rs == null ? new RecordSet() : rs;
	}

	private Record one(String sql, Object... params) {
		// Single-row variant; a null result becomes an empty Record, so callers can call remove or
		// getString on it without a null check.
		Record r = getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class, sql, params, 0);
		return r == null ? new Record() : r;
	}

	/** 逗号分隔的ID串，带或不带单引号(SqlUtils.joinStrUnique 的形式) */
	private static List<String> ids(String s) {
		// Splits on commas, trims each piece and strips one leading and one trailing single quote,
		// dropping empty pieces and keeping duplicates. For example, "'a', b,,'c'" gives [a, b,
		// c], and null gives an empty list.
		List<String> ids = new ArrayList<String>();
		if (s != null) {
			for (String id : s.split(",")) {
				id = id.trim().replaceAll("^'|'$", "");
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	private RecordSet users(String columns, List<String> ids) {
		// An empty list returns an empty set without running a query, so no empty in () clause is
		// ever built.
		if (ids.isEmpty()) {
			return new RecordSet();
		}
		// One placeholder per ID: three IDs give USER_ID in (?,?,?), bound in list order. columns
		// is placed into the SQL text directly, while only the IDs are bound as parameters.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return list("select " + columns + " from " + USERS + " where USER_ID in (" + marks + ")", ids.toArray());
	}

	@Override
	public String saveUser(Context ctx, String userName, String userPassword, String userDisplayName, String userMail, int userType, String deptId, String userMobile, String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark) {
		throw new UnsupportedOperationException("UserLogic.saveUser is not called by the program");
	}

	@Override
	public Record getUserByUserName(String userName) {
		// Matches only users without DELETE_TIME; if none matches, the result is an empty Record.
		return one("select * from " + USERS + " where USER_NAME=? and DELETE_TIME IS NULL", userName);
	}

	@Override
	public String saveAdmin(Context ctx, String userName, String userPassword, String userDisplayName, String userMail, int userType, String userDeptId, String userMobile, String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark, String userRole, String status, String admin, String startTime) {
		throw new UnsupportedOperationException("UserLogic.saveAdmin is not called by the program");
	}

	@Override
	public RecordSet getAllDisPlayNameByIDs(String strIDs) {
		// Accepts quoted or unquoted lists; unlike getUserByUserName, deleted users are not
		// filtered out here.
		return users("USER_ID,USER_NAME,DISPLAY_NAME", ids(strIDs));
	}

	@Override
	public Record getRegistUserNotVerify(String user_name) {
		throw new UnsupportedOperationException("UserLogic.getRegistUserNotVerify is not called by the program");
	}

	@Override
	public Record getExistsEmployeeNumber(String EMPLOYEE_NUMBER,String notExistsUserId) {
		throw new UnsupportedOperationException("UserLogic.getExistsEmployeeNumber is not called by the program");
	}

	@Override
	public RecordSet getAllUserID() {
		throw new UnsupportedOperationException("UserLogic.getAllUserID is not called by the program");
	}

	@Override
	public boolean updateTheme(Context ctx, int itheme_id) {
		throw new UnsupportedOperationException("UserLogic.updateTheme is not called by the program");
	}

	@Override
	public RecordSet getAllUserAndDeleteByUserType(int userType, String deptId) {
		throw new UnsupportedOperationException("UserLogic.getAllUserAndDeleteByUserType is not called by the program");
	}

	@Override
	public RecordSet getAllUserByTxl(int userType, String deptId) {
		throw new UnsupportedOperationException("UserLogic.getAllUserByTxl is not called by the program");
	}

	@Override
	public Record getSingleForAdminUpdate(String userId) {
		// Selects every column, deleted users included, and removes USER_PASSWORD before
		// returning; on no match, remove simply runs on the empty Record.
		Record r = one("select * from " + USERS + " where USER_ID=?", userId);
		r.remove("USER_PASSWORD");
		return r;
	}

	@Override
	public boolean updateUserByAdmin(String userId, String userName, String password, int role, String display, String userMail, String userMobile, String userIdcard, String userSex, String userBirthday, String userAddress, String userRemark, String deptId, String userStatus,String userRole) {
		throw new UnsupportedOperationException("UserLogic.updateUserByAdmin is not called by the program");
	}

	@Override
	public boolean updateUserByAdminColumn(String userId, String column, String column_value) {
		throw new UnsupportedOperationException("UserLogic.updateUserByAdminColumn is not called by the program");
	}

	@Override
	public boolean updateUserImg(Context ctx, String userId, String user_img) {
		throw new UnsupportedOperationException("UserLogic.updateUserImg is not called by the program");
	}

	@Override
	public boolean updateUserPassword(Context ctx, String userId, String userPassword) {
		throw new UnsupportedOperationException("UserLogic.updateUserPassword is not called by the program");
	}

	@Override
	public boolean resetPassword(String userId) {
		throw new UnsupportedOperationException("UserLogic.resetPassword is not called by the program");
	}

	@Override
	public boolean deleteUser(Context ctx, String userId) {
		throw new UnsupportedOperationException("UserLogic.deleteUser is not called by the program");
	}

	@Override
	public Record getSingleUserStrong(Context ctx, String userId) {
		// The left join keeps the user row when no department matches, with DEPARTMENT_NAME then
		// empty; USER_PASSWORD is removed just as in getSingleForAdminUpdate.
		Record r = one("select u.*,d.DEPARTMENT_NAME from " + USERS + " u left join t_sys_user_department d on d.DEPARTMENT_ID=u.DEPARTMENT_ID where u.USER_ID=?", userId);
		r.remove("USER_PASSWORD");
		return r;
	}

	@Override
	public RecordSet getUserSimpleForList(List<String> userIds) {
		// A null list is treated as empty, so the result is an empty set and no query runs.
		return users(SIMPLE, userIds == null ? new ArrayList<String>() : userIds);
	}

	@Override
	public t_users getUserById(String user_id) {
		// Unlike list and one, this returns whatever queryEntity gives, with no empty default.
		return queryEntity(t_users.class, user_id);
	}

	@Override
	public Record getSingleUserSimple(String userId) {
		// Single user in the SIMPLE columns; deleted users are not filtered out.
		return one("select " + SIMPLE + " from " + USERS + " where USER_ID=?", userId);
	}

	@Override
	public RecordSet getAllUserByUserTypeArea(int userType, String areaId) {
		throw new UnsupportedOperationException("UserLogic.getAllUserByUserTypeArea is not called by the program");
	}

	@Override
	public boolean checkUser(String admin) {
		throw new UnsupportedOperationException("UserLogic.checkUser is not called by the program");
	}

	@Override
	public Record getExistsUserNameNotMe(String userId, String employeeNumber) {
		throw new UnsupportedOperationException("UserLogic.getExistsUserNameNotMe is not called by the program");
	}

	@Override
	public String getSingleUserPassword(Context ctx, String userId) {
		throw new UnsupportedOperationException("UserLogic.getSingleUserPassword is not called by the program");
	}

	@Override
	public RecordSet getAllUserByUserType(int userType, String deptId) {
		throw new UnsupportedOperationException("UserLogic.getAllUserByUserType is not called by the program");
	}

	@Override
	public Record getAllUserPageList(Context ctx, String userName, String userDisplayName, String deptId, int pageIndex, int pageSize, String sortField, String sortOrder) {
		throw new UnsupportedOperationException("UserLogic.getAllUserPageList is not called by the program");
	}

	@Override
	public boolean saveUser_ticket(Context ctx, String userId, String userTicketId, String ticketNo, int userTicketType, String userTicketStartTime, String userTicketEndTime) {
		// The LinkedHashMap keeps the columns in insertion order. The start time is stored as
		// CREATE_TIME, and the numeric type is stored as its decimal string, so 2 becomes "2".
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("ID", userTicketId);
		m.put("USER_ID", userId);
		m.put("USER_TICKET", ticketNo);
		m.put("CREATE_TIME", userTicketStartTime);
		m.put("EXPIRE_TIME", userTicketEndTime);
		m.put("USER_TYPE", String.valueOf(userTicketType));
		// The boolean result is the success flag of the insert that insertIdentity reports.
		return insertIdentity(t_users_ticket.class, m).success();
	}

	@Override
	public Record getExistsUserTicket(String userId, String userTicketId) {
		throw new UnsupportedOperationException("UserLogic.getExistsUserTicket is not called by the program");
	}

	@Override
	public boolean updateUser_ticket(Context ctx, String userId, String userTicketId, String ticketNo, int userTicketType, String userTicketStartTime,String userTicketEndTime) {
		throw new UnsupportedOperationException("UserLogic.updateUser_ticket is not called by the program");
	}

	@Override
	public boolean deleteUser_ticket(Context ctx, String userTicketId) {
		throw new UnsupportedOperationException("UserLogic.deleteUser_ticket is not called by the program");
	}

	@Override
	public boolean deleteUser_ticket_type(Context ctx, String userTicketType) {
		throw new UnsupportedOperationException("UserLogic.deleteUser_ticket_type is not called by the program");
	}

	@Override
	public Record getUserIdByTicket(Context ctx, String ticket_no) {
		// Resolves a ticket to its user only while the ticket has no EXPIRE_TIME or one later than
		// the database's now(), and only for users that are not deleted; otherwise the result is
		// an empty Record.
		return one("select u.USER_ID,u.USER_NAME,u.DISPLAY_NAME,u.USER_TYPE,u.DEPARTMENT_ID from t_users_ticket t inner join " + USERS
				+ " u on u.USER_ID=t.USER_ID where t.USER_TICKET=? and (t.EXPIRE_TIME IS NULL or t.EXPIRE_TIME>now()) and u.DELETE_TIME IS NULL", ticket_no);
	}

	@Override
	public boolean saveUser_otherauth(String userId, String authId, String authToken, String authSource,String auth_form,String union_id) {
		throw new UnsupportedOperationException("UserLogic.saveUser_otherauth is not called by the program");
	}

	@Override
	public boolean deleteUser_otherAuthUserID_type(Context ctx, String userId, String auth_type,String auth_id) {
		throw new UnsupportedOperationException("UserLogic.deleteUser_otherAuthUserID_type is not called by the program");
	}

	@Override
	public Record getOtherAuthExists(String userId, String auth_type) {
		throw new UnsupportedOperationException("UserLogic.getOtherAuthExists is not called by the program");
	}

	@Override
	public Record getOtherAuthExistsID(String auth_id) {
		throw new UnsupportedOperationException("UserLogic.getOtherAuthExistsID is not called by the program");
	}

	@Override
	public boolean saveUserAddress(String userId, String userAddressId, String shareName, String shareTel, String shareProvince, String shareCity, String shareRegion, String shareAddress, int isDefault) {
		throw new UnsupportedOperationException("UserLogic.saveUserAddress is not called by the program");
	}

	@Override
	public boolean updateUserAddress(String userId, String userAddressId, String shareName, String shareTel, String shareProvince, String shareCity, String shareRegion, String shareAddress, int isDefault) {
		throw new UnsupportedOperationException("UserLogic.updateUserAddress is not called by the program");
	}

	@Override
	public boolean deleteUserAddress(String userId, String userAddressId) {
		throw new UnsupportedOperationException("UserLogic.deleteUserAddress is not called by the program");
	}

	@Override
	public RecordSet getUserAddress(String userId, int isDefault) {
		throw new UnsupportedOperationException("UserLogic.getUserAddress is not called by the program");
	}

	@Override
	public int getUserAddressCount(String userId) {
		throw new UnsupportedOperationException("UserLogic.getUserAddressCount is not called by the program");
	}

	@Override
	public Record getSingleUserAddress(String userAddressId) {
		throw new UnsupportedOperationException("UserLogic.getSingleUserAddress is not called by the program");
	}

	@Override
	public boolean updateUserAddressDefault(String userId, String userAddressId) {
		throw new UnsupportedOperationException("UserLogic.updateUserAddressDefault is not called by the program");
	}

	@Override
	public RecordSet getUserSimpleForList(String userId) {
		// String overload: same columns as the List overload, with the IDs parsed by ids, so null,
		// an empty string or a string of only commas gives an empty set.
		return users(SIMPLE, ids(userId));
	}

	@Override
	public RecordSet getUserIdAll(String userId) {
		// Null or empty input returns every non-deleted user ID. Otherwise only the listed IDs are
		// returned, deleted ones included, because users applies no DELETE_TIME filter.
		if (userId == null || userId.isEmpty()) {
			return list("select USER_ID from " + USERS + " where DELETE_TIME IS NULL");
		}
		return users("USER_ID", ids(userId));
	}

	@Override
	public Record getSingleUserBaseSingleAndPwd(String userId) {
		throw new UnsupportedOperationException("UserLogic.getSingleUserBaseSingleAndPwd is not called by the program");
	}

	@Override
	public Record flashUserMod() {
		throw new UnsupportedOperationException("UserLogic.flashUserMod is not called by the program");
	}

	@Override
	public RecordSet getUserByLikeDisplayName(String userDisplayName) {
		throw new UnsupportedOperationException("UserLogic.getUserByLikeDisplayName is not called by the program");
	}

	@Override
	public String getUserIdByUserDisplayName(String userDisplayName) {
		// limit 1 picks a single row when several users share the display name, and with no order
		// by the database decides which one; no match gives "" through the getString default.
		return one("select USER_ID from " + USERS + " where DISPLAY_NAME=? and DELETE_TIME IS NULL limit 1", userDisplayName).getString("USER_ID", "");
	}

	@Override
	public Record getUserByIdCard(String idCard) {
		throw new UnsupportedOperationException("UserLogic.getUserByIdCard is not called by the program");
	}

	@Override
	public RecordSet getAllUserByUserTypeForMod(String deptId, String userName, int isUser, String modId) {
		// HAS_MOD counts this user's t_sys_user_mod rows for modId, so 0 means the user has no
		// such row.
		StringBuilder sql = new StringBuilder("select u.USER_ID,u.USER_NAME,u.DISPLAY_NAME,u.DEPARTMENT_ID,"
				+ "(select count(1) from t_sys_user_mod m where m.USER_ID=u.USER_ID and m.MOD_ID=?) as HAS_MOD from " + USERS
				+ " u where u.USER_TYPE=? and u.DELETE_TIME IS NULL");
		// Parameters are added in the order their placeholders appear: modId for the subquery,
		// then isUser for USER_TYPE, then the optional filters below. Adding a condition means
		// keeping the two in step.
		List<Object> params = new ArrayList<Object>();
		params.add(modId);
		params.add(isUser);
		// A null or empty deptId or userName turns its filter off.
		if (deptId != null && !deptId.isEmpty()) {
			sql.append(" and u.DEPARTMENT_ID=?");
			params.add(deptId);
		}
		if (userName != null && !userName.isEmpty()) {
			sql.append(" and (u.USER_NAME like ? or u.DISPLAY_NAME like ?)");
			// The text matches anywhere in USER_NAME or DISPLAY_NAME, so "li" becomes %li%; a % or
			// _ in the input also acts as a LIKE wildcard.
			params.add("%" + userName + "%");
			params.add("%" + userName + "%");
		}
		sql.append(" order by u.USER_NAME");
		return list(sql.toString(), params.toArray());
	}

	@Override
	public RecordSet getDepartment(String depId) {
		throw new UnsupportedOperationException("UserLogic.getDepartment is not called by the program");
	}

	@Override
	public Record getDepartment_by_id(String deptId) {
		// Returns every department column, or an empty Record when the ID is unknown.
		return one("select * from t_sys_user_department where DEPARTMENT_ID=?", deptId);
	}

	@Override
	public boolean lock_user(String userId) {
		throw new UnsupportedOperationException("UserLogic.lock_user is not called by the program");
	}

	@Override
	public boolean saveUserWorkCity(String userId, String workCityId, String workCityName) {
		throw new UnsupportedOperationException("UserLogic.saveUserWorkCity is not called by the program");
	}

	@Override
	public RecordSet getAllUserWorkCity(boolean desc) {
		// Non-deleted cities ordered by CITY_ID, ascending by default and descending when desc is
		// true; the flag only picks one of two fixed suffixes.
		return list("select * from t_sys_work_city where DELETE_TIME IS NULL order by CITY_ID" + (desc ? " desc" : ""));
	}

	@Override
	public boolean deleteUserWorkCity(String workCityId) {
		throw new UnsupportedOperationException("UserLogic.deleteUserWorkCity is not called by the program");
	}

	@Override
	public boolean updateUserWorkCity(String workCityId, String workCityName, String shortName) {
		throw new UnsupportedOperationException("UserLogic.updateUserWorkCity is not called by the program");
	}

	@Override
	public Record getSingleUserWorkCity(String workCityId) {
		throw new UnsupportedOperationException("UserLogic.getSingleUserWorkCity is not called by the program");
	}

	@Override
	public RecordSet getAllCustomerTrendDashboard(String start_time, String end_time) {
		throw new UnsupportedOperationException("UserLogic.getAllCustomerTrendDashboard is not called by the program");
	}

	@Override
	public RecordSet getAllCustomerTrendDashboardDaily(String creator,String month) {
		throw new UnsupportedOperationException("UserLogic.getAllCustomerTrendDashboardDaily is not called by the program");
	}

	@Override
	public boolean saveDept(String department_type) {
		throw new UnsupportedOperationException("UserLogic.saveDept is not called by the program");
	}

	@Override
	public boolean updateDept(int department_id, String department_type) {
		throw new UnsupportedOperationException("UserLogic.updateDept is not called by the program");
	}

	@Override
	public boolean deleteDept(int department_id) {
		throw new UnsupportedOperationException("UserLogic.deleteDept is not called by the program");
	}

	@Override
	public Record getSingleDept(int department_id) {
		throw new UnsupportedOperationException("UserLogic.getSingleDept is not called by the program");
	}

	@Override
	public RecordSet getAllDept() {
		throw new UnsupportedOperationException("UserLogic.getAllDept is not called by the program");
	}

	@Override
	public RecordSet getAllUserByDept(String department_id) {
		// Non-deleted users of one department in the SIMPLE columns, ordered by USER_NAME; an
		// unknown department gives an empty set.
		return list("select " + SIMPLE + " from " + USERS + " where DEPARTMENT_ID=? and DELETE_TIME IS NULL order by USER_NAME", department_id);
	}

	@Override
	public Record getAllUsedCardUser(String name, String cardNo, String phone, int isUser, int pageIndex, int pageSize) {
		throw new UnsupportedOperationException("UserLogic.getAllUsedCardUser is not called by the program");
	}

	@Override
	public RecordSet findUsersByFactId(int factId, int userType, String deptId) {
		throw new UnsupportedOperationException("UserLogic.findUsersByFactId is not called by the program");
	}
}
