package com.beltabex.service.deliver.util;

/**
 * 包装类型: which set of package configs a package plan is matched against (getPackageConfig(typeId)).
 */
public enum PackageType {
    /** 铺货 */
    PH(1),
    /** TOB */
    TOB(2);

    /**
     * Fixed per constant, not the ordinal: PH has ordinal 0 but index 1.
     */
    private final int index;

    PackageType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
