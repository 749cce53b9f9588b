/*
 * Inherits every setting from InventoryConfig and adds nothing of its own.
 */
package com.beltabex.service.storage.inventory.core.config;

import com.mirifen.repertory.productInventory.config.InventoryConfig;

public class Config extends InventoryConfig {
}
