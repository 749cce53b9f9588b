package com.mirifen.service.bugs;

/**
 * BUG 管理 (t_sys_bugs); 注册于 GlobalLogics
 */
public class BugsImpl implements BugsLogic {

}
