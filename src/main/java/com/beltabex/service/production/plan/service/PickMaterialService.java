package com.beltabex.service.production.plan.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.bean.PageBean;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.core.data.TodoTaskService;
import com.beltabex.service.production.plan.bean.bo.PickMaterialBO;
import com.beltabex.service.production.plan.bean.vo.PickTrueVO;

import java.util.List;

public interface PickMaterialService extends CodeBuild, TodoTaskService{



    boolean create(PickMaterialBO pickMaterial); //创建领料单

    boolean update(PickMaterialBO pickMaterial) throws UnmodifiableOrderException, NotFoundOrderException; //更新领料单

    PageBean<PickMaterialBO> getList(int page, int size, String mrpCode, String keyword, String orgId, String status); //获取领料单表

    List<PickMaterialBO> getListByMrp(String mrpCode); //根据物料单获取领料单

    boolean existPickMaterial(String pickCode);

    /**
     * Declared void, so the result comes only through the two exceptions, and callers must catch
     * them rather than test a return value.
     */
    void checkIsAllowEdit(String pickCode) throws UnmodifiableOrderException, NotFoundOrderException;

    boolean removeByCode(String pickCode) throws UnmodifiableOrderException; //删除领料单

    boolean removeItem(String pickItemCode) throws UnmodifiableOrderException, NotFoundOrderException; //删除领料单明细

    boolean overPick(String pickCode) throws NotFoundOrderException; //完结领料单

    PickMaterialBO getByCode(String pickCode) throws NotFoundOrderException;

    boolean pickMaterialIng(String pickCode);

    boolean pickMaterialOver(String pickCode);

    boolean saveTruePick(PickTrueVO pickTrue); //保存实领数据

    boolean rollBackToWait(String id);

}
