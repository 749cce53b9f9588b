package com.mirifen.repertory.materialPsi.service;

/**
 * Each constant is mapped to a PSI type id in PsiService.syncPsi.
 */
public enum FushType{
	/**
	 * 入库数量
	 */
	IN,
	
	/**
	 * 出库数量
	 */
	OUT,
	
	/**
	 * 物料坏掉了, 报废
	 */
	DISABLED
}
