/*
 * Item service that delegates storage to ItemDao and adds status interpretation, paging and
 * per-row extra data. Status fields are read as Integer, and only the value 1 counts as true. List
 * methods pass fixed string status filters to the DAO. Writes get a Transaction from the DAO and
 * commit it at once, returning whether that succeeded. Version counts come from the BOM logic and
 * supplier counts from the supplier logic, one call per listed item.
 */
package com.beltabex.service.base.item.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.bean.PageBean;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.item.bean.bo.ItemVersionBO;
import com.beltabex.service.base.item.dao.ItemDao;
import com.beltabex.service.base.item.service.ItemService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ItemServiceImpl implements ItemService {
    @Resource
    ItemDao itemDao;

    @Override
    public boolean isBomRoot(String itemId) {
        ItemBean item = itemDao.getItemById(itemId);
        if(item == null) {
            return false;
        }
        return isBomRoot(item.getBomStatus());
    }

    /**
     * Null gives false, and any value other than 1 also gives false.
     */
    public boolean isBomRoot(Integer status) {
        if(status == null) {
            return false;
        }
        return status.intValue() == 1;
    }

    @Override
    public boolean isOutProduction(String itemId){
        ItemBean item = itemDao.getItemById(itemId);
        if(item == null) return false;
        Integer status = item.getIsOutProduction();
        if(status == null){
            return false;
        }
        return status.intValue() == 1;
    }

    @Override
    public List<ItemBean> getItemList(int begin, int size, String itemName, String itemTypeId){
        // Passes a seal status of "0" and empty strings for the BOM and sold arguments.
        String sealStatus = "0";
        List<ItemBean> itemList = itemDao.getItemList(begin, size, itemName, itemTypeId, "", "", sealStatus);
        return itemList;
    }

    @Override
    public List<ItemBean> getAllItemList(int begin, int size, String itemName, String itemTypeId) {
        // Passes empty strings for all three status arguments, including seal.
        List<ItemBean> itemList = itemDao.getItemList(begin, size, itemName, itemTypeId, "", "", "");
        return itemList;
    }

    @Override
    public List<String> getItemIdByType(String itemTypeId) {
        return itemDao.getItemIdByType(itemTypeId);
    }

    @Override
    public PageBean<ItemBean> getItemListBySold(int begin, int size, String itemName, String itemTypeId){
        // The count call takes no seal argument, while the list call also passes seal "0".
        String soldStatus = "1";
        String sealStatus = "0";
        int total = itemDao.countItem(itemName, itemTypeId, "", soldStatus);
        List<ItemBean> itemList = itemDao.getItemList(begin, size, itemName, itemTypeId, "", soldStatus, sealStatus);
        PageBean<ItemBean> pageBean = new PageBean<>();
        pageBean.setList(itemList);
        pageBean.setTotal(total);
        return pageBean;
    }

    @Override
    public PageBean<ItemVersionBO> getItemListByBomVersion(int begin, int size, String itemName, String itemTypeId) {
        List<ItemVersionBO> itemVersionBOList = new ArrayList<>();
        String sealStatus = "0";
        String bomStatus = "1";
        // The total is counted with BOM status "1" and no seal or sold value. The page of rows
        // then also adds seal "0".
        int total = itemDao.countItem(itemName, itemTypeId, bomStatus, "");
        List<ItemBean> itemList = itemDao.getItemList(begin, size, itemName, itemTypeId, bomStatus, "", sealStatus);

        // Each row costs two BOM logic calls. The long counts are narrowed to int by the casts.
        for( ItemBean bean: itemList) {
            ItemVersionBO itemBean = new ItemVersionBO(bean);
            itemBean.setVersionCount((int)Logic.getBomLogic().getAllVersionCount(itemBean.getItemId()));
            itemBean.setVersionEnableCount((int)Logic.getBomLogic().getAllEnableVersionCount(itemBean.getItemId()));
            itemVersionBOList.add(itemBean);
        }

        PageBean<ItemVersionBO> pageBean = new PageBean<>();
        pageBean.setList(itemVersionBOList);
        pageBean.setTotal(total);
        return pageBean;
    }

    @Override
    public boolean createItem(ItemBean itemBean) {
        // The DAO builds the transaction, and it is committed here straight away.
        return itemDao.createItem(itemBean).commit().success();
    }

    @Override
    public boolean updateItem(ItemBean itemBean) {
        return itemDao.updateItem(itemBean).commit().success();
    }

    @Override
    public List<ItemBO> getItemListById(List<String> itemIdList) {
        List<ItemBean> list = itemDao.getItemListById(itemIdList);
        // An empty id list gives an empty result, assuming the DAO returns an empty list.
        List<ItemBO> boList = new ArrayList<>(list.size());
        for(ItemBean e : list){
            ItemBO bo = toBO(e);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public ItemBO getItemById(String itemId) throws NotFoundOrderException {
        ItemBean bean = itemDao.getItemById(itemId);
        // Unlike isBomRoot, a missing item raises NotFoundOrderException carrying the id.
        if(bean == null){
            throw ExceptionFactory.newNotFoundOrder(itemId);
        }
        ItemBO bo = toBO(bean);
        bo.setIsBomRoot(isBomRoot(bo.getBomStatus()));
        return bo;
    }

    /**
     * Sets isBomRoot from the bean's BOM status so that every returned ItemBO carries the flag.
     */
    public ItemBO toBO(ItemBean bean) {
        ItemBO bo = new ItemBO(bean);
        bo.setIsBomRoot(isBomRoot(bo.getBomStatus()));
        return bo;
    }

    @Override
    public ItemBO getItemByCode(String itemCode) throws NotFoundOrderException {
        ItemBean bean = itemDao.getItemByCode(itemCode);
        if(bean == null){
            // The exception carries the requested code, not an id.
            throw ExceptionFactory.newNotFoundOrder(itemCode);
        }
        ItemBO bo = toBO(bean);
        bo.setIsBomRoot(isBomRoot(bo.getBomStatus()));
        return bo;
    }

    @Override
    public boolean updateItemCode(String itemId, String itemCode) {
        return itemDao.updateItemCode(itemId,itemCode).commit().success();
    }

    @Override
    public Record getItemList(String WL_CODE, String DEPARTMENT_ID, String WL_MODEL, String WL_TYPE_ID, List<String> FOOT_WL_TYPE_ID, String WL_SPEC, String WL_NAME, String GYS_ID, int page, int count) {
        int rowNum = 0;
        int page_count = 0;
        RecordSet recs = new RecordSet();
        if(FOOT_WL_TYPE_ID != null) {
            rowNum = itemDao.countItem(WL_CODE, DEPARTMENT_ID, WL_MODEL, WL_TYPE_ID, FOOT_WL_TYPE_ID, WL_SPEC, WL_NAME, GYS_ID);
            // Rounds the page count up. For example, 45 rows at count 10 give 45 % 10 = 5, so 4 +
            // 1 = 5 pages, while 40 rows give exactly 4. When rows exist, count must not be 0, or
            // the % throws ArithmeticException.
            if (rowNum > 0) {
                if (rowNum % count == 0) {
                    page_count = rowNum / count;
                } else {
                    page_count = rowNum / count + 1;
                }
            }
            int p = 0;
            // Page 0 and page 1 both start at row 0. Otherwise the offset is (page - 1) * count,
            // so page 3 at count 10 starts at row 30.
            if (page == 0 || page == 1) {
                p = 0;
            } else {
                p = (page - 1) * count;
            }
            recs = itemDao.getItemList(WL_CODE, DEPARTMENT_ID, WL_MODEL, WL_TYPE_ID, FOOT_WL_TYPE_ID, WL_SPEC, WL_NAME, GYS_ID, p, count);
        }
        // Each row gets GYS_COUNT from one supplier logic call, made with an empty first argument
        // and that row's WL_ID.
        for (Record rec : recs) {
            int c = Logic.getSupplierLogic().existsGysWl("", rec.getString("WL_ID"));
            rec.put("GYS_COUNT", c);
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Page 0 is reported as page 1, which matches the zero offset used above.
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }
}
