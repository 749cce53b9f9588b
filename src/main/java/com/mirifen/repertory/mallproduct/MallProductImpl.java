/*
 * Builds priced order lines for the mall, listing records and static HTML list and detail pages,
 * and keeps module templates, offline product sets, restock reservations and index navigation
 * data. An order line starts in a per-source lookup: a cart row, a single product, a group or a
 * promotion item. convertEntity then fills a GroupProductEntity from each row and passes the list
 * to processPrice, where getProductPrice returns the first pricing rule that applies before
 * full-cut handling. A single CacheItemType travels down this path and is changed along the way,
 * so promotion and group ids set for one item stay visible to later steps and to the caller.
 * Listing methods query products or groups, attach the picture with the highest id per type
 * through the image proxy helpers, and lay promotion data over the rows. The build methods then
 * render those records into files under the configured root path or under each release system's
 * WEB_PATH.
 */
package com.mirifen.repertory.mallproduct;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.FileUtils2;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.NumberUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_module_template;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_mall_shoppingcart;
import com.mirifen.entity.t_sys_group_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.enums.EhcacheKeyConstants;
import com.mirifen.enums.ScrollPicConstants;
import com.mirifen.repertory.malllisting.ProductModule;
import com.mirifen.repertory.mallvip.MallVipConstants;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateProReserveMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.plexus.util.FileUtils;

/**
 * Every query here goes through the executors and entity helpers inherited from SQLExecutorBase
 * (getSqlExecutor, getSqlExecutor_Read, queryEntity, insertIdentity and similar). Each value
 * placed inside a quoted literal is first passed through sqlEscape.
 */
public class MallProductImpl extends SQLExecutorBase implements MallProductLogic,Initializable {

	private String resourceUrl="";

	/**
	 * 获取图标地址，先进行反向代理
	 */
	private String getImageServerPath(String url) {
		// The configured pattern service.proImgPattern has its %s replaced by the relative path
		// before ImageMerge resolves it. For example, pattern img/%s with a/b_O.jpg gives
		// img/a/b_O.jpg. With the default empty pattern the path itself is dropped and an empty
		// string is passed on.
		url = GlobalConfig.get().getString("service.proImgPattern", "").replace("%s", url);
		return ImageMerge.getImageResoure(url);
	}

	/**
	 * 转义SQL字符串常量中的特殊字符
	 */
	private static String sqlEscape(String value) {
		// Doubles each backslash and each single quote so the value can sit inside a '...' SQL
		// literal; for example, O'Neil becomes O''Neil. A null input is returned as null.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 订单商品项查询
	 * @param cacheItemType  缓存条件
	 */
	@Override
	public GroupProductEntity getBuyProducts(String userId,String productId,int quantity,CacheItemType cacheItemType) throws Exception
	{
		// Builds a one-row order line for a single product. GROUP_TYPE is fixed at 4 and GROUP_ID
		// is empty, the requested quantity is inlined as QUANTITY, and FACT_PRICE starts as the
		// list price PRO_PRICE until getProductPrice replaces it inside convertEntity.
		String sql = "select TRANSPORT_TYPE,'' as GROUP_ID,4 as GROUP_TYPE,PRO_ID," + quantity + " as 'QUANTITY',PRO_NAME,PRO_PRICE,PRO_DW,PRO_PRICE AS FACT_PRICE,PRO_TYPE_ID,PRO_STATE " +
				" from t_sys_product " +
				" where PRO_ID ='" + sqlEscape(productId) + "'";

		// convertEntity fills and reprices the entity. If no product has this id the list is empty
		// and get(0) throws IndexOutOfBoundsException; splitFlashProduct, for one, catches that
		// and reports status -1.
		return convertEntity(userId,getSqlExecutor().executeRecordSet(sql,null),cacheItemType).get(0);
	}
	@Override
	public GroupProductEntity getBuyProductsFromGroup(String userId,String groupId,int quantity,CacheItemType cacheItemType) throws Exception
	{
		String productIds="";
		// GROUP_CONCAT joins the member product ids of the group with commas, for example A,B,C. A
		// group with no members yields SQL NULL, which sends control to the blank-entity branch.
		Object o = getSqlExecutor().executeScalar("select GROUP_CONCAT(PRO_ID) from t_sys_group_product where GROUP_ID ='" + sqlEscape(groupId) + "'");
		if (o != null)
		{
			productIds = o.toString();

			// The group row becomes a line with GROUP_TYPE 2 whose PRO_ID is the whole comma list
			// of members. Only groups with STATUS 1 and a positive SALE_PRICE match; SALE_PRICE
			// becomes the starting FACT_PRICE and the group's PRICE is exposed as PRO_PRICE.
			String sql = "select t1.GROUP_ID,2 as GROUP_TYPE,'" + sqlEscape(productIds) + "' AS PRO_ID," + quantity + " as 'QUANTITY',t1.GROUP_NAME PRO_NAME,t1.PRICE PRO_PRICE,t1.GROUP_UNIT AS PRO_DW," +
					"t1.SALE_PRICE AS FACT_PRICE,t1.STATUS as PRO_STATE " +
					" from t_sys_product_group t1 " +
					" where t1.GROUP_ID ='" + sqlEscape(groupId) + "' and t1.STATUS=1 and t1.SALE_PRICE>0";
			// A group that fails the status or price filter gives an empty list, so get(0) throws
			// just as it does for an unknown single product.
			return convertEntity(userId,getSqlExecutor().executeRecordSet(sql,null),cacheItemType).get(0);
		} else{
			// A group without members returns a blank entity instead of throwing, so the caller
			// receives an item with no product data.
			return new GroupProductEntity();
		}
	}
	@Override
	public GroupProductEntity getBuyProductsFromPromotion(String userId, String promotionProductId,int quantity,CacheItemType cacheItemType) throws Exception {
		//获取促销商品
		t_mall_promotion_product promotionProduct= GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(promotionProductId);
		// The promotion product's type picks the source: "4" re-enters the single-product lookup
		// and "2" the group lookup. Both receive the caller's cacheItemType, so the promotion ids
		// already set on it reach pricing. An unknown promotion product or any other type yields a
		// blank entity.
		if(promotionProduct!=null) {
			if (promotionProduct.getProductType().equals("4")) {
				return getBuyProducts(userId,promotionProduct.getProductId(), quantity,cacheItemType);

			} else if (promotionProduct.getProductType().equals("2")) {
				return getBuyProductsFromGroup(userId,promotionProduct.getProductId(), quantity,cacheItemType);
			}
		}
		return new GroupProductEntity();
	}
	/**
	 * 订单商品项查询
	 * @param gplst 商品项缓存数据
	 * @param cacheItemType  缓存条件
     */
	@Override
	public List<GroupProductEntity> getBuyProducts(String userId,List<GroupProductEntity> gplst,CacheItemType cacheItemType) throws Exception
	{
		// The cache key joins the user id with the hash code of the item list serialised to JSON,
		// then strips every '-'. A negative hash such as -1234 therefore becomes 1234, and
		// identical item lists from the same user share one cached result.
		String key=("getBuyProducts_"+userId+ JsonUtils.toJson(gplst, false).hashCode()).replace("-","");
		// On a cache hit the previously priced list is returned without touching the database.
		// Entries are written further down with an expiry argument of 3, so repeated calls within
		// that window reuse the same prices.
		List<GroupProductEntity> gprtn =(List<GroupProductEntity>) SpyMemcachedUtil.getInstance().get(key);

		if(gprtn!=null)//判断是否存在cache
		{
			return gprtn;
		}else{
			gprtn=new ArrayList<GroupProductEntity>();
			//非商品项，定义为一个空的实体对象
			for (GroupProductEntity gp: gplst) {
				// Each input item is resolved into a fresh entity. If none of the branches below
				// applies, for example a group type other than 2 or 4 with no cart or promotion
				// id, this empty entity is what the result holds for the item.
				GroupProductEntity gg = new GroupProductEntity();
				//抢购不查促销
				if(cacheItemType.getTypeId()== CacheItemConstants.buyCacheKeyType.flashBuy&&gp.getGroupType()==4)
				{
					// In a flash buy, single products are priced without promotion. Clearing the
					// ids here also affects every later item and the caller, because the same
					// cacheItemType object is shared and changed across iterations.
					cacheItemType.setPromotionProductId("");
					cacheItemType.setPromotionId("");
				}
				// Sources are tried in this order: cart row (non-zero shopping id), then promotion
				// product id, then group type. Only the first matching source is queried.
				if (gp.getShoppingId() != 0) {
					// The cart lookup is narrowed to this one cart row, so get(0) is that row. If
					// the row no longer exists or its product is inactive, the list is empty and
					// get(0) throws.
					gg = getBuyProductsFromCart(userId,gp.getShoppingId(), gp.getQuantity(),cacheItemType.getChannelId()).get(0);
				}
				else if(!gp.getPromotionProductId().isEmpty()){
					// The item's promotion ids are stored on the shared cacheItemType before the
					// lookup so getProductPrice sees them. They stay set for the items that follow
					// until overwritten.
					cacheItemType.setPromotionId(gp.getPromotionId());
					cacheItemType.setPromotionProductId(gp.getPromotionProductId());
					gg = getBuyProductsFromPromotion(userId,gp.getPromotionProductId(), gp.getQuantity(),cacheItemType);
				}
				else
				{
					if(gp.getGroupType()==2)
						gg=getBuyProductsFromGroup(userId,gp.getGroupId(),gp.getQuantity(),cacheItemType);
					if(gp.getGroupType()==4)
					{
						// For a flash buy the item's group id is handed to pricing, where a group
						// with split price mode 1 supplies per-member prices.
						if(cacheItemType.getTypeId()== CacheItemConstants.buyCacheKeyType.flashBuy)
							cacheItemType.setGroupId(gp.getGroupId());
						gg = getBuyProducts(userId,gp.getProductId(), gp.getQuantity(),cacheItemType);
					}
				}
				gg.setGroupId(gp.getGroupId());//赋值GROUP_ID，如果product不是组合的。则此组合ID对应的是商品ID
				// Gift, full-cut and promotion fields are copied from the input item rather than
				// read from the database, so they pass unchanged into the result for each item.
				gg.setGiftId(gp.getGiftId());
				gg.setGiftDetailId(gp.getGiftDetailId());
				gg.setFreeGiftDetailId(gp.getFreeGiftDetailId());
				gg.setFullCutAmount(gp.getFullCutAmount());
				gg.setPromotionId(gp.getPromotionId());
				gg.setPromotionProductId(gp.getPromotionProductId());
				//赠品强制价格为0
				if(gg.getProductTypeId()==4)gg.setFactPrice(0);

				gprtn.add(gg);
			}
			// The priced list is cached under the key built above, with an expiry argument of 3,
			// before it is returned.
			SpyMemcachedUtil.getInstance().put(key,gprtn,3);
			return gprtn;
		}

	}
	@Override
	public List<GroupProductEntity> getBuyProductsFromCart(String userId,int cartId,int quantity,int  channelId) throws Exception
	{
		if(channelId != ChannelConstants.quik) channelId=1;//非快速购物车按常规渠道1处理
		// Joins cart rows to active products (pro_state=1) for this customer and the normalised
		// channel. The list price becomes FACT_PRICE, and the cart's own GROUP_ID, GROUP_TYPE,
		// QUANTITY and PROMOTION_ID are kept for convertEntity.
		String sql = "select t1.SHOPPING_ID,t1.GROUP_ID,t1.GROUP_TYPE,t2.PRO_ID,t1.QUANTITY,t2.PRO_NAME,t2.PRO_PRICE,t2.PRO_DW ," +
				" PRO_PRICE AS FACT_PRICE,t2.LIMIT_BUY_COUNT,t2.PRO_STATE,t2.PRO_TYPE_ID,t1.PROMOTION_ID " +
				" from "+ t_mall_shoppingcart.tableName +" t1" +
				" inner join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID " +
				" where CUSTOMER_ID='" + sqlEscape(userId) + "' and t2.pro_state=1 and t1.CHANNEL_ID= "+ channelId;
		// A cartId of 0 or less selects the whole cart of the channel; a positive id narrows it to
		// that one row.
		if(cartId> 0){
			sql=sql+" and SHOPPING_ID=" + cartId;
		}
		// Cart rows are priced with a fresh CacheItemType of type 0 on the normalised channel, so
		// none of the caller's promotion, group or activity settings apply. Promotions on cart
		// rows come only from each row's PROMOTION_ID.
		CacheItemType cacheItemType=new CacheItemType();
		cacheItemType.setTypeId(0);
		cacheItemType.setChannelId(channelId);

		RecordSet rs=getSqlExecutor().executeRecordSet(sql,null);
		return convertEntity(userId,rs,cacheItemType);
	}
	@Override
	public List<GroupProductEntity> getBuyProductsFromCart(String userId,int  channelId) throws Exception {
		// Whole-cart form: passing cartId 0 lifts the single-row filter of the main overload.
		return  getBuyProductsFromCart(userId,0,0,channelId);
	}

	/**
	 * Turns each result row into a GroupProductEntity, enforcing purchase limits, checking row
	 * promotions and attaching names and pictures, then reprices the whole list through
	 * processPrice. The same routine serves the single-product, group and cart queries, so it
	 * reads the union of their columns.
	 */
	private List<GroupProductEntity> convertEntity(String userId, RecordSet rs, CacheItemType cacheItemType)throws Exception
	{
		List<GroupProductEntity> rtn = new ArrayList<GroupProductEntity>();

		for (Record r : rs)
		{
			// When a product has a positive purchase limit and the row asks for more, the quantity
			// is cut to the limit in both the entity and the cart row. For example, limit 2 with
			// quantity 5 becomes 2 in t_mall_shoppingcart as well. A limit of 0 means no cap.
			if(r.getInt("LIMIT_BUY_COUNT")>0&&r.getInt("QUANTITY")>r.getInt("LIMIT_BUY_COUNT"))
			{
				r.put("QUANTITY",r.getInt("LIMIT_BUY_COUNT"));
				getSqlExecutorExtend().updateWithTrans("update t_mall_shoppingcart set QUANTITY="+r.getInt("LIMIT_BUY_COUNT")+" where SHOPPING_ID="+r.getInt("SHOPPING_ID"));
			}
			GroupProductEntity gpEntity = new GroupProductEntity();
			// A row-level PROMOTION_ID other than empty or "0" must name a promotion with status 1
			// whose BEGIN_TIME to END_TIME range contains the current time. Otherwise the whole
			// conversion fails with an exception carrying the product name, and no entity is
			// returned.
			if (!r.getString("PROMOTION_ID","").isEmpty() && !r.getString("PROMOTION_ID","").equals("0")) {
				String sql = "select 1 from t_mall_promotion where promotion_id='" + sqlEscape(r.getString("PROMOTION_ID")) + "' and status=1 and '" + DateUtils.now() + "' between BEGIN_TIME and END_TIME ";
				if(!exists(sql))
				{
					throw new Exception("商品"+r.getString("PRO_NAME")+"促销（预售）已结束，请重新选择购买");
				}
                gpEntity.setPromotionId(r.getString("PROMOTION_ID",""));
                // The promotion product id is found by the pair of promotion id and product id. If
                // no such row exists, the entity keeps its default promotion product id.
                Object o=getSqlExecutor_Read().executeScalar("select PROMOTION_PRODUCT_ID from t_mall_promotion_product  where PROMOTION_ID='"+sqlEscape(r.getString("PROMOTION_ID",""))+"' and PRODUCT_ID='"+sqlEscape(r.getString("PRO_ID"))+"'");
                if(o!=null)gpEntity.setPromotionProductId(o.toString());
            }
            else
            {gpEntity.setPromotionId(cacheItemType.getPromotionId());
             // Rows without a promotion of their own inherit the ids carried on cacheItemType,
             // which getBuyProducts sets for promotion items before calling the lookups.
             gpEntity.setPromotionProductId(cacheItemType.getPromotionProductId()); }

                gpEntity.setGroupId(r.getString("GROUP_ID"));
                gpEntity.setGroupType((int) r.getInt("GROUP_TYPE"));
                gpEntity.setProductTypeId((int) r.getInt("PRO_TYPE_ID"));
                gpEntity.setProductId(r.getString("PRO_ID"));
                gpEntity.setQuantity((int) r.getInt("QUANTITY"));
                // FACT_PRICE fills both the fact price and the price. Only the fact price is
                // changed later by processPrice, so price keeps the value read from the query.
                gpEntity.setFactPrice(r.getFloat0("FACT_PRICE"));
                gpEntity.setPrice(r.getFloat0("FACT_PRICE"));
                gpEntity.setProductName(r.getString("PRO_NAME"));
                gpEntity.setShoppingId((int) r.getInt("SHOPPING_ID"));
                gpEntity.setUnit(r.getString("PRO_DW"));
                gpEntity.setProState((int) r.getInt("PRO_STATE"));
                gpEntity.setProductTypeId((int) r.getInt("PRO_TYPE_ID"));
                // Single products (type 4) take their alias name, five picture slots and transport
                // type from getProductRecord. An empty record leaves these fields unset.
                if (gpEntity.getGroupType() == 4) {
                    Record product = getProductRecord(r.getString("PRO_ID"));
                    if (product.size() > 0) {
                        gpEntity.setProOtherName(product.getString("PRO_OTHER_NAME"));
                        gpEntity.setPicUrl1(product.getString("PIC_ADDR1", ""));
                        gpEntity.setPicUrl2(product.getString("PIC_ADDR2", ""));
                        gpEntity.setPicUrl3(product.getString("PIC_ADDR3", ""));
                        gpEntity.setPicUrl4(product.getString("PIC_ADDR4", ""));
                        gpEntity.setPicUrl5(product.getString("PIC_ADDR5", ""));
						gpEntity.setTRANSPORT_TYPE((int)product.getInt("TRANSPORT_TYPE"));
                    }
                }
                // Groups (type 2) take the same fields from getGroupRecord, but their transport
                // type comes from the delivery logic for the group id.
                if (gpEntity.getGroupType() == 2) {
                    Record product = getGroupRecord(r.getString("GROUP_ID"));
                    if (product.size() > 0) {
                        gpEntity.setProOtherName(product.getString("GROUP_OTHER_NAME"));
                        gpEntity.setPicUrl1(product.getString("PIC_ADDR1", ""));
                        gpEntity.setPicUrl2(product.getString("PIC_ADDR2", ""));
                        gpEntity.setPicUrl3(product.getString("PIC_ADDR3", ""));
                        gpEntity.setPicUrl4(product.getString("PIC_ADDR4", ""));
                        gpEntity.setPicUrl5(product.getString("PIC_ADDR5", ""));
						gpEntity.setTRANSPORT_TYPE(GlobalLogics.getMallDeliverLogic().getOrderProType(r.getString("GROUP_ID"),2));
                    }
                }

                rtn.add(gpEntity);
        }
		//订单价格计算
		processPrice(userId,rtn,cacheItemType);
		// By this point processPrice has changed FACT_PRICE on each entity in place with
		// getProductPrice and whatever processFullCut did to the shared entity objects.
		return rtn;
	}

	@Override
	public void processPrice(String userId,List<GroupProductEntity> entitys,CacheItemType cacheItemType)
	{
		float amount = 0;
		//计算金额
		for (int i = 0; i < entitys.size(); i++)
		{
			// Before each item is priced, the shared cacheItemType receives that item's promotion
			// ids, so one item never sees another's promotion. Afterwards the object holds the
			// last entity's ids.
			cacheItemType.setPromotionId(entitys.get(i).getPromotionId());
			cacheItemType.setPromotionProductId(entitys.get(i).getPromotionProductId());
			// Single products are priced by product id and groups by group id, starting from the
			// current FACT_PRICE; the result replaces FACT_PRICE.
			float f=processPrice(userId,entitys.get(i).getGroupType()==4?entitys.get(i).getProductId():entitys.get(i).getGroupId() ,entitys.get(i).getFactPrice(),cacheItemType);
			entitys.get(i).setFactPrice(f);
		}
		//满减处理
		entitys=GlobalLogics.getMallPromotionLogic().processFullCut(userId,entitys,cacheItemType);
	}
	/**
	 * Private entry point that forwards to getProductPrice with the same arguments.
	 */
	private float processPrice(String userId,String productId,float price,CacheItemType cacheItemType){

	    return getProductPrice(userId, productId, price, cacheItemType);
	}

	@Override
	public RecordSet getBaseProductList()
	{
		// All products with PRO_STATE 1, with a cache argument of 60 passed to the executor.
		String sql = "select PRO_ID,PRO_CODE,PRO_NAME,PRO_PRICE,LIMIT_BUY_COUNT from t_sys_product where PRO_STATE=1";
		return getSqlExecutor().executeRecordSet(sql, 60);
	}

	/**
	 * 获取访问前台基础商品信息(只包含显示在前台的商品)
	 */
	@Override
	public RecordSet getBaseShowProductList() {
		// Adds SHOW_STATE 1 to the filter of getBaseProductList and also returns PRO_TYPE_ID.
		String sql = "select PRO_ID,PRO_CODE,PRO_NAME,PRO_PRICE,LIMIT_BUY_COUNT,PRO_TYPE_ID from t_sys_product where PRO_STATE=1 and SHOW_STATE=1";
		return getSqlExecutor().executeRecordSet(sql, 60);
	}
	/**
	 * @param productIds
	 *            ： 商品ID列表
	 * @return 商品基本信息列表
	 */
	@Override
	public List<t_sys_product> getProducts(String productIds) {
		// productIds is placed verbatim inside IN(...), so the caller must pass a ready SQL list
		// such as 'A','B'.
		String sql = "select * from t_sys_product where PRO_ID in(" + productIds
				+ ")";
		return getSqlExecutorExtend().queryList(t_sys_product.class, sql);
	}

	/**
	 * @param productId
	 *            ： 商品ID
	 * @return 商品基本信息
	 */
	@Override
	public t_sys_product getProduct(String productId) {
		String sql = "select * from t_sys_product where PRO_ID ='" + sqlEscape(productId)
				+ "'";
		// Mapped onto the t_sys_product entity with a cache argument of 300.
		return getSqlExecutorExtend().query(t_sys_product.class, sql, 300);
	}

	/**
	 * @return 获取所有启用的赠品商品
	 */
	@Override
	public RecordSet getFreeGiftProduct() {
		// PRO_TYPE_ID 4 is the gift type in this file; getBuyProducts forces the fact price of
		// such items to 0.
		String sql = "select * from t_sys_product where PRO_STATE=1 and PRO_TYPE_ID=4";
		return getSqlExecutor().executeRecordSet(sql, 60);
	}

	/**
	 *
	 * @param productId
	 *            ： 商品ID
	 * @return 商品基本信息
	 */
	@Override
	public Record getProductRecord(String productId) {
		String sql = "select * from t_sys_product where PRO_ID ='" + sqlEscape(productId)
				+ "'";
		// The base product row is read with a cache argument of 20 and then enriched with one
		// picture per type.
		Record r = getSqlExecutor_Read().executeRecord(sql, 20);
		// The subquery keeps only the highest pic_id for each product and picture type, so each
		// PIC_ADDRn key is written once.
		String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE,FULL_RELATIVE_URL from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
				+ sqlEscape(productId) + "'";
		RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, null);
		for (Record pic : rs) {
			String picStr = "";
			// A FULL_RELATIVE_URL, when present, is resolved directly by ImageMerge. Otherwise the
			// address is rebuilt as PIC_ADDR plus _O. plus EXP_NAME and passed through the
			// configured pattern; for example, img/123 with jpg gives img/123_O.jpg.
			if(StringUtils.isNotEmpty(pic.getString("FULL_RELATIVE_URL"))){
				picStr = pic.getString("FULL_RELATIVE_URL");
				if (!picStr.isEmpty()) {
					picStr = ImageMerge.getImageResoure(picStr );
				}
			}else{
				// This concatenation always contains _O., so the emptiness check below is always
				// passed and the proxy step always runs.
				picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
				if (!picStr.isEmpty()) {
					picStr = getImageServerPath(picStr);
				}
			}

			// Picture type n is exposed as PIC_ADDRn; for example, type 2 becomes PIC_ADDR2.
			// convertEntity reads these keys for slots 1 to 5.
			r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
		}
		return r;
	}

	/**
	 * Group counterpart of getProductRecord. Group pictures live in t_sys_product_pic with the
	 * group id as PRO_ID, and only the PIC_ADDR form of address is used.
	 */
	public Record getGroupRecord(String groupId) {
		String sql = "select * from t_sys_product_group where GROUP_ID ='" + sqlEscape(groupId)
				+ "'";
		Record r = getSqlExecutor_Read().executeRecord(sql, 20);
		String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
				+ sqlEscape(groupId) + "'";
		RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, null);
		for (Record pic : rs) {
			String picStr = pic.getString("PIC_ADDR") + "_O."
					+ pic.getString("EXP_NAME");
			if (!picStr.isEmpty()) {
				picStr = getImageServerPath(picStr);
			}
			r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
		}
		return r;
	}
	/**
	 *
	 * @return 返回微商城商品列表
	 */
	@Override
	public RecordSet getWechatProductList() {
		//获取当期促销
		RecordSet promotionProduct= GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0,"");
		// Only current promotions on single products (PRODUCT_TYPE 4) are laid over these rows;
		// group promotions are handled in getWechatGroupList.
		promotionProduct=promotionProduct.find0("PRODUCT_TYPE",4);
		String products="";
		for(Record p:promotionProduct)
		{
			// Builds a quoted id list, then the trailing comma is cut. For example, promotions on
			// P1 and P2 give 'P1','P2'.
			products+="'"+p.getString("PRODUCT_ID")+"',";
		}
		if(!products.isEmpty())
		{
			products=products.substring(0,products.length()-1);
			// The promoted ids are OR-ed into the filter, so a promoted product is listed even
			// when it is hidden, inactive or deleted.
			products=" or pro_id in("+products+")";
		}
		String sql = "select * from t_sys_product where (PRO_STATE=1 and SHOW_STATE=1 and DELETE_TIME IS NULL) "+products+" order by SORT";
		RecordSet product = getSqlExecutor().executeRecordSet(sql,null);
		RecordSet productEx=new RecordSet();
		for (Record r : product) {
			// Every row starts with non-promotion defaults: the list price as factPrice, zero
			// countdown fields and SORT raised by 1000, so SORT 7 becomes 1007. Promoted rows
			// replace SORT with the smaller of Q1 and Q2 plus 100.
			r.put("factPrice", r.getFloat0("PRO_PRICE"));
			r.put("ispromotion", 0);
			r.put("Hour", "00");
			r.put("Minute", "00");
			r.put("Second", "00");
			r.put("Seconds", "00");
			r.put("PROMOTION_ID", 0);
			r.put("ISVIP", 0);
			r.put("SORT", r.getInt("SORT")+1000);
			// LIMIT_BUY_COUNT is reset to 0 for ordinary rows; only a promotion sets a real limit
			// here.
			r.put("LIMIT_BUY_COUNT",0);
			if(promotionProduct!=null&&promotionProduct.size()>0) {
				Record  pp=promotionProduct.find("PRODUCT_ID",r.getString("PRO_ID"));
				// A promotion is laid over the row only when its PROMOTION_PRICE is positive.
				if(pp!=null&&pp.getFloat0("PROMOTION_PRICE")>0) {


					// For VIP promotions a copy is taken before any field is overwritten. The
					// listing thus keeps an ordinary-price copy with ISVIP 0 next to the promoted
					// version, which gets ISVIP 1.
					if (pp.getInt("ISVIP",0)==1)
					{
						Record r1=r.copy();
						productEx.add(r1);
					}
					// The promotion price is formatted with at most two decimals and no trailing
					// zeros, then stored as a string; for example, 12.50 becomes 12.5 and 30.00
					// becomes 30. Ordinary rows keep a float.
					DecimalFormat df2 = new DecimalFormat("##0.##");
					r.put("factPrice", df2.format(pp.getFloat0("PROMOTION_PRICE"))+"");
					r.put("LIMIT_BUY_COUNT",pp.getInt("LIMIT_BUY_COUNT"));
					// SORT becomes the smaller of Q1 and Q2 plus 100; for example, Q1 5 and Q2 3
					// give 103.
					r.put("SORT", (pp.getInt("Q1")>pp.getInt("Q2")? (pp.getInt("Q2")+100):(pp.getInt("Q1")+100)));
					r.put("ispromotion", 1);
					// Hour, Minute and Second are formatted to a fixed length of 2, replacing the
					// 00 defaults; Seconds keeps the raw number.
					r.put("Hour",  RandomUtils.toFixdLengthString(pp.getInt("hour"),2));
					r.put("Minute", RandomUtils.toFixdLengthString(pp.getInt("minute"),2));
					r.put("Second", RandomUtils.toFixdLengthString(pp.getInt("second"),2));
					r.put("Seconds", pp.getInt("seconds"));
					r.put("ISVIP", pp.getInt("ISVIP",0));
					if(!pp.getString("DETAIL_TEMPLATE_FILE","").isEmpty())
						r.put("DETAIL_TEMPLATE_FILE", pp.getString("DETAIL_TEMPLATE_FILE",""));
					if(!pp.getString("LIST_TEMPLATE_FILE","").isEmpty())
						r.put("LIST_TEMPLATE_FILE", pp.getString("LIST_TEMPLATE_FILE",""));
					r.put("PROMOTION_ID", pp.getInt("PROMOTION_ID",0));
					// Promotion pictures replace PIC_ADDR1 to 5 even when they are empty. Empty
					// slots are then filled from the product's own pictures below, because that
					// loop only writes keys that are still empty.
					r.put("PIC_ADDR1", pp.getString("PIC_ADDR1",""));
					r.put("PIC_ADDR2", pp.getString("PIC_ADDR2",""));
					r.put("PIC_ADDR3", pp.getString("PIC_ADDR3",""));
					r.put("PIC_ADDR4", pp.getString("PIC_ADDR4",""));
					r.put("PIC_ADDR5", pp.getString("PIC_ADDR5",""));

				}
			}
		}

		// VIP copies are appended after the main pass so the picture and tag steps below treat
		// them like any other row.
		product.addAll(productEx);

		for (Record r : product) {
			// 增加商品图片
			String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
					+ r.getString("PRO_ID") + "'";
			// For every row, VIP copies included, the product's picture with the highest pic_id
			// per type is fetched; products with a VIP copy are therefore queried twice.
			RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, null);
			for (Record pic : rs) {
				// 增加"_O."后缀，取生产原图，而非缩略图
				String picStr = pic.getString("PIC_ADDR") + "_O."+ pic.getString("EXP_NAME");
				if (!picStr.isEmpty()) {
					// 获取反向代理地址
					picStr = getImageServerPath(picStr);
				}
				// Existing values win, so slots already set from a promotion keep their picture.
				if(r.getString("PIC_ADDR" + pic.getString("PIC_TYPE"),"").isEmpty())
					r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);

				// The MEMO fallback to MEMO_DETAIL sits inside the picture loop, so it only
				// happens for products that have at least one picture.
				if(r.getString("MEMO").isEmpty()&&!r.getString("MEMO_DETAIL").isEmpty())
				{
					r.put("MEMO", r.getString("MEMO_DETAIL"));
				}
			}
			//标签卡片化
			String otherName="";
			// Tags separated by ; become span cards. For example, new;hot gives <span
			// class="tag">new</span><span class="tag">hot</span>; copied VIP rows are converted
			// too.
			for(String s:r.getString("PRO_OTHER_NAME").split(";"))
			{
				otherName+="<span class=\"tag\">"+s+"</span>";
			}
			r.put("PRO_OTHER_NAME",otherName);
		}
		// Rows are ordered by the SORT values set above, so promoted items move relative to
		// ordinary ones according to Q1, Q2 and the +1000 offset.
		return product.sort("SORT", true);
	}

	/**
	 * 获取月份计划
	 */
	@Override
	public RecordSet getWechatProductRegularList()
	{
		// Picks products listed in t_mall_regular_product whose CHANNEL_TYPE has bit 1 set (3 and
		// 5 match, 4 does not) and that are active, shown and not deleted.
		String sql = "select * from t_sys_product where PRO_ID IN  (SELECT PRODUCT_ID FROM t_mall_regular_product where CHANNEL_TYPE&1=1) " +
				" AND PRO_STATE=1 and SHOW_STATE=1 and DELETE_TIME is null order by SORT";
		RecordSet product = getSqlExecutor().executeRecordSet(sql,null);
		int sort = 0;
		for (Record r : product) {
			r.put("factPrice", r.getFloat0("PRO_PRICE"));
			r.put("ispromotion", 0);
			r.put("Hour", "00");
			r.put("Minute", "00");
			r.put("Second", "00");
			r.put("Seconds", "00");
			// Picture type 0 loads the picture with the highest id of every type into PIC_ADDRn
			// keys, filling only keys that are still empty.
			r=getProductPic(r.getString("PRO_ID"),r,0);

			// Unlike getWechatProductList, the memo fallback here runs for every row whether or
			// not it has pictures.
			if(r.getString("MEMO").isEmpty()&&!r.getString("MEMO_DETAIL").isEmpty())
			{
				r.put("MEMO", r.getString("MEMO_DETAIL"));
			}
			//标签卡片化
			String otherName="";
			for(String s:r.getString("PRO_OTHER_NAME").split(";"))
			{
				otherName+="<span class=\"tag\">"+s+"</span>";
			}
			r.put("PRO_OTHER_NAME",otherName);
		}
		return product.sort("SORT", true);
	}

    /**
     * 获取满减商品方法
     * @param fullCutId
     */
    @Override
    public RecordSet getWechatFullCutProductList(String fullCutId) {
        // An empty full-cut id returns an empty set without querying.
        if(fullCutId.isEmpty())return new RecordSet();
        // Only full-cut details with GROUP_TYPE 4 are joined, which matches single products in
        // this file, and only active products are returned.
        String sql = "select t1.* from  t_sys_product t1 inner join t_mall_fullcut_detail t2 on t1.PRO_ID=t2.PRODUCT_ID and t2.GROUP_TYPE=4\n" +
                "where t2.FULL_CUT_ID='"+sqlEscape(fullCutId)+"' and t1.PRO_STATE=1  order by t1.SORT";
        RecordSet product = getSqlExecutor().executeRecordSet(sql,null);
        int sort = 0;
        for (Record r : product) {
            r.put("factPrice", r.getFloat0("PRO_PRICE"));
            r.put("ispromotion", 0);
            r.put("Hour", "00");
            r.put("Minute", "00");
            r.put("Second", "00");
            r.put("Seconds", "00");
            // With human set and type 5, the picture lands under the key picSmall from
            // getProductPic's name table rather than under PIC_ADDR5.
            r=getProductPic(r.getString("PRO_ID"),r,5,true);	//满减无滚动图，直接使用列表页图片

            if(r.getString("MEMO").isEmpty()&&!r.getString("MEMO_DETAIL").isEmpty())
            {
                r.put("MEMO", r.getString("MEMO_DETAIL"));
            }
            //标签卡片化
            String otherName="";
            for(String s:r.getString("PRO_OTHER_NAME").split(";"))
            {
                otherName+="<span class=\"tag\">"+s+"</span>";
            }
            r.put("PRO_OTHER_NAME",otherName);
        }
        return product.sort("SORT", true);
    }

    @Override
    public RecordSet getWechatGroupList() {
        // Each group row carries PRO_NAMES, its members joined as name&nbsp;x&nbsp;count with no
        // separator, plus the module template linked by RELATION_ID. For example, two members give
        // A&nbsp;x&nbsp;2B&nbsp;x&nbsp;1.
        String sql = "select t1.*,t3.PRO_NAMES,t4.* from t_sys_product_group t1  left join (select GROUP_ID,group_concat(CONCAT('',PRO_NAME,'&nbsp;x&nbsp;',PRO_COUNT,'')  SEPARATOR '') PRO_NAMES from t_sys_group_product group by GROUP_ID) t3 on t1.GROUP_ID=t3.GROUP_ID\n" +
                " left join t_mall_module_template t4 on t1.GROUP_ID=t4.RELATION_ID where t1.SHOW_STATE=1 and `STATUS`=1 and t1.DELETE_TIME is null order by SORT";
        RecordSet group=getSqlExecutor().executeRecordSet(sql,null);
        RecordSet promotionProduct= GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0,"");//促销（预售）
        // Only current promotions on groups (PRODUCT_TYPE 2) are laid over these rows.
        promotionProduct=promotionProduct.find0("PRODUCT_TYPE",2);
        RecordSet groupEx=new RecordSet();
        int sort = 0;
        for(Record r : group)
        {
            // Defaults mirror the product list but start from SALE_PRICE, and Seconds is the
            // number 0 here rather than the string 00.
            r.put("factPrice", r.getFloat0("SALE_PRICE"));
            r.put("ispromotion", 0);
            r.put("Hour", "00");
            r.put("Minute", "00");
            r.put("Second", "00");
            r.put("Seconds", 0);
            r.put("SORT", r.getInt("SORT")+1000);
            r.put("PROMOTION_ID", 0);
            r.put("ISVIP",0);

            //获取图片
            String sqlpic = "select PRO_ID as GROUP_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
                    + r.getString("GROUP_ID") + "'";
            // Group pictures are stored under the group id and go to PIC_ADDRn like product
            // pictures, replacing any value of the same name from the joined template row.
            RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, null);
            for (Record pic : rs) {
                String picStr = pic.getString("PIC_ADDR") + "_O."
                        + pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = getImageServerPath(picStr);
                }
                r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
            }
            //获取套装图片
            sqlpic = "select PRO_ID as GROUP_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
                    + r.getString("MODULE_TEMPLATE_ID") + "'";
            // Pictures of the linked module template map type 1 to BLANK8 and type 2 to BLANK9;
            // other types are ignored.
            RecordSet rsModule = getSqlExecutor().executeRecordSet(sqlpic, null);
            for (Record pic : rsModule) {
                String picStr = pic.getString("PIC_ADDR") + "_O."
                        + pic.getString("EXP_NAME");
                if (!picStr.isEmpty()) {
                    picStr = getImageServerPath(picStr);
                }
                if(pic.getInt("PIC_TYPE")==1){
                    r.put("BLANK8", picStr);
                }else if(pic.getInt("PIC_TYPE")==2){
                    r.put("BLANK9", picStr);
                }
            }

            if(promotionProduct!=null&&promotionProduct.size()>0) {
                Record  pp=promotionProduct.find("PRODUCT_ID",r.getString("GROUP_ID"));
                if(pp!=null&&pp.getFloat0("PROMOTION_PRICE")>0) {
                    // As for products, a VIP promotion leaves an ordinary copy. Here it is taken
                    // after the group's pictures are set but before the promotion overlay.
                    if (pp.getInt("ISVIP",0)==1)
                    {
                        Record r1=r.copy();
                        groupEx.add(r1);
                    }
                    DecimalFormat df2 = new DecimalFormat("##0.##");
                    r.put("factPrice", df2.format(pp.getFloat0("PROMOTION_PRICE"))+"");
                    // Groups also expose the promotion's ORIGIN_PRICE, formatted like factPrice.
                    r.put("ORIGIN_PRICE", df2.format(pp.getFloat0("ORIGIN_PRICE"))+"");
                    r.put("LIMIT_BUY_COUNT",pp.getInt("LIMIT_BUY_COUNT"));
                    r.put("SORT", (pp.getInt("Q1")>pp.getInt("Q2")? (pp.getInt("Q2")+100):(pp.getInt("Q1")+100)));
                    r.put("ispromotion", 1);
                    r.put("Hour",  RandomUtils.toFixdLengthString(pp.getInt("hour"),2));
                    r.put("Minute", RandomUtils.toFixdLengthString(pp.getInt("minute"),2));
                    r.put("Second", RandomUtils.toFixdLengthString(pp.getInt("second"),2));
                    r.put("Seconds", pp.getInt("seconds"));
                    r.put("ISVIP", pp.getInt("ISVIP",0));
                    if(!pp.getString("DETAIL_TEMPLATE_FILE","").isEmpty())
                        r.put("DETAIL_TEMPLATE_FILE", pp.getString("DETAIL_TEMPLATE_FILE",""));
                    if(!pp.getString("LIST_TEMPLATE_FILE","").isEmpty())
                        r.put("LIST_TEMPLATE_FILE", pp.getString("LIST_TEMPLATE_FILE",""));
                    r.put("PROMOTION_ID", pp.getInt("PROMOTION_ID",0));
                    // Unlike products, only non-empty promotion pictures replace the group's own,
                    // and only in slots 1 to 4.
                    if(!pp.getString("PIC_ADDR1","").isEmpty())
                        r.put("PIC_ADDR1", pp.getString("PIC_ADDR1"));
                    if(!pp.getString("PIC_ADDR2","").isEmpty())
                        r.put("PIC_ADDR2", pp.getString("PIC_ADDR2"));
                    if(!pp.getString("PIC_ADDR3","").isEmpty())
                        r.put("PIC_ADDR3", pp.getString("PIC_ADDR3"));
                    if(!pp.getString("PIC_ADDR4","").isEmpty())
                        r.put("PIC_ADDR4", pp.getString("PIC_ADDR4"));

                    // A module template tied to the promotion id itself takes over all of its
                    // columns via putAll, replacing values from the template joined for the group.
                    String sqlPromotionModule = "select * from t_mall_module_template where relation_id = '" + pp.getString("PROMOTION_ID")+"' limit 1";
                    Record promotionModule = getSqlExecutor_Read().executeRecord(sqlPromotionModule);
                    if(promotionModule != null && promotionModule.getString("MODULE_TEMPLATE_ID") != null){
                        r.putAll(promotionModule);
                        //设置套装详情链接
                        if(!"#".equals(r.getString("DETAIL_TEMPLATE_FILE"))){
                            r.put("BLANK10","/group/"+pp.getString("PRODUCT_ID")+".html");
                        }else{
                            r.put("BLANK10","javascript:void(0)");
                        }

                        //获取套装促销图片
                        sqlpic = "select PRO_ID as GROUP_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
                                + r.getString("MODULE_TEMPLATE_ID") + "'";
                        // Pictures are reloaded for the promotion's template id so that BLANK8 and
                        // BLANK9 match it.
                        rsModule = getSqlExecutor().executeRecordSet(sqlpic, null);
                        for (Record pic : rsModule) {
                            String picStr = pic.getString("PIC_ADDR") + "_O."
                                    + pic.getString("EXP_NAME");
                            if (!picStr.isEmpty()) {
                                picStr = getImageServerPath(picStr);
                            }
                            if(pic.getInt("PIC_TYPE")==1){
                                r.put("BLANK8", picStr);
                            }else if(pic.getInt("PIC_TYPE")==2){
                                r.put("BLANK9", picStr);
                            }
                        }
                    }
                }
            }

            //标签卡片化
            String otherName="";
            // Group tags become plain span elements without the tag class used for products.
            for(String s:r.getString("GROUP_OTHER_NAME").split(";"))
            {
                otherName+="<span>"+s+"</span>";
            }
            r.put("GROUP_OTHER_NAME",otherName);
        }
        // VIP copies are appended only after the loop. They therefore keep their pre-promotion
        // fields, and their tags are not converted to spans.
        group.addAll(groupEx);
        return group.sort("SORT", true);
    }

	/***
	 * 获取商品详情
	 * @param productId
     */
	@Override
	public Record getWechatProductDetail(String productId)
	{
		// The detail record is first looked up in the cache under the HomePage_productDetail key.
		Record product=(Record) SpyMemcachedUtil.getInstance().get(EhcacheKeyConstants.HomePage_productDetail);
		if(product==null) {
			// On a cache miss, the product is joined with its type 2 picture having the highest
			// pic_id, adding raw PIC_ADDR and EXP_NAME columns without the proxy step.
			String sql = "select t1.*,t2.PIC_ADDR,t2.EXP_NAME" +
					" from t_sys_product t1" +
					" left join (";
			sql += "select PRO_ID,PIC_ADDR,EXP_NAME from t_sys_product_pic";
			sql += " where pic_id in(select max(pic_id) pic_id from t_sys_product_pic where PIC_TYPE=2 group by PRO_ID)";
			sql += ")";
			sql += " t2 on t1.PRO_ID=t2.PRO_ID where t1.PRO_ID='" + sqlEscape(productId) + "' order by SORT";
			product = getSqlExecutor().executeRecord(sql, null);
		}
		return product;
	}
	@Override
	public Record buildProductFile(String productId,String groupId) {
		Record rtn = new Record();
		// The lists are fetched through GlobalLogics, and each is rendered to files under the root
		// path from wechat.html.location.root.
		RecordSet product= GlobalLogics.getMallProductLogic().getWechatProductList();
		RecordSet group=GlobalLogics.getMallProductLogic().getWechatGroupList();
		RecordSet productRegular= GlobalLogics.getMallProductLogic().getWechatProductRegularList();
		GlobalLogics.getMallScrollPicLogic().getEnableScrollPic(ScrollPicConstants.SiteType.WechatMall, ScrollPicConstants.PicType.HomePage);
		boolean r = buildListProduct(product);
		r = buildListGroup(group);
		r = buildListProductRegular(productRegular);
		// status is 1 when the last build, the regular list, wrote its file, because r is
		// reassigned after each build.
		rtn.put("status",r?1:0);
		return rtn;
	}

	@Override
	public Record buildReleaseProductFile(String systemId) {
		Record rtn = new Record();
		RecordSet product= GlobalLogics.getMallProductLogic().getWechatProductList();
		RecordSet group=GlobalLogics.getMallProductLogic().getWechatGroupList();
		RecordSet productRegular= GlobalLogics.getMallProductLogic().getWechatProductRegularList();
        // An empty full-cut id makes getWechatFullCutProductList return an empty set, so
        // buildFullCutProduct has no fragment to write and returns false.
        RecordSet productFullCut= GlobalLogics.getMallProductLogic().getWechatFullCutProductList("");
		GlobalLogics.getMallScrollPicLogic().getEnableScrollPic(ScrollPicConstants.SiteType.WechatMall, ScrollPicConstants.PicType.HomePage);
		String webPath = "";
		boolean r = false;
		// With systemId all, every release system from querySystemAll gets the four lists under
		// its WEB_PATH plus a slash; otherwise only the system with that id does.
		if("all".equals(systemId)){
			RecordSet systems = GlobalLogics.getMallReleaseLogic().querySystemAll(null).getRecordSet("DATAS");
			for (Record system : systems) {
				r = buildReleaseListProduct(product,system.getString("WEB_PATH")+"/");
				r = buildReleaseListGroup(group,system.getString("WEB_PATH")+"/");
				r = buildReleaseListProductRegular(productRegular,system.getString("WEB_PATH")+"/");
                r = buildFullCutProduct(productFullCut,system.getString("WEB_PATH")+"/");
			}
		}else{
			webPath = GlobalLogics.getMallReleaseLogic().getSystem(null,systemId).getString("WEB_PATH")+"/";
			r = buildReleaseListProduct(product,webPath);
			r = buildReleaseListGroup(group,webPath);
			r = buildReleaseListProductRegular(productRegular,webPath);
            r = buildFullCutProduct(productFullCut,webPath);
		}
		// As in buildProductFile, status reflects only the last build call made.
		rtn.put("status",r?1:0);
		return rtn;
	}

	@Override
    public RecordSet getIndexPro() {
        // Reads the whole saved index order table, one row per placed item.
        String sql = "SELECT ID,PRO_ID,PRO_NAME,ORDER_NUM FROM t_mall_page_index";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getIndexFile(String systemId) {
        Record rtn = new Record();
        RecordSet products= GlobalLogics.getMallProductLogic().getWechatProductList();
        RecordSet groups=GlobalLogics.getMallProductLogic().getWechatGroupList();
        RecordSet indexPros= GlobalLogics.getMallProductLogic().getIndexPro();
        Map<String,Record> indexProsMap = new HashMap<String,Record>();
        RecordSet returnSet = new RecordSet();
        Record r;
        for(Record indexPro : indexPros){
            // Saved index entries are keyed by PRO_ID, which holds a product id or, for promoted
            // items, a promotion id.
            indexProsMap.put(indexPro.getString("PRO_ID"),indexPro);
        }
        int i = 0;
		System.out.println("_+_+_+_+_"+products.toString());
		for(Record product : products){
            r = new Record();
			if(product.getInt("ispromotion") == 1){
                // For promoted products the record's PRO_ID is replaced by the promotion id, so
                // the lookup and output below use the promotion id. This also changes the record
                // inside the fetched product list.
                product.put("PRO_ID",product.getInt("PROMOTION_ID"));
                r.put("PRO_CX","P1");
			}else{
			    r.put("PRO_CX","P0");
            }
            // Items already saved keep their ORDER_NUM and new ones are numbered after them. For
            // example, with 3 saved entries the first new item gets 3 and the next gets 4.
            if(indexProsMap.size() > 0 && indexProsMap.keySet().contains(product.getString("PRO_ID"))){
                r.put("PRO_ID",product.getString("PRO_ID"));
                r.put("PRO_NAME",product.getString("PRO_NAME"));
                // PRO_PIC is the first non-null of PIC_ADDR1 to 4, otherwise empty.
                r.put("PRO_PIC",product.get("PIC_ADDR1") != null ? product.get("PIC_ADDR1").toString():(product.get("PIC_ADDR2") != null ? product.get("PIC_ADDR2").toString():(product.get("PIC_ADDR3") != null ? product.get("PIC_ADDR3").toString():(product.get("PIC_ADDR4") != null ? product.get("PIC_ADDR4").toString():""))));
                r.put("ORDER_NUM",indexProsMap.get(product.getString("PRO_ID")).getString("ORDER_NUM"));
                returnSet.add(r);
            }else{
                r.put("PRO_ID",product.getString("PRO_ID"));
                r.put("PRO_NAME",product.getString("PRO_NAME"));
                r.put("PRO_PIC",product.get("PIC_ADDR1") != null ? product.get("PIC_ADDR1").toString():(product.get("PIC_ADDR2") != null ? product.get("PIC_ADDR2").toString():(product.get("PIC_ADDR3") != null ? product.get("PIC_ADDR3").toString():(product.get("PIC_ADDR4") != null ? product.get("PIC_ADDR4").toString():""))));
                r.put("ORDER_NUM",indexProsMap.size()+i);
                i++;
                returnSet.add(r);
            }
        }
        for(Record group : groups){
            r = new Record();
            // Only promoted groups are listed, under their promotion id. Ordinary groups only get
            // a PRO_CX value on a record that is never added.
            if(group.getInt("ispromotion") == 1){
                group.put("GROUP_ID",group.getInt("PROMOTION_ID"));
                r.put("PRO_CX","G1");
                if(indexProsMap.size() > 0 && indexProsMap.keySet().contains(group.getString("GROUP_ID"))){
                    r.put("PRO_ID",group.getString("GROUP_ID"));
                    r.put("PRO_NAME",group.getString("GROUP_NAME"));
                    // Group pictures are taken from PIC_ADDR4 down to PIC_ADDR1, then PIC_ADDR_O.
                    r.put("PRO_PIC",group.get("PIC_ADDR4") != null ? group.get("PIC_ADDR4").toString():(group.get("PIC_ADDR3") != null ? group.get("PIC_ADDR3").toString():(group.get("PIC_ADDR2") != null ? group.get("PIC_ADDR2").toString():(group.get("PIC_ADDR1") != null ? group.get("PIC_ADDR1").toString():(group.get("PIC_ADDR_O") != null ? group.get("PIC_ADDR_O").toString():"")))));
                    r.put("ORDER_NUM",indexProsMap.get(group.getString("GROUP_ID")).getString("ORDER_NUM"));
                    returnSet.add(r);
                }else{
                    r.put("PRO_ID",group.getString("GROUP_ID"));
                    r.put("PRO_NAME",group.getString("GROUP_NAME"));
                    r.put("PRO_PIC",group.get("PIC_ADDR4") != null ? group.get("PIC_ADDR4").toString():(group.get("PIC_ADDR3") != null ? group.get("PIC_ADDR3").toString():(group.get("PIC_ADDR2") != null ? group.get("PIC_ADDR2").toString():(group.get("PIC_ADDR1") != null ? group.get("PIC_ADDR1").toString():(group.get("PIC_ADDR_O") != null ? group.get("PIC_ADDR_O").toString():"")))));
                    r.put("ORDER_NUM",indexProsMap.size()+i);
                    i++;
                    returnSet.add(r);
                }
            }else{
                r.put("PRO_CX","G0");
            }
        }
        return returnSet;
    }

    @Override
    public Boolean buildIndexFile(String systemId, HashMap<String, HashMap<String, String>> pros) {
        Record rtn = new Record();
        // pros maps each product or promotion id to its PRO_NAME and ORDER_NUM. ORDER_NUM is the
        // slot of that item's HTML in the generated list, so the map must cover every listed
        // product and promoted group with distinct slots from 0 to size minus 1.
        RecordSet products= GlobalLogics.getMallProductLogic().getWechatProductList();
        RecordSet groups=GlobalLogics.getMallProductLogic().getWechatGroupList();
        String proArray[];
        String proArrayVIP[];
        System.out.println("[build index 0 pros : " + pros.toString());
        try {

			String p;
			String pVIP;
            if("all".equals(systemId)){
                RecordSet systems = GlobalLogics.getMallReleaseLogic().querySystemAll(null).getRecordSet("DATAS");
                for (Record system : systems) {
                    // Both arrays are sized by pros. A slot number outside that range, or a listed
                    // id missing from pros, throws, and the outer catch returns false.
                    proArray = new String[pros.size()];
                    proArrayVIP = new String[pros.size()];
                    String webPath = system.getString("WEB_PATH")+"/";
                    System.out.println(pros.toString());
                    System.out.println(pros.size());
                    System.out.println(proArray.length);
                    for(Record product : products){
						// Both fragments are rendered for every product, and each call also
						// rewrites that product's detail page as a side effect.
						p = buildIndexProductString(product,webPath);
						pVIP = buildVIPIndexProductString(product,webPath);
                        if(product.getInt("ispromotion") == 1){
                            // Promoted products find their slot by promotion id and put the
                            // standard fragment in both lists. Ordinary products put the
                            // VIP-template fragment in the VIP list.
                            proArray[Integer.valueOf(String.valueOf(pros.get(product.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                            proArrayVIP[Integer.valueOf(String.valueOf(pros.get(product.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                        }else{
                            proArray[Integer.valueOf(String.valueOf(pros.get(product.getString("PRO_ID")).get("ORDER_NUM")))] = p;
                            proArrayVIP[Integer.valueOf(String.valueOf(pros.get(product.getString("PRO_ID")).get("ORDER_NUM")))] = pVIP;
                        }
                    }
                    for(Record group : groups){
                        // Groups take a slot only when promoted, and the same fragment serves both
                        // lists.
                        p = buildIndexGroupString(group,webPath);
                        if(group.getInt("ispromotion") == 1){
                            proArray[Integer.valueOf(String.valueOf(pros.get(group.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                            proArrayVIP[Integer.valueOf(String.valueOf(pros.get(group.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    // Slots are concatenated in slot order. A slot nobody filled is null, and
                    // StringBuilder appends it as the text null.
                    for(String proA : proArray){
                        sb.append(proA);
                    }
                    System.out.println("[build index 1 proArray : " + sb.toString());

                    StringBuilder sbVIP = new StringBuilder();
                    for(String proA : proArrayVIP){
                        sbVIP.append(proA);
                    }
                    System.out.println("[build index 1 proArray : " + sbVIP.toString());


                    // Each system gets template/proslist.html and template/vipproslist.html, each
                    // deleted and rewritten. An IOException is printed and the loop moves on to
                    // the next system.
                    String toFile = webPath+"template/proslist.html";
                    String toFileVIP = webPath+"template/vipproslist.html";
                    try{
                        if (FileUtils.fileExists(toFile)) {
                            FileUtils.fileDelete(toFile);
                        }
                        FileUtils.fileWrite(toFile, "UTF-8", sb.toString());

                        if (FileUtils.fileExists(toFileVIP)) {
                            FileUtils.fileDelete(toFileVIP);
                        }
                        FileUtils.fileWrite(toFileVIP, "UTF-8", sbVIP.toString());
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }else{
                // Single-system branch: the same assembly as above for that system's WEB_PATH, but
                // each file is written in its own try so one failure does not block the other.
                proArray = new String[pros.size()];
                proArrayVIP = new String[pros.size()];
                String webPath = GlobalLogics.getMallReleaseLogic().getSystem(null,systemId).getString("WEB_PATH")+"/";
                log.error(pros.toString());
                System.out.println(pros.size());
                System.out.println(proArray.length);
                for(Record product : products){
					p = buildIndexProductString(product,webPath);
					pVIP = buildVIPIndexProductString(product,webPath);
                    if(product.getInt("ispromotion") == 1){
                        proArray[Integer.valueOf(String.valueOf(pros.get(product.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                        proArrayVIP[Integer.valueOf(String.valueOf(pros.get(product.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                    }else{
                        proArray[Integer.valueOf(String.valueOf(pros.get(product.getString("PRO_ID")).get("ORDER_NUM")))] = p;
                        proArrayVIP[Integer.valueOf(String.valueOf(pros.get(product.getString("PRO_ID")).get("ORDER_NUM")))] = pVIP;
                    }
                }
                for(Record group : groups){
                    p = buildIndexGroupString(group,webPath);
                    if(group.getInt("ispromotion") == 1){
                        proArray[Integer.valueOf(String.valueOf(pros.get(group.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                        proArrayVIP[Integer.valueOf(String.valueOf(pros.get(group.getString("PROMOTION_ID")).get("ORDER_NUM")))] = p;
                    }
                }
                StringBuilder sb = new StringBuilder();
                for(String proA : proArray){
                    sb.append(proA);
                }
				log.error("[build index 1 proArray : " + sb.toString());

                StringBuilder sbVIP = new StringBuilder();
                for(String proA : proArrayVIP){
                    sbVIP.append(proA);
                }
				log.error("[build index 1 proArray : " + sbVIP.toString());

                String toFile = webPath+"template/proslist.html";
                try{
                    if (FileUtils.fileExists(toFile)) {
                        FileUtils.fileDelete(toFile);
                    }
                    FileUtils.fileWrite(toFile, "UTF-8", sb.toString());
                }catch (IOException e){
					log.error(e.toString());
                    e.printStackTrace();
                }

                String toFileVIP = webPath+"template/vipproslist.html";
                try{
                    if (FileUtils.fileExists(toFileVIP)) {
                        FileUtils.fileDelete(toFileVIP);
                    }
                    FileUtils.fileWrite(toFileVIP, "UTF-8", sbVIP.toString());
                }catch (IOException e){
					log.error(e.toString());
                    e.printStackTrace();
                }
            }
            log.error("[build index 5 insertSql : begin");
            // The saved index is then replaced: all rows are deleted and pros is inserted as one
            // multi-row statement with generated ids. This step runs only if building the files
            // raised no exception.
            String delSql = "delete from t_mall_page_index";
            getSqlExecutor().executeUpdate(delSql);
            StringBuilder insertSql = new StringBuilder("insert into t_mall_page_index(ID,PRO_ID,PRO_NAME,ORDER_NUM) values ");
            for(String proId : pros.keySet()){
               insertSql.append("('").append(RandomUtils.generateId()).append("','").append(sqlEscape(proId)).append("','").append(sqlEscape(pros.get(proId).get("PRO_NAME"))).append("',").append(Integer.valueOf(String.valueOf(pros.get(proId).get("ORDER_NUM")))+"),");
            }
            // Removes the comma after the last value tuple.
            insertSql.deleteCharAt(insertSql.lastIndexOf(","));
			log.error("[build index 6 insertSql : " + insertSql);
            getSqlExecutor().executeUpdate(insertSql.toString());
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the template, product and group folders from the root path into every release system
     * whose RELEASE_TYPE is 2. A failed copy is logged, the remaining folders of that system are
     * skipped and the next system is tried.
     */
    private void copyModuleFileToGraySystem(){
	    String path = GlobalConfig.get().getString("wechat.html.location.root","");
	    RecordSet systems = GlobalLogics.getMallReleaseLogic().querySystemAll(null).getRecordSet("DATAS");
	    if(systems != null){
	        for(Record s : systems){
	            if(s.getInt("RELEASE_TYPE") == 2){
	                File f1 = new File(path + "template");
	                File f2 = new File(s.getString("WEB_PATH")+"/template");
	                File f3 = new File(path + "product");
	                File f4 = new File(s.getString("WEB_PATH")+"/product");
	                File f5 = new File(path + "group");
	                File f6 = new File(s.getString("WEB_PATH")+"/group");
	                try {
	                    FileUtils2.copyFolder(f1, f2);
	                    FileUtils2.copyFolder(f3, f4);
	                    FileUtils2.copyFolder(f5, f6);
						log.info(f1+" "+f2);
	                } catch (IOException e) {
	                    e.printStackTrace();
						log.debug(e.getLocalizedMessage());
	                }
	            }
	        }
	    }
    }

	/**
	 * Renders all products into per-product detail pages and one combined list file under the root
	 * path. Returns true only if at least one list fragment was written.
	 */
	private boolean buildListProduct(RecordSet product) {
		String path=GlobalConfig.get().getString("wechat.html.location.root","");
		String file = path+"module/list/product.html";
		String detailFile = path+"module/product/productdetail.html";
		String resultFile = path+"template/product.html";
		final String backupFile = path+"template/back/product_" + DateUtils.nowMillis() +".html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		// Nothing is built unless the default list template module/list/product.html exists.
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				final String file2 = detailFile;
				Record productModule = null;
				for(Record p : product){
					String c;
					String f;
					// A row's LIST_TEMPLATE_FILE, relative to the root path, overrides the list
					// template; a missing file falls back to the default.
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");
					tempFile = p.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+p.getString("DETAIL_TEMPLATE_FILE","");
					// A missing custom detail template falls back to file1, the list template, not
					// to the default detail template.
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String detail = FileUtils.fileRead(tempFile,"UTF-8");
					// The detail page is filled with ProductModule.getListProduct data in mode 3,
					// while the list fragment below uses mode 1.
					c = ProductModule.getDataFromModule(ProductModule.getListProduct(p, 3),detail,p);
					f = path+"product/"+p.getString("PRO_ID")+".html";
					// Rows with ISVIP 1, the promoted VIP versions, get a page with the _vip
					// suffix. That way they do not overwrite the page written for the ordinary
					// copy of the same product.
					if(p.getInt("ISVIP")==1){
						f = path+"product/"+p.getString("PRO_ID")+"_vip.html";
					}
					if (FileUtils.fileExists(f)) {
						FileUtils.fileDelete(f);
					}
					FileUtils.fileWrite(f, "UTF-8", c);

					productModule = ProductModule.getListProduct(p, 1);
					result.append(ProductModule.getDataFromModule(productModule,content,p));
				}
				// The combined file is replaced only when at least one fragment was produced. An
				// IOException anywhere stops the loop, leaves pages already written in place and
				// returns false.
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Group version of buildListProduct: default template group_promotion.html, detail pages at
	 * group/<GROUP_ID>.html, modes 4 and 2, and combined output template/group.html.
	 */
	private boolean buildListGroup(RecordSet group) {
		String path=GlobalConfig.get().getString("wechat.html.location.root","");
		String file = path+"module/list/group_promotion.html";
		String detailFile = path+"module/group/groupdetail.html";
		String resultFile = path+"template/group.html";
		final String backupFile = path+"template/back/group_" + DateUtils.nowMillis() +".html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				final String file2 = detailFile;
				Record groupModule = null;
				for(Record p : group){
					String c;
					String f;
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");
					tempFile = p.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+p.getString("DETAIL_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String detail = FileUtils.fileRead(tempFile,"UTF-8");
					c = ProductModule.getDataFromModule(ProductModule.getListProduct(p, 4),detail,p);
					f = path+"group/"+p.getString("GROUP_ID")+".html";
					if (FileUtils.fileExists(f)) {
						FileUtils.fileDelete(f);
					}
					FileUtils.fileWrite(f, "UTF-8", c);

					groupModule = ProductModule.getListProduct(p, 2);
					result.append(ProductModule.getDataFromModule(groupModule,content,p));
				}
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}


	/**
	 * Builds only the combined regular list template/mouthly_list.html under the given system
	 * path, mode 5 per product, with no detail pages.
	 */
	private boolean buildReleaseListProductRegular(RecordSet products,String path)
	{
		String file = path+"module/list/mouthly_list.html";
		String resultFile = path+"template/mouthly_list.html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				Record productModule = null;
				for(Record p : products){
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");

					productModule = ProductModule.getListProduct(p, 5);
					result.append(ProductModule.getDataFromModule(productModule,content,p));
				}
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Release version of buildListProduct working under the given system path, with
	 * module/list/product_old.html as the default list template.
	 */
	private boolean buildReleaseListProduct(RecordSet product,String path) {
		String file = path+"module/list/product_old.html";
		String detailFile = path+"module/product/productdetail.html";
		String resultFile = path+"template/product.html";
		final String backupFile = path+"template/back/product_" + DateUtils.nowMillis() +".html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				final String file2 = detailFile;
				Record productModule = null;
				for(Record p : product){
					String c;
					String f;
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");
					tempFile = p.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+p.getString("DETAIL_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String detail = FileUtils.fileRead(tempFile,"UTF-8");
					c = ProductModule.getDataFromModule(ProductModule.getListProduct(p, 3),detail,p);
					f = path+"product/"+p.getString("PRO_ID")+".html";
					if(p.getInt("ISVIP")==1){
						f = path+"product/"+p.getString("PRO_ID")+"_vip.html";
					}
					if (FileUtils.fileExists(f)) {
						FileUtils.fileDelete(f);
					}
					FileUtils.fileWrite(f, "UTF-8", c);

					productModule = ProductModule.getListProduct(p, 1);
					result.append(ProductModule.getDataFromModule(productModule,content,p));
				}
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Release version of buildListGroup working under the given system path with the same
	 * templates and outputs.
	 */
	private boolean buildReleaseListGroup(RecordSet group,String path) {
		String file = path+"module/list/group_promotion.html";
		String detailFile = path+"module/group/groupdetail.html";
		String resultFile = path+"template/group.html";
		final String backupFile = path+"template/back/group_" + DateUtils.nowMillis() +".html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				final String file2 = detailFile;
				Record groupModule = null;
				for(Record p : group){
					String c;
					String f;
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");
					tempFile = p.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+p.getString("DETAIL_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String detail = FileUtils.fileRead(tempFile,"UTF-8");
					c = ProductModule.getDataFromModule(ProductModule.getListProduct(p, 4),detail,p);
					f = path+"group/"+p.getString("GROUP_ID")+".html";
					if (FileUtils.fileExists(f)) {
						FileUtils.fileDelete(f);
					}
					FileUtils.fileWrite(f, "UTF-8", c);

					groupModule = ProductModule.getListProduct(p, 2);
					result.append(ProductModule.getDataFromModule(groupModule,content,p));
				}
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Root-path version of buildReleaseListProductRegular, reading the path from
	 * wechat.html.location.root.
	 */
	private boolean buildListProductRegular(RecordSet products)
	{
		String path=GlobalConfig.get().getString("wechat.html.location.root","");
		String file = path+"module/list/mouthly_list.html";
		String resultFile = path+"template/mouthly_list.html";
		StringBuilder result = new StringBuilder();
		boolean r = false;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				Record productModule = null;
				for(Record p : products){
					String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
					if(!FileUtils.fileExists(tempFile)) tempFile = file1;
					String content = FileUtils.fileRead(tempFile,"UTF-8");

					productModule = ProductModule.getListProduct(p, 5);
					result.append(ProductModule.getDataFromModule(productModule,content,p));
				}
				if(result.length() > 0){
					if (FileUtils.fileExists(resultFile)) {
						FileUtils.fileDelete(resultFile);
					}
					FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
					r = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

    /**
     * Renders one product's list fragment for the index and writes its detail page as a side
     * effect. Returns null when the default list template is missing or reading or writing fails.
     */
    private String buildIndexProductString(Record product,String path) {
        String file = path+"module/list/product.html";
        String detailFile = path+"module/product/productdetail.html";
        String r = null;
        if (FileUtils.fileExists(file)) {
            try {
                final String file1 = file;
                final String file2 = detailFile;
                String c;
                String f;
                String tempFile = product.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+product.getString("LIST_TEMPLATE_FILE","");
                if(!FileUtils.fileExists(tempFile)) tempFile = file1;
                String content = FileUtils.fileRead(tempFile,"UTF-8");
                tempFile = product.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+product.getString("DETAIL_TEMPLATE_FILE","");
                if(!FileUtils.fileExists(tempFile)) tempFile = file1;
                String detail = FileUtils.fileRead(tempFile,"UTF-8");
                c = ProductModule.getDataFromModule(ProductModule.getListProduct(product, 3),detail,product);
                f = path+"product/"+product.getString("PRO_ID")+".html";
                if(product.getInt("ISVIP")==1){
                    f = path+"product/"+product.getString("PRO_ID")+"_vip.html";
                }
                if (FileUtils.fileExists(f)) {
                    FileUtils.fileDelete(f);
                }
                FileUtils.fileWrite(f, "UTF-8", c);

                Record productModule = ProductModule.getListProduct(product, 1);
                r = ProductModule.getDataFromModule(productModule,content,product);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return r;
    }


	/**
	 * VIP variant: always uses module/list/vipproduct.html, ignoring LIST_TEMPLATE_FILE, with list
	 * mode 6. It rewrites the same detail page as buildIndexProductString.
	 */
	private String buildVIPIndexProductString(Record product,String path) {
		String file = path+"module/list/vipproduct.html";
		String detailFile = path+"module/product/productdetail.html";
		String r = null;
		if (FileUtils.fileExists(file)) {
			try {
				final String file1 = file;
				final String file2 = detailFile;
				String c;
				String f;
				String tempFile = file1;
				if(!FileUtils.fileExists(tempFile)) tempFile = file1;
				String content = FileUtils.fileRead(tempFile,"UTF-8");
				tempFile = product.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+product.getString("DETAIL_TEMPLATE_FILE","");
				if(!FileUtils.fileExists(tempFile)) tempFile = file1;
				String detail = FileUtils.fileRead(tempFile,"UTF-8");
				c = ProductModule.getDataFromModule(ProductModule.getListProduct(product, 3),detail,product);
				f = path+"product/"+product.getString("PRO_ID")+".html";
				if(product.getInt("ISVIP") == 1){
					f = path+"product/"+product.getString("PRO_ID")+"_vip.html";
				}
				if (FileUtils.fileExists(f)) {
					FileUtils.fileDelete(f);
				}
				FileUtils.fileWrite(f, "UTF-8", c);

				Record productModule = ProductModule.getListProduct(product, 6);
				r = ProductModule.getDataFromModule(productModule,content,product);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

    /**
     * Group fragment for the index, writing the group detail page as a side effect. Returns null
     * when the template is missing or reading or writing fails.
     */
    private String buildIndexGroupString(Record group,String path) {
        String file = path+"module/list/group_promotion.html";
        String detailFile = path+"module/group/groupdetail.html";
        String r = null;
        if (FileUtils.fileExists(file)) {
            try {
                final String file1 = file;
                final String file2 = detailFile;
                Record groupModule = null;
                String c;
                String f;
                String tempFile = group.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+group.getString("LIST_TEMPLATE_FILE","");
                if(!FileUtils.fileExists(tempFile)) tempFile = file1;
                String content = FileUtils.fileRead(tempFile,"UTF-8");
                tempFile = group.getString("DETAIL_TEMPLATE_FILE","").isEmpty() ? file2 : path+group.getString("DETAIL_TEMPLATE_FILE","");
                if(!FileUtils.fileExists(tempFile)) tempFile = file1;
                String detail = FileUtils.fileRead(tempFile,"UTF-8");
                c = ProductModule.getDataFromModule(ProductModule.getListProduct(group, 4),detail,group);
                f = path+"group/"+group.getString("GROUP_ID")+".html";
                if (FileUtils.fileExists(f)) {
                    FileUtils.fileDelete(f);
                }
                FileUtils.fileWrite(f, "UTF-8", c);
                groupModule = ProductModule.getListProduct(group, 2);
                r = ProductModule.getDataFromModule(groupModule,content,group);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return r;
    }
	/**
	 * @param groupId
	 *            ： 组合商品ID
	 * @return 组合商品详情列表
	 */
	@Override
	public List<t_sys_group_product> getGroupProducts(String groupId) {
		// Member rows of a group, mapped onto t_sys_group_product with a cache argument of 300.
		String sql = "select "+t_sys_group_product.allFields+" from t_sys_group_product where GROUP_ID='" + sqlEscape(groupId) + "'";
		return getSqlExecutorExtend_Read().queryList(t_sys_group_product.class, sql, 300);
	}

	/**
	 *
	 * @param groupId
	 *            ： 组合商品ID
	 * @return 组合商品详情列表
	 */
	@Override
	public RecordSet getProductsByGroupId(String groupId,int quantity){
		// QUANTITY is the member's PRO_COUNT times the ordered quantity; for example, 2 per group
		// and 3 groups give 6. Each row also carries the member's state, unit price and transport
		// type, which splitFlashProduct uses.
		String sql = "select t2.PRO_STATE,t1.PRO_ID PRODUCT_ID,t2.PRO_NAME PRODUCT_NAME,t2.PRO_PRICE UNIT_PRICE,t1.PRO_COUNT*"+quantity+" QUANTITY,t2.TRANSPORT_TYPE " +
				" from t_sys_group_product t1" +
				" INNER JOIN t_sys_product t2" +
				" on t1.pro_id=t2.pro_id " +
				" where t1.GROUP_ID='" + sqlEscape(groupId) + "'";
		return getSqlExecutor_Read().executeRecordSet(sql,60);
	}

	/**
	 * Returns the first price rule that applies, in this order: promotion, long-period discount,
	 * activity price, flash-buy group split price, store price, VIP-day single-item discount. If
	 * none applies, originPrice is returned unchanged.
	 */
	@Override
	public float getProductPrice(String userId, String productId, float originPrice,CacheItemType cacheItemType) {
		//促销商品价格
	    if((cacheItemType.getTypeId()==3||!cacheItemType.getPromotionProductId().isEmpty())&&cacheItemType.getChannelId()!=128) {
			// Promotion pricing applies for type 3 or when a promotion product id is set, except
			// on channel 128. The promotion is looked up by promotion id and product id when a
			// promotion id is known, otherwise by product alone.
			Record promotion = new Record();
			if(StringUtil.isNotEmpty(cacheItemType.getPromotionId()))
				promotion = GlobalLogics.getMallPromotionLogic().getPromotionProduct(cacheItemType.getPromotionId(), productId);
			else
				promotion = GlobalLogics.getMallPromotionLogic().getPromotionProduct(productId);
            // With no matching promotion record, control falls through to the later rules.
            if (promotion.size()>0) {
            	// If the user holds the VIP right named by the promotion and it is one of the two
            	// discount rights, the price is ORIGIN_PRICE scaled by RIGHT_DATA percent (default
            	// 100) and rounded to two decimals. For example, 120 at 85 gives 102. Otherwise
            	// PROMOTION_PRICE is used.
            	Record vipRight = GlobalLogics.getMallVipLogic().checkVipRightByType(userId,promotion.getString("VIP_RIGHT_TYPE", ""));
				if("1".equals(vipRight.getString("HAS_RIGHT",""))){
					if(MallVipConstants.VipRight.RIGHT_XINPINCHANGXIAN.equals(promotion.getString("VIP_RIGHT_TYPE", ""))){
						Float afterPrice = promotion.getFloat0("ORIGIN_PRICE")*vipRight.getInt("RIGHT_DATA",100)/100;
						//取小数点后2位
						afterPrice = (float)Math.round(afterPrice*100)/100;
						return afterPrice;
					}else if(MallVipConstants.VipRight.RIGHT_TAOZHUANG_ZHEKOU.equals(promotion.getString("VIP_RIGHT_TYPE", ""))){
						Float afterPrice = promotion.getFloat0("ORIGIN_PRICE")*vipRight.getInt("RIGHT_DATA",100)/100;
						//取小数点后2位
						afterPrice = (float)Math.round(afterPrice*100)/100;
						return afterPrice;
					}
				}
				return promotion.getFloat0("PROMOTION_PRICE");
            }
        }
        //定装定量处理
		if(cacheItemType.getTypeId() == 2){
			// Type 2 reads the long-period config for cacheItemType.getType(). PRICE_MODE 2
			// multiplies originPrice by DISCOUNT without rounding, so 100 at 0.9 gives 90, and a
			// missing DISCOUNT defaults to 1.0. Other modes fall through.
			Record r= GlobalLogics.getMallPromotionLogic().getLongPeriodBuyConfig(cacheItemType.getType());
			if(r.size()>0){
				  if(r.getInt("PRICE_MODE",0)==2){//折扣类型
				  	return originPrice* r.getFloat0("DISCOUNT",1.0f);
				  }
			}
		}
		//活动价格处理
	    if(cacheItemType.getTypeId() ==1||cacheItemType.getTypeId()==5||cacheItemType.getTypeId()==6) {
			// Types 1, 5 and 6 look up an activity of the same type by bind code, with type 1
			// mapped to activity type 3. Only the first activity found is used.
			int activeType=cacheItemType.getTypeId() ;
			if(cacheItemType.getTypeId()==1) activeType=3;
		    RecordSet rs= GlobalLogics.getMallActiveLogic().getActiveByActiveType(activeType,cacheItemType.getBindCode());
		    if(rs.size()>0)
		    {
		        String activeNo=rs.get(0).getString("ACTIVE_NO","");
		        if(!activeNo.isEmpty())
		        {
		            //获取活动关联的产品和价格
					RecordSet products=GlobalLogics.getMallPromotionLogic().getPromotionProductByActiveNo(activeNo);
					// The activity's promotion products are searched for this product id; no match
					// falls through to the later rules.
					Record r= products.find("PRODUCT_ID",productId);
					if(r!=null)
					{
						return r.getFloat0("PROMOTION_PRICE");
					}
		        }
            }
        }
        // In a flash buy inside a group whose split price mode is 1, each member is priced by its
        // own PRO_PRICE. If that price is zero or negative, originPrice is used.
        if(!cacheItemType.getGroupId().isEmpty()&&cacheItemType.getTypeId() == CacheItemConstants.buyCacheKeyType.flashBuy)
		{
			t_sys_product_group productGroup=GlobalLogics.getMallProductLogic().getProductGroup(cacheItemType.getGroupId());
			t_sys_group_product groupProduct= GlobalLogics.getMallProductLogic().getGroupProduct(cacheItemType.getGroupId(),productId);
			if(groupProduct!=null&&productGroup!=null&&productGroup.getSplitPriceMode()==1)
			{
				return groupProduct.getProPrice().floatValue()<=0? originPrice : groupProduct.getProPrice().floatValue();
			}
		}
        // Store payment returns the speed-up price string parsed as a float; a non-numeric value
        // throws NumberFormatException to the caller.
        if(cacheItemType.getTypeId()== CacheItemConstants.buyCacheKeyType.storePay){
		    //处理小程序商铺产品，返回
		    return Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(productId,cacheItemType.getStoreId()));
        }

        //VIP 折扣
		if(GlobalLogics.getMallCustomerLogic().isVipDayNow() && GlobalLogics.getMallCommonLogic().isVip(userId) && cacheItemType.getTypeId()== 0 && StringUtil.isEmpty(cacheItemType.getGroupId())){
			//处理VIP单品折扣
			Record vipRight = GlobalLogics.getMallVipLogic().checkVipRightByType(userId,MallVipConstants.VipRight.RIGHT_DANPIN_ZHEKOU);
			// The VIP-day single-item discount applies only to type 0 purchases outside a group,
			// on a VIP day, for a VIP user with a positive RIGHT_DATA. For example, RIGHT_DATA 80
			// turns 45.5 into 36.4.
			if(vipRight != null && vipRight.getInt("RIGHT_DATA", 0) > 0){
				Float afterPrice = originPrice*vipRight.getInt("RIGHT_DATA",100)/100;
				//取小数点后2位
				afterPrice = (float)Math.round(afterPrice*100)/100;
				return afterPrice;
			}
		}

		// No rule applied, so the incoming price is kept.
		return originPrice;
	}

	/**
	 * 获取商品实际价格
	 * @return 返回商品价格处理
	 */
	@Override
	public float getProductPrice(String productId) {
		// Short form: a current promotion price wins, otherwise the product's PRO_PRICE string is
		// parsed. Returns 0 for an unknown product.
		Record promotion = GlobalLogics.getMallPromotionLogic().getPromotionProduct(productId);
		if (promotion.size()>0)
			return promotion.getFloat0("PROMOTION_PRICE");

		t_sys_product product = getProduct(productId);
		if(product != null)
			return Float.parseFloat(product.getProPrice());

		return 0;
	}

    @Override
    public t_sys_product_group getProductGroup(String groupId) {
        // Loaded by id through queryEntity with a cache argument of 10.
        return queryEntity(t_sys_product_group.class, groupId, true, 10);
    }

    @Override
    public Record queryModuleTemplate(Context ctx, int page, int count) {
        SQLExecutor se = getSqlExecutor_Read();
        // MessageFormat fills the {0} placeholder, first with a count expression and then with the
        // column list.
        String sql0 = "select {0} from t_mall_module_template t1  WHERE 1=1 ";
        Record r = se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"),null);
        int rowNum = (int)r.getInt("COUNT1");
        int page_count = 0;
        // The page count is rows divided by page size, rounded up; for example, 21 rows at 10 per
        // page give 3. count must be positive, because zero makes the modulo throw when rows
        // exist.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        // Prefixes every field with t1.; for example, A,B becomes t1.A,t1.B.
        String soldListColumn = "t1." + t_mall_module_template.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p = 0;
        // Pages 0 and 1 both mean the first page; page 3 at 10 per page starts at offset 20.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql = sql + " LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);

        // CURRENT_PAGE reports 1 for a requested page 0, matching the offset used above.
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Record getModuleTemplate(Context ctx, String moduleTemplateId) {
        return queryIdentity(t_mall_module_template.class, moduleTemplateId);
    }

    @Override
    public Record getModuleTemplateByRelation(Context ctx, String relationType, String relationId) {
        String sql = "SELECT MODULE_TEMPLATE_ID,MODULE_TEMPLATE_NAME,BLANK1,BLANK2,BLANK3,BLANK4,BLANK5,BLANK6,BLANK7,BLANK8,BLANK9," +
                "BLANK10,BLANK11,BLANK12,BLANK13,BLANK14,BLANK15,BLANK16,BLANK17,BLANK18,BLANK19,BLANK20 " +
                "FROM t_mall_module_template " +
                "WHERE RELATION_TYPE = '"+sqlEscape(relationType)+"' AND RELATION_ID = '"+sqlEscape(relationId)+"' limit 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public ServiceResult saveModuleTemplate(t_mall_module_template moduleTemplate) {
        ServiceResult sr = null;
        // A non-empty id updates the existing template. Otherwise a new string id is generated and
        // set on the entity before insert, so the caller's object holds the new id afterwards.
        if (moduleTemplate.getModuleTemplateId() != null && !"".equals(moduleTemplate.getModuleTemplateId())) {
            sr = updateIdentity(t_mall_module_template.class, moduleTemplate);
        } else {
            moduleTemplate.setModuleTemplateId(RandomUtils.generateStrId());
            sr = insertIdentity(t_mall_module_template.class, moduleTemplate);
        }
        return sr;
    }

    @Override
    public Boolean deleteModuleTemplate(String moduleTemplateId) {
        ServiceResult result = deleteIdentity(t_mall_module_template.class, moduleTemplateId);
        return result.success();
    }

    @Override
    public Record queryModuleTemplateAll(Context ctx) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_module_template t1  WHERE 1=1";
        String soldListColumn = "t1." + t_mall_module_template.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Full-cut list built like the regular list: template module/list/fullcut_list.html, mode 5,
     * output template/fullcut_list.html. Returns true only if something was written.
     */
    private boolean buildFullCutProduct(RecordSet products,String path) {
        String file = path+"module/list/fullcut_list.html";
        String resultFile = path+"template/fullcut_list.html";
        StringBuilder result = new StringBuilder();
        boolean r = false;
        if (FileUtils.fileExists(file)) {
            try {
                final String file1 = file;
                Record productModule = null;
                for(Record p : products){
                    String tempFile = p.getString("LIST_TEMPLATE_FILE","").isEmpty() ? file1: path+p.getString("LIST_TEMPLATE_FILE","");
                    if(!FileUtils.fileExists(tempFile)) tempFile = file1;
                    String content = FileUtils.fileRead(tempFile,"UTF-8");

                    productModule = ProductModule.getListProduct(p, 5);
                    result.append(ProductModule.getDataFromModule(productModule,content,p));
                }
                if(result.length() > 0){
                    if (FileUtils.fileExists(resultFile)) {
                        FileUtils.fileDelete(resultFile);
                    }
                    FileUtils.fileWrite(resultFile, "UTF-8", result.toString());
                    r = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return r;
    }


	@Override
	public RecordSet getMiniProgramProductList(Context ctx) {
		// The list is served from the cache only while it holds a non-empty set; an empty result
		// is rebuilt on each call.
		RecordSet product=(RecordSet) SpyMemcachedUtil.getInstance().get("getMiniProgramProductList_product");
		if(product!=null&&product.size()>0)
			return product;

		// Mini-program products are those whose CHANNEL_TYPE has bit 4 set, with PRO_TYPE_ID 1,
		// that are active, shown and not deleted.
		String sql = "select t1.* from t_sys_product t1" +
				" inner join t_mall_regular_product t2 on t1.pro_id=t2.PRODUCT_ID" +
				" where (t2.CHANNEL_TYPE &4=4) and t1.PRO_STATE=1 and t1.SHOW_STATE=1 and t1.PRO_TYPE_ID=1 and t1.DELETE_TIME is null" +
				" order by SORT";
		product =getSqlExecutor_Read().executeRecordSet(sql, null);
		for (Record r : product) {
			r.put("factPrice", r.getFloat0("PRO_PRICE"));
			// All five picture slots are cleared first, so every row has the keys even without
			// pictures.
			r.put("PIC_ADDR1", "");
			r.put("PIC_ADDR2", "");
			r.put("PIC_ADDR3", "");
			r.put("PIC_ADDR4", "");
			r.put("PIC_ADDR5", "");
		}

		for (Record r : product) {
			String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE,FULL_RELATIVE_URL from t_sys_product_pic" +
					" where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
					+ r.getString("PRO_ID") + "'";

			RecordSet rs = getSqlExecutor_Read().executeRecordSet(sqlpic);
			for (Record pic : rs) {
				String picStr = "";
				if(StringUtils.isNotEmpty(pic.getString("FULL_RELATIVE_URL"))){
					picStr = pic.getString("FULL_RELATIVE_URL");
					if (!picStr.isEmpty()) {
						picStr = ImageMerge.getImageResoure(picStr );
					}
				}else{
					picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
					if (!picStr.isEmpty()) {
						picStr = getImageServerPath(picStr);
					}
				}
				// Unlike getWechatProductList, pictures here overwrite the slot without checking
				// whether it is already set.
				r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);

				if(r.getString("MEMO").isEmpty()&&!r.getString("MEMO_DETAIL").isEmpty())
				{
					r.put("MEMO", r.getString("MEMO_DETAIL"));
				}
			}
		}
		product=product.sort("SORT", true);
		// The sorted list is cached with an expiry argument of 600.
		SpyMemcachedUtil.getInstance().put("getMiniProgramProductList_product",product,600);
		return product;
	}

	@Override
	public RecordSet getMarketOfflineProductList(Context ctx, int isCache) {
		// isCache is used as the item_type of the offline configuration and is part of the cache
		// key, so each item type has its own cached list.
		RecordSet product=(RecordSet) SpyMemcachedUtil.getInstance().get("getMarketOfflineProductList_product"+isCache);
		if(product!=null&&product.size()>0)
			return product;
		String sql = "SELECT product_ids,FACT_PRICE,IS_FIX_PRICE from t_mall_offline_product where item_type="+isCache;
		Record o=getSqlExecutorExtend_Read().executeRecord(sql,100);

		String products="";
		// A single configuration row supplies the product id list and the pricing: with
		// IS_FIX_PRICE 1 every product shows FACT_PRICE, otherwise its own PRO_PRICE.
		int isFixPrice=(int)o.getInt("IS_FIX_PRICE");
		float factPrice=o.getFloat0("FACT_PRICE");
		products=o.getString("product_ids");

		if(!products.isEmpty())
		{
			// A stored list A,B becomes the SQL list 'A','B'. An empty list becomes 1=0, so no
			// products are returned.
			products="'"+products.replace(",","','")+"'";
			products=" and PRO_ID in("+products+")";
		}else {
			products=" and 1=0";
		}
		sql = "select * from t_sys_product where PRO_STATE=1 and PRO_TYPE_ID=1 "+products+" order by SORT";

		product =getSqlExecutor_Read().executeRecordSet(sql, null);
		for (Record r : product) {
			if(isFixPrice==1)
				r.put("factPrice", factPrice);
			else
				r.put("factPrice", r.getFloat0("PRO_PRICE"));
		}

		for (Record r : product) {
			String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic" +
					" where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
					+ r.getString("PRO_ID") + "'";

			RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, null);
			for (Record pic : rs) {
				String picStr = pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
				if (!picStr.isEmpty()) {
					picStr = getImageServerPath(picStr);
				}
				r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);

				if(r.getString("MEMO").isEmpty()&&!r.getString("MEMO_DETAIL").isEmpty())
				{
					r.put("MEMO", r.getString("MEMO_DETAIL"));
				}
			}
		}
		product=product.sort("SORT", true);
		// Cached with an expiry argument of 300 under the key for this item type.
		SpyMemcachedUtil.getInstance().put("getMarketOfflineProductList_product"+isCache,product,300);
		return product;
	}

	@Override
	public Record saveMarketOfflineProduct(Record product) {
		Record rtn=new Record();
		// Input keys are products (comma-separated ids), factPrice, price, itemType (default 9),
		// status (default 1) and isFixPrice.
		String products=product.getString("products","");
		float factPrice=product.getFloat0("factPrice",0);
		product.getString("offlineId","");
		float price=product.getFloat0("price",0);
		int itemType=(int)product.getInt("itemType",9);
		int status=(int)product.getInt("status",1);
		int isFixPrice=product.getBoolean("isFixPrice",false)?1:0;
		// An empty product list is rejected, and a fixed price must be positive when isFixPrice is
		// set.
		if(products.isEmpty()){
			rtn.put("status",0);
			rtn.put("message","请选择商品");
			return rtn;
		}
		if(factPrice<=0&&isFixPrice==1){
			rtn.put("status",0);
			rtn.put("message","实际价格必须大于0.");
			return rtn;
		}
		List<String> sql=new ArrayList<String>();
		// Replaces the configuration of the item type: the delete and the insert with a new
		// generated id run together through updateWithTrans.
		sql.add("delete from t_mall_offline_product where ITEM_TYPE="+itemType);
		sql.add("insert into t_mall_offline_product(OFFLINE_ID,PRODUCT_IDS,FACT_PRICE,PRICE,ITEM_TYPE,STATUS,IS_FIX_PRICE)" +
				" values('"+RandomUtils.generateStrId()+"','"+sqlEscape(products)+"',"+factPrice+","+price+","+itemType+","+status+","+isFixPrice+")");
		ServiceResult result=getSqlExecutorExtend().updateWithTrans(sql);
		// status is 1 on success; message carries the first error message from the result.
		rtn.put("status",result.success()?1:0);
		rtn.put("message",result.getFirstErrorMessage());
		return rtn;
	}

	@Override
	public Record getMarketOfflineProduct() {
		// Reads the item type 9 configuration for editing. When none exists, default values are
		// filled in so the caller gets a complete record.
		String sql = "SELECT * from t_mall_offline_product where item_type=9";
		Record o=getSqlExecutorExtend_Read().executeRecord(sql);
		String[] products=new String[0];
		if(o.size()>0)
		{
			products=o.getString("PRODUCT_IDS").split(",");
		}
		else
		{
			o.put("OFFLINE_ID","");
			o.put("PRICE",0);
			o.put("FACT_PRICE",0);
			o.put("ITEM_TYPE",9);
			o.put("STATUS",1);
		}
		String ps="";
		if(!o.getString("PRODUCT_IDS","").isEmpty())
		{
			// Listed products are the active ones plus any configured ids, so configured products
			// stay visible even after they are disabled.
			ps="'"+o.getString("PRODUCT_IDS").replace(",","','")+"'";
			ps=" or PRO_ID in("+ps+")";
		}else {
			ps=" or 1=0";
		}
		sql = "select PRO_ID,PRO_NAME,PRO_PRICE,PRO_STATE,PRO_TYPE_ID from t_sys_product" +
				" where (PRO_STATE=1 and PRO_TYPE_ID=1 and delete_time is null) "+ps+" order by SORT";

		RecordSet product =getSqlExecutor_Read().executeRecordSet(sql, null);

		// Each configured id found in the product list is marked with checked set to 1.
		for(String s : products){
			Record r=product.find("PRO_ID",s);
			if(r.size()>0)
				r.put("checked",1);
			else
				r.put("checked",0);
		}
		// The raw PRODUCT_IDS column is replaced by the product list under the key products.
		o.removeColumns("PRODUCT_IDS");
		o.put("products",product);
		return o;
	}

    @Override
    public Record getProReserve(String user_id, String proId, String proType) {
        // Only reservations still waiting for notification (IS_SEND 1) are returned for the user
        // and product.
        String sql = "SELECT ID,CUSTOMER_ID,PRO_ID,PRO_TYPE,IS_SEND,CREATE_TIME FROM t_mall_product_reserve WHERE CUSTOMER_ID = '"+sqlEscape(user_id)+"' AND PRO_ID = '"+sqlEscape(proId)+"' AND IS_SEND = 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public Record getProReserveCountByProId(String proId){
        // Counts every reservation of the product, sent or not, under _COUNT.
        String sql = "SELECT COUNT(1) AS _COUNT FROM t_mall_product_reserve WHERE PRO_ID = '"+sqlEscape(proId)+"'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public void saveProductReserve(String user_id, String proId, String proType) {
        String sql = "SELECT ID,CUSTOMER_ID,PRO_ID,PRO_TYPE,IS_SEND,CREATE_TIME FROM t_mall_product_reserve WHERE CUSTOMER_ID = '"+sqlEscape(user_id)+"' AND PRO_ID = '"+sqlEscape(proId)+"'";
        Record r = getSqlExecutor_Read().executeRecord(sql);
        // A first reservation inserts a row with IS_SEND 1. A repeat sets IS_SEND back to 1 so the
        // user is notified again.
        if(r == null || StringUtils.isEmpty(r.getString("ID",""))){
            sql = "INSERT INTO t_mall_product_reserve(CUSTOMER_ID,PRO_ID,PRO_TYPE,IS_SEND) VALUES ('"+sqlEscape(user_id)+"','"+sqlEscape(proId)+"','"+sqlEscape(proType)+"','1')";
        }else{
            sql = "UPDATE t_mall_product_reserve SET IS_SEND = 1 WHERE CUSTOMER_ID = '"+sqlEscape(user_id)+"' AND PRO_ID = '"+sqlEscape(proId)+"'";
        }
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public RecordSet queryProReserve() {
    	// PRO_TYPE selects the name source: 2 reads the group name, 5 the activity name, anything
    	// else the product name. RESERVE_NUM counts pending reservations and TOTAL_NUM all
    	// reservations per PRO_ID.
    	String sql = "SELECT PRO_ID,\n" +
		"IF(PRO_TYPE = 2,(SELECT GROUP_NAME FROM t_sys_product_group WHERE GROUP_ID = PRO_ID),(IF(PRO_TYPE = 5,(SELECT ACTIVE_NAME FROM t_mall_active WHERE ACTIVE_NO = PRO_ID),(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = a.PRO_ID))))PRO_NAME," +
		"PRO_TYPE,\n" +
    	"(SELECT COUNT(ID) FROM t_mall_product_reserve WHERE PRO_ID = a.PRO_ID AND IS_SEND = 1 ) AS RESERVE_NUM,\n" +
    	"COUNT(ID) AS TOTAL_NUM FROM t_mall_product_reserve a GROUP BY PRO_ID";
    	return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public void sendProReserveTemplateMessage(String proId) {
        // Collects the product's pending reservations with each customer's channel id and
        // nickname, and the item name chosen by PRO_TYPE as in queryProReserve.
        String sql = "SELECT t1.CUSTOMER_ID,t1.PRO_ID,t2.CHANNEL_CUSTOMER_ID,t2.NICK_NAME,\n" +
        "IF(PRO_TYPE = 2,(SELECT GROUP_NAME FROM t_sys_product_group WHERE GROUP_ID = t1.PRO_ID),(IF(PRO_TYPE = 5,(SELECT ACTIVE_NAME FROM t_mall_active WHERE ACTIVE_NO = t1.PRO_ID),(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = t1.PRO_ID))))PRO_NAME  \n" +
        "FROM t_mall_product_reserve t1 LEFT JOIN t_mall_customer t2 ON t1.CUSTOMER_ID = t2.CUSTOMER_ID \n"+
        "WHERE IS_SEND = 1 AND t1.PRO_ID = '"+sqlEscape(proId)+"'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        // A pool of 10 threads is created but receives one task, which sends the messages one by
        // one. shutdown lets that task finish while this method returns at once.
        ExecutorService pool = Executors.newFixedThreadPool(10);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for(Record r : rs){
                    sendProReserveMessage(r);
                }
            }
        });
        pool.shutdown();
    }

    @Override
    public void sendProReserveMessage(Record user) {

        // Users without a channel customer id or without an item name are skipped.
        if(user == null || StringUtils.isEmpty(user.getString("CHANNEL_CUSTOMER_ID","")) || StringUtils.isEmpty(user.getString("PRO_NAME","")))
            return;

        try{
            TemplateProReserveMessage templateMessage = new TemplateProReserveMessage();
            // The template configuration row is read by message id with a cache argument of 300;
            // without that row nothing is sent.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID = "+ TemplateProReserveMessage.message_id,300);
            if(message.size()>0){
                templateMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                templateMessage.setToUser(user.getString("CHANNEL_CUSTOMER_ID",""));
                templateMessage.setUrl(message.getString("URL","http://mall.example"));

                TemplateData frist = new TemplateData();
                frist.setColor(message.getString("TOP_COLOR"));
                String nickName = "用户";
                if(!StringUtils.isEmpty(user.getString("NICK_NAME",""))) nickName = user.getString("NICK_NAME","");
                // The {nickname} placeholder in the FIRST text is replaced by the user's nickname,
                // or by the default 用户 when it is empty.
                String fristText = message.getString("FIRST").replace("{nickname}",nickName);
                frist.setValue(fristText);
                templateMessage.setFirst(frist);

                TemplateData remark = new TemplateData();
                remark.setColor(message.getString("BOTTOM_COLOR"));
                remark.setValue(message.getString("REMARK"));
                templateMessage.setRemark(remark);

                TemplateData d1 = new TemplateData();
                d1.setColor("#000");
                d1.setValue(user.getString("PRO_NAME",""));//完善名称
                templateMessage.setKeyword1(d1);

                TemplateData d2 = new TemplateData();
                d2.setColor("#000");
                d2.setValue("限量1套");
                templateMessage.setKeyword2(d2);

                // Only a successful send clears the reservation. IS_SEND becomes 0 for this
                // customer, limited to this product when PRO_ID is present, otherwise for all of
                // the customer's reservations.
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(templateMessage,user.getString("CHANNEL_CUSTOMER_ID",""),message.getString("URL","http://mall.example"),message.getString("TOP_COLOR"));
                log.debug("用户："+user.getString("CHANNEL_CUSTOMER_ID","")+"   订单支付成功模板消息,发送："+b);
                if(b){
                    String sql = "UPDATE t_mall_product_reserve SET IS_SEND = 0 WHERE CUSTOMER_ID = '"+sqlEscape(user.getString("CUSTOMER_ID",""))+"'";
                    if(!StringUtils.isEmpty(user.getString("PRO_ID","")))
                        sql += " AND PRO_ID = '"+sqlEscape(user.getString("PRO_ID",""))+"'";
                    getSqlExecutor().executeUpdate(sql);
                }
            }


        }catch(Exception e){
            // Any exception is printed and the reservation stays pending for a later send.
            e.printStackTrace();
        }
    }

	@Override
	public Boolean sendProReserveMessageTest(t_mall_customer customer) {
        // Sends a sample reservation message to one customer with a fixed item name. Returns the
        // send result, or false when the customer is null, the template row is missing or an
        // exception occurs.
        if(customer == null) {
			return false;
        }
		Record user = new Record();
		user.set("CHANNEL_CUSTOMER_ID",customer.getChannelCustomerId());
		user.set("NICK_NAME",customer.getNickName());
		user.set("PRO_NAME","膳魔师家庭装");
		try{
			TemplateProReserveMessage templateMessage = new TemplateProReserveMessage();
			Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID = "+ TemplateProReserveMessage.message_id,300);
			if(message.size()>0){
			    templateMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                templateMessage.setToUser(user.getString("CHANNEL_CUSTOMER_ID",""));
                templateMessage.setUrl(message.getString("URL","http://mall.example"));

				TemplateData frist = new TemplateData();
				frist.setColor(message.getString("TOP_COLOR"));
				String nickName = "用户";
				if(!StringUtils.isEmpty(user.getString("NICK_NAME",""))) nickName = user.getString("NICK_NAME","");
				String fristText = message.getString("FIRST").replace("{nickname}",nickName);
				frist.setValue(fristText);
				templateMessage.setFirst(frist);

				TemplateData remark = new TemplateData();
				remark.setColor(message.getString("BOTTOM_COLOR"));
				remark.setValue(message.getString("REMARK"));
				templateMessage.setRemark(remark);

				TemplateData d1 = new TemplateData();
				d1.setColor("#000");
				d1.setValue(user.getString("PRO_NAME",""));//完善名称
				templateMessage.setKeyword1(d1);

				TemplateData d2 = new TemplateData();
				d2.setColor("#000");
				d2.setValue("限量1套");
				templateMessage.setKeyword2(d2);
				boolean b =
				JwTemplateMessageAPI.sendTemplateMsg(templateMessage,user.getString("CHANNEL_CUSTOMER_ID",""),message.getString("URL","http://mall.example"),message.getString("TOP_COLOR"));
				log.debug("用户："+user.getString("CHANNEL_CUSTOMER_ID","")+"   订单支付成功模板消息,发送："+b);
				return b;
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getProductPic(String productId, int picType) {
		// Loads every picture of the given type in CREATE_TIME order and returns the first one,
		// passed through the proxy. Returns null when the product has none.
		List<String> list=new ArrayList<>();
		// 增加商品图片
		String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where  PRO_ID='" + sqlEscape(productId) + "' and PIC_TYPE="+ picType +" ORDER  BY CREATE_TIME";
		RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, 600);
		for (Record pic : rs) {
			// 增加"_O."后缀，取生产原图，而非缩略图
			String picStr = pic.getString("PIC_ADDR") + "_O."	+ pic.getString("EXP_NAME");
			if (!picStr.isEmpty()) {
				// 获取反向代理地址
				picStr = getImageServerPath(picStr);
			}
			list.add(picStr);
		}
		if(list!=null&&list.size()>0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * 商品图片
	 */
	@Override
	public Record getProductPic(String productId,Record product,int picType)
	{
		return  getProductPic(productId,product,picType,false);
	}

	@Override
	public Record getProductPic(String productId,Record product,int picType,Boolean human) {
		// Index n of picArr is the key used for picture type n when human is true; for example,
		// type 1 is picHead and type 5 is picSmall. Index 0 has an empty name.
		String[] picArr={"","picHead","picList","picYingyang","picLongPeriod","picSmall","picDetailBig","suggest"};
		// 增加商品图片
		String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic" +
				" where pic_id in(select max(pic_id) pic_id from t_sys_product_pic group by PRO_ID,PIC_TYPE) and PRO_ID='"
				+ sqlEscape(productId) + "'";
		// With a non-zero type, only the picture of that type with the highest pic_id is selected,
		// and FULL_RELATIVE_URL is included. Type 0 takes the highest-id picture of every type.
		if(picType!=0)
			sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE,FULL_RELATIVE_URL from t_sys_product_pic" +
					" where pic_id in(select max(pic_id) pic_id from t_sys_product_pic where PIC_TYPE="+picType+" group by PRO_ID,PIC_TYPE) and PRO_ID='"
					+ sqlEscape(productId) + "' and PIC_TYPE="+picType;

		RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, 600);
		// With human set, the target keys are cleared first: all seven for type 0, or the one for
		// the requested type. The fill-if-empty rule below then writes fresh values even over
		// earlier ones.
		if(human){
			if(picType==0)
			{
				for(int i=1;i<picArr.length;i++)
					product.put(picArr[i], "");
			}
			else
				product.put(picArr[picType], "");
		}
		for (Record pic : rs) {
			String picStr = "";
			if(StringUtils.isNotEmpty(pic.getString("FULL_RELATIVE_URL"))){
				picStr = pic.getString("FULL_RELATIVE_URL");
				if (!picStr.isEmpty()) {
					picStr = ImageMerge.getImageResoure(picStr );
				}
			}else{
				// 增加"_O."后缀，取生产原图，而非缩略图
				picStr = pic.getString("PIC_ADDR") + "_O."	+ pic.getString("EXP_NAME");
				if (!picStr.isEmpty()) {
					// 获取反向代理地址
					picStr = getImageServerPath(picStr);
				}
			}
			// Picture types beyond the name table fall back to PIC_ADDRn keys even when human is
			// set.
			if(human&& (pic.getInt("PIC_TYPE")<picArr.length))
			{
				if(  product.getString( picArr[(int)pic.getInt("PIC_TYPE")],"").isEmpty())
					product.put( picArr[(int)pic.getInt("PIC_TYPE")], picStr);
			}
			else {
				// In PIC_ADDRn mode an existing value is kept, which lets promotion pictures set
				// earlier take precedence.
				if(  product.getString( "PIC_ADDR" +pic.getInt("PIC_TYPE"),"").isEmpty())
					product.put("PIC_ADDR" +pic.getInt("PIC_TYPE"), picStr);
			}
		}
		return product;
	}

	@Override
	public List<String> getProductPicList(String productId, int picType) {
		// Unlike getProductPic, every picture of the type is returned in CREATE_TIME order, not
		// only the first.
		List<String> list=new ArrayList<>();

		// 增加商品图片
		String sqlpic = "select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where  PRO_ID='" + sqlEscape(productId) + "' and PIC_TYPE="+ picType +" ORDER  BY CREATE_TIME";
		RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, 600);
		for (Record pic : rs) {
			// 增加"_O."后缀，取生产原图，而非缩略图
			String picStr = pic.getString("PIC_ADDR") + "_O."	+ pic.getString("EXP_NAME");
			if (!picStr.isEmpty()) {
				// 获取反向代理地址
				picStr = getImageServerPath(picStr);
			}
			list.add(picStr);
		}

		return list;
	}

	@Override
	public RecordSet getProducts() {
		// All products except gifts (PRO_TYPE_ID 4), with a cache argument of 300.
		String sql="select* from t_sys_product where PRO_TYPE_ID!=4";
		return getSqlExecutor_Read().executeRecordSet(sql,300);
	}

	/**
	 * 小程序获取产品信息V2
	 */
	@Override
	public Record getMiniProgramProductListV2(Context ctx){
		RecordSet rs = getMiniProgramProductList(ctx);
		Record r = Record.of("products", rs);

		// The shopping-cart logic is called with a start price of 90 and a count of 6 on the
		// mini-program channel, and its result fields are merged into the record beside products.
		float beginPrice = 90;
		int count = 6;
		r.putAll(GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(beginPrice,count, ChannelConstants.miniProgram,CacheItemConstants.buyCacheKeyType.miniProgram));
		return r;
	}

	/**
	 * 拆分限时抢购
	 */
	@Override
	public Record splitFlashProduct(String userId, List<GroupProductEntity> products,String cityName) {
		/**
		 * 按组合商品内产品的配送类型拆分
		 * 如果是附加城市，不分单
		 * 返回：
		 * status 0:不分单
		 * status 1:分单
		 * status -1:获取商品出错
		 */
		boolean isAdditionCity = GlobalLogics.getSysSold().checkIfAdditionalCity(cityName);
		List<GroupProductEntity> products1 = new ArrayList<>(); //配送类型1
		List<GroupProductEntity> products2 = new ArrayList<>(); //配送类型2
		// Additional cities are never split: status 0 returns the original list as productlist1.
		if(isAdditionCity){//如果是附加城市，则不分单
			return Record.of("status",0,"productlist1",products,"productlist2",null);
		}
		// Each item is expanded into its member products, with each quantity multiplied by the
		// item quantity.
		for(GroupProductEntity p : products){
			//1、根据产品和数量确定组合商品包含的产品数
			RecordSet groupProductCounts = GlobalLogics.getMallProductLogic().getProductsByGroupId(p.getGroupId(),p.getQuantity());

			//2、如果组合商品同时包含两种配送类型，则拆分成两单
			if(groupProductCounts.find0("TRANSPORT_TYPE",1).size()>0 && groupProductCounts.find0("TRANSPORT_TYPE",2).size() > 0){
				//拆分组合商品数据
				for(Record r : groupProductCounts){
					GroupProductEntity gp;
					try {
						// Members of a mixed group are priced one by one as flash-buy products in
						// the group's context, so split price mode 1 can supply member prices, and
						// each keeps the group id. Any pricing failure returns status -1 with no
						// lists.
						CacheItemType cacheItem=new CacheItemType();
						cacheItem.setGroupId(p.getGroupId());
						cacheItem.setTypeId(CacheItemConstants.buyCacheKeyType.flashBuy);
						gp = GlobalLogics.getMallProductLogic().getBuyProducts(userId,r.getString("PRODUCT_ID"), (int)r.getInt("QUANTITY"),cacheItem);
						gp.setGroupId(p.getGroupId());
					} catch (Exception e) {
						return Record.of("status",-1,"productlist1",null,"productlist2",null);
					}
					// Members go to the first or second list by TRANSPORT_TYPE 1 or 2; other
					// values are left out of both.
					if(r.getInt("TRANSPORT_TYPE") == 1){
						products1.add(gp);
					}
					if(r.getInt("TRANSPORT_TYPE") == 2){
						products2.add(gp);
					}
				}
				// A mixed item moves on to the next item. A non-mixed item returns status 0 with
				// the original, unsplit list straight away.
				continue;
			}

			//3、否则不分单，全部放于第一单
			return Record.of("status",0,"productlist1",products,"productlist2",null);
		}

		// status is 1 only when both lists have items. An empty first list is replaced by the
		// original list, and an empty second list by null.
		return Record.of("status",products1.size()>0&&products2.size()>0?1:0,"productlist1",products1.size()==0?products:products1,"productlist2",products2.size()==0?null:products2);
	}

	/**
	 * 获取组合商品
	 * @param groupId
	 * @param productId
     */
	@Override
	public t_sys_group_product getGroupProduct(String groupId,String productId) {
		// Member row of a group for one product, with a cache argument of 300; getProductPrice
		// uses it for flash-buy split prices.
		String sql ="select "+t_sys_group_product.allFields+" from t_sys_group_product where GROUP_ID='" + sqlEscape(groupId)+ "' and PRO_ID='"+sqlEscape(productId)+"'";
		return getSqlExecutorExtend_Read().query(t_sys_group_product.class, sql, 300);
	}

    @Override
    public RecordSet getEnableProductList(int terminal, String indexNavId,int itemType,String userId) {
        // Products placed on the navigation tab as ITEM_TYPE 4 entries, ordered by tab position
        // and then product SORT, with camel-case aliases for the page builder.
        String sql = "select t1.PRO_ID productId,t1.PRO_TYPE productType,t1.PRO_DW productUnit,t1.PRO_PRICE salePrice, t1.PRO_PRICE price,"+
                "t1.LIMIT_BUY_COUNT limitBuyCount, t1.PRO_NAME productName,t1.PRO_NAME_SX productAliasName,t1.PRO_OTHER_NAME productTagName,"+
                "t2.BUILD_PAGE_ID moduleId,t2.DETAIL_BUILD_PAGE_ID moduleDetailId,  t2.ITEM_TYPE itemType,t2.ITEM_SN itemSn,t1.PRO_TITLE proTitle,t1.PRO_SUMMARY proSummary from t_sys_product t1" +
                " inner join t_mall_index_item t2 on t1.PRO_ID=t2.PRO_ID  where (t1.PRO_STATE=1 and t1.SHOW_STATE=1 and t1.DELETE_TIME IS NULL) and t2.NAV_ID='"+sqlEscape(indexNavId)+"' and t2.ITEM_TYPE=4" +
                " order by t2.ITEM_SN,t1.SORT";
        // The query's cache name is recorded under a fixed list key before the query runs with a
        // cache argument of 200.
        SpyMemcachedUtil.getInstance().push("mirifen_malproductimpl_getenableproductlist","executeRecordSet_"+sql.hashCode());
        RecordSet product = getSqlExecutor().executeRecordSet(sql,200);
        RecordSet productEx=new RecordSet();
        product.addAll(productEx);
        DecimalFormat df2 = new DecimalFormat("##0.00");
        for (Record r : product) {
            // Pictures are added under the named keys such as picHead and picSmall.
            getProductPic(r.getString("productId"),r,0,true);
            r.put("detailUrl","/template/pagebuild/"+GlobalLogics.getMallListingLogic().getItemDetailUrl(terminal,indexNavId,itemType,r.getString("productId")));
            //获取商品价格
            CacheItemType cacheItemType = new CacheItemType();
            // Each sale price is recomputed through getProductPrice, with a fresh CacheItemType on
            // the wechat channel and the list price as the starting price.
            cacheItemType.setChannelId(ChannelConstants.wechat);
            r.set("salePrice",GlobalLogics.getMallProductLogic().getProductPrice(userId,r.getString("productid"),Float.parseFloat(r.getString("salePrice")),cacheItemType));
        }
        return product;
    }

    @Override
    public RecordSet getEnableGroupList(int terminal, String indexNavId,int itemType) {
        // Groups placed on the tab as ITEM_TYPE 2 entries, with named picture keys, a detail URL
        // and an isvipday flag from the current VIP-day state.
        String sql = "select GROUP_ID groupId,GROUP_NAME groupName,SALE_PRICE salePrice,PRICE price,GROUP_UNIT groupUnit," +
                "  GROUP_OTHER_NAME groupTagsName,t1.SUMMARY summary,t2.BUILD_PAGE_ID moduleId,t2.DETAIL_BUILD_PAGE_ID moduleDetailId," +
                "  t2.ITEM_TYPE itemType,t2.ITEM_SN itemSn from t_sys_product_group t1 inner join t_mall_index_item t2 on t1.GROUP_ID=t2.PRO_ID " +
                " where t1.SHOW_STATE=1 and t1.STATUS=1 and t1.DELETE_TIME is null and t2.NAV_ID='"+sqlEscape(indexNavId)+"' and t2.ITEM_TYPE=2" +
                " order by t2.ITEM_SN,t1.SORT";
        SpyMemcachedUtil.getInstance().push("mirifen_malproductimpl_getenablegrouplist","executeRecordSet_"+sql.hashCode());
        RecordSet group=getSqlExecutor().executeRecordSet(sql,200);
        for(Record r : group)
        {
            getProductPic(r.getString("groupId"),r,0,true);
            r.put("detailUrl","/template/pagebuild/"+GlobalLogics.getMallListingLogic().getItemDetailUrl(terminal,indexNavId,itemType,r.getString("groupId")));
            r.put("isvipday", GlobalLogics.getMallCustomerLogic().isVipDayNow()?"isvipday":"notvipday");
        }

        return group;
    }

    @Override
    public RecordSet getRecommendProductList(int channelId, String productId) {
        // All shown products except the current one, each with its type 5 picture under picSmall.
        String sql = "select t1.PRO_ID productId,t1.PRO_TYPE productType,t1.PRO_DW productUnit,t1.PRO_PRICE salePrice, t1.PRO_PRICE price,"+
                "t1.PRO_PRICE_1 vipPrice, t1.PRO_NAME productName,t1.PRO_NAME_SX productAliasName,t1.PRO_OTHER_NAME productTagName " +
                " from t_sys_product t1 " +
                " where (t1.PRO_STATE=1 and t1.SHOW_STATE=1 and t1.DELETE_TIME IS NULL and t1.PRO_ID!='"+sqlEscape(productId)+"') " +
                " order by t1.SORT";
        RecordSet product = getSqlExecutor().executeRecordSet(sql,500);
        RecordSet productEx=new RecordSet();
        product.addAll(productEx);
        for (Record r : product) {
            getProductPic(r.getString("productId"),r,5,true);
        }
        return product;
    }

    @Override
    public RecordSet getIndexNavList() {
        // Navigation tabs for platform ids 1 and 5 with the names of their linked pages, ordered
        // by terminal and position.
        String sql = "SELECT nav.INDEX_NAV_ID,nav.NAV_NAME,nav.NAV_NAME_1,nav.NAV_NAME_2,nav.NAV_NAME_3, nav.NAV_TERMINAL,nav.NAV_SN," +
        		"nav.COUNTDOWN, nav.NAV_ICON,nav.IS_SHOW,nav.CREATE_TIME,nav.CREATE_USER,t1.PAGE_NAME as NAV_PAGE_NAME,t2.PAGE_NAME " +
                " FROM t_mall_index_nav nav left join t_mall_build_page t1 on t1.BUILD_PAGE_ID=nav.NAV_BUILD_PAGE_ID " +
                " left join t_mall_build_page t2 on t2.BUILD_PAGE_ID=nav.BUILD_PAGE_ID " +
				" where nav.platform_id in(1,5) " +
                " ORDER BY nav.NAV_TERMINAL,nav.NAV_SN";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Record getIndexNav(String navId) {
        String sql = "SELECT INDEX_NAV_ID,NAV_NAME,NAV_NAME_1,NAV_NAME_2,NAV_NAME_3,NAV_TERMINAL,NAV_SN,COUNTDOWN, " +
                " NAV_ICON,IS_SHOW,CREATE_TIME,CREATE_USER,NAV_BUILD_PAGE_ID,BUILD_PAGE_ID " +
                " FROM t_mall_index_nav " +
                " WHERE INDEX_NAV_ID = '"+sqlEscape(navId)+"'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public void saveIndexNav(Record r) {
        StringBuilder keyStr = new StringBuilder();
        StringBuilder valueStr = new StringBuilder();
        String sql = "";
        // Without an id, a new one is generated as a string and the row is inserted; with an id,
        // the row is updated.
        if(StringUtils.isEmpty(r.getString("INDEX_NAV_ID","")) ){
            r.put("INDEX_NAV_ID",String.valueOf(RandomUtils.generateId()));
            // Only Integer and String values become columns; other value types are skipped. Keys
            // are used directly as column names, so the record must hold only column keys; for
            // example, NAV_NAME Hot and NAV_SN 2 give columns NAV_NAME,NAV_SN,INDEX_NAV_ID in key
            // order.
            for(String key : r.keySet()){
                if(r.get(key) instanceof Integer){
                    keyStr.append(key).append(",");
                    valueStr.append(r.get(key)).append(",");
                }
                if(r.get(key) instanceof String){
                    keyStr.append(key).append(",");
                    valueStr.append("'").append(sqlEscape((String) r.get(key))).append("',");
                }
            }
            // Drops the trailing comma of both lists.
            keyStr.deleteCharAt(keyStr.length()-1);
            valueStr.deleteCharAt(valueStr.length()-1);
            sql = "INSERT INTO t_mall_index_nav("+keyStr+") VALUES ("+valueStr+")";
        }else{
            // The update sets every Integer or String key, INDEX_NAV_ID included, to its current
            // value.
            for(String key : r.keySet()){
                if(r.get(key) instanceof Integer){
                    keyStr.append(key).append(" = ").append(r.get(key)).append(",");
                }
                if(r.get(key) instanceof String){
                    keyStr.append(key).append(" = ").append("'").append(sqlEscape((String) r.get(key))).append("',");
                }
            }
            keyStr.deleteCharAt(keyStr.length()-1);
            sql = "UPDATE t_mall_index_nav SET "+keyStr+" WHERE INDEX_NAV_ID = '"+sqlEscape(r.getString("INDEX_NAV_ID",""))+"'";
        }
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public void delIndexNav(String index_nav_id) {
        String sql = "DELETE FROM t_mall_index_nav WHERE INDEX_NAV_ID = '"+sqlEscape(index_nav_id)+"'";
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public RecordSet getIndexItemList(String navId) {
            String sql = "SELECT b.INDEX_ITEM_ID,b.NAV_ID,b.ITEM_TYPE,b.PRO_ID,b.ITEM_SN,\n" +
            		"IF(b.ITEM_TYPE = 4,(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = b.PRO_ID),\n" +
            		"IF(b.ITEM_TYPE = 2,(SELECT GROUP_NAME FROM t_sys_product_group WHERE GROUP_ID = b.PRO_ID),\n" +
            		"IF(b.ITEM_TYPE = 5,(SELECT ACTIVE_NAME FROM t_mall_active WHERE ACTIVE_NO = b.PRO_ID),\n" +
            		"IF(b.ITEM_TYPE = 1,(SELECT PROMOTION_NAME FROM t_mall_promotion WHERE PROMOTION_ID = b.PRO_ID),'')))) AS PRO_NAME, c.PAGE_NAME,d.PAGE_NAME as DETAIL_PAGE_NAME" +
            		" FROM t_mall_index_item b"+
            		" left join t_mall_build_page c on b.build_page_id=c.build_page_id "+
            		" left join t_mall_build_page d on b.detail_build_page_id=d.build_page_id"+
            		" WHERE b.NAV_ID = '"+sqlEscape(navId)+"' ORDER BY b.ITEM_SN";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Record getIndexItem(String itemId) {
        String sql = "SELECT INDEX_ITEM_ID,NAV_ID,ITEM_TYPE,PRO_ID,ITEM_SN,BUILD_PAGE_ID,DETAIL_BUILD_PAGE_ID FROM t_mall_index_item WHERE INDEX_ITEM_ID = '"+sqlEscape(itemId)+"'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public void saveIndexItem(Record indexItem) {
        StringBuilder keyStr = new StringBuilder();
        StringBuilder valueStr = new StringBuilder();
        String sql = "";
        // Same insert-or-update scheme as saveIndexNav, applied to t_mall_index_item.
        if(StringUtils.isEmpty(indexItem.getString("INDEX_ITEM_ID","")) ){
            indexItem.put("INDEX_ITEM_ID",String.valueOf(RandomUtils.generateId()));
            for(String key : indexItem.keySet()){
                if(indexItem.get(key) instanceof Integer){
                    keyStr.append(key).append(",");
                    valueStr.append(indexItem.get(key)).append(",");
                }
                if(indexItem.get(key) instanceof String){
                    keyStr.append(key).append(",");
                    valueStr.append("'").append(sqlEscape((String) indexItem.get(key))).append("',");
                }
            }
            keyStr.deleteCharAt(keyStr.length()-1);
            valueStr.deleteCharAt(valueStr.length()-1);
            sql = "INSERT INTO t_mall_index_item("+keyStr+") VALUES ("+valueStr+")";
        }else{
            for(String key : indexItem.keySet()){
                if(indexItem.get(key) instanceof Integer){
                    keyStr.append(key).append(" = ").append(indexItem.get(key)).append(",");
                }
                if(indexItem.get(key) instanceof String){
                    keyStr.append(key).append(" = ").append("'").append(sqlEscape((String) indexItem.get(key))).append("',");
                }
            }
            keyStr.deleteCharAt(keyStr.length()-1);
            sql = "UPDATE t_mall_index_item SET "+keyStr+" WHERE INDEX_ITEM_ID = '"+sqlEscape(indexItem.getString("INDEX_ITEM_ID",""))+"'";
        }
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public void delIndexItem(String index_item_id) {
        String sql = "DELETE FROM t_mall_index_item WHERE INDEX_ITEM_ID = '"+sqlEscape(index_item_id)+"'";
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public void delIndexItemByNavId(String index_nav_id) {
        String sql = "DELETE FROM t_mall_index_item WHERE NAV_ID = '"+sqlEscape(index_nav_id)+"'";
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public Record getProductdDetail(int terminal, String indexNavId,int itemType, String itemId) {
        //1、先判断底层模型是不是有 指定商品明细模型，
        //2、如果有则直接展示
        //3、如果没有则不展示
        RecordSet promotions = new RecordSet();
        Record promotion = new Record();
        // The item must be placed on the given tab with this type and id; otherwise an empty
        // record is returned.
        String sql = "select BUILD_PAGE_ID moduleId,DETAIL_BUILD_PAGE_ID moduleDetailId from  t_mall_index_item where nav_id='"+sqlEscape(indexNavId)+"' and item_type="+itemType+" and pro_id='"+sqlEscape(itemId)+"'";
        Record navItem = getSqlExecutor_Read().executeRecord(sql,200);
        if(navItem.isEmpty()){
            return new Record();
        }

        // For promotion items, the id is looked up among current promotions and replaced by the
        // promoted product id.
        if (itemType == 1) {
            promotions = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0, "","",itemId);
            if (promotions.size() > 0) {
                promotion = promotions.find("PROMOTION_ID", itemId);
                if (promotion != null && promotion.size() > 0) {
                    itemId = promotion.getString("PRODUCT_ID");
                }
            }
        }
        // Only promotion (1) and product (4) items with a non-empty id continue; any other item
        // gives an empty record.
        if(!((itemType==1||itemType==4)&&!itemId.isEmpty())){
            return new Record();
        }

        sql = "select t1.PRO_ID productId,t1.PRO_TYPE productType,t1.PRO_DW productUnit,t1.PRO_PRICE salePrice, t1.PRO_PRICE price,"+
                "t1.PRO_PRICE_1 vipPrice,t1.LIMIT_BUY_COUNT limitBuyCount, t1.PRO_NAME productName,t1.PRO_NAME_SX productAliasName,t1.PRO_OTHER_NAME productTagName," +
                "t1.PRO_SPEC proSpec,t1.period,t1.MEMO_CHUCANG chucang,t1.memo,t1.MEMO_PEILIAO peiliao " +
                " from t_sys_product t1  where (t1.PRO_STATE=1 and t1.SHOW_STATE=1 and t1.DELETE_TIME IS NULL) and t1.pro_id='"+sqlEscape(itemId)+"'";
        Record product=getSqlExecutor_Read().executeRecord(sql,200);
        // Tab context, page-builder ids and non-promotion defaults are set before any promotion
        // overlay.
        product.put("terminal", terminal);
        product.put("indexNavId", indexNavId);
        product.put("itemType", itemType);
    	product.put("moduleId",navItem.getInt("moduleId"));
    	product.put("moduleDetailId",navItem.getInt("moduleDetailId"));
        product.put("isPromotion",0);
        product.put("hour","00");
        product.put("minute","00");
        product.put("second","00");
        product.put("seconds","00");
        product.put("promotionId","");
        product.put("isVip",0);
        //促销信息
        if(promotion!=null&&promotion.size()>0) {
            // A positive promotion price replaces salePrice, formatted to two decimals, and brings
            // along the promotion's limit, countdown, VIP flag and id.
            if (promotion!=null&&promotion.getFloat0("PROMOTION_PRICE")>0) {
                product.put("salePrice", NumberUtils.format(promotion.getFloat0("PROMOTION_PRICE"),2));
                product.put("limitBuyCount", promotion.getInt("LIMIT_BUY_COUNT"));
                product.put("isPromotion", 1);
                product.put("hour", RandomUtils.toFixdLengthString(promotion.getInt("hour"), 2));
                product.put("minute", RandomUtils.toFixdLengthString(promotion.getInt("minute"), 2));
                product.put("second", RandomUtils.toFixdLengthString(promotion.getInt("second"), 2));
                product.put("seconds", promotion.getInt("seconds"));
                product.put("isVip", promotion.getInt("ISVIP", 0));
                product.put("promotionId", promotion.getString("PROMOTION_ID",""));
                //取促销图片
                getProductPic(promotion.getString("PROMOTION_ID",""),product,0,true);
                 //取产品图片（促销中无图片时，作为默认值）
            getProductPic(product.getString("productId"),product,0,true);
            }
        } else {
            //取产品图片
            getProductPic(product.getString("productId"),product,0,true);
        }

        return product;
    }
}
