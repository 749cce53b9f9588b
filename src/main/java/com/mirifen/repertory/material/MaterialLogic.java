/*
 * Declares the operations for material items and package material types. These cover saving,
 * updating and deleting items, looking them up by id, code, name or type, and paged and filtered
 * listings. They also link package types to items and to lists of specs, channels, SKUs, product
 * groups, products, delivery options and actives. Write methods report their outcome as a boolean,
 * while reads return a Record, a RecordSet, a String or a list of Strings.
 */
package com.mirifen.repertory.material;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

public interface MaterialLogic {
    /**
     * Item fields, including price, weight, shelfLife, minStock and maxStock, are taken as
     * Strings, so any conversion to numbers belongs to the implementation.
     */
    boolean saveWl(String wlId, String wlName, String wlCode, String wlType, String unit, String spec, String gysId, String price, String weight, String shelfLife, String minStock, String maxStock, String remark, String userName);

    /**
     * Takes the same fields in the same order as saveWl, with wlId naming the item to change.
     */
    boolean updateWl(String wlId, String wlName, String wlCode, String wlType, String unit, String spec, String gysId, String price, String weight, String shelfLife, String minStock, String maxStock, String remark, String userName);

    boolean deleteWl(String wlId);

    Record getExistsWlID(String wlId);

    RecordSet getSingleProductBaseByName(String name);

    Record getSingleWlSimple(String wlId);

    Record getSingleWlBaseByCode(String code);

    RecordSet getWlAll();

    /**
     * Unlike getWlPageListForKc, this listing also accepts orderBy and sort.
     */
    Record getWlPageList(String wlName, String wlCode, String wlType, String gysId, String status, String orderBy, String sort, int page, int count);

    Record getWlPageListForKc(String wlName, String wlCode, String wlType, String gysId, String status, int page, int count);

    boolean updateWlGysId(String wlId, String gysId);

    RecordSet getAllWlByGysSel(String gysId, String wlName, String wlType);

    RecordSet getAllWlByType(String wlType, String wlName, String gysId);

    RecordSet getAllWlByLossSel(String lossId, String wlName, String wlType, String gysId);

    RecordSet getAllWlByBomSel(String bomId, String wlName, String wlType, String gysId);

    String getGysByWlId(String wlId);

    Record getSingleWlSimpleLess(String wlId);

    /**
     * Unlike the other paged listings, page and count are long here.
     */
    Record getAllWlInventoryWarningList(String wlName, String wlType, String gysId, long page, long count);

    List<String> getWlType();

    RecordSet getWlLikeName(String name);

    RecordSet getWlByType(String type);

    boolean savePackageWl(String packageTypeId, String wlId, int quantity, String unit, String remark);

    RecordSet getAllPackageWl(String packageTypeId);

    RecordSet getAllPackageWlGroup();

    RecordSet getAllPackageMaterialType(String keyword, String status);

    Record getPackageMaterialDetails(String packageTypeId);

    RecordSet getPackageMaterialView(String packageTypeId);

    RecordSet getSPEC();

    RecordSet getChannel();

    RecordSet getSKU();

    RecordSet getProductgroup();

    RecordSet getProduct();

    RecordSet getDeliver();

    RecordSet getActive();

    /**
     * The eight lists are raw types, so the element type each one expects is fixed by the
     * implementation, not by this signature.
     */
    boolean savePackageMaterialType(String typeId, String typeName, List wlIds, List specs, List channels, List skus, List productGroups, List products, List delivers, List actives);

    boolean updatePackageMaterialType(String typeId, String typeName, List wlIds, List specs, List channels, List skus, List productGroups, List products, List delivers, List actives);

    boolean deleteAllPackageWl(String packageTypeId);

    RecordSet getAllWlByPackageSel(String packageTypeId, String wlName);

    Record existsPackageWlType(String typeName);

    boolean savePackageWlType(String typeName);

    boolean changeValid(String id, String valid);

    boolean copyConfig(String packageTypeId);

    String getPackageTypeId(int type, String code);

    boolean deleteAllPackageWlByCondition(String packageTypeId, String condition);
}
