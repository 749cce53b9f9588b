package com.mirifen.repertory.supplier;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Supplier (gys) records and their links to products (wl). IDs are strings, and list parameters
 * are comma-separated.
 */
public interface SupplierLogic {

	/**
	 * 保存供应商信息
	 * @param GYS_ID
	 * @param GYS_NAME
	 * @param GYS_TYPE
	 * @param ADDR
	 * @param CONTACT_USER
	 * @param PHONE
	 * @param KEYWORD
	 * @param SUPPORT_TYPE
	 * @param MEMO
	 * @param BANK
	 * @param BANK_USER
	 * @param BANK_NUMBER
	 * @param PAY_TYPE
	 * @param FK_YD
	 * @param IFKP
	 * @param KP_TYPE
	 * @param TAX
	 * @return
	 */
	public boolean saveGys(String GYS_ID,String GYS_NAME,int GYS_TYPE,String ADDR,String CONTACT_USER,String PHONE,String KEYWORD,String SUPPORT_TYPE,String MEMO,
			String BANK,String BANK_USER,String BANK_NUMBER,
			   String PAY_TYPE,String FK_YD,String IFKP,String KP_TYPE,String TAX);

	/**
	 * 跟新供应商信息
	 * @param GYS_ID
	 * @param GYS_NAME
	 * @param ADDR
	 * @param CONTACT_USER
	 * @param PHONE
	 * @param KEYWORD
	 * @param SUPPORT_TYPE
	 * @param MEMO
	 * @param BANK
	 * @param BANK_USER
	 * @param BANK_NUMBER
	 * @param PAY_TYPE
	 * @param FK_YD
	 * @param IFKP
	 * @param KP_TYPE
	 * @param TAX
	 * @return
	 */
	public boolean updateGys(String GYS_ID,String GYS_NAME,String ADDR,String CONTACT_USER,String PHONE,String KEYWORD,String SUPPORT_TYPE,String MEMO,
			String BANK,String BANK_USER,String BANK_NUMBER,
			   String PAY_TYPE,String FK_YD,String IFKP,String KP_TYPE,String TAX);
	
	/**
	 * Sets one named column of a supplier; the name must be a plain identifier.
	 */
	public boolean updateGysByColumn(String GYS_ID, String COLUMN_NAME, String COLUMN_VALUE);

	/**
	 * 删除供应商信息
	 * @param GYS_ID
	 * @return
	 */
	public boolean deleteGys(String GYS_ID);
	
	/**
	 * 获取所有供应商列表
	 * @param SEARCH_STR
	 * @return
	 */
	public RecordSet getAllGys(String SEARCH_STR);

	/**
	 * Returns ROWS_COUNT, PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS. Page 0 is treated as page
	 * 1.
	 */
	public Record getAllGysPageList(String SEARCH_STR, int page, int count);

	/**
	 * 获取供应商信息
	 * @param GYS_ID
	 * @return
	 */
	public Record singleGys(String GYS_ID);
	/**
	 * Returns the full supplier row without the product summary.
	 */
	public Record singleGysBaseColumn(String GYS_ID);

	/**
	 * 保存供应商商品
	 * @param GYS_ID
	 * @param PRO_ID
	 * @return
	 */
	public boolean saveGysWl(String GYS_ID, String PRO_ID);
	
	/**
	 * Toggles the supplier-product link without updating the product's own supplier field.
	 */
	public boolean saveGysWl1(String GYS_ID, String PRO_ID);

	/**
	 * 创建GysWl对应关系
	 * @param GYS_ID
	 * @param WL_ID
	 * @return
	 */
	public boolean createGysWl(String GYS_ID, String WL_ID);

	/**
	 * 注意 支持批量删除
	 * 
	 * @param GYS_ID
	 * @param PRO_IDS
	 * @return
	 */
	public boolean deleteGysWl(String GYS_ID, String PRO_IDS);

	/**
	 * 根据供应商ID查询该供应商下所有产品
	 * 
	 * @param GYS_ID
	 * @return
	 */
	public RecordSet getAllGysWl(String GYS_ID);
	
	/**
	 * 根据产品ID查询该产品下所有供应商
	 * 
	 * @param WL_ID
	 * @return
	 */
	public RecordSet getAllWlGys(String WL_ID);
	
	/**
	 * 验证对应关系是否存在
	 * 
	 * @param GYS_ID
	 * @param PRO_ID
	 * @return 0-无 大于0-有
	 */
	public int existsGysWl(String GYS_ID, String PRO_ID);
	
	/**
	 * 获取单个供应商ID
	 * 
	 * @param WL_ID
	 * @return
	 */
	public RecordSet getWlGysSingle(String WL_ID);

	/**
	 * 获取供应商基本信息 仅仅gys_id gys_name
	 * @param GYS_ID
	 * @return
	 */
	public Record singleGysBase(String GYS_ID);
	
	/**
	 * 更新gysWl关系
	 * @param OLD_GYS_ID
	 * @param NEW_GYS_ID
	 * @param WL_IDS
	 * @return
	 */
	public boolean updateGysWl(String OLD_GYS_ID, String NEW_GYS_ID, String WL_IDS);
	
	/**
	 * Returns the first matching link row.
	 */
	public Record singleGysWl(String GYS_ID, String WL_ID);
	
	/**
	 * 获取所有供应商列表
	 * @param SEARCH_STR
	 * @return
	 */
	public RecordSet getAllGysSupportType(String SEARCH_STR,String SUPPORT_TYPE,String WL_TYPE);
	
	/**
	 * 获取所有供应商列表 单据列表使用
	 * @param WL_ID
	 * @param SEARCH_STR
	 * @return
	 */
	public RecordSet getAllGysForSel(String WL_ID,String SEARCH_STR);
	
	/**
	 * Removes every supplier link for the given comma-separated product ids.
	 */
	public boolean deleteAllGysWl(String PRO_IDS);
	
}
