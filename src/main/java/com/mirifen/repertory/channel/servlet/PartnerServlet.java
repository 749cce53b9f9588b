/*
 * Exposes partner and channel administration (partners, their nodes, entries, node persons,
 * estimate pools, discounts, addresses, brands and stores) as web methods. Each handler reads its
 * inputs from the JsonParams request and does only light preparation: splitting comma lists,
 * resolving a partner's stock node id, generating ids, formatting discount values, or turning
 * region ids into names. It then delegates to the partner or responsible-person logic reached
 * through GlobalLogics.getChannelManage(). Results go back in three shapes: BackResult wrappers,
 * Record.of maps with a "success" or "data" key, or raw RecordSets. The servlet holds no fields;
 * the logged-in user comes from Current only where ownership or person type matters.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.logic.PartnerImpl;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import net.sf.json.JSONObject;

/**
 * Requests are routed by the path in each WebMethod annotation, and every handler works only from
 * its parameters, GlobalLogics and Current, so handlers can be added or reordered independently.
 */
public class PartnerServlet extends PreparedFilterServlet {

	public void init() throws ServletException {
		// These API names are added to the inherited log list before super.init() runs, so
		// anything the parent does with that list during initialisation already sees them.
		List list = Arrays.asList( "partner/get_address","get_openDiscount_by_partnerId","partner/get_brand");
	    super.getLogApiList().addAll(list);

		super.init();
	}

	@WebMethod("partner/query_partnerKw")
	public Object query_partnerKw(JsonParams q) {
		// PARTNER_NO is read as a JSON array here, while load_partner_kw receives the same kind of
		// list as one comma-separated string; both end in the same query_partnerKw call.
		List partnerNo = q.getArray("PARTNER_NO");
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerKw(partnerNo);
		return BackResult.data(rs);
	}

	@WebMethod("partner/query_all_partners")
	public RecordSet query_all_partners(JsonParams q) {
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().getAllPartner();
		return rs;
	}

	@WebMethod("partner/load_partner_kw")
	public RecordSet load_partner_kw(JsonParams q) {

		String PARTNER_NOS = q.checkGetString("PARTNER_NOS");
		// The comma-separated PARTNER_NOS string, for example "P1,P2", becomes the list [P1, P2]
		// before it is handed to the same query that query_partnerKw uses.
		List<String> ls = StringUtils2.splitList(PARTNER_NOS, ",", true);

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerKw(ls);

		return rs;
	}

	@WebMethod("partner/query_channelGroup")
	public Object query_channelGroup(JsonParams q) {
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_channelGroup();

		// The rows are returned keyed by GROUP_ID rather than as a flat list, so clients look
		// groups up by id.
		return BackResult.data(rs.toRecordSetMap("GROUP_ID"));
	}

	@WebMethod("partner/query_channelRef")
	public Object query_channelRef(JsonParams q) {
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_channelRef();

		return BackResult.data(rs);
	}

	@WebMethod("partner/reverse_entryConfigStatus")
	public Object reverse_entryConfigStatus(JsonParams qp) {

		String CONFIG_ID = qp.checkGetString("CONFIG_ID");

		boolean b = GlobalLogics.getChannelManage().getPartner().reverse_entryConfigStatus(CONFIG_ID);

		return BackResult.success(b);
	}

	@WebMethod("partner/query_entryConfig")
	public Object query_entryConfig(JsonParams qp) {

		String PARTNER_NO = qp.checkGetString("PARTNER_NO");
		// The client sends a partner number, but entry configs are stored against the partner's
		// stock node, so the node id is resolved first through ChannelUtil.
		String nodeId = ChannelUtil.getStockNodeEntry(PARTNER_NO).getString("nodeId");

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_entryConfig(nodeId);

		return BackResult.data(rs);
	}

	@WebMethod("partner/create_partnerNode")
	public Object create_partnerNode(JsonParams qp) {

		String PARTNER_NO = qp.checkGetString("PARTNER_NO");
		String NODE_NAME = qp.checkGetString("NODE_NAME");
		boolean b = GlobalLogics.getChannelManage().getPartner().create_partnerNode(PARTNER_NO, NODE_NAME);
		return BackResult.success(b);
	}

	@WebMethod("partner/create_partnerEntryConfig")
	public Object create_partnerEntryConfig(JsonParams qp) {
		String PARTNER_NO = qp.checkGetString("PARTNER_NO");
		String PRO_ID = qp.checkGetString("PRO_ID");
		String RATIO = qp.checkGetString("RATIO");
		// As in query_entryConfig, the config is attached to the partner's stock node id rather
		// than the partner number, and its id is generated here before the insert.
		String nodeId = ChannelUtil.getStockNodeEntry(PARTNER_NO).getString("nodeId");
		String id = RandomUtils.generateStrId();

		boolean b = GlobalLogics.getChannelManage().getPartner().create_partnerEntryConfig(id, PRO_ID, RATIO, nodeId);
		return BackResult.success(b);
	}

	@WebMethod("partner/update_partnerEntryConfig_ratio")
	public Object update_partnerEntryConfig_ratio(JsonParams qp) {
		String CONFIG_ID = qp.checkGetString("CONFIG_ID");
		String RATIO = qp.checkGetString("RATIO");
		boolean b = GlobalLogics.getChannelManage().getPartner().update_partnerEntryConfig_ratio(CONFIG_ID, RATIO);
		return BackResult.success(b);
	}

	@WebMethod("partner/update_partnerEntry_name")
	public Object update_partnerEntry_name(JsonParams qp) {
		String ENTRY_ID = qp.checkGetString("ENTRY_ID");
		String ENTRY_NAME = qp.checkGetString("ENTRY_NAME");
		boolean b = GlobalLogics.getChannelManage().getPartner().update_partnerEntry_name(ENTRY_ID, ENTRY_NAME);
		return BackResult.success(b);
	}

	@WebMethod("partner/update_partnerEntry_ratio")
	public Object update_partnerEntry_ratio(JsonParams qp) {
		String ENTRY_ID = qp.checkGetString("ENTRY_ID");
		String RATIO = qp.checkGetString("RATIO");
		boolean b = GlobalLogics.getChannelManage().getPartner().update_partnerEntry_ratio(ENTRY_ID, RATIO);
		return BackResult.success(b);
	}

	@WebMethod("partner/create_partnerEntry")
	public Object create_partnerEntry(JsonParams qp) {
		String PARTNER_NO = qp.checkGetString("PARTNER_NO");
		String ENTRY_NAME = qp.checkGetString("ENTRY_NAME");
		String RATIO = qp.checkGetString("RATIO");
		// Entries hang off the same stock node as entry configs; the new entry id comes from
		// RandomUtils, so the caller never supplies one.
		String nodeId = ChannelUtil.getStockNodeEntry(PARTNER_NO).getString("nodeId");
		String id = RandomUtils.generateStrId();

		boolean b = GlobalLogics.getChannelManage().getPartner().create_partnerEntry(id, ENTRY_NAME, RATIO, nodeId);
		return BackResult.success(b);
	}

	@WebMethod("partner/query_partnerEntry")
	public Object query_partnerEntry(JsonParams q) {
		// POOL_ID is optional and defaults to the empty string, which selects how the partner
		// number is obtained below.
		String POOL_ID = q.getString("POOL_ID","");
		String partnerNo = "";
		// With no pool, PARTNER_NO must come from the request; with a pool, the partner is taken
		// from that pool's partner rows instead, and any PARTNER_NO sent is ignored.
		if(POOL_ID.length() <= 0) {
			partnerNo = q.checkGetString("PARTNER_NO");
		} else {
			RecordSet p = GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
			// A pool with no partner rows returns an error result at once, before any entry query
			// runs.
			if(p.size() <= 0) {
				return BackResult.error("请为库存池添加合作伙伴");
			}
			// If a pool has several partner rows, only the first one's PARTNER_NO is used.
			partnerNo = p.getFirstRecord().getString("PARTNER_NO");
		}
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerEntry(partnerNo);

		// Both views of the same rows are returned: "map" keyed by ENTRY_ID for lookups and "list"
		// keeping the query order.
		return Record.of("map",rs.toRecordMap("ENTRY_ID"),"list",rs);
	}

	@WebMethod("partner/update_nodePersonKw_dispatchRatio_by_id")
	public Object update_nodePersonKw_dispatchRatio_by_id(JsonParams qp) {
		String NODE_PERSON_KW_ID = qp.checkGetString("NODE_PERSON_KW_ID");
		String DISPATCH_RATIO = qp.checkGetString("DISPATCH_RATIO");

		boolean b = GlobalLogics.getChannelManage().getPartner().update_nodePersonKw_dispatchRatio_by_id(NODE_PERSON_KW_ID, DISPATCH_RATIO);
		return BackResult.success(b);
	}

	@WebMethod("partner/create_partnerNodePerson")
	public Object create_partnerNodePerson(JsonParams qp) {
		String USER_ID = qp.checkGetString("USER_ID");
		String NODE_ID = qp.checkGetString("NODE_ID");
		String autoDispatch = qp.checkGetString("AUTO_DISPATCH");
		String id = RandomUtils.generateStrId();
		// The display name is looked up from the first user record for USER_ID and stored with the
		// node person, so later renames of the user are not reflected there.
		String userName = GlobalLogics.getUser().getUserSimpleForList(USER_ID).getFirstRecord().getString("DISPLAY_NAME");
		boolean b = GlobalLogics.getChannelManage().getPartner().create_partnerNodePerson(id, USER_ID, NODE_ID,userName,autoDispatch);
		return BackResult.success(b);
	}

	@WebMethod("partner/create_partnerNodePersonKw")
	public Object create_partnerNodePersonKw(JsonParams qp) {
		String KW_ID = qp.checkGetString("KW_ID");
		String DISPATCH_RATIO = qp.checkGetString("DISPATCH_RATIO");
		String NODE_PERSON_ID = qp.checkGetString("NODE_PERSON_ID");
		String id = RandomUtils.generateStrId();

		boolean b = GlobalLogics.getChannelManage().getPartner().create_partnerNodePersonKw(id, KW_ID, DISPATCH_RATIO, NODE_PERSON_ID);
		return BackResult.success(b);
	}

	@WebMethod("partner/create_brandType")
	public Record create_brandType(JsonParams qp) {
		String type = qp.checkGetString("BRAND_TYPE");
		boolean success = GlobalLogics.getChannelManage().getPartner().insert_brandType(type);
		return Record.of("success", success);
	}

	@WebMethod("partner/create_brandTrade")
	public Record create_brandTrade(JsonParams qp) {
		String trade = qp.checkGetString("BRAND_TRADE");
		boolean success = GlobalLogics.getChannelManage().getPartner().insert_brandTrade(trade);
		return Record.of("success", success);
	}

	@WebMethod("partner/remove_partnerEntry_by_entryId")
	public Object remove_partnerEntry_by_entryId(JsonParams qp) {
		String ENTRY_ID = qp.checkGetString("ENTRY_ID");
		boolean b = GlobalLogics.getChannelManage().getPartner().remove_partnerEntry_by_entryId(ENTRY_ID);
		return BackResult.success(b);
	}

	@WebMethod("partner/remove_partnerNode_by_nodeId")
	public Object remove_partnerNode_by_nodeId(JsonParams qp) {
		String PARTNER_NODE_ID = qp.checkGetString("PARTNER_NODE_ID");
		boolean b = GlobalLogics.getChannelManage().getPartner().remove_partnerNode_by_nodeId(PARTNER_NODE_ID);
		return BackResult.success(b);
	}

	@WebMethod("partner/remove_nodePersonKw_by_id")
	public Object remove_nodePersonKw_by_id(JsonParams qp) {
		String NODE_PERSON_KW_ID = qp.checkGetString("NODE_PERSON_KW_ID");
		boolean b = GlobalLogics.getChannelManage().getPartner().remove_nodePersonKw_by_id(NODE_PERSON_KW_ID);
		return BackResult.success(b);
	}

	@WebMethod("partner/remove_brandType")
	public Record remove_brandType(JsonParams qp) {
		boolean success = GlobalLogics.getChannelManage().getPartner().remove_brandType(qp.checkGetString("id"));
		return Record.of("success", success);
	}

	@WebMethod("partner/remove_brandTrade")
	public Record remove_brandTrade(JsonParams qp) {
		boolean success = GlobalLogics.getChannelManage().getPartner().remove_brandTrade(qp.checkGetString("id"));
		return Record.of("success", success);
	}

	@WebMethod("partner/get_user_partner")
	public RecordSet get_user_partner(JsonParams qp) {
		RecordSet success = GlobalLogics.getChannelManage().getPartner().getUserPartNer(qp.checkGetString("USER_ID"));
		return success;
	}

	@WebMethod("partner/get_all_esti_pool")
	public RecordSet get_all_esti_pool(JsonParams qp) {
		// STATUS defaults to 1 when the request omits it.
		RecordSet success = GlobalLogics.getChannelManage().getPartner().getAllEstiPool(qp.getInt("STATUS",1));
		return success;
	}

	@WebMethod("partner/save_esti_pool")
	public boolean save_esti_pool(JsonParams qp) {
		String POOL_NAME = qp.checkGetString("POOL_NAME");
		int POOL_TYPE = qp.checkGetInt("POOL_TYPE");
		String KW_ID = qp.checkGetString("KW_ID");
		int OFFLINE_TYPE_ID = qp.checkGetInt("OFFLINE_TYPE_ID");
		return GlobalLogics.getChannelManage().getPartner().saveEstiPool(POOL_NAME, POOL_TYPE, Current.getUser().getUserId(), KW_ID, OFFLINE_TYPE_ID);
	}

	@WebMethod("partner/save_esti_pool_partner")
	public boolean save_esti_pool_partner(JsonParams qp) {
		int POOL_ID = qp.checkGetInt("POOL_ID");
		String PARTNER_NOS = qp.checkGetString("PARTNER_NOS");
		// Each partner number in the comma list is saved to the pool one call at a time; for
		// "P1,P2,P3" there are three saveEstiPoolPartner calls with the same POOL_ID.
		List<String> ls = StringUtils2.splitList(PARTNER_NOS, ",", true);
		for(String l : ls){
			GlobalLogics.getChannelManage().getPartner().saveEstiPoolPartner(POOL_ID,l);
		}
		// The per-partner results are not collected, so the response is true whenever the loop
		// completes.
		return true;
	}

	@WebMethod("partner/get_all_pool_partner")
	public RecordSet get_all_pool_partner(JsonParams qp) {
		// When POOL_ID is absent the string "999" is used, and the literal 999 is also passed as
		// the second argument to getAllEstiPoolPartner.
		String POOL_ID = qp.getString("POOL_ID","999");

		RecordSet success = GlobalLogics.getChannelManage().getPartner().getAllEstiPoolPartner(POOL_ID, 999);
		return success;
	}

	@WebMethod("partner/get_all_partner_sel")
	public RecordSet get_all_partner_sel(JsonParams qp) {
		String POOL_ID = qp.getString("POOL_ID","999");
		
		RecordSet success = GlobalLogics.getChannelManage().getPartner().getAllPartner(POOL_ID);
		return success;
	}

	@WebMethod("partner/remove_nodePerson_by_id")
	public Object remove_nodePerson_by_id(JsonParams qp) {
		String NODE_PERSON_ID = qp.checkGetString("NODE_PERSON_ID");
		boolean b = GlobalLogics.getChannelManage().getPartner().remove_nodePerson_by_id(NODE_PERSON_ID);
		return BackResult.success(b);
	}

	@WebMethod("partner/remove_partner_by_id")
	public Record delete_partner(JsonParams qp) {
		boolean success = GlobalLogics.getChannelManage().getPartner().remove_partner_byId(qp.checkGetString("p_id"));
		return Record.of("success", success);
	}

	@WebMethod("partner/reverse_nodePerson_autoDispatch")
	public Object reverse_nodePerson_autoDispatch(JsonParams qp) {

		String NODE_PERSON_ID = qp.checkGetString("NODE_PERSON_ID");

		boolean b = GlobalLogics.getChannelManage().getPartner().reverse_nodePerson_autoDispatch(NODE_PERSON_ID);

		return BackResult.success(b);
	}

	@WebMethod("partner/query_partnerNodePersonKw_by_nodePersonId")
	public Object query_partnerNodePersonKw_by_nodePersonId(JsonParams qp) {

		String NODE_PERSON_ID = qp.checkGetString("NODE_PERSON_ID");

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_nodeKw_by_nodePersonId(NODE_PERSON_ID);

		return BackResult.data(rs);
	}

	@WebMethod("partner/query_partnerNodePerson_by_nodeId")
	public Object query_partnerNodePerson_by_nodeId(JsonParams qp) {

		String NODE_ID = qp.checkGetString("NODE_ID");

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerNodePerson_by_nodeId(NODE_ID);

		return BackResult.data(rs);
	}

	@WebMethod("partner/query_partnerNode_by_partnerNo")
	public Object query_partnerNode_by_partnerNo(JsonParams qp) {
		String PARTNER_NO = qp.checkGetString("PARTNER_NO");
		
		// The current user's person type is passed along with the partner number, so the nodes
		// returned can differ between users asking about the same partner.
		Integer loginUserType = GlobalLogics.getChannelManage().getResponsiblePerson().getPersonType(Current.getUser().getUserId());

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerNode_by_partnerNo(loginUserType,PARTNER_NO);

		return BackResult.data(rs);
	}

	@WebMethod("partner/save_partnerNodePerson")
	public Record save_partnerNodePerson(JsonParams qp) {
		// The KW_ID parameter is read into nodeId and passed as the first argument; unlike
		// create_partnerNodePerson, AUTO_DISPATCH is read as an int here.
		String nodeId = qp.checkGetString("KW_ID");
		String userId = qp.checkGetString("USER_ID");
		int autoDispatch = qp.checkGetInt("AUTO_DISPATCH");
		String userName = GlobalLogics.getUser().getUserSimpleForList(userId).getFirstRecord().getString("DISPLAY_NAME");


		boolean success = GlobalLogics.getChannelManage().getPartner().save_partnerNodePerson(nodeId, userId, userName, autoDispatch);
		return Record.of("success", success);
	}

	@WebMethod("partner/save_partnerNodeKw")
	public Record save_partnerNodeKw(JsonParams qp) {
		String kwId = qp.checkGetString("KW_ID");
		String DISPATCH_RATIO = qp.checkGetString("DISPATCH_RATIO");
		String NODE_PERSON_ID = qp.checkGetString("NODE_PERSON_ID");

		boolean success = GlobalLogics.getChannelManage().getPartner().save_partnerNodeKw(kwId, DISPATCH_RATIO, NODE_PERSON_ID);
		return Record.of("success", success);
	}

	@WebMethod("partner/save_partnerNode")
	public Record save_partnerNode(JsonParams qp) {
		String nodeName = qp.checkGetString("NODE_NAME");
		String partnerNo = qp.checkGetString("PARTNER_NO");
		boolean success = GlobalLogics.getChannelManage().getPartner().save_partnerNode(partnerNo, nodeName);
		return Record.of("success", success);
	}

	@WebMethod("partner/get_brandType_all")
	public RecordSet get_brandType_all() {
		return GlobalLogics.getChannelManage().getPartner().query_brandType_all();
	}

	@WebMethod("partner/get_brandTrade_all")
	public RecordSet get_brandTrade_all() {
		return GlobalLogics.getChannelManage().getPartner().query_brandTrade_all();
	}

	@WebMethod("partner/create_partner")
	public Record create_partner(JsonParams qp) {
		// Typographic right double quotes in the incoming value are replaced with ASCII quotes
		// before parsing, so input written as {”person”:”A”,”personId”:”7”} still parses as JSON.
		JSONObject pObj = JSONObject.fromObject(qp.checkGetString("CHANNEL_RESPONSIBLE_PERSON").replace("”","\""));

		// The partner id is generated numerically and converted to a string before being saved.
		String ID = String.valueOf(RandomUtils.generateId());
		String BRAND_NAME = qp.checkGetString("BRAND_NAME");
		String TRADE = qp.checkGetString("TRADE");
		String TYPE = qp.checkGetString("TYPE");
		String RESPONSIBLE_PERSON = qp.checkGetString("RESPONSIBLE_PERSON");
		String TEL = qp.checkGetString("TEL");
		String BILL = qp.checkGetString("BILL");
		String person =pObj.getString("person");
		String personId =pObj.getString("personId");
		String ageMax = qp.checkGetString("AGE_MAX");
		String deliverMapping = qp.checkGetString("DELIVER_MAPPING");
		String FRAME = qp.checkGetString("FRAME");
		// BZDD is optional and defaults to 1.
		int BZDD = qp.getInt("BZDD",1);

		//线下渠道-------------------------------------
		String offlineTypeId = qp.getString("OFFLINE_TYPE_ID",InventoryConfig.channelId.toString());

		// The order of these fourteen arguments must match save_partner's parameter list; person
		// and personId come from the parsed JSON, not from top-level request fields.
		boolean success = GlobalLogics.getChannelManage().getPartner().save_partner(ID, BRAND_NAME, TRADE, TYPE, RESPONSIBLE_PERSON, TEL, BILL,
				person,personId,ageMax,deliverMapping,FRAME,offlineTypeId,BZDD);
		return Record.of("success", success);
	}

	@WebMethod("partner/save_address")
	public Record saveAddress(JsonParams qp) {
		String id = qp.getString("id");
		// Line breaks are stripped from the address detail before it is saved.
		String ADDRESS_DETAIL = qp.getString("ADDRESS_DETAIL").replace("\n","");
		String provinceId = qp.getString("PROVINCE");
		String areaId = qp.getString("AREA");
		String cityId = qp.getString("CITY");
		// The three ids are turned into display names through nested lookups: cities are listed
		// per province and areas per city, so CITY must belong to PROVINCE and AREA to CITY for
		// the map lookups to find a record.
		String PROVINCE = GlobalLogics.getChannelManage().getCommon().query_province().toRecordMap("PROVINCE_ID").get(provinceId).getString("PROVINCE_NAME");
		String CITY = GlobalLogics.getChannelManage().getCommon().query_city(provinceId).toRecordMap("CITY_ID").get(cityId).getString("CITY_NAME");
		String AREA = GlobalLogics.getChannelManage().getCommon().query_area(cityId).toRecordMap("AREA_ID").get(areaId).getString("AREA_NAME");

		// The names are passed in the order province, area, city, which must stay aligned with
		// saveAddress's parameters.
		boolean success = GlobalLogics.getChannelManage().getPartner().saveAddress(id,ADDRESS_DETAIL,PROVINCE,AREA,CITY);
		return Record.of("success",success);
	}


	@WebMethod("partner/get_address")
	public Record getAddress(JsonParams qp) {
		// The address owner id is read from the "aid" parameter, while save_address and
		// delete_address use "id".
		String id = qp.getString("aid");
		RecordSet rs = GlobalLogics.getChannelManage().getPartner().getAddress(id);
		return Record.of("data",rs);
	}

	@WebMethod("partner/delete_address")
	public Record deleteAddress(JsonParams qp) {
		String id = qp.getString("id");
		boolean success = GlobalLogics.getChannelManage().getPartner().deleteAddress(id);
		return Record.of("success",success);
	}

	@WebMethod("partner/query_brand")
	public RecordSet query_brand(JsonParams qp) {
		return GlobalLogics.getChannelManage().getPartner().query_brand(qp.checkGetInt("departType"),"");
	}

	@WebMethod("partner/get_yc_limit")
	public Object get_yc_limit(JsonParams q) {
		// POOL_ID and KW_ID are optional, and DATE is read with checkGetString like the other
		// required fields.
		String POOL_ID = q.getString("POOL_ID","");
		String date = q.checkGetString("DATE");
		String KW_ID = q.getString("KW_ID");

		String offlineTypeId = "";
		// A real pool id other than "999" takes the offline type from that pool's record, falling
		// back to InventoryConfig.channelId; an empty or "999" pool id takes it from the
		// offlineTypeId request parameter with the same fallback.
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			Record po = GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);
			offlineTypeId = po.getString("OFFLINE_TYPE_ID",InventoryConfig.channelId+"");
		} else {
			offlineTypeId = q.getString("offlineTypeId",InventoryConfig.channelId+"");
		}

		// The persons in the channel role for that offline type and pool are listed once, and
		// their PERSON_ID column drives the loop below.
		RecordSet persons = GlobalLogics.getChannelManage().getResponsiblePerson().query_person(ChannelManage.CHANNEL_ROLE,offlineTypeId,POOL_ID);
		String[] pid = persons.getStringColumnValue("PERSON_ID");

		List result = new ArrayList<>();
		for(String id : pid){
			// Each person's entry is labelled with the USER_NAME of the row whose PERSON_ID
			// matches.
			String key = persons.findEq("PERSON_ID",id).getString("USER_NAME");
			Object val = GlobalLogics.getChannelManage().getPartner().query_yc_limit(KW_ID, date, id);
			// The limit result is treated as a Map, and persons with an empty map are left out;
			// for three persons of whom one has no limits, the list holds two single-key records.
			if( ((Map)val).size() > 0 ){
				result.add(Record.of(key,val));
			}
		}
		return BackResult.data(result);
	}

	@WebMethod("partner/get_pool_single")
	public Record get_pool_single(JsonParams q) {
		String POOL_ID = q.checkGetString("POOL_ID");
		return GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);
	}

	@WebMethod("partner/get_discount_by_partnerId")
	public Record get_discount_by_partnerId(JsonParams qp) {
		String pid = qp.checkGetString("pid");
		// Paging takes a 1-based page number and converts it to a row offset; with begin 3 and
		// size 5 the offset is (3-1)*5 = 10, and the defaults give offset 0 and five rows.
		long begin = qp.getLong("begin",1);
		long size = qp.getLong("size",5);
		begin = (begin-1)*size;
		Record record = GlobalLogics.getChannelManage().getPartner().query_discount_By_partnerId(pid,begin,size);
		return Record.of("data",record);
	}


	@WebMethod("partner/get_openDiscount_by_partnerId")
	public Map get_openDiscount_by_partnerId(JsonParams qp) {
		// A missing or empty partnerId returns an empty map without querying; otherwise the open
		// discounts come back keyed by DISCOUNT_ID.
		String pid = qp.getString("partnerId", "");
		if (pid.isEmpty()){
			return new HashMap();
		}
		Map result = GlobalLogics.getChannelManage().getPartner().query_openDiscount_By_partnerId(pid).toRecordMap("DISCOUNT_ID");

		return result;
	}

	@WebMethod("partner/update_discount_content")
	public Record update_discount_content(JsonParams qp){
		String DISCOUNT_DETAILS = qp.checkGetString("DISCOUNT_DETAILS");
		String DISCOUNT_NAME = qp.checkGetString("DISCOUNT_NAME");
		String discountId = qp.checkGetString("discountId");
		String DISCOUNT_str = qp.checkGetString("DISCOUNT");



		// DISCOUNT must parse as a double, or Double.valueOf throws NumberFormatException before
		// any update is made.
		Double DISCOUNT = Double.valueOf(DISCOUNT_str);
		// The value is reformatted to exactly two decimals with at least one integer digit, so "7"
		// is stored as "7.00" and ".5" as "0.50".
		DISCOUNT_str = new DecimalFormat("##0.00").format(DISCOUNT);
		boolean success = GlobalLogics.getChannelManage().getPartner().update_discount_content(discountId,DISCOUNT_DETAILS,DISCOUNT_NAME,DISCOUNT_str);
		return Record.of("success",success);
	}


	@WebMethod("partner/update_discount_status")
	public Record update_discount_status(JsonParams qp){
		String discountId = qp.checkGetString("discountId");
		String STATUS = qp.checkGetString("STATUS");
		boolean success = GlobalLogics.getChannelManage().getPartner().update_discount_status(discountId,STATUS);
		return Record.of("success",success);
	}

	@WebMethod("partner/get_partner_by_id")
	public Record get_partner_ById(JsonParams qp){
		RecordSet recs= GlobalLogics.getChannelManage().getPartner().query_partner_ById(qp.checkGetString("p_id"));
		return Record.of("data",recs);
	}

	@WebMethod("partner/update_partner_detail_by_id")
	public Record update_partner_detail_by_id(JsonParams qp){
		boolean b = GlobalLogics.getChannelManage().getPartner().updatePartnerDetailById(qp.checkGetString("p_id"),
				qp.checkGetString("column_value"),
				qp.checkGetString("column_name"));
		// The boolean result is returned under "data", not "success" as most update handlers here
		// use.
		return Record.of("data",b);
	}
	@WebMethod("partner/save_discount")
	public Record save_discount(JsonParams qp){
		String pid = qp.checkGetString("pid");
		String DISCOUNT_NAME = qp.checkGetString("DISCOUNT_NAME");
		String DISCOUNT_DETAILS = qp.checkGetString("DISCOUNT_DETAILS");
		String DISCOUNT_str = qp.checkGetString("DISCOUNT");
		// Parsing and the two-decimal formatting match update_discount_content, so new and edited
		// discounts are stored in the same format.
		Double DISCOUNT = Double.valueOf(DISCOUNT_str);
		//格式化小数位数
		DISCOUNT_str = new DecimalFormat("##0.00").format(DISCOUNT);
		boolean success = GlobalLogics.getChannelManage().getPartner().save_discount(pid,DISCOUNT_NAME,DISCOUNT_str,DISCOUNT_DETAILS);
		return Record.of("success",success);
	}

	@WebMethod("partner/get_brand")
	public Record get_brand(JsonParams q) {
		// OFFLINE_TYPE_ID defaults to InventoryConfig.channelId; frame stays empty unless the
		// channelExitToc switch is enabled, in which case PartnerImpl.frame_tob is passed as a
		// string.
		int offlineTypeId= q.getInt("OFFLINE_TYPE_ID",InventoryConfig.channelId);
		String frame = "";
		if(Enable.isEnable(Enable.channelExitToc)){
			frame = PartnerImpl.frame_tob+"";
		}
		RecordSet recordSet = GlobalLogics.getChannelManage().getPartner().query_enablePartner(frame,offlineTypeId);
		Record result=new Record();
		Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
		String PERSON_ID = person.getString("PERSON_ID","");
		// The user may see every partner when their PERSON_TYPE is in ChannelManage.LOOK_ALL_ROLE;
		// for any offline type other than the default channel id, all partners are shown
		// regardless of role.
		boolean isOwn = ChannelManage.LOOK_ALL_ROLE.contains(Tools.safe(person.getString("PERSON_TYPE"),-1));
		if(offlineTypeId != InventoryConfig.channelId){
			isOwn = true;
		}
		for(Record record:recordSet){
			// Otherwise only partners whose PERSON_ID equals the current user's are added; if the
			// user has no person record PERSON_ID is empty and matches only rows with an empty
			// PERSON_ID.
			if (isOwn||PERSON_ID.equals(record.getString("PERSON_ID"))){
				result.put(record.getString("PARTNER_ID"),record.getString("BRAND_NAME"));
			}
		}

		// "data" holds the filtered PARTNER_ID to BRAND_NAME pairs, while "map" holds every
		// enabled partner keyed by PARTNER_ID without the ownership filter.
		return Record.of("data",result,"map",recordSet.toRecordMap("PARTNER_ID"));
	}

	@WebMethod("partner/get_order_by_id")
	public Record get_order_by_id(JsonParams qp){
		long begin = qp.getLong("begin",1);
		long size = qp.getLong("size",10);
		// Same 1-based paging as the discount list, with a default size of 10; page 2 gives offset
		// 10.
		begin=(begin-1)*size;
		String pid = qp.getString("pid");
		RecordSet recordSet = GlobalLogics.getChannelManage().getPartner().query_order_by_id(pid,begin,size);
		long count = GlobalLogics.getChannelManage().getPartner().count_order_by_id(pid);
		// page_count carries the value of count_order_by_id, which depends only on pid and not on
		// begin or size.
		return Record.of("data",recordSet,"page_count",count);
	}

	@WebMethod("partner/update_partner")
	public Record update_partner(JsonParams qp){
		String TYPE = qp.checkGetString("TYPE");
		String RESPONSIBLE_PERSON = qp.checkGetString("RESPONSIBLE_PERSON");
		String TEL  = qp.checkGetString("TEL");
		String BILL = qp.checkGetString("BILL");
		String BRAND_NAME = qp.checkGetString("BRAND_NAME");
		String TRADE = qp.checkGetString("TRADE");
		String PARTNER_ID = qp.checkGetString("PARTNER_ID");
		String AGE_MAX = qp.checkGetString("AGE_MAX");
		String deliverMapping = qp.checkGetString("DELIVER_MAPPING");
		String FRAME = qp.checkGetString("FRAME");
		int BZDD = qp.getInt("BZDD",1);

		// The same quote replacement as create_partner is applied, but this handler parses with
		// fastjson's JSONObject instead of net.sf.json.
		String person = qp.checkGetString("CHANNEL_RESPONSIBLE_PERSON").replace("”","\"");
		com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(person);

		boolean success = GlobalLogics.getChannelManage().getPartner().update_partner(TYPE,RESPONSIBLE_PERSON,TEL,BILL,BRAND_NAME,TRADE,PARTNER_ID,
				jsonObject.getString("person"),jsonObject.getString("personId"),AGE_MAX,deliverMapping,FRAME,BZDD);
		return Record.of("success",success);
	}

	@WebMethod("partner/update_partner_sort")
	public Record update_partner_sort(JsonParams qp){
		String PARTNER_NUMBER = qp.checkGetString("PARTNER_NUMBER");
		int SORT  = qp.checkGetInt("SORT");
		boolean success = GlobalLogics.getChannelManage().getPartner().updatePartnerSort(PARTNER_NUMBER,SORT);
		return Record.of("success",success);
	}

	@WebMethod("partner/create_store")
	public Record create_store(JsonParams qp) {
		String stationName = qp.checkGetString("station_name");
		String cityName = qp.checkGetString("city_name");
		String areaName = qp.checkGetString("area_name");
		String stationAddress = qp.checkGetString("station_address");
		String contactName = qp.checkGetString("contact_name");
		String phone = qp.checkGetString("phone");
		// origin_shop_id and id_card are read with getString, unlike the other store fields, which
		// use checkGetString.
		String originShopId = qp.getString("origin_shop_id");
		String idCard = qp.getString("id_card");
		String username = qp.checkGetString("username");
		String password = qp.checkGetString("password");
		boolean success = GlobalLogics.getChannelManage().getPartner().save_store(stationName,cityName, areaName,stationAddress,contactName,phone,originShopId,idCard,username,password);
		return Record.of("success", success);
	}

	@WebMethod("partner/getStoreList")
	public Record getStoreList(JsonParams qp) {
		GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
		Long begin = qp.getLong("begin", 1);
		Long size = qp.getLong("size", 20);
		String stationName = qp.getString("stationName","");

		// Paging converts the 1-based page to an offset, with a default size of 20, and the count
		// uses the same stationName filter as the page query.
		begin = (begin - 1)*size;
		RecordSet recs= GlobalLogics.getChannelManage().getPartner().query_store(begin,size,stationName);
		long count = GlobalLogics.getChannelManage().getPartner().count_store(stationName);
		return Record.of("data", recs, "page_count", count);
	}

	@WebMethod("partner/get_store_by_id")
	public Record getSingleStore(JsonParams qp){
		// An empty or missing s_id returns data null without querying.
		String originShopId = qp.getString("s_id","");
		if(originShopId.isEmpty()){
			return Record.of("data",null);
		}
		Record store = GlobalLogics.getChannelManage().getPartner().get_store(originShopId);

		return Record.of("data",store);
	}

	@WebMethod("partner/remove_store_by_id")
	public Record remove_store_by_id(JsonParams qp){
		// An empty origin_shop_id returns success false, and no removal is attempted.
		String originShopId = qp.getString("origin_shop_id","");
		if(originShopId.isEmpty()){
			return Record.of("success",false);
		}
		boolean success = GlobalLogics.getChannelManage().getPartner().remove_store(originShopId);
		return Record.of("success", success);
	}

	@WebMethod("partner/update_store")
	public Record update_store(JsonParams qp) {
		String stationName = qp.checkGetString("station_name");
		String cityName = qp.checkGetString("city_name");
		String areaName = qp.checkGetString("area_name");
		String stationAddress = qp.checkGetString("station_address");
		String contactName = qp.checkGetString("contact_name");
		String phone = qp.checkGetString("phone");
		// The store to update is identified by origin_shop_id, which, as in create_store, is read
		// with getString rather than checkGetString.
		String originShopId = qp.getString("origin_shop_id");
		String idCard = qp.getString("id_card");
		String username = qp.checkGetString("username");
		String password = qp.checkGetString("password");
		boolean success = GlobalLogics.getChannelManage().getPartner().update_store(stationName,cityName, areaName,stationAddress,contactName,phone,originShopId,idCard,username,password);
		return Record.of("success", success);
	}

}
