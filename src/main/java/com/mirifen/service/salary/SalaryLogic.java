/*
 * Declares the salary operations that callers use. The groups are salary settings, staff user
 * records, monthly salary records (the "SalaryNew" methods), month setup, email dispatch and batch
 * tickets. Most methods that change data return a boolean. Reads return a Record for one row or
 * page, or a RecordSet for many rows. Most queries are scoped by a month or month id, and several
 * paged listings take the current user Context together with a sort field and order.
 */
package com.mirifen.service.salary;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface SalaryLogic {

    boolean saveSalarySetting(String setting);

    Record singleSalarySetting(String month);

    boolean updateSalarySetting(String column, String setting, String salaryId);

    /**
     * Paging arguments come as pageIndex and pageSize. The result is a single Record rather than a
     * RecordSet.
     */
    Record getAllUserSalaryPageList(Context ctx, String fullname,String month, int pageIndex, int pageSize, String sortField, String order);
    boolean updateSendMailTime(String sendTime);
    /**
     * This two-argument form returns a RecordSet for one month. The overload below adds filtering,
     * paging and sorting and returns a Record.
     */
    RecordSet getAllUserSalaryHistoryPageList(Context ctx, String month);

    boolean saveSalaryHistory(String historyId,String month,String admin);

    String getHasSalaryMonth();


    RecordSet salaryMonthReport(String month);
    RecordSet getUserSalaryHistory(String userId,String month);
    RecordSet getAllUserSalaryExport(String month);

    Record reportSalaryHistoryAllColumns(String userId,String month);
    Record getAllUserSalaryHistoryPageList(Context currentUser, String fullname,String userId, String month,int pageIndex, int pageSize, String sortField, String order);

    RecordSet batchTicketCanUsedDetail(String batchId,int pageIndex, int pageSize);
    /**
     * The all-users refresh takes the rows to process as input, while the single-user form takes
     * only a user id.
     */
    boolean flashUserAllSalary(RecordSet rs);
    boolean flashSingleUserSalary(String userId);
    /**
     * Every value is a String, so callers must keep this exact positional order. A swapped pair of
     * arguments compiles without error.
     */
    boolean updateSalarySettingByImport(String clientId, String clientCode, String userId, String creditSum, String monthSalary, String dayWorkCount, String daySalary, String dayWorkHour, String hourSalary, String socialInsuranceInCompany, String socialInsuranceOutCompany, String providentFundInCompany, String providentFundOutCompany, String personalIncomeTax, String accumulatedDeduction, String supportTax, String fullAttendanceDeduction, String mealWelfare, String transportationWelfare, String authorFlag, String paySalarySubject, String retainSubject, String thisMonthIn, String thisBankInMoney);

    /**
     * Unlike the other save methods, this one returns a String instead of a boolean.
     */
    String saveSalaryUser(Context currentUser,String userName,String mobile,String remark,String userType,String professional_title,String position,String summary_grand,String talent_type,String title,String email);
    Record getAllUserPageList(Context currentUser, String fullname,String position, int pageIndex, int pageSize, String sortField, String order);
    boolean updateUserByAdminColumn(String userId,String column,String setting);
    boolean deleteUser(Context currentUser, String userId);
    Record getSingleForAdminUpdate(String userId);
    RecordSet getAllUserByUserType();
    /**
     * Here sendEmail is an int, while updateSalaryEmailSend and updateSalaryTicketEmailSend take
     * it as a String.
     */
    boolean updateBCFA(String salaryId, int sendEmail);
    String getUserIdByUserDisplayName(String userName);
    boolean saveSalaryUserUserName(String userName,String userId);
    Record getExistsUserNameNotMe(String userId,String userName);
    /********工资条*******/
    boolean updateSalaryNewUser(String monthId,String userName,String userId,String userName1);
    boolean updateSalaryNew1(String monthId,String userName,String userId,String userName1);
    /**
     * Like saveSalaryNewByImport, this takes a whole Salary object instead of separate fields.
     */
    boolean saveSalaryNewByImportTicket(Salary salary);
    Record getSingleSalaryNewForTicket(String salaryId);
    /**
     * Its parameters match getSingleSalaryNewByMonthID exactly, including the importExport flag
     * and the paging pair.
     */
    RecordSet getSingleSalaryNewByMonthIDSimple(String monthId, String pageType,String remark,String loginName, int count,boolean importExport,  int pageIndex, int pageSize);
    boolean updateUserByAdmin(String originUserName,String clientCode,String title,String talent_type,String sumary_grade,String position,String professional_title,String email,String remark,String userName);
    /**
     * This method takes no arguments, so it works on all stored user names at once.
     */
    boolean FORMATUSERNAME();
    RecordSet formatAll();

    /**
     * 绩效考核
     */

    boolean deleteSalaryNew(String salaryId);
    boolean saveSalaryNewByImport(Salary salary);
    /**
     * Besides the column and value, this update takes an importOrExport flag, unlike
     * updateSalarySetting.
     */
    boolean updateSalaryNew(String column,String setting,String salaryId,boolean importOrExport);
    Record getSingleSalaryNew(String salaryId);
    RecordSet getSingleSalaryNewByMonthID(String monthId, String pageType,String remark,String loginName, int count,boolean importExport,  int pageIndex, int pageSize);


    /************绩效月份设置*********************/
    boolean saveSalaryNewMonth(String position,String loginName,String count);
    boolean updateSalaryNewMonth(String id,String count,String remark);
    boolean deleteSalaryNewMonth(String id);
    RecordSet getSingleSalaryNewMonth();
    boolean updateSalaryEmailSend(String id, String sendEmail);

    Record singleSalaryNewMonth(String monthId);

    Record getSingleSalaryNewByUser(String monthId, String userId);

    /**
     * Both email senders return void, so no success result reaches the caller.
     */
    void singleSendSalaryEmail(String month,String expression,String to);

   void singleSendSalaryTicketEmail(String month,String expression,String to);

   /**
    * The salaryOrTicket flag chooses whether the rows are saved as salary data or as ticket data
    * for the month.
    */
   void saveSalaryMonthTicket(RecordSet rs,String month,boolean salaryOrTicket);
   boolean updateSalaryTicketEmailSend(String id, String sendEmail);
   /**
    * The batch-ticket methods are keyed by an expression, together with a month where one is
    * given.
    */
   RecordSet getSingleSalaryBatchTicket(String expression);
   int batchTicketCanUsedCount(String expression);
   boolean saveBatchTicket(String expression, String month,String import_remark);
   boolean updateBatchTicketCount(String expression, String month,int status);
   boolean deleteBatchTicketCount(String expression, String month);
}
