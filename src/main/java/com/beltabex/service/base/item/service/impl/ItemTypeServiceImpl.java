/*
 * Item-type service that keeps a tree of types on top of ItemTypeDao. A type whose upper id equals
 * its own id is a head at level 1. Each child is one level deeper than its parent and gets an
 * inner code equal to its parent's code plus a three-digit number from a per-parent sequence.
 * Conversion to ItemTypeBO loads the whole ancestor chain through getById. The list methods go on
 * to load whole subtrees recursively, so one call can issue many queries.
 */
package com.beltabex.service.base.item.service.impl;

import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.base.item.bean.ItemTypeBean;
import com.beltabex.service.base.item.bean.bo.ItemTypeBO;
import com.beltabex.service.base.item.dao.ItemTypeDao;
import com.beltabex.service.base.item.service.ItemTypeService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ItemTypeServiceImpl implements ItemTypeService{
    @Resource
    ItemTypeDao itemTypeDao;

    @Override
    public boolean removeById(String id) {
        Transaction tr = itemTypeDao.removeById(id);
        return tr.commit().success();
    }

    @Override
    public boolean update(ItemTypeBO bo) {
        Transaction tr = itemTypeDao.update(bo);
        return tr.commit().success();
    }

    @Override
    public boolean create(ItemTypeBO bo) {
        // An empty upper id makes the new type a head. This must happen before newInnerCode and
        // isHead, because both read the upper id.
        if(StringUtil.isEmpty(bo.getUpperId())){
            bo.setUpperId(bo.getItemTypeId());
        }
        // For a new head, getById on its own id is expected to find nothing yet, which sends
        // newInnerCode down the head branch.
        String innerCode = newInnerCode(bo.getUpperId());
        bo.setInnerCode(innerCode);
        if(isHead(bo)){
            bo.setLevel(1);
        } else {
            // The parent must exist and be live. Otherwise getById returns null and this line
            // throws NullPointerException.
            int level = getById(bo.getUpperId()).getLevel().intValue() + 1;
            bo.setLevel(level);
        }
        Transaction tr = itemTypeDao.create(bo);
        return tr.commit().success();
    }

    @Override
    public Integer newId(){
        return Tools.genNaturalSequence("t_sys_wl_typeid");
    }

    @Override
    public List<ItemTypeBO> getItemTypeByUpperId(String upperId) {
        List<ItemTypeBean> list = itemTypeDao.getItemTypeByUpperId(upperId);
        List<ItemTypeBO> boList = new ArrayList<>();
        for(ItemTypeBean bean : list){
            ItemTypeBO bo = toBO(bean);
            bo.setItemTypeList(getItemTypeByUpperId(bo.getItemTypeId()));
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public List<ItemTypeBO> getItemTypeHeadList() {
        // Starts from the level-1 rows and attaches each head's whole subtree.
        List<ItemTypeBean> list = itemTypeDao.getItemTypeHeadList();
        List<ItemTypeBO> boList = new ArrayList<>();
        for(ItemTypeBean bean : list){
            ItemTypeBO bo = toBO(bean);
            bo.setItemTypeList(getItemTypeByUpperId(bo.getItemTypeId()));
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public ItemTypeBO getById(String itemTypeId) {
        ItemTypeBean bean = itemTypeDao.getById(itemTypeId);
        // Returns null for a missing or removed type rather than throwing.
        if(bean == null){
            return null;
        }
        ItemTypeBO bo = toBO(bean);
        return bo;
    }

    @Override
    public ItemTypeBO findHead(String itemTypeId) {
        // Follows upper ids until it reaches a self-referencing type. The starting id and every
        // ancestor must resolve to a live row, or isHead receives null and throws.
        ItemTypeBO bo = getById(itemTypeId);
        while(true){
            if(isHead(bo)){
                break;
            }
            bo = getById(bo.getUpperId());
        }
        return bo;
    }

    @Override
    public List<String> findChildIdTotal(String itemTypeId) {
        ItemTypeBO bo = getById(itemTypeId);
        // An unknown id gives an empty list. A known id gives the ids of all descendants matched
        // by inner-code prefix, without the type itself.
        if(bo == null){
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        List<ItemTypeBean> child = itemTypeDao.getChildByInnerCode(bo.getInnerCode());
        for(ItemTypeBean e : child){
            list.add(e.getItemTypeId());
        }
        return list;
    }

    @Override
    public List<ItemTypeBO> findChild(String itemTypeId) {
        List<ItemTypeBO> list = new ArrayList<>();
        // Only direct children, without the type itself.
        List<ItemTypeBean> child = itemTypeDao.getChildByUpperId(itemTypeId);
        for(ItemTypeBean e : child){
            ItemTypeBO bo = toBO(e);
            list.add(bo);
        }
        return list;
    }


    //内部编码在全局内唯一
    public String newInnerCode(String upperId) {
        // If no type exists for upperId, a head code is taken from the global head sequence. For
        // example, 7 gives "007". Otherwise the parent's code gets the next number from that
        // parent's own sequence, so "007" and 2 give "007002".
        ItemTypeBO bo = getById(upperId);
        boolean isHead = bo == null;
        String upperCode;
        String nextCode;
        if(isHead){
            upperCode = newInnerCode0("t_sys_wl_type?innerhead");
            nextCode = "";
        } else {
            upperCode = bo.getInnerCode();
            nextCode = newInnerCode0("t_sys_wl_type?upper=" + upperId);
        }
        return upperCode + nextCode;
    }

    private String newInnerCode0(String key) {
        String format = "000";
        int nextCodeNum = Tools.genNaturalSequence(key);
        // The "000" pattern pads to at least three digits, so 5 becomes "005". A sequence value of
        // 1000 or more comes out as four digits or more.
        String nextCode = new DecimalFormat(format).format(nextCodeNum);
        return nextCode;
    }

    public ItemTypeBO toBO(ItemTypeBean bean){
        ItemTypeBO bo = new ItemTypeBO(bean);
        // For a non-head, getById calls toBO again, so the chain keeps loading parents up to the
        // head. Each level costs one query.
        if(!isHead(bean)){
            bo.setUpperItemType(getById(bo.getUpperId()));
        }
        return bo;
    }

    public boolean isHead(ItemTypeBean bean){
        // The bean's upper id must be non-null, or this throws NullPointerException.
        if(!bean.getUpperId().equals(bean.getItemTypeId())){
            return false;
        }
        return true;
    }

}
