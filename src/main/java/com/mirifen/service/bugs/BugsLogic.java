package com.mirifen.service.bugs;

/**
 * BUG 管理 (t_sys_bugs)
 */
public interface BugsLogic {

}
