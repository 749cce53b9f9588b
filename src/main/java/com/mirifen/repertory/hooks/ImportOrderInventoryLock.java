/*
 * Declares one callback that tries to lock stock for an imported order, given its delivery
 * entries, occupy type and main entity.
 */
package com.mirifen.repertory.hooks;

import com.mirifen.entity.order.OrderImportDeliverEntity;
import com.mirifen.entity.order.OrderImportEntity;

import java.util.List;

public interface ImportOrderInventoryLock {
	/**
	 * @return true if 库存锁定成功, else 库存锁定失败
	 */
	boolean lockProductInventory_Import(String ORDER_NO, List<OrderImportDeliverEntity> delivers, int occupyType,OrderImportEntity main);
	
}
