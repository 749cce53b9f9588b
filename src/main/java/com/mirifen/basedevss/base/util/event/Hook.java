package com.mirifen.basedevss.base.util.event;

/**
 * 事件钩子
 */
public interface Hook {}
