/*
 * Declares BOM operations: creating and switching versions, creating and updating BOMs, saving and
 * removing item rows in a BOM, listing tags, and querying BOM items. The boolean results report
 * whether the underlying write committed successfully in the implementation shown.
 */
package com.beltabex.service.production.bom.service;

import com.mirifen.basedevss.base.data.RecordSet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.service.production.bom.bean.BomBean;
import com.beltabex.service.production.bom.bean.BomItemBean;
import com.beltabex.service.production.bom.bean.BomTagBean;
import com.beltabex.service.production.bom.bean.VersionBean;
import com.beltabex.service.production.bom.bean.bo.BomBO;
import com.beltabex.service.production.bom.bean.bo.BomItemBO;

import java.util.List;

public interface BomService {

    public boolean createVersion(VersionBean version, BomBean bom);

    /**
     * Returns the next version number for the given product id, narrowed to int by the
     * implementation.
     */
    public int newVersionNumber(String proId);

    public List<BomTagBean> getBomTagList();

    public boolean saveItem(BomItemBean bomItem);

    public boolean removeItem(String bomId, String itemId);

    /**
     * 查找物品的Bom
     */
    public RecordSet getBomItem(String bomId, String itemTypeName, String itemName, String itemCode);

    /**
     * 获取物品生效中的BOM
     *
     * @param itemId 物品ID
     */
    public List<BomBO> getBomByEnable(String itemId);

    /**
     * 作废版本
     *
     * @throws NotFoundOrderException
     */
    public boolean disableVersion(String versionId) throws NotFoundOrderException;

    /**
     * 生效版本
     *
     * @throws NotFoundOrderException
     */
    public boolean enableVersion(String versionId) throws NotFoundOrderException;

    /**
     * Items of one BOM, optionally narrowed to an item type; an empty type id applies no type
     * filter, while a type with no items yields an empty list.
     */
    public List<BomItemBO> getBomItemByBom(String id, String itemTypeId);

    /**
     * 判断是否是运算BOM, true 运算BOM, false 物料BOM
     */
    public boolean isBomCompute(List tagList);

    public boolean createBom(BomBean bomBean) throws ServiceException;

    public boolean updateBom(BomBean bomBean);
}
