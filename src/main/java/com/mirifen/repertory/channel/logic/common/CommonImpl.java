/*
 * Answers channel-module lookups for products, province/city/area rows, users, deliverers and
 * partner-node persons, and runs admin cascade deletes of orders, partners and responsible
 * persons. Lookups build SQL text with SqlEx; string arguments pass through esc before being
 * placed inside single quotes. Each delete method first reads the keys it needs, then queues
 * DELETE statements in a list and runs them together through updateWithTrans. adminDeleteOrder
 * calls freeInventory first and goes on only when it returns true. After a successful transaction
 * it also removes the offline order table entry and the stock applications.
 */
package com.mirifen.repertory.channel.logic.common;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.CommonLogic;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.beltabex.service.storage.web.StorageRpcService;

import java.util.ArrayList;
import java.util.List;

public class CommonImpl extends OrmSQLExecutorBase implements CommonLogic, Table {

	/**
	 * Doubles each backslash and each single quote, so the value can sit inside a quoted SQL
	 * literal; for example O'Brien becomes O''Brien and a\b becomes a\\b. Null is returned as
	 * null, and string concatenation then writes the text null between the quotes.
	 */
	private static String esc(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public RecordSet query_product(String PRO_TYPE_ID, String sort) {
		RecordSet r;
		// Only the exact string "true" selects the product list sorted by product state; "TRUE" or
		// any other value uses the order query, and a null sort throws NullPointerException.
		if (sort.equals("true"))
			r = GlobalLogics.getSysProduct().getAllProducts_sortProState(PRO_TYPE_ID);
		else
			r = GlobalLogics.getChannelManage().getOrder().query_product(PRO_TYPE_ID);
		return r;
	}
	
	/**
	 * @Title: query_product_erp_show 
	 * @param PRO_TYPE_ID
	 * @param sort
	 * @return RecordSet    返回类型
	 */
	@Override
	public RecordSet query_product_erp_show(String PRO_TYPE_ID, String sort) {
		RecordSet r;
		// Same branching as query_product, except the non-sorted branch calls the ERP-display
		// variant of the order query.
		if (sort.equals("true"))
			r = GlobalLogics.getSysProduct().getAllProducts_sortProState(PRO_TYPE_ID);
		else
			r = GlobalLogics.getChannelManage().getOrder().query_product_erp_show(PRO_TYPE_ID);
		return r;
	}

	@Override
	public RecordSet query_partner_nodePerson_by_nodeId(String partnerNodeId) {
		// Returns every person row for the node, leaving out rows whose DELETE_TIME has been set.
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_person")
				.where("PARTNER_NODE_ID = '"+esc(partnerNodeId)+"'")
				.and("DELETE_TIME is null")
				.toRecordSet();
	}

	@Override
	public String getCityId_by_name(String cityName) {
		Record r = SqlEx.dql().select("*").from("t_sys_city").where("CITY_NAME ='" + esc(cityName) + "'").toRecord();
		// Returns an empty string rather than null when no city has that name.
		return r == null ? "" : r.getString("CITY_ID");
	}

	/**
	 * 获取真实的瓶数
	 * 
	 * @param PRO_ID
	 * @param BOX_SPEC
	 * @param COUNT
	 * @param OFFLINE_TYPE_ID
	 * @return
	 */
	@Override
	 public int getReallyBoxProCount(String PRO_ID, int BOX_SPEC, int COUNT, String OFFLINE_TYPE_ID) {
		// Looks for a per-product box-spec row matching the spec and one of the offline types;
		// OFFLINE_TYPE_ID is turned into the IN list by Constants.formatString, not by esc.
		Record rec = SqlEx.dql().select("*").from("t_sys_channe_box_spec").where("1=1").and("PRO_ID='" + esc(PRO_ID) + "'").and("BOX_SPEC='" + BOX_SPEC + "'").and("OFFLINE_TYPE_ID IN ("+Constants.formatString(OFFLINE_TYPE_ID)+") ").toRecord();
		// With no matching row, the nominal spec is used: spec 6 and COUNT 3 give 18 bottles.
		if(rec.isEmpty())
			return BOX_SPEC*COUNT;
		// A matching row overrides the spec with its own COUNT: a row COUNT of 12 and COUNT 3 give
		// 36; the multiplication is plain int arithmetic.
		int reallyCount = (int)rec.getInt("COUNT");
		return reallyCount*COUNT;
	}

    @Override
    public Record query_city_by_cityId(String cityId) {

        return SqlEx.dql(300).select("*").from("t_sys_city").where("CITY_ID ='" + esc(cityId) + "'")
                .limit(1).toRecord();
    }

	@Override
	public Record query_city_by_cityName(String cityName) {
		return SqlEx.dql(300).select("*").from("t_sys_city").where("CITY_NAME ='" + esc(cityName) + "'")
				.limit(1).toRecord();
	}

	@Override
	public Record query_area_by_name(String areaName) {
		return SqlEx.dql(300).select("*").from("t_sys_area").where("AREA_NAME ='" + esc(areaName) + "'")
				.limit(1).toRecord();
	}

	@Override
    public Record query_province_by_name(String PROVINCE_NAME) {

        // Unlike the other region lookups, this one runs the built SQL text through the read
        // executor instead of calling toRecord on the builder.
        return getSqlExecutorExtend_Read().executeRecord(SqlEx.dql().select("*").from("t_sys_province")
                .where("PROVINCE_NAME ='" + esc(PROVINCE_NAME) + "'").limit(1).toString());

    }

	@Override
	public Record query_user_by_userId(String uId) {
		return SqlEx.dql().select("*").from("t_users").where("USER_ID = '" + esc(uId) + "'").toRecord();
	}

	@Override
	public RecordSet query_t_mall_deliver() {

		// Only deliverers whose STATUS is 1 are returned.
		return SqlEx.dql().select("*").from("t_mall_deliver").where(" STATUS=1").toRecordSet();
	}


	@Override
	public RecordSet query_city(String provinceId) {

		return SqlEx.dql(300).select("*").from("t_sys_city").where("  PROVINCE_ID = '" + esc(provinceId) + "'").toRecordSet();
	}

	@Override
	public Record query_area_by_areaId(String areaId) {
		return SqlEx.dql(300).select("*").from("t_sys_area").where("  AREA_ID = '" + esc(areaId) + "'").limit(1).toRecord();
	}

	@Override
	public RecordSet query_area(String cityId) {
		return SqlEx.dql(300).select("*").from("t_sys_area").where("CITY_ID = '" + esc(cityId) + "'").toRecordSet();
	}

	@Override
	public RecordSet query_province() {
		return SqlEx.dql(300).select("*").from("t_sys_province").toRecordSet();
	}

	@Override
	public Record query_province_by_provinceId(String provinceId) {
		return SqlEx.dql(300).select("*").from("t_sys_province").where("PROVINCE_ID = '" + esc(provinceId) + "'").toRecord();
	}

	@Override
	public boolean freeInventory(String orderNo) {

		try {
			// Reads the offline order's type, which picks how its inventory occupation is
			// released.
			int occupyType = (int) OrderUtil.getOfflineOrder_by_orderNo(orderNo).getInt("OFFLINE_TYPE_ID");

			// A type of 0 means there is nothing to release, and it is reported as failure.
			if (occupyType == 0) {
				return false;
			}

			boolean free;

			// The type equal to InventoryConfig.channelId uses the channel-specific release; all
			// other types use the general one.
			if (occupyType == InventoryConfig.channelId) {
				
				free = GlobalLogics.getProStorage().freeOccupy_by_channel(orderNo, occupyType);
			} else {
				
				free = GlobalLogics.getProStorage().freeOccupy(orderNo, occupyType);
			}

			return free;

		} catch (Exception e) {

			// Any exception, such as a failed order lookup, is reported as false, which makes
			// adminDeleteOrder stop.
			return false;
		}

	}

	@Override
	public ServiceResult adminDeleteOrder(String orderNo) {
		// The main order number is read before anything is deleted, because several of the tables
		// below are keyed by it rather than by the order number.
		String orderMainNo = GlobalLogics.getChannelManage().getOrder().query_order_by_orderNo(orderNo).getString("ORDER_MAIN_NO");
		String byMain = "ORDER_MAIN_NO ='"+esc(orderMainNo)+"'";
		String byNo = "ORDER_NO ='"+ esc(orderNo)+"'";
		
		// If inventory could not be released, the method returns null instead of a ServiceResult
		// and deletes nothing, so callers must check for null.
		if(!freeInventory(orderNo))
			return null;
		
		// All DELETE statements for the order and its main order go into one list, so
		// updateWithTrans applies them in a single transaction.
		List<String> sqls = new ArrayList<>();
		sqls.add(SqlEx.delete("t_mall_order").where(byNo).toString());
		sqls.add(SqlEx.delete("t_mall_order_main").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_package").where(byNo).toString());
		sqls.add(SqlEx.delete("t_mall_order_package_product").where(byNo).toString());
		sqls.add(SqlEx.delete("t_mall_order_pay").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_pay_record").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_product").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_group_product").where(byNo).toString());
		sqls.add(SqlEx.delete("t_mall_order_memo_pic").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_query").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order_record").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_orderdeliver_record").where(byNo).toString());
		sqls.add(SqlEx.delete("t_sys_product_occupy").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_refund").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_refund_detail").where(byMain).toString());
		sqls.add(SqlEx.delete("t_mall_order").where(byNo).toString());
		sqls.add(SqlEx.delete("t_sys_channe_order").where(byNo).toString());
		sqls.add(SqlEx.delete("t_sys_channe_order_product").where(byNo).toString());
		
		ServiceResult result = getSqlExecutorExtend().updateWithTrans(sqls);
		
		// The follow-up cleanups run only after the transaction succeeds, so a rolled-back delete
		// leaves the offline entry and the stock applications in place.
		if(result.success()){
		    GlobalLogics.getOffline().delete_offlineOrderTable_by_orderNo(orderNo);

		    StorageRpcService storageRpcService = Global.get().getInstance(StorageRpcService.class);
			// 删除订单时，同时删除该订单对应的库存申请
            try {
                storageRpcService.removeStockApplyBySourceCode(orderNo);
            } catch (Exception e) {
                // A failure of the remote stock call is only printed; the successful result is
                // still returned.
                e.printStackTrace();
            }
        }
		
		return result;
	}

	@Override
	public ServiceResult adminDeletePartner(String partnerId) {
		List<String> sqls = new ArrayList<>();
		String byPartnerId = " PARTNER_ID ='"+esc(partnerId)+"'";
		String inOrderNos = null;
		// Collects the partner's distinct order numbers, joined with commas, before the deletes
		// are queued.
		String orderNos = SqlUtils.joinStrUnique(",", SqlEx.dql().select("ORDER_NO").from("t_mall_order").where(byPartnerId).toRecordSet().getStringColumnValue("ORDER_NO"));
		// With no orders, the order-dependent deletes are skipped, so an empty IN list is never
		// built.
		if (!orderNos.isEmpty()){
			inOrderNos = "  ORDER_NO IN ("+orderNos+")";
		}
		sqls.add(SqlEx.delete("t_sys_channe_partner").where(byPartnerId).toString());
		sqls.add(SqlEx.delete("t_sys_channe_partner_address").where(byPartnerId).toString());
		sqls.add(SqlEx.delete("t_sys_channe_partner_discount").where(byPartnerId).toString());
		if(null != inOrderNos){
			sqls.add(SqlEx.delete("t_sys_channe_order_product").where(inOrderNos).toString());
			sqls.add(SqlEx.delete("t_sys_channe_order_update_record").where(inOrderNos).toString());
		}
		return getSqlExecutorExtend().updateWithTrans(sqls);
	}

	@Override
	public ServiceResult adminDeletePerson(String personId) {
		List<String> sqls = new ArrayList<>();

		String inPartnerIds = null;
		String inOrderNos = null;
		
		String byPersonId = "PERSON_ID ='"+ esc(personId) +"'";

		// Partner IDs and order numbers are read before the deletes that remove the rows
		// identifying them.
		String partnerIds = SqlUtils.joinStrUnique(",",sqlExe_ReadRecordSet(SqlEx.dql().select("PARTNER_ID").from("t_sys_channe_partner").where(byPersonId).toString()).getStringColumnValue("PARTNER_ID"));
		String orderNos = SqlUtils.joinStrUnique(",",sqlExe_ReadRecordSet(SqlEx.dql().select("ORDER_NO").from("t_mall_order").where(byPersonId).toString()).getStringColumnValue("ORDER_NO"));
		// Each IN clause is built only when its key list is non-empty; otherwise the matching
		// child-table deletes are left out.
		if (!partnerIds.isEmpty()) {
			inPartnerIds = " PARTNER_ID IN ("+partnerIds+")";
		}
		if (!orderNos.isEmpty()) {
			inOrderNos = "ORDER_NO IN("+orderNos+")";
		}
		
		sqls.add(SqlEx.delete("t_sys_channe_responsible_person").where(byPersonId).toString());
		sqls.add(SqlEx.delete("t_sys_channe_partner").where(byPersonId).toString());
		sqls.add(SqlEx.delete("t_mall_order").where(byPersonId).toString());
		if (null != inPartnerIds) {
			sqls.add(SqlEx.delete("t_sys_channe_partner_address").where(inPartnerIds).toString());
			sqls.add(SqlEx.delete("t_sys_channe_partner_discount").where(inPartnerIds).toString());
		}
		if (null != inOrderNos) {
			sqls.add(SqlEx.delete("t_sys_channe_order_product").where(inOrderNos).toString());
			sqls.add(SqlEx.delete("t_sys_channe_order_update_record").where(inOrderNos).toString());
		}
		// The deletes run as one transaction, and its result is returned unchanged.
		ServiceResult result = getSqlExecutorExtend().updateWithTrans(sqls);
		
		return result;

	}
}
