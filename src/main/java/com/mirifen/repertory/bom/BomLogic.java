/*
 * Declares the BOM header, version-count, material-line and material-total operations that BomImpl
 * implements and that BomServlet reaches through GlobalLogics.getBom(). It extends a same-named
 * interface from another package, so that parent is written with its full name.
 */
package com.mirifen.repertory.bom;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface BomLogic extends com.beltabex.global.v1.logic.BomLogic{
	
	/**
	 * Takes any number of BOM ids, including none.
	 */
	public RecordSet query_wl_by_bomId(String... bomId);

    public RecordSet query_bomWl_by_proId(String proId);
	
    public boolean saveProBom(String BOM_ID, String PRO_ID, String BOM_NAME, String BOM_VERSION_ID,
			String DEPARTMENT_ID, String BOM_TYPE_ID, String CREATE_TIME, int STATUS);
    
    public boolean updateProBom(String PRO_ID,String BOM_ID,String BOM_NAME,String DEPARTMENT_ID, Integer BOM_TYPE_ID);
    
    public boolean deleteProBom(String BOM_ID);
    
    public Record getSingleProBom(String BOM_ID);
    
    public Record getAllProBom(String PRO_ID);
    
    public long getAllVersionCount(String PRO_ID);
    
    public long getAllEnableVersionCount(String PRO_ID);
    
    
    /**
     * WL_COUNT and BATCH_LOSS_RATIO are strings, so the implementation's "0" checks compare text,
     * not numbers.
     */
    public boolean createBomWl(String BOM_ID, String WL_ID, String WL_COUNT, String BATCH_LOSS_RATIO, String TAG, String UNIT_ID);
    
    public boolean deleteBomWl(String BOM_ID, String WL_ID);
    
    public int existsBomWl(String BOM_ID, String WL_ID);
       
    public RecordSet getAllBomWl(String BOM_ID);
    
    public Record getProjectBomWl(String BOM_ID, String WL_ID);
    
    public RecordSet getAllWlByBomSel1(String BOM_ID);
    
    
    
    /**
     * 	根据BOM版本ID查询出所有物料
     */
    public RecordSet getAllWlByBomVersion(String BOM_VERSION_ID);
}
