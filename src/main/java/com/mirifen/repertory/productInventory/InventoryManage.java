/*
 * Eager singleton built at class load, holding one InventoryHelpImpl and one ProInventoryImpl.
 * Callers share these two implementations through getInventoryHelp and getProInventory instead of
 * constructing their own.
 */
package com.mirifen.repertory.productInventory;

import com.mirifen.repertory.productInventory.logic.InventoryHelpImpl;
import com.mirifen.repertory.productInventory.logic.ProInventoryImpl;

public class InventoryManage {

    private static InventoryManage instance = new InventoryManage();

    public static InventoryManage getInstance(){
        return instance;
    }

    private InventoryManage(){}

    private InventoryHelp help = new InventoryHelpImpl();

    private ProInventory proInventory = new ProInventoryImpl();

    public ProInventory getProInventory() {
        return proInventory;
    }

    public InventoryHelp getInventoryHelp() {
        return help;
    }

}
