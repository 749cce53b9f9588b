/*
 * Implements BOM and version management over the BOM and version DAOs, using the item RPC service
 * to fill display fields on BOM items. Version state is switched per product: enabling first
 * resets every BOM and version of the product to status 0, then sets the chosen one to 1, all in
 * one transaction. Item rows are converted by _formatToBomItemBO, which both the enabled-BOM query
 * and the per-BOM query share, and which marks compute BOMs through isBomCompute. Writes return
 * whether their transaction committed.
 */
package com.beltabex.service.production.bom.service.impl;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ServiceException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.production.bom.bean.BomBean;
import com.beltabex.service.production.bom.bean.BomItemBean;
import com.beltabex.service.production.bom.bean.BomTagBean;
import com.beltabex.service.production.bom.bean.VersionBean;
import com.beltabex.service.production.bom.bean.bo.BomBO;
import com.beltabex.service.production.bom.bean.bo.BomItemBO;
import com.beltabex.service.production.bom.bean.bo.VersionBO;
import com.beltabex.service.production.bom.dao.BomDao;
import com.beltabex.service.production.bom.dao.VersionDao;
import com.beltabex.service.production.bom.service.BomService;
import com.beltabex.service.production.rpc.RpcManage;
import com.beltabex.service.production.rpc.RpcServiceCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BomServiceImpl implements BomService {


    @Resource
    VersionDao versionDao;

    @Resource
    BomDao bomDao;

    @Resource
    RpcServiceCache rpcServiceCache;

    @Resource
    RpcManage rpcManage;

    @Override
    public boolean createVersion(VersionBean version, BomBean bom) {
        // The version and its BOM are created in one transaction, so the commit result covers both
        // inserts.
        Transaction tr = SqlEx.transaction();
        tr.putTr(versionDao.createVersion(version));
        tr.putTr(bomDao.createBom(bom));
        return tr.commit().success();
    }

    @Override
    public int newVersionNumber(String proId) {
        return (int) versionDao.newVersionNumber(proId);
    }

    @Override
    public List<BomTagBean> getBomTagList() {
        return bomDao.getBomTagList();
    }

    @Override
    public boolean saveItem(BomItemBean bomItem) {
        // A row whose quantity and batch loss ratio are both zero is deleted instead of saved, so
        // saving zeros clears the item from the BOM.
        if (BigDecimal.ZERO.equals(bomItem.getQuantity()) && BigDecimal.ZERO.equals(bomItem.getBatchLossRatio())) {
            return removeItem(bomItem.getBomId(), bomItem.getItemId());
        }
        return bomDao.saveItem(bomItem).commit().success();
    }

    @Override
    public boolean removeItem(String bomId, String itemId) {
        Transaction tr = bomDao.removeItem(bomId, itemId);
        return tr.commit().success();
    }

    @Override
    public RecordSet getBomItem(String bomId, String itemTypeName, String itemName, String itemCode) {
        return Logic.getMaterialLogic().getAllWlByBomSel(bomId, itemTypeName, itemName, itemCode);
    }

    @Override
    public List<BomBO> getBomByEnable(String itemId) {
        // Status 1 is the value enableVersion writes and 0 the value closeAllStatus writes, so
        // this reads the item's enabled BOMs.
        List<BomBean> bomInfoList = bomDao.getBomByStatus(itemId, 1);
        List<BomBO> bomInfoBOList = new ArrayList<BomBO>(bomInfoList.size());
        for (BomBean bomBean : bomInfoList) {
            String bomId = bomBean.getBomId();
            List<BomItemBean> bomItemBeanList = bomDao.getBomItemByBomId(bomId);
            // BOMs without items are skipped, so callers such as the loss lookup never see an
            // enabled but empty BOM.
            if (bomItemBeanList.isEmpty()) {
                continue;
            }
            BomBO bomInfo = new BomBO(bomBean);
            bomInfo.setBomItemList(_formatToBomItemBO(bomItemBeanList));
            bomInfoBOList.add(bomInfo);
        }
        return bomInfoBOList;
    }

    /**
     * Each row triggers an item RPC call, not a cache read, to copy name, unit, type and the
     * BOM-root flag; the root flag also picks one of two fixed labels.
     */
    private List<BomItemBO> _formatToBomItemBO(List<BomItemBean> bomItemBeanList) {
        List<BomItemBO> itemBOList = new ArrayList<>();
        for (BomItemBean e : bomItemBeanList) {
            ItemBO item = rpcManage.getItemRpcService().getItemById(e.getItemId());
            BomItemBO bomItemBO = new BomItemBO(e);
            bomItemBO.setItemName(item.getName());
            bomItemBO.setUnitName(item.getUnit());
            bomItemBO.setBomRootName(item.getIsBomRoot() ? "有" : "无");
            bomItemBO.setIsBomRoot(item.getIsBomRoot());
            bomItemBO.setIsBomCompute(isBomCompute(e.getTagList()));
            bomItemBO.setItemTypeId(item.getItemTypeId());
            bomItemBO.setItemTypeName(item.getItemTypeName());
            itemBOList.add(bomItemBO);
        }
        return itemBOList;
    }

    @Override
    public boolean disableVersion(String versionId) throws NotFoundOrderException {
        Transaction tr = SqlEx.transaction();
        // Looking up the version first throws NotFoundOrderException for an unknown id before
        // anything is committed.
        VersionBO version = getVersionById(versionId);
        // Disabling resets every BOM and version of the version's product to 0, not only this
        // version.
        tr.putTr(closeAllStatus(version.getProId()));
        return tr.commit().success();
    }

    @Override
    public boolean enableVersion(String versionId) throws NotFoundOrderException {
        Transaction tr = SqlEx.transaction();
        VersionBO version = getVersionById(versionId);
        // The reset must be queued before the two updates to 1; otherwise it would overwrite the
        // chosen version and leave nothing enabled.
        tr.putTr(closeAllStatus(version.getProId()));
        tr.putTr(bomDao.updateBomStatus(versionId, Integer.valueOf(1)));
        tr.putTr(versionDao.updateVersionStatus(versionId, Integer.valueOf(1)));
        return tr.commit().success();
    }

    /**
     * Builds the reset without committing it; the caller adds it to its own transaction. Both
     * callers pass a product id here.
     */
    private Transaction closeAllStatus(String itemId) {
        Transaction tr = SqlEx.transaction();
        tr.putTr(bomDao.updateAllBomStatus(itemId, Integer.valueOf(0)));
        tr.putTr(versionDao.updateAllVersionStatus(itemId, Integer.valueOf(0)));
        return tr;
    }

    public VersionBO getVersionById(String versionId) throws NotFoundOrderException {
        VersionBean bean = versionDao.getVersionById(versionId);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(versionId);
        }
        VersionBO bo = new VersionBO(bean);
        return bo;
    }

    @Override
    public List<BomItemBO> getBomItemByBom(String id, String itemTypeId) {
        List<String> itemIdList = rpcManage.getItemRpcService().getItemIdByType(itemTypeId);
        // itemTypeId must not be null. A non-empty type with no matching items returns an empty
        // list early; an empty type passes the RPC result straight to the DAO.
        if (!itemTypeId.isEmpty() && itemIdList.isEmpty()) {
            return new ArrayList<BomItemBO>();
        }
        List<BomItemBean> bomItemList = bomDao.getBomItemByBom(id, itemIdList);
        return _formatToBomItemBO(bomItemList);
    }

    @Override
    public boolean isBomCompute(List tagList) {
        String BOM_TAG_COMPUTE = "1";
        // Example: tags ["1","3"] give true and [] gives false; tag "1" marks a compute BOM, and
        // its absence a material BOM.
        boolean isCompute = Tools.find(tagList, BOM_TAG_COMPUTE) != null;
        return isCompute;
    }

    @Override
    public boolean createBom(BomBean bomBean) throws ServiceException {
        return bomDao.createBom(bomBean).commit().success();
    }

    @Override
    public boolean updateBom(BomBean bomBean) {
        return bomDao.updateBom(bomBean).commit().success();
    }


}
