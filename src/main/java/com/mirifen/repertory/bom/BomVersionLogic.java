package com.mirifen.repertory.bom;

import com.mirifen.basedevss.base.data.Record;

/**
 * BOM version operations. Each update reports success as a boolean.
 */
public interface BomVersionLogic {

    /**
     * 创建BOM版本
     * @param VERSION_NUMBER 版本号 1.1
     * @param REMARK 备注
     * @param VERSION_NAME 版本名称 重花
     * @param PRO_ID 商品id
     * @return true创建成功 false创建失败
     */
    boolean create_bomVersion(String VERSION_NUMBER, String REMARK, String VERSION_NAME, String PRO_ID);

    /**
     * 更改版本状态
     * @param BOM_VERSION_ID 版本id
     * @param STATUS 状态
     * @return true更新成功 false更新失败
     */
    boolean update_bomVersion_status(String BOM_VERSION_ID, String STATUS);

    /**
     * 修改版本号
     * @param versionId 版本id
     * @param VERSION_NUMBER 版本号
     * @return true更新成功 false更新失败
     */
    boolean update_version_number(String versionId,String VERSION_NUMBER);

    /**
     * 修改版本名称
     * @param versionId 版本id
     * @param VERSION_NAME 版本名称
     * @return true更新成功 false更新失败
     */
    boolean update_version_name(String versionId,String VERSION_NAME);

    /**
     * 修改版本备注
     * @param versionId 版本id
     * @param remark 备注
     * @return true更新成功 false更新失败
     */
    boolean update_version_remark(String versionId,String remark);

    /**
     *  修改bom状态
     * @param BOM_ID bomid
     * @param STATUS 状态
     * @return true更新成功 false更新失败
     */
    boolean update_bom_status( String BOM_ID, String STATUS );

    /**
     * 删除bom版本
     * @param VERSION_ID bom版本id
     * @return true删除成功 false删除失败
     */
    boolean delete_bom_version( String VERSION_ID );

    /**
     * 根据商品id获取生成商品版本号
     */
    long genVersionNumber(String proId);

    /**
     * 根据bom识别码查询BOM版本
     */
    Record query_version_by_bomId(String BOM_ID);

    /**
     * 复制bom版本 将原本bom复制一份
     */
    boolean copy_version_by_versionId(String versionId);

    /**
     * 获取版本识别码
     */
    String genVersionId();
}
