/*
 * Declares the performance-evaluation operations that callers reach through this interface:
 * saving, editing, scoring and deleting KPI entries, reading periods and user lists, recording
 * roles and statuses, and computing per-user results. Most writes report success as a boolean,
 * single lookups return a Record and lists return a RecordSet. Numeric values such as weight,
 * score, actual and target values are passed as strings, so parsing them is left to the
 * implementation.
 */
package com.mirifen.service.performance;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public abstract interface PerformanceLogic
{
  public abstract boolean savePerformanceKpi(String periodId, String kpiName, String kpiDesc, int kpiType, String weight, String remark, int times);
  
  public abstract boolean updatePerformanceKpi(String kpiId, String kpiName, int kpiType, String weight, String remark);
  
  public abstract boolean updatePerformanceKpiScore(String kpiId, String score, String remark);
  
  public abstract boolean deletePerformanceKpi(String kpiId);
  
  /**
   * Overloaded: this form looks up one KPI by its id and returns a single Record, while the form
   * below filters by period, user and grade and returns a RecordSet.
   */
  public abstract Record singlePerformanceKpi(String kpiId);
  
  public abstract RecordSet singlePerformanceKpi(String periodId, String uid, int grade);
  
  /**
   * The only method here that takes a Context, so callers must supply one along with the KPI and
   * user ids.
   */
  public abstract boolean clearPerformanceKpiValues(Context paramContext, String kpiId, String userId);
  
  public abstract Record getSinglePeriod(String periodId);
  
  /**
   * postIds is a single String, and getAllUserSimple takes the same two arguments.
   */
  public abstract RecordSet getAllUser(String orgId, String postIds);
  
  public abstract int getIsMethodByUserId(String userId);
  
  /**
   * Returns nothing, so callers get no signal of success or failure; the same holds for
   * doCountAllUser.
   */
  public abstract void changeMethod(String periodId, int isMethod, int levelId);
  
  public abstract RecordSet getAllUserForPerformance(String periodId, String orgId, String adminId, String postIds, String userName);
  
  public abstract boolean savePerformanceRole(String periodId, String userId, int userType, String remark);
  
  public abstract RecordSet getAllPeriod(String userId, boolean isManageView);
  
  public abstract boolean updatePerformanceStatus(String periodId, String status);
  
  public abstract Record getUserProfile(String orgId, String userId);
  
  public abstract RecordSet allPerformanceValues(String periodId, String userId);
  
  public abstract boolean updatePerformanceValues(String orderId, String kpiName, String kpiDesc, String executePeriod, String status, String remark);
  
  /**
   * Takes already fetched values as foundValues, so a caller can pass a RecordSet it holds;
   * getUserPerformanceResult1 takes only the user and period.
   */
  public abstract Record getUserPerformanceResult(String userId, String periodId, RecordSet foundValues);
  
  public abstract Record getUserPerformanceResult1(String userId, String periodId);
  
  public abstract RecordSet getAllPeriodForTeam(String userId);
  
  public abstract RecordSet getAllPeriodForAllView(String userId);
  
  public abstract RecordSet getAllMyTeamUsers(String userId, String periodId, String orgId, int userType, String userName, int pageSize);
  
  public abstract boolean updatePerformanceValuesScore(String userId, String kpiId, String groupId, String actualValue, String targetValue, String score, String remark, String status);
  
  public abstract RecordSet getAllMyLowLevelUser(String userId, int userType);
  
  public abstract RecordSet getAllMyLowLevelUserView(String userId, int userType);
  
  public abstract RecordSet getAllMyPjwUserView(String userId);
  
  /**
   * Takes a kpiId on top of the period, user and grade filters of the three-argument
   * singlePerformanceKpi.
   */
  public abstract RecordSet singlePerformanceKpiNotThisId(String periodId, String uid, String kpiId, int grade);
  
  public abstract RecordSet getAllPeriodForAllViewLd(String userId);
  
  public abstract RecordSet getAllPeriodForAllBase();
  
  public abstract boolean updatePerformanceKpiScoreLd(String kpiId, String isCalculation, String storedScoreRatio, String storedRemark, String groupId);
  
  public abstract void doCountAllUser(String periodId);
  
  public abstract RecordSet getAllUserSimple(String orgId, String postIds);
}
