package com.beltabex.global.v1.logic;

/**
 * Contract for BOM operations. Item IDs and BOM IDs are passed as strings.
 */
public interface BomLogic {
    /**
     * 查询BOM数量
     * @param itemId
     * @return
     */
    public long getAllVersionCount(String itemId);

    /**
     * 查询启用的BOM数量
     * @param itemId
     * @return
     */
    public long getAllEnableVersionCount(String itemId);

    /**
     * 新建BOM
     * @return
     */
    public boolean saveProBom(String mallProId, String bomId, String bomVersion, String createUserId, String createUserName, String remark, String wakeUpWlFlow, int needMaterialList);

    /**
     * 更新BOM
     * @param editUserId
     * @param bomId
     * @param bomVersion
     * @param remark
     * @param needMaterialList
     * @return
     */
    public boolean updateProBom(String editUserId, String bomId, String bomVersion, String remark, Integer needMaterialList);
}
