/*
 * Reads and writes channel partners and the rows tied to them: sales channels, partner nodes and
 * their persons, entry configs, stock locks, discounts, addresses, stores and estimate pools.
 * Queries are built with the SqlEx fluent builder or by string concatenation, then run either
 * directly or through getSqlExecutor for writes and getSqlExecutor_Read for reads. Multi-table
 * writes such as creating, updating or removing a partner gather their statements into one
 * Transaction and commit it once. The partnerNode_userType map, filled in the constructor,
 * supplies the name and owner user for automatically created stock nodes. Two monitors serialize
 * stock-node creation and auto-dispatch toggling.
 */
package com.mirifen.repertory.channel.logic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.DaDaExpressUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.PartnerLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.eclipse.jetty.util.UrlEncoded;

/**
 * Inherits getSqlExecutor and getSqlExecutor_Read from OrmSQLExecutorBase. Lookups that accept a
 * cache argument pass it to SqlEx.dql; the overloads without one pass 0, and channel-to-partner
 * lookups pass 60.
 */
public class PartnerImpl extends OrmSQLExecutorBase implements PartnerLogic, Table {

	/**
	 * Held by getPartnerStock so the query for an existing node and the insert of a missing one
	 * run as a unit for all callers of this instance. Without it, two callers could both see no
	 * node and each insert one.
	 */
	private final Object getPartnerStockLock = new Object();
	/**
	 * STATUS values of t_sys_channe_partner_node_entry_config. New configs are written with the
	 * enabled value, and reverse_entryConfigStatus flips between the two values numerically.
	 */
	private String enableEntryConfigStatus ="1";
	private String disableEntryConfigStatus ="0";
	/**
	 * PARTNER_STATE values rather than booleans: 0 marks a usable partner and 1 a disabled one.
	 * query_enablePartner passes enable to filter on state 0.
	 */
	private Integer enable = 0;
	private Integer disable = 1;
	/**
	 * CHANNEL_CLASS strings that getChannelClass writes into t_mall_channel. They equal the frame
	 * ids: "2" for toC and "3" for toB.
	 */
	private String channelTableToc="2";
	private String channelTableTob="3";

	/**
	 * Field initializers run before this body, so partnerNode_userType already exists even though
	 * it is declared further down. Only types 2, 3 and 4 are registered, which matches the three
	 * get_partner*Stock callers of getPartnerStock. Each entry pairs a node name with the system
	 * user returned by Tools.getSystemUserId. The final lock field must be assigned here because
	 * it has no initializer.
	 */
	public PartnerImpl() {
		partnerNode_userType.put(partnerNode_userType_baseOrderStockType, Record.of("name", "基础订单", "userId", Tools.getSystemUserId()));
		partnerNode_userType.put(partnerNode_userType_DispatchStockType, Record.of("name", "调配库存", "userId", Tools.getSystemUserId()));
		partnerNode_userType.put(partnerNode_userType_entryStockType, Record.of("name", "常规", "userId", Tools.getSystemUserId()));
		lock = new Object();
	}

	/**
	 * Initial PRO_INVENTORY value that save_channel writes into each new t_mall_channel row.
	 */
	public String getChannelInitProInventory() {
		return "1";
	}

	/**
	 * Initial PRO_OCCUPY value that save_channel writes into each new channel row.
	 */
	public String getChannelInitProOccupy() {
		return "1";
	}

	/**
	 * Initial STATUS of a new channel row. remove_partner_byId later sets it to -1.
	 */
	public String getChannelInitStatus() {
		return "1";
	}

	/**
	 * FRAME ids stored as strings in t_sys_channe_partner. They are compared through toString, so
	 * "2" is toC and "3" is toB.
	 */
	public static Integer frame_toc = 2;
	public static Integer frame_tob = 3;
	/**
	 * AUTO_DISPATCH values in t_sys_channe_partner_node_person. Persons created for automatic
	 * stock nodes start with the disabled value 2.
	 */
	private Integer enableAutoDispatchStatus = 1;
	private Integer disableAutoDispatchStatus = 2;

	/**
	 * TYPE values of t_sys_channe_partner_node. Type 1 nodes come from save_partnerNode(partnerNo,
	 * nodeName) and are the only type shown to roles outside ChannelManage.LOOK_ALL_ROLE. Types 2
	 * to 4 are created on demand by getPartnerStock.
	 */
	private Integer partnerNode_userType_userStockType = 1;//用户库存
	private Integer partnerNode_userType_baseOrderStockType = 2;//基础订单
	private Integer partnerNode_userType_DispatchStockType = 3;//调配库存
	private Integer partnerNode_userType_entryStockType = 4;//常规


	/**
	 * LOCK_STATUS values in t_sys_channe_partner_lock. New partners start locked ("2"), and only
	 * rows with status "1" count as unlocked in query_partnerTobUnLockStock.
	 */
	private String partnerLockStatus ="2";
	private String partnerUnlockStatus ="1";




	/**
	 * Any frame other than 2 or 3 maps to the label "无"; query_partner uses this to fill
	 * FRAME_NAME.
	 */
	@Override
	public String getFrameName(int frame) {

		switch (frame) {
			case 2:
				return "toC";
			case 3:
				return "toB";
		}
		return "无";
	}

	@Override
	public boolean isTobFrame(String frameId) {
		// Compares strings with the constant on the left, so a null frameId yields false instead
		// of throwing.
		return frame_tob.toString().equals(frameId);
	}

	public boolean isTocFrame(String frameId) {
		return frame_toc.toString().equals(frameId);
	}

	/**
	 * The offline channel from OrderCreate counts as toB without a database read. Any other
	 * channel is classified by the FRAME of its partner row, looked up with cache 60.
	 */
	@Override
	public boolean isTobChannel(long channelId) {
		if (channelId == OrderCreate.getOfflineChannelId()) {
			return true;
		} else {
			Record record = query_brand_by_channelId(60, channelId);
			return isTobFrame(record.getString("FRAME"));
		}

	}

	/**
	 * Mirrors isTobChannel, but the offline channel is never toC.
	 */
	@Override
	public boolean isTocChannel(long channelId) {

		if (channelId == OrderCreate.getOfflineChannelId()) {
			return false;
		} else {
			Record record = query_brand_by_channelId(60, channelId);
			return isTocFrame(record.getString("FRAME"));
		}

	}



	/**
	 * Keyed by node TYPE; each value holds "name" and "userId" for the node and person rows that
	 * createPartnerStock inserts.
	 */
	private Map<Integer,Record> partnerNode_userType = new HashMap<>();

	/**
	 * Returns only configs with the enabled status for the given node.
	 */
	@Override
	public RecordSet query_entryConfig_enable(String nodeId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_entry_config")
				.where("STATUS = '" + enableEntryConfigStatus + "'")
				.and("PARTNER_NODE_ID = '" + nodeId +"'")
				.toRecordSet();
	}

	/**
	 * Returns every config of the node, enabled ones first (STATUS DESC), each group ordered by
	 * ratio from highest to lowest.
	 */
	@Override
	public RecordSet query_entryConfig(String nodeId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_entry_config")
				.where("PARTNER_NODE_ID = '" + nodeId +"'")
				.orderBy("STATUS DESC,RATIO DESC")
				.toRecordSet();
	}

	/**
	 * ABS(STATUS-1) flips the status in the same statement without reading it first: 1 becomes 0
	 * and 0 becomes 1.
	 */
	@Override
	public boolean reverse_entryConfigStatus(String configId) {
		return SqlEx.update("t_sys_channe_partner_node_entry_config")
				.column("STATUS")
				.value(new StringBuilder("ABS(STATUS-1)"))
				.where("CONFIG_ID = '" + configId + "'")
				.toResult();
	}

	/**
	 * Left joins keep every channel-group row even when no partner or group-info row matches;
	 * those columns then come back null. The ordering groups rows by group, then brand, then
	 * warehouse.
	 */
	@Override
	public RecordSet query_channelGroup() {
		RecordSet rs = SqlEx.dql()
				.select("t1.CHANNEL_ID,t2.BRAND_NAME,t3.GROUP_NAME,t1.GROUP_ID,t1.KW_ID,t3.IS_AUTO_DISPATCHER,t1.IS_BASE")
				.from("t_mall_channel_group t1")
				.leftJoin("t_sys_channe_partner t2 ON t1.CHANNEL_ID = t2.CHANNEL_ID")
				.leftJoin("t_mall_channel_group_info t3 ON t3.GROUP_ID = t1.GROUP_ID ")
				.orderBy("t1.GROUP_ID,t2.BRAND_NAME,t1.KW_ID")
				.toRecordSet();
		return rs;
	}

	/**
	 * An empty list returns an empty set before any SQL is built, so the andIf condition that
	 * follows always holds.
	 */
	@Override
	public RecordSet query_partnerKw(List<String> partnerNo) {

		if(partnerNo.isEmpty()){
			return new RecordSet();
		}

		// Only active (STATUS = 1) partner warehouse links are returned, each joined to that
		// warehouse's dispatch settings.
		return SqlEx.dql()
				.select("t1.*,t2.*")
				.from("t_sys_channe_partner_kw t1")
				.leftJoin("t_sys_kw_dispatch t2 on t1.KW_ID = t2.KW_ID")
				.where("t1.STATUS = 1")
				.andIf(partnerNo.size() > 0,"t1.PARTNER_NO in (" + SqlUtils.joinStrUnique(",", partnerNo) + ")")
				.toRecordSet();
	}

	/**
	 * REF_CHANNEL_NAME is the brand name of the referenced partner, while CHANNEL_NAME comes from
	 * the channel that holds the reference.
	 */
	@Override
	public RecordSet query_channelRef() {
		RecordSet rs = SqlEx.dql()
				.select("t1.*,t2.CHANNEL_NAME,t3.BRAND_NAME REF_CHANNEL_NAME")
				.from("t_mall_channel_ref t1")
				.leftJoin("t_mall_channel t2 ON t1.CHANNEL_ID = t2.CHANNEL_ID")
				.leftJoin("t_sys_channe_partner t3 ON t1.REF_CHANNEL_ID = t3.CHANNEL_ID ")
				.toRecordSet();
		return rs;
	}

	/**
	 * Inner join on addresses: a toC partner with no address in the city is excluded, and one with
	 * several addresses there appears once per address.
	 */
	@Override
	public RecordSet query_partnerToc_by_city(String cityName) {
		return SqlEx.dql()
				.select("t1.*")
				.from("t_sys_channe_partner t1")
				.innerJoin("t_sys_channe_partner_address t2 on t2.PARTNER_ID =t1.PARTNER_ID")
				.where("t1.FRAME = '" + frame_toc +"'")
				.and("t2.CITY = '" + cityName +"'")
				.toRecordSet();

	}

	/**
	 * The empty-list guard prevents an "IN ()" clause. joinStrUnique removes duplicate ids before
	 * joining them.
	 */
	@Override
	public RecordSet query_brand_by_channelId(int cache,List<Long> channelId) {
		if(channelId.isEmpty()){
			return new RecordSet();
		}
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner")
				.where("CHANNEL_ID IN (" + SqlUtils.joinStrUnique(",", channelId) + ")")
				.toRecordSet();
	}

	/**
	 * The node id comes from ChannelUtil.getStockNodeEntry, and only entries without a DELETE_TIME
	 * are listed.
	 */
	@Override
	public RecordSet query_partnerEntry(String partnerNo) {
		Record node = ChannelUtil.getStockNodeEntry(partnerNo);
		String nodeId = node.getString("nodeId");
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_entry")
				.where("DELETE_TIME IS NULL")
				.and("PARTNER_NODE_ID = '" + nodeId +"'")
				.toRecordSet();
	}

	/**
	 * Resolves the type 4 (常规) stock node, creating it on first use.
	 */
	@Override
	public Record get_partnerEntryStock(int cache,String partnerNo) {
		return getPartnerStock(cache,partnerNo, partnerNode_userType_entryStockType);
	}

	/**
	 * Resolves the type 2 base-order stock node, creating it on first use.
	 */
	@Override
	public Record get_partnerBaseOrderStock(int cache,String partnerNo) {
		return getPartnerStock(cache,partnerNo, partnerNode_userType_baseOrderStockType);
	}

	/**
	 * Resolves the type 3 dispatch stock node, creating it on first use.
	 */
	@Override
	public Record get_partnerDispatchStock(int cache,String partnerNo) {
		return getPartnerStock(cache,partnerNo, partnerNode_userType_DispatchStockType);
	}

	/**
	 * Find-or-create under getPartnerStockLock. The result always has "nodeId" and "userId". For
	 * an existing node, userId comes from partnerNode_userType, not from the node's person row.
	 */
	private Record getPartnerStock(int cache,String partnerNo, Integer userType) {
		synchronized(getPartnerStockLock){
			// If the partner has no node of this type, the code expects an empty PARTNER_NODE_ID
			// here, which routes the call to createPartnerStock.
			String nodeId = query_partnerNode_by_partnerNo(cache,new Integer[]{userType}, partnerNo).getFirstRecord().getString("PARTNER_NODE_ID");
			Record stock;
			if(nodeId.isEmpty()) {
				stock = createPartnerStock(partnerNo, userType);
			} else {
				stock = Record.of("nodeId", nodeId, "userId",partnerNode_userType.get(userType).getString("userId"));
			}

			return stock;
		}

	}



	/**
	 * Inserts the node row with TYPE set to userType, then one person row for the configured user
	 * with auto-dispatch disabled (2). The display name is fetched first so the person row carries
	 * USER_NAME. The insert results are checked only by assert, which the JVM evaluates only when
	 * assertions are enabled; otherwise the new ids are returned whatever the inserts returned.
	 */
	private Record createPartnerStock(String partnerNo, Integer userType) {
		Record type = partnerNode_userType.get(userType);
		String nodeId = RandomUtils.generateStrId();
		String nodeName = type.getString("name");
		String userId = type.getString("userId");
		String userName = GlobalLogics.getUser().getUserSimpleForList(userId).getFirstRecord().getString("DISPLAY_NAME");

		boolean b = save_partnerNode(nodeId,partnerNo,nodeName,userType);
		assert b;
		b = save_partnerNodePerson(nodeId, userId, userName, disableAutoDispatchStatus);
		assert b;
		return Record.of("nodeId",nodeId,"userId",userId);
	}

	/**
	 * Looks up partner rows by PARTNER_NUMBER, passing cache to SqlEx.dql. Deleted partners are
	 * not filtered out.
	 */
	@Override
	public RecordSet query_brand_by_partnerNo(int cache, String... partnerNo) {
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner")
				.where("PARTNER_NUMBER IN (" + SqlUtils.joinStrUnique(",", partnerNo) + ")")
				.toRecordSet();
	}
	/**
	 * Wraps the single id in a list and returns the first row; the list overload returns an empty
	 * set for no ids.
	 */
	@Override
	public Record query_brand_by_channelId(int cache, long channelId) {
		return query_brand_by_channelId(cache,Arrays.asList(channelId)).getFirstRecord();
	}
	/**
	 * Same lookup with cache 0.
	 */
	@Override
	public Record query_brand_by_channelId(long channelId) {
		return query_brand_by_channelId(0, channelId);
	}

	/**
	 * Reads OFFLINE_TYPE_ID from the cached partner row and narrows it from long to int.
	 */
	@Override
	public int query_offlineTypeId_by_channelId(long channelId) {
		return (int) query_brand_by_channelId(60,channelId).getInt("OFFLINE_TYPE_ID");
	}

	@Override
	//查找库存计算池
	public String queryPoolIdByKwAndPartnerNo(String KW_ID,String PARTNER_NO){
		String sql = "SELECT POOL_ID FROM t_sys_product_kc_estimate_pool WHERE KW_ID='"+KW_ID+"' AND POOL_ID IN (SELECT POOL_ID FROM t_sys_product_kc_estimate_pool_partner WHERE PARTNER_NO='"+PARTNER_NO+"')";
		Record rec = getSqlExecutor_Read().executeRecordSet(sql).getFirstRecord();
		return rec.isEmpty()?"1":rec.getString("POOL_ID");
	}

	@Override
	//查找库存计算池
	public String queryPoolIdByKwAndOfflineType(String KW_ID,String OFFLINE_TYPE_ID){
		String sql = "SELECT POOL_ID FROM t_sys_product_kc_estimate_pool WHERE KW_ID='"+KW_ID+"' AND OFFLINE_TYPE_ID='"+OFFLINE_TYPE_ID+"'";
		Record rec = getSqlExecutor_Read().executeRecordSet(sql).getFirstRecord();
		return rec.isEmpty()?"1":rec.getString("POOL_ID");
	}

	@Override
	public String query_partnerNo_by_channelId(long channelId) {

		return query_brand_by_channelId(60,channelId).getString("PARTNER_NUMBER");
	}

	/**
	 * A POOL_IDS value that is non-empty and not "999" selects that pool's partners via
	 * getAllEstiPoolPartner with POOL_TYPE 999, meaning no pool-type filter. In that branch
	 * offlineTypeId is ignored. Otherwise all non-deleted partners of the offline type are read
	 * with cache 60; for example, "" or "999" gives the offline-type query.
	 */
	@Override
	public RecordSet query_brand(int offlineTypeId,String POOL_IDS) {
		if(POOL_IDS.length()>0 && !POOL_IDS.equals("999")){
			return getAllEstiPoolPartner(POOL_IDS, 999);
		}else{
			return SqlEx.dql(60L)
					.select("*")
					.from("t_sys_channe_partner")
					.where("DELETE_TIME IS NULL")
					.and("OFFLINE_TYPE_ID = '" + offlineTypeId +"'")
					.toRecordSet();
		}
	}

	/**
	 * Same branching as query_brand, but the pool branch filters POOL_TYPE 1 and the fallback
	 * keeps only toC partners.
	 */
	@Override
	public RecordSet query_brand_toc(int offlineTypeId,String POOL_IDS) {
		if(POOL_IDS.length()>0 && !POOL_IDS.equals("999")){
			return getAllEstiPoolPartner(POOL_IDS, 1);
		}else{
			return SqlEx.dql(60L)
					.select("*")
					.from("t_sys_channe_partner")
					.where("FRAME = '" + frame_toc +"'")
					.and("OFFLINE_TYPE_ID = '" + offlineTypeId +"'")
					.and("DELETE_TIME IS NULL")
					.toRecordSet();
		}

	}

	/**
	 * The pool branch filters POOL_TYPE 2 and the fallback keeps only toB partners.
	 */
	@Override
	public RecordSet query_brand_tob(int offlineTypeId,String POOL_IDS) {
		if(POOL_IDS.length()>0 && !POOL_IDS.equals("999")){
			return getAllEstiPoolPartner(POOL_IDS, 2);
		}else{
			return SqlEx.dql(60L)
					.select("*")
					.from("t_sys_channe_partner")
					.where("FRAME = '" + frame_tob +"'")
					.and("OFFLINE_TYPE_ID = '" + offlineTypeId +"'")
					.and("DELETE_TIME IS NULL")
					.toRecordSet();
		}
	}

	/**
	 * Uses InventoryConfig.channelId as the offline type id argument.
	 */
	@Override
	public RecordSet query_brand_toc(String POOL_IDS) {
		return query_brand_toc(InventoryConfig.channelId,POOL_IDS);
	}

	/**
	 * Uses InventoryConfig.channelId as the offline type id argument, like the toC variant.
	 */
	@Override
	public RecordSet query_brand_tob(String POOL_IDS) {
		return query_brand_tob(InventoryConfig.channelId,POOL_IDS);
	}

	/**
	 * Links a node person to a warehouse with a dispatch ratio; the row id is generated here and
	 * CREATE_TIME is set to now.
	 */
	@Override
	public boolean save_partnerNodeKw(String kwId, String dispatchRatio, String nodePersonId) {
		return SqlEx.insert("t_sys_channe_partner_node_person_kw")
				.column("NODE_PERSON_KW_ID","KW_ID","DISPATCH_RATIO","CREATE_TIME","NODE_PERSON_ID")
				.value(RandomUtils.generateStrId(),kwId,dispatchRatio, DateUtils.now(),nodePersonId)
				.toResult();
	}

	/**
	 * Unlike create_partnerNodePerson, the person row id is generated here and autoDispatch is an
	 * int.
	 */
	@Override
	public boolean save_partnerNodePerson(String nodeId,String userId,String userName, int autoDispatch) {
		return SqlEx.insert("t_sys_channe_partner_node_person")
				.column("NODE_PERSON_ID","USER_ID","PARTNER_NODE_ID","CREATE_TIME","USER_NAME","AUTO_DISPATCH")
				.value(RandomUtils.generateStrId(),userId,nodeId,DateUtils.now(),userName,autoDispatch)
				.toResult();
	}

	/**
	 * Writes TYPE explicitly, so the node is picked up by the type-filtered
	 * query_partnerNode_by_partnerNo.
	 */
	public  boolean save_partnerNode(String id,String partnerNo,String nodeName, int type) {
		return SqlEx.insert("t_sys_channe_partner_node")
				.column("PARTNER_NODE_ID" ,"NODE_NAME","PARTNER_NO","CREATE_TIME","TYPE")
				.value(id,nodeName,partnerNo,DateUtils.now(),type)
				.toResult();
	}
	/**
	 * Nodes created through this overload are user-stock nodes (TYPE 1).
	 */
	@Override
	public boolean save_partnerNode(String partnerNo, String nodeName) {
		return save_partnerNode(RandomUtils.generateStrId(),partnerNo,nodeName, partnerNode_userType_userStockType);
	}

	/**
	 * Serializes reverse_nodePerson_autoDispatch within this instance; assigned in the
	 * constructor.
	 */
	private final Object lock;

	@Override
	public RecordSet query_brandType_all() {

		// Built as a string and run on the read executor; lists non-deleted brand types, newest id
		// first.
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_type")
				.where("DELETE_TIME IS NULL")
				.orderBy("BRAND_TYPE_ID DESC")
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Only the name is inserted; every other column takes its table default. Returns true when a
	 * row is inserted.
	 */
	@Override
	public boolean insert_brandType(String brandTypeName) {
		String sql = SqlEx.insert("t_sys_channe_partner_type")
				.column("BRAND_TYPE_NAME")
				.value(brandTypeName)
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	@Override
	public boolean reverse_nodePerson_autoDispatch(String NODE_PERSON_ID) {
		// The read of AUTO_DISPATCH and the write of the opposite value happen under one lock, so
		// two toggles through this instance cannot both read the same old value. For example, 1
		// (enabled) is written as 2, and any other value is written as 1.
		synchronized(lock) {
			if(isEnableAutoDispatch(NODE_PERSON_ID)) {
				return disableAutoDispatch(NODE_PERSON_ID);
			} else {
				return enableAutoDispatch(NODE_PERSON_ID);
			}
		}
	}

	/**
	 * Changes only the ratio of one person-warehouse link.
	 */
	@Override
	public boolean update_nodePersonKw_dispatchRatio_by_id(String NODE_PERSON_KW_ID,String dispatchRatio) {
		return SqlEx.update("t_sys_channe_partner_node_person_kw")
				.column("DISPATCH_RATIO")
				.value(dispatchRatio)
				.where("NODE_PERSON_KW_ID = '"+NODE_PERSON_KW_ID+"'")
				.toResult();
	}

	/**
	 * Physically deletes the link row, unlike remove_nodePerson_by_id, which only stamps
	 * DELETE_TIME.
	 */
	@Override
	public boolean remove_nodePersonKw_by_id(String NODE_PERSON_KW_ID) {
		return SqlEx.delete("t_sys_channe_partner_node_person_kw")
				.where("NODE_PERSON_KW_ID = '"+NODE_PERSON_KW_ID+"'")
				.toResult();
	}

	/**
	 * Soft delete: the person row stays, but query_partnerNodePerson_by_nodeId stops returning it.
	 */
	@Override
	public boolean remove_nodePerson_by_id(String NODE_PERSON_ID) {
		return SqlEx.update("t_sys_channe_partner_node_person")
				.column("DELETE_TIME")
				.value(DateUtils.now())
				.where("NODE_PERSON_ID = '"+NODE_PERSON_ID+"'")
				.toResult();
	}

	/**
	 * Returns rows whether or not DELETE_TIME is set; duplicate ids are collapsed by
	 * joinStrUnique.
	 */
	@Override
	public RecordSet query_nodePerson_by_nodePersonId(String... nodePersonId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_person")
				.where("NODE_PERSON_ID IN(" +SqlUtils.joinStrUnique(",",nodePersonId)+")")
				.toRecordSet();
	}

	/**
	 * Lists the warehouse links of one or more node persons; duplicate ids are collapsed by
	 * joinStrUnique.
	 */
	@Override
	public RecordSet query_nodeKw_by_nodePersonId(String... nodePersonId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_person_kw")
				.where("NODE_PERSON_ID IN(" +SqlUtils.joinStrUnique(",",nodePersonId)+")")
				.toRecordSet();
	}

	/**
	 * Matches a single person and warehouse pair; more than one row is possible if duplicates were
	 * inserted.
	 */
	@Override
	public RecordSet query_nodeKw(String nodePersonId, String kwId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_person_kw")
				.where("NODE_PERSON_ID ='" + nodePersonId + "'")
				.and("KW_ID = '" + kwId + "'")
				.toRecordSet();
	}

	/**
	 * LIMIT 1 returns a single record even if the id is repeated.
	 */
	@Override
	public Record query_partnerNode_by_id(String partnerNodeId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node")
				.where("PARTNER_NODE_ID = '" + partnerNodeId + "'")
				.limit(1)
				.toRecord();
	}


	/**
	 * Soft delete; query_brandType_all hides the row afterwards.
	 */
	@Override
	public boolean remove_brandType(String brandTypeId) {
		String sql = SqlEx.update("t_sys_channe_partner_type")
				.column("DELETE_TIME")
				.value(DateUtils.now())
				.where(" BRAND_TYPE_ID='" + brandTypeId + "'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * Soft delete; query_brandTrade_all hides the row afterwards.
	 */
	@Override
	public boolean remove_brandTrade(String brandTradeId) {
		String sql = SqlEx.update("t_sys_channe_partner_trade")
				.column("DELETE_TIME")
				.value(DateUtils.now())
				.where("TRADE_ID='" + brandTradeId + "'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * Partners are found through the responsible-person join; the id passes through esc and the
	 * query runs on the write executor.
	 */
	@Override
	public RecordSet getUserPartNer(String USER_ID){
		String sql = "SELECT p.* FROM t_sys_channe_partner p INNER JOIN t_sys_channe_responsible_person u ON p.PERSON_ID=u.PERSON_ID where u.PERSON_ID='"+esc(USER_ID)+"' ";
		return getSqlExecutor().executeRecordSet(sql);
	}

	/**
	 * Doubles each backslash and each single quote so the value stays inside a single-quoted
	 * literal. For example, O'Neil becomes O''Neil and a\b becomes a\\b; null is returned as null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Inserts only the trade name; returns true when a row is inserted.
	 */
	@Override
	public boolean insert_brandTrade(String brandTradeName) {
		String sql = SqlEx.insert("t_sys_channe_partner_trade")
				.column("TRADE_NAME")
				.value(brandTradeName)
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * Lists non-deleted trades, newest id first.
	 */
	@Override
	public RecordSet query_brandTrade_all() {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_trade")
				.where("DELETE_TIME IS NULL")
				.orderBy("TRADE_ID DESC")
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Returns the first non-deleted partner with this exact brand name.
	 */
	@Override
	public Record query_partner_by_brandName(String brandName) {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("BRAND_NAME ='" + brandName + "'")
				.and("DELETE_TIME IS NULL")
				.limit(1)
				.toString();
		return getSqlExecutor_Read().executeRecord(sql);
	}

	/**
	 * The id is the PARTNER_ID the address belongs to; the address row gets its own ADDRESS_ID.
	 */
	@Override
	public boolean saveAddress(String id, String ADDRESS_DETAIL, String PROVINCE, String AREA, String CITY) {
		String sql = SqlEx.insert("t_sys_channe_partner_address")
				.column("PARTNER_ID", "ADDRESS_DETAIL", "PROVINCE", "AREA", "CITY")
				.value(id, ADDRESS_DETAIL, PROVINCE, AREA, CITY)
				.toString();

		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * Returns the partner's live addresses, newest ADDRESS_ID first.
	 */
	@Override
	public RecordSet getAddress(String id) {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_address")
				.where("PARTNER_ID = '" + id + "'")
				.and("DELETE_TIME IS NULL")
				.orderBy("ADDRESS_ID DESC")
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * The argument is an ADDRESS_ID, not a partner id; the row is soft deleted.
	 */
	@Override
	public boolean deleteAddress(String id) {
		String sql = SqlEx.update("t_sys_channe_partner_address")
				.column("DELETE_TIME")
				.value(DateUtils.now())
				.where("ADDRESS_ID ='" + id + "'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * Matches on PERSON_NUMBER and returns at most one row.
	 */
	@Override
	public Record query_person_by_personNo(String personNo) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_responsible_person")
				.where("PERSON_NUMBER = '" + personNo+ "'")
				.limit(1)
				.toRecord();
	}


	/**
	 * Takes the partner numbers owned by the person, fetches their forecasts for the warehouse and
	 * date, and indexes the rows by BRAND_NAME, then PRO_ID. A person with no partners passes an
	 * empty list to the forecast query.
	 */
	@Override
	public Map<String, Map<String, Record>> query_yc_limit(String KW_ID, String date, String personId) {
		RecordSet p = query_partner_by_personId(personId);
		List pNo = p.getStringColumnValues("PARTNER_NUMBER");
		RecordSet rs = GlobalLogics.getChannelManage().getForecast().query_forecast_by_partnerNo(KW_ID, date, pNo);
		return rs.toRecordMapping("BRAND_NAME", "PRO_ID");
	}

	/**
	 * An empty argument returns an empty set before an "IN ()" clause could be built.
	 */
	@Override
	public RecordSet query_partner_and_person_by_brandName(String... brandNames) {
		if(brandNames.length==0){
			return new RecordSet();
		}

		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner t1")
				.leftJoin("t_sys_channe_responsible_person t2 on t1.PERSON_ID = t2.PERSON_ID")
				.where("t1.BRAND_NAME in(" + SqlUtils.joinStrUnique(",", brandNames) + ")")
				.and("t1.DELETE_TIME IS NULL")
				.toRecordSet();

	}

	/**
	 * The ids are joined with joinUnique rather than joinStrUnique, unlike the brand-name variant.
	 */
	@Override
	public RecordSet query_partner_and_person_by_partnerId(String... partnerId) {
		if(partnerId.length == 0) {
			return new RecordSet();
		}
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner t1")
				.leftJoin("t_sys_channe_responsible_person t2 on t1.PERSON_ID = t2.PERSON_ID")
				.where("t1.PARTNER_ID in(" + SqlUtils.joinUnique(",", partnerId) + ")")
				.and("t1.DELETE_TIME IS NULL")
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * "1=1" gives the builder a WHERE to which the DELETE_TIME condition can be added with and.
	 */
	@Override
	public RecordSet getAllPartner() {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner t1")
				.where("1=1")
				.and("t1.DELETE_TIME IS NULL")
				.orderBy("SORT ASC")
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Paged by begin and size, newest order first; the id is placed into the SQL without quotes.
	 */
	@Override
	public RecordSet query_order_by_id(String id, long begin, long size) {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_order")
				.where("PARTNER_ID = "+ id)
				.orderBy("ORDER_ID DESC")
				.limit(begin, size)
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Counts the same rows that query_order_by_id pages through.
	 */
	@Override
	public long count_order_by_id(String id) {
		String sql = SqlEx.dql()
				.select("count(PARTNER_ID) count")
				.from("t_sys_channe_order")
				.where("PARTNER_ID = " + id)
				.toString();
		return getSqlExecutor_Read().executeRecord(sql).getInt("count");
	}

	/**
	 * The current row is read first to get CHANNEL_ID and the previous PERSON_ID. The partner and
	 * its channel row are updated in one transaction, with the channel renamed to BRAND_NAME and
	 * its class derived from FRAME. getChannelClass runs while the statements are built, so a
	 * frame other than 2 or 3 throws before anything is written. The lock-row person update runs
	 * only after a successful commit and outside the transaction.
	 */
	@Override
	public boolean update_partner(String TYPE, String RESPONSIBLE_PERSON, String TEL, String BILL, String BRAND_NAME,
			String TRADE, String PARTNER_ID, String CHANNEL_RESPONSIBLE_PERSON, String PERSON_ID, String AGE_MAX,String deliverMapping,String FRAME,int BZDD) {
		Record partner = query_partner_byId(PARTNER_ID);
		String channelId = partner.getString("CHANNEL_ID");
		String oldPersonId = partner.getString("PERSON_ID");



		boolean s = SqlEx.transaction()
				.addEx(
						SqlEx.update("t_sys_channe_partner")
								.column("TYPE", "RESPONSIBLE_PERSON", "TEL", "BILL", "BRAND_NAME", "TRADE", "CHANNEL_RESPONSIBLE_PERSON"
										, "PERSON_ID", "AGE_MAX","DELIVER_MAPPING","FRAME","BZDD")
								.value(TYPE, RESPONSIBLE_PERSON, TEL, BILL, BRAND_NAME, TRADE, CHANNEL_RESPONSIBLE_PERSON, PERSON_ID, AGE_MAX,deliverMapping,FRAME,BZDD)
								.where("PARTNER_ID= '" + PARTNER_ID + "'")
				)
				.addEx(
						SqlEx.update("t_mall_channel")
								.column("CHANNEL_CLASS","CHANNEL_NAME","UPDATE_TIME","UPDATE_USER_ID")
								.value(getChannelClass(FRAME),BRAND_NAME,DateUtils.now(),Current.getUser().getUserId())
								.where("CHANNEL_ID = '" + channelId+"'")
				)
				.commit().success();

		if(s && !oldPersonId.equals(PERSON_ID)) {
			onChangePartnerPerson(partner, PERSON_ID);
		}
		return s;

	}

	/**
	 * Copies the new owner into the partner's lock row so that it follows PERSON_ID on the
	 * partner.
	 */
	private void onChangePartnerPerson(Record partner, String newPerson) {

		SqlEx.update("t_sys_channe_partner_lock")
				.columnAndValue("PERSON_ID",newPerson)
				.where("PARTNER_NO = '" + partner.getString("PARTNER_NUMBER") + "'")
				.toResult();

	}

	/**
	 * One commit marks the partner disabled (state 1) and deleted, sets the channel STATUS to -1,
	 * soft-deletes the addresses and deletes the lock row. The delete is appended with putTr from
	 * the transaction that removePartnerLockRecord returns.
	 */
	@Override
	public boolean remove_partner_byId(String id) {
		Record partner = query_partner_byId(id);
		String channelId = partner.getString("CHANNEL_ID");


		Transaction t = SqlEx.transaction()
				.addEx(
						SqlEx.update("t_sys_channe_partner")
								.column("PARTNER_STATE","DELETE_TIME")
								.value("1",DateUtils.now())
								.where("PARTNER_ID = '" + id +"'")
				)
				.addEx(
					SqlEx.update("t_mall_channel")
							.column("STATUS")
							.value("-1")
							.where("CHANNEL_ID = '" + channelId + "'")
				)
				.addEx(
						SqlEx.update("t_sys_channe_partner_address")
								.column("DELETE_TIME")
								.value(DateUtils.now())
								.where("PARTNER_ID = '" + id +"'")
				);

		t.putTr(removePartnerLockRecord(partner.getString("PARTNER_NUMBER")));
		return t.commit().success();

	}

	/**
	 * An empty frame and an empty state list each drop their filter. offlineTypeId goes through
	 * Constants.formatString, so a list of ids can be used for the IN clause. Rows are sorted on
	 * SORT in memory after the query.
	 */
	@Override
	public RecordSet query_partner(String frame, String offlineTypeId,Integer... state) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("DELETE_TIME IS NULL")
				.andIf(!frame.isEmpty(),"FRAME = '" + frame + "'")
				.andIf(state.length >0 , "PARTNER_STATE IN( " + SqlUtils.joinStrUnique(",", state) + ")")
				.and("OFFLINE_TYPE_ID   IN (" + Constants.formatString(offlineTypeId) + ") ")
				.toRecordSet()
				.sort("SORT", true);
	}

	/**
	 * Returns the person's usable partners (state 0) of one offline type, sorted on SORT.
	 */
	@Override
	public RecordSet query_enablePartner(Integer offlineTypeId, String personId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("DELETE_TIME IS NULL")
				.and("PARTNER_STATE = 0")
				.and("OFFLINE_TYPE_ID  = '" + offlineTypeId + "'")
				.and("PERSON_ID  = '" + personId + "'")
				.toRecordSet()
				.sort("SORT",true);
	}

	/**
	 * Delegates with state 0, the usable state.
	 */
	@Override
	public RecordSet query_enablePartner(String frame, Integer offlineTypeId) {
		return query_partner(frame, offlineTypeId.toString(), enable);
	}



	/**
	 * Same as query_enablePartner, but offlineTypeIds may list several types.
	 */
	@Override
	public RecordSet query_enablePartners(String frame, String offlineTypeIds) {

		return query_partner(frame, offlineTypeIds, enable);
	}


	/**
	 * Returns discounts with STATUS 1, the status save_discount sets on new rows.
	 */
	@Override
	public RecordSet query_openDiscount_By_partnerId(String pid) {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_discount")
				.where("PARTNER_ID = '" + pid + "'")
				.and("STATUS =1")
				.orderBy("DISCOUNT_ID DESC")
				.toString();
		RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);

		return recordSet;
	}

	/**
	 * Runs a page query and a count query. "pageCount" holds the total number of discount rows for
	 * the partner, not a number of pages.
	 */
	@Override
	public Record query_discount_By_partnerId(String pid, long begin, long size) {
		String sql = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_discount")
				.where("PARTNER_ID = '" + esc(pid) + "'")
				.orderBy("DISCOUNT_ID DESC")
				.limit(begin,size)
				.toString();
		RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
		sql = SqlEx.dql()
				.select("count(PARTNER_ID) count")
				.from("t_sys_channe_partner_discount")
				.where("PARTNER_ID = '" + esc(pid) + "'")
				.toString();
		long count = getSqlExecutor_Read().executeRecord(sql).getInt("count");
		return Record.of("result", recordSet, "pageCount", count);
	}

	/**
	 * New discounts start with STATUS 1, so query_openDiscount_By_partnerId lists them at once.
	 */
	@Override
	public boolean save_discount(String pid, String DISCOUNT_NAME, String DISCOUNT, String DISCOUNT_DETAILS) {
		String sql = SqlEx.insert("t_sys_channe_partner_discount")
				.column("DISCOUNT_NAME", "PARTNER_ID", "STATUS", "DISCOUNT", "DISCOUNT_DETAILS")
				.value(DISCOUNT_NAME, pid, 1, DISCOUNT, DISCOUNT_DETAILS)
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	@Override
	public boolean update_discount_content(String DISCOUNT_ID, String DISCOUNT_DETAILS, String DISCOUNT_NAME, String DISCOUNT) {
		String sql = SqlEx.update("t_sys_channe_partner_discount")
				.column("DISCOUNT_DETAILS", "DISCOUNT_NAME", "DISCOUNT")
				.value(DISCOUNT_DETAILS, DISCOUNT_NAME, DISCOUNT)
				.where("DISCOUNT_ID ='" + DISCOUNT_ID + "'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * The status is written as given; STATUS 1 is what the open-discount query reads.
	 */
	@Override
	public boolean update_discount_status(String DISCOUNT_ID, String STATUS) {
		String sql = SqlEx.update("t_sys_channe_partner_discount")
				.column("STATUS")
				.value(STATUS)
				.where("DISCOUNT_ID ='" + DISCOUNT_ID + "'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) > 0;
	}

	/**
	 * The id goes into the SQL without quotes; deleted partners are returned too.
	 */
	@Override
	public Record query_partner_byId(String id) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("PARTNER_ID =" + id)
				.toRecord();

	}
	/**
	 * Same as the uncached lookup, but passes cache to SqlEx.dql.
	 */
	@Override
	public Record query_partner_byId(int cache,String id) {
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner")
				.where("PARTNER_ID =" + id)
				.toRecord();

	}

	/**
	 * The t2.DELETE_TIME check sits in WHERE on the left-joined table. A partner with no person
	 * row still passes because the joined column is null, but one whose person row is deleted is
	 * dropped.
	 */
	@Override
	public RecordSet query_partner_ById(String id) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner t1")
				.leftJoin("t_sys_channe_responsible_person t2 ON t1.PERSON_ID = t2.PERSON_ID")
				.where("t1.PARTNER_ID =" + id)
				.and("t2.DELETE_TIME IS NULL")
				.and("t1.DELETE_TIME IS NULL")
				.toRecordSet();
	}

	/**
	 * Updates whichever column the caller names, for the partner with this id.
	 */
	@Override
	public boolean updatePartnerDetailById(String id, String columnValue, String columnName) {
		String sql = SqlEx.update("t_sys_channe_partner")
				.column(columnName)
				.value(columnValue)
				.where("PARTNER_ID ='" + id+"'")
				.toString();
		return getSqlExecutor().executeUpdate(sql) >0;
	}

	/**
	 * Only 1 means enabled; for example, 2 or 0 returns false.
	 */
	@Override
	public boolean isEnableAutoDispatch(long status) {
		return status == 1;
	}

	/**
	 * Reads AUTO_DISPATCH from the first person row with this id, narrowed to int.
	 */
	@Override
	public boolean isEnableAutoDispatch(String NODE_PERSON_ID) {
		int auto = (int) query_nodePerson_by_nodePersonId(NODE_PERSON_ID).getFirstRecord().getInt("AUTO_DISPATCH");
		return isEnableAutoDispatch(auto);

	}

	/**
	 * Writes status 2, the value isEnableAutoDispatch treats as off.
	 */
	@Override
	public boolean disableAutoDispatch(String NODE_PERSON_ID) {
		return SqlEx.update("t_sys_channe_partner_node_person")
				.column("AUTO_DISPATCH")
				.value(disableAutoDispatchStatus)
				.where("NODE_PERSON_ID = '" + NODE_PERSON_ID+ "'")
				.toResult();
	}

	/**
	 * Writes status 1, the value isEnableAutoDispatch treats as on.
	 */
	@Override
	public boolean enableAutoDispatch(String NODE_PERSON_ID) {
		return SqlEx.update("t_sys_channe_partner_node_person")
				.column("AUTO_DISPATCH")
				.value(enableAutoDispatchStatus)
				.where("NODE_PERSON_ID = '" + NODE_PERSON_ID+ "'")
				.toResult();
	}

	/**
	 * The caller supplies the row id and the auto-dispatch value as a string, unlike
	 * save_partnerNodePerson.
	 */
	@Override
	public boolean create_partnerNodePerson(String id, String userId, String nodeId
			,String userName,String autoDispatch) {
		return SqlEx.insert("t_sys_channe_partner_node_person")
				.column("NODE_PERSON_ID"
						,"USER_ID"
						,"PARTNER_NODE_ID"
						,"CREATE_TIME"
						,"USER_NAME"
						,"AUTO_DISPATCH")
				.value(id
						,userId
						,nodeId
						,DateUtils.now()
						,userName
						,autoDispatch)
				.toResult();
	}

	/**
	 * The caller supplies the link id, unlike save_partnerNodeKw.
	 */
	@Override
	public boolean create_partnerNodePersonKw(String id, String kwId, String dispatchRatio, String nodePersonId) {
		return SqlEx.insert("t_sys_channe_partner_node_person_kw")
				.column("NODE_PERSON_KW_ID"
						,"KW_ID"
						,"DISPATCH_RATIO"
						,"CREATE_TIME"
						,"NODE_PERSON_ID")
				.value(id
						,kwId
						,dispatchRatio
						,DateUtils.now()
						,nodePersonId)
				.toResult();
	}



	/**
	 * TYPE is not written here, so it takes the table's default, whereas save_partnerNode sets
	 * TYPE explicitly.
	 */
	@Override
	public boolean create_partnerNode(String partnerNo, String nodeName) {

		return SqlEx.insert("t_sys_channe_partner_node")
				.column("PARTNER_NODE_ID"
						,"NODE_NAME"
						,"PARTNER_NO"
						, "CREATE_TIME")
				.value(RandomUtils.generateStrId()
						,nodeName
						, partnerNo
						,DateUtils.now())
				.toResult();

	}

	/**
	 * The caller supplies the entry id; CREATE_TIME is set to now.
	 */
	@Override
	public boolean create_partnerEntry(String entryId, String entryName, String ratio, String nodeId) {
		return SqlEx.insert("t_sys_channe_partner_node_entry")
				.column("ENTRY_ID"
						,"ENTRY_NAME"
						,"RATIO"
						, "PARTNER_NODE_ID"
						, "CREATE_TIME")
				.value(entryId
						,entryName
						,ratio
						, nodeId
						,DateUtils.now())
				.toResult();
	}

	/**
	 * New configs start enabled, so query_entryConfig_enable lists them at once.
	 */
	@Override
	public boolean create_partnerEntryConfig(String configId, String proId, String ratio, String nodeId) {
		return SqlEx.insert("t_sys_channe_partner_node_entry_config")
				.column("CONFIG_ID"
						, "PRO_ID"
						, "RATIO"
						,"PARTNER_NODE_ID"
						, "STATUS")
				.value(configId
						, proId
						, ratio
						,nodeId
						, enableEntryConfigStatus)
				.toResult();
	}

	/**
	 * Changes only the ratio of one entry.
	 */
	@Override
	public boolean update_partnerEntry_ratio(String entryId, String ratio) {
		return SqlEx.update("t_sys_channe_partner_node_entry")
				.column("RATIO")
				.value(ratio)
				.where("ENTRY_ID ='" + entryId+"'")
				.toResult();
	}

	/**
	 * Changes only the name of one entry.
	 */
	@Override
	public boolean update_partnerEntry_name(String entryId, String name) {
		return SqlEx.update("t_sys_channe_partner_node_entry")
				.column("ENTRY_NAME")
				.value(name)
				.where("ENTRY_ID ='" + entryId+"'")
				.toResult();
	}
	/**
	 * Changes only the ratio of one config.
	 */
	@Override
	public boolean update_partnerEntryConfig_ratio(String configId, String ratio) {
		return SqlEx.update("t_sys_channe_partner_node_entry_config")
				.column("RATIO")
				.value(ratio)
				.where("CONFIG_ID ='" + configId+"'")
				.toResult();
	}

	/**
	 * One timestamp is shared by both updates, so nodes and their persons carry the same
	 * DELETE_TIME. They commit as one transaction.
	 */
	@Override
	public boolean remove_partnerNode_by_nodeId(String... nodeId) {
		String deleteTime = DateUtils.now();
		return SqlEx.transaction()
				.addEx(
						SqlEx.update("t_sys_channe_partner_node")
								.column("DELETE_TIME")
								.value(deleteTime)

								.where("PARTNER_NODE_ID in (" + SqlUtils.joinStrUnique(",", nodeId) + ")")
				)
				.addEx(
						SqlEx.update("t_sys_channe_partner_node_person")
								.column("DELETE_TIME")
								.value(deleteTime)
								.where("PARTNER_NODE_ID in (" + SqlUtils.joinStrUnique(",", nodeId) + ")")
				)
				.commit().success();
	}

	/**
	 * Soft-deletes every listed entry in one statement.
	 */
	@Override
	public boolean remove_partnerEntry_by_entryId(String... entryId) {
		return SqlEx.update("t_sys_channe_partner_node_entry")
				.column("DELETE_TIME")
				.value(DateUtils.now())
				.where("ENTRY_ID in (" + SqlUtils.joinStrUnique(",", entryId) + ")")
				.toResult();
	}

	/**
	 * Soft-deleted persons are excluded here.
	 */
	@Override
	public RecordSet query_partnerNodePerson_by_nodeId(String... nodeId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner_node_person")
				.where("PARTNER_NODE_ID IN(" + SqlUtils.joinStrUnique(",", nodeId) + ")")
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
	}

	/**
	 * Roles in ChannelManage.LOOK_ALL_ROLE see nodes of every type. Any other role sees only
	 * user-stock nodes (TYPE 1) through the typed overload. Both paths skip deleted nodes and use
	 * cache 0.
	 */
	@Override
	public RecordSet query_partnerNode_by_partnerNo(Integer currentUserType, String... partnerNo) {
		int cache = 0;
		if(ChannelManage.LOOK_ALL_ROLE.contains(currentUserType)) {
			return SqlEx.dql(cache)
					.select("*")
					.from("t_sys_channe_partner_node")
					.where("PARTNER_NO IN(" + Constants.formatString(SqlUtils.joinStrUnique(",", partnerNo)) + ")")
					.and("DELETE_TIME IS NULL")
					.toRecordSet();
		}
		return query_partnerNode_by_partnerNo(cache,new Integer[]{partnerNode_userType_userStockType},partnerNo);
	}
	/**
	 * Restricts nodes to the given TYPE values; getPartnerStock calls it with a single type.
	 */
	public RecordSet query_partnerNode_by_partnerNo(int cache,Integer[] partnerNodeTypes, String... partnerNo) {
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner_node")
				.where("PARTNER_NO IN(" + Constants.formatString(SqlUtils.joinStrUnique(",", partnerNo)) + ")")
				.and("TYPE IN  (" + SqlUtils.joinStrUnique(",", partnerNodeTypes) + ")")
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
	}

	/**
	 * Returns an uncommitted transaction; remove_partner_byId merges it with putTr and commits it.
	 */
	public Transaction removePartnerLockRecord(String partnerNo) {
		return SqlEx.transaction()
				.addEx(
						SqlEx.delete("t_sys_channe_partner_lock")
							.where("PARTNER_NO = '"+partnerNo+ "'")
				);
	}

	/**
	 * New lock rows start locked ("2"), so a new partner is left out of
	 * query_partnerTobUnLockStock until stockUnlock_by_person sets "1".
	 */
	@Override
	public Transaction createPartnerLockRecord(String partnerNo,String personId) {
		return SqlEx.transaction()
				.addEx(
						SqlEx.insert("t_sys_channe_partner_lock")
								.column("PARTNER_NO","LOCK_STATUS","PERSON_ID")
								.value(partnerNo,partnerLockStatus,personId)
				);
	}

	/**
	 * Reads every lock row (cache applies only to this read), keeps the unlocked ones in memory,
	 * then loads those toB partners of the offline type. If nothing is unlocked, an empty set is
	 * returned and no partner query runs.
	 */
	@Override
	public RecordSet query_partnerTobUnLockStock(long cache, Integer offlineTypeId) {
		List<String> partnerNos = query_partnerLockAll(cache)
				.findsEq("LOCK_STATUS",partnerUnlockStatus)
				.getStringColumnValues("PARTNER_NO");
		if(partnerNos.isEmpty()) {
			return new RecordSet();
		}
		RecordSet rs = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("PARTNER_NUMBER IN (" + SqlUtils.joinStrUnique(",", partnerNos) + ")")
				.and("FRAME = '" +frame_tob+"'")
				.and("OFFLINE_TYPE_ID = '"+offlineTypeId+"'")
				.toRecordSet();
		return rs;
	}

	/**
	 * Same as the overload above but without the offline-type filter.
	 */
	@Override
	public RecordSet query_partnerTobUnLockStock(long cache) {
		List<String> partnerNos = query_partnerLockAll(cache)
				.findsEq("LOCK_STATUS",partnerUnlockStatus)
				.getStringColumnValues("PARTNER_NO");
		if(partnerNos.isEmpty()) {
			return new RecordSet();
		}
		RecordSet rs = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("PARTNER_NUMBER IN (" + SqlUtils.joinStrUnique(",", partnerNos) + ")")
				.and("FRAME = '" +frame_tob+"'")
				.toRecordSet();
		return rs;
	}

	/**
	 * Reads the whole lock table through SqlEx.dql with the given cache value.
	 */
	@Override
	public RecordSet query_partnerLockAll(long cache) {
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner_lock")
				.toRecordSet();
	}

	/**
	 * Cache 0 variant.
	 */
	@Override
	public RecordSet query_partner_by_partnerNo(String... pNo) {
		return query_partner_by_partnerNo(0, pNo);
	}

	/**
	 * Deleted partners are excluded.
	 */
	@Override
	public RecordSet query_partner_by_partnerNo(int cache,String... pNo) {
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner t1")
				.where("t1.PARTNER_NUMBER IN(" + SqlUtils.joinStrUnique(",", pNo) + ")")
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
	}

	/**
	 * A PARTNER_NUMBER of "" or "999" means any partner, and BZDD 9 means any BZDD. Only toB
	 * partners of the person are returned.
	 */
	@Override
	public RecordSet cache_query_offlinePartner_by_personId(String personId,long cache,String PARTNER_NUMBER,int BZDD){
		return SqlEx.dql(cache)
				.select("*")
				.from("t_sys_channe_partner")
				.where("PERSON_ID = '" + personId + "'")
				.andIf(PARTNER_NUMBER.length()>0 && !PARTNER_NUMBER.equals("999"), "PARTNER_NUMBER='"+PARTNER_NUMBER+"' ")
				.and("DELETE_TIME IS NULL")
				.andIf(BZDD!=9," BZDD='"+BZDD+ "' ")
				.and("FRAME = '" +frame_tob+"'")
				.toRecordSet();
	}

	/**
	 * Returns the person's non-deleted partners.
	 */
	@Override
	public RecordSet query_partner_by_personId(String personId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("PERSON_ID = '" + personId + "'")
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
	}

	/**
	 * An empty frame or offline type drops that filter; offlineTypeId may list several ids through
	 * Constants.formatString.
	 */
	@Override
	public RecordSet query_partner_by_personId(String offlineTypeId,String frame, String personId) {
		return SqlEx.dql()
				.select("*")
				.from("t_sys_channe_partner")
				.where("PERSON_ID = '" + personId + "'")
				.andIf(!frame.isEmpty(),"FRAME = '" + frame + "'")
				.andIf(!offlineTypeId.isEmpty(),"OFFLINE_TYPE_ID IN (" + Constants.formatString(offlineTypeId) + ") ")
				.and("DELETE_TIME IS NULL")
				.toRecordSet();
	}
	/**
	 * "999" (or empty) for personId and POOL_ID, and 999 for POOL_TYPE, each drop their filter.
	 * The result is ordered by partner number.
	 */
	@Override
	public RecordSet query_partner_by_personId_by_pool(String POOL_ID,int POOL_TYPE,String personId){
		String sql =  "SELECT p.* FROM t_sys_channe_partner p INNER JOIN t_sys_product_kc_estimate_pool_partner r ON r.PARTNER_NO=p.PARTNER_NUMBER WHERE p.DELETE_TIME IS NULL ";
		if(personId.length()>0 && !personId.equals("999")){
			sql+=" AND p.PERSON_ID='"+personId+"' ";
		}
		if(POOL_ID.length()>0 && !POOL_ID.equals("999")){
			sql+=" AND r.POOL_ID='"+POOL_ID+"' ";
		}
		if(POOL_TYPE!=999){
			sql+=" AND r.POOL_TYPE='"+POOL_TYPE+"' ";
		}


		sql+=" ORDER BY r.PARTNER_NO ";

		return getSqlExecutor().executeRecordSet(sql);

	}

	/**
	 * Sets every lock row of the person's partners to unlocked ("1").
	 */
	@Override
	public boolean stockUnlock_by_person(String personId) {
		return update_stockLock_by_person(personId,partnerUnlockStatus);
	}

	/**
	 * Sets every lock row of the person's partners to locked ("2").
	 */
	@Override
	public boolean stockLock_by_person(String personId) {
		return update_stockLock_by_person(personId,partnerLockStatus);
	}
	/**
	 * The parameter shadows the field of the same name and carries the status to write. Partners
	 * are fetched through GlobalLogics.getChannelManage().getPartner(). A person without partners
	 * returns true without running an update.
	 */
	private boolean update_stockLock_by_person(String personId, String partnerLockStatus) {
		RecordSet partners = GlobalLogics.getChannelManage().getPartner().query_partner_by_personId(personId);
		List<String> partnerNos = partners.getStringColumnValues("PARTNER_NUMBER");
		if(partnerNos.isEmpty()) {
			return true;
		}
		return SqlEx.update("t_sys_channe_partner_lock")
				.column("LOCK_STATUS")
				.value(partnerLockStatus)
				.where("PARTNER_NO in(" + SqlUtils.joinStrUnique(",", partnerNos) + ")")
				.toResult();
	}

	/**
	 * Each non-empty filter is rewritten into an " AND ..." fragment with its value passed through
	 * esc; empty filters stay empty and add nothing. BZDD 9 means no BZDD filter. Only usable,
	 * non-deleted partners of the offline type are paged, and FRAME_NAME is added to each row.
	 */
	@Override
	public RecordSet query_partner(long begin, long size, String PROVINCE, String CHANNEL_RESPONSIBLE_PERSON,
								   String TYPE, String TRADE, String RESPONSIBLE_PERSON, String BRAND_NAME, String PARTNER_ID, String offlineTypeId, int BZDD) {
		//PARTNER_STATE 0为可用,1为禁用;剔除已删除数据
		if(!RESPONSIBLE_PERSON.isEmpty())
			RESPONSIBLE_PERSON = " AND RESPONSIBLE_PERSON = '" + esc(RESPONSIBLE_PERSON) + "'";
		if(!BRAND_NAME.isEmpty())
			BRAND_NAME = " AND BRAND_NAME = '" + esc(BRAND_NAME) + "' ";
		if(!PARTNER_ID.isEmpty())
			PARTNER_ID = " AND t1.PARTNER_ID = '" + esc(PARTNER_ID) + "'";
		if(!TYPE.isEmpty())
			TYPE = " AND TYPE = '" + esc(TYPE) + "' ";
		if(!TRADE.isEmpty())
			TRADE = " AND TRADE = '" + esc(TRADE) + "'";
		if(!CHANNEL_RESPONSIBLE_PERSON.isEmpty())
			CHANNEL_RESPONSIBLE_PERSON = " AND (PERSON_ID = '" + esc(CHANNEL_RESPONSIBLE_PERSON)
					+ "' OR CHANNEL_RESPONSIBLE_PERSON = '" + esc(CHANNEL_RESPONSIBLE_PERSON) + "')";
		if(!PROVINCE.isEmpty())
			PROVINCE = " AND t2.PROVINCE = '" + esc(PROVINCE) + "'";
		// A single space keeps the appended SQL well formed when BZDD is 9.
		String BZDD_str = " ";
	    if(BZDD != 9){
	    	BZDD_str = " AND BZDD = '"+BZDD+"' ";
		}
		String leftJoinAddress = "";
		// By now PROVINCE holds the fragment, which is non-empty exactly when a province was
		// given. For example, "X" turns into " AND t2.PROVINCE = 'X'" plus the address join. A
		// partner with several addresses in that province then appears once per address.
		if(!PROVINCE.isEmpty())
			leftJoinAddress = " LEFT JOIN t_sys_channe_partner_address t2 ON t1.PARTNER_ID = t2.PARTNER_ID";
		RecordSet rs = SqlEx.dql()
				.select("t1.PARTNER_ID,t1.PARTNER_NUMBER,BRAND_NAME,TRADE,TYPE,RESPONSIBLE_PERSON,TEL,BILL,t1.CHANNEL_RESPONSIBLE_PERSON,AGE_MAX,DELIVER_MAPPING,t1.FRAME,t1.SORT")
				.from("t_sys_channe_partner t1")
				.append(leftJoinAddress)
				.where("t1.PARTNER_STATE in('0')")
				.and("t1.DELETE_TIME IS NULL")
				.and("t1.OFFLINE_TYPE_ID = '" + esc(offlineTypeId) + "'")
				.append(RESPONSIBLE_PERSON)
				.append(BZDD_str)
				.append(BRAND_NAME)
				.append(PARTNER_ID).append(TYPE)
				.append(TRADE).append(CHANNEL_RESPONSIBLE_PERSON).append(PROVINCE)

				.orderBy("t1.SORT,t1.BRAND_NAME,t1.FRAME,t1.CREATE_TIME")
				.limit(begin, size)
				.toRecordSet();


		// FRAME is read as a number and labelled with getFrameName, so 3 gives "toB".
		for (Record e : rs) {
			e.put("FRAME_NAME", getFrameName((int)e.getInt("FRAME")));
		}

		return rs;
	}
	/**
	 * Sets the ordering value used by the SORT-ordered queries.
	 */
	@Override
	public boolean updatePartnerSort(String PARTNER_NUMBER, int SORT) {
		return SqlEx.update("t_sys_channe_partner")
				.column("SORT")
				.value(SORT)
				.where("PARTNER_NUMBER='" + PARTNER_NUMBER + "' ")
				.toResult();
	}


	/**
	 * Builds the same filters and join as query_partner so the total matches the paged rows; the
	 * fragments are all ANDed, so their order does not change the result.
	 */
	@Override
	public long count_partner(String PROVINCE, String CHANNEL_RESPONSIBLE_PERSON, String TYPE, String TRADE, String RESPONSIBLE_PERSON,
							  String BRAND_NAME, String PARTNER_ID, String offlineTypeId, int BZDD) {
		if (!RESPONSIBLE_PERSON.isEmpty())
			RESPONSIBLE_PERSON = " AND RESPONSIBLE_PERSON = '" + esc(RESPONSIBLE_PERSON) + "'";
		if (!BRAND_NAME.isEmpty())
			BRAND_NAME = " AND BRAND_NAME = '" + esc(BRAND_NAME) + "' ";
		if (!PARTNER_ID.isEmpty())
			PARTNER_ID = " AND t1.PARTNER_ID = '" + esc(PARTNER_ID) + "'";
		if (!TYPE.isEmpty())
			TYPE = " AND TYPE = '" + esc(TYPE) + "' ";
		if (!TRADE.isEmpty())
			TRADE = " AND TRADE = '" + esc(TRADE) + "'";
		if (!CHANNEL_RESPONSIBLE_PERSON.isEmpty())
			CHANNEL_RESPONSIBLE_PERSON = " AND (PERSON_ID = '" + esc(CHANNEL_RESPONSIBLE_PERSON)
					+ "' OR CHANNEL_RESPONSIBLE_PERSON = '" + esc(CHANNEL_RESPONSIBLE_PERSON) + "')";
		if (!PROVINCE.isEmpty())
			PROVINCE = " AND t2.PROVINCE = '" + esc(PROVINCE) + "'";
		String BZDD_str = " ";
		if (BZDD != 9){
			BZDD_str = " AND BZDD = '"+BZDD+"' ";
		}
		String leftJoinAddress = "";
		if (!PROVINCE.isEmpty())
			leftJoinAddress = " LEFT JOIN t_sys_channe_partner_address t2 ON t1.PARTNER_ID = t2.PARTNER_ID";
		String sql = SqlEx.dql()
				.select("count(t1.PARTNER_ID) COUNT")
				.from("t_sys_channe_partner t1")
				.append(leftJoinAddress)
				.where("t1.PARTNER_STATE in('0')")
				.and("t1.DELETE_TIME IS NULL")
				.and("t1.OFFLINE_TYPE_ID = '" + esc(offlineTypeId) + "'")
				.append(RESPONSIBLE_PERSON)
				.append(BRAND_NAME)
				.append(BZDD_str)
				.append(PARTNER_ID)
				.append(TYPE)
				.append(TRADE)
				.append(CHANNEL_RESPONSIBLE_PERSON)
				.append(PROVINCE)
				.toString();
		return getSqlExecutor_Read().executeRecord(sql).getInt("COUNT");
	}


	/**
	 * Returns at most one row and only the RESPONSIBLE_PERSON column, so callers can test whether
	 * the name is in use.
	 */
	@Override
	public RecordSet query_partner_by_responsibleName(String RESPONSIBLE_PERSON) {
		String sql = SqlEx.dql()
				.select("RESPONSIBLE_PERSON")
				.from("t_sys_channe_partner")
				.where("RESPONSIBLE_PERSON ='" + RESPONSIBLE_PERSON + "'")
				.and("DELETE_TIME IS NULL")
				.limit(1)
				.toString();
		return getSqlExecutor_Read().executeRecordSet(sql);
	}

	/**
	 * Frame "3" gives class "3" and frame "2" gives class "2". Any other value throws
	 * ServerException, which stops save_partner and update_partner before they commit.
	 */
	@Override
	public String getChannelClass(String frameId) {
		if(isTobFrame(frameId)){
			return channelTableTob;
		}
		if(isTocFrame(frameId)){
			return channelTableToc;
		}
		throw new ServerException("超出类型范围");
	}

	/**
	 * The new channel id is the next value of the t_mall_channel sequence, as a string.
	 */
	@Override
	public String newChannelId() {
		String channelId = Tools.genNaturalSequence("t_mall_channel")+"";
		return channelId;
	}

	/**
	 * ID is stored as PARTNER_NUMBER and also keys the lock row. The partner insert, the channel
	 * insert and the locked lock row are merged into t and committed once. The channel class and
	 * sold type are computed first, so an unknown frame, or an offlineTypeId or FRAME that
	 * Integer.parseInt rejects, throws before anything is written.
	 */
	@Override
	public boolean save_partner(String ID, String BRAND_NAME, String TRADE, String TYPE, String RESPONSIBLE_PERSON, String TEL,
								String BILL, String CHANNEL_RESPONSIBLE_PERSON, String personId, String ageMax,
								String deliverMapping,String FRAME, String offlineTypeId, int BZDD) {
		Transaction t = SqlEx.transaction();
		String channelId = newChannelId();
		String channelClass = getChannelClass(FRAME);
		Transaction member = save_partner(ID, BRAND_NAME, TRADE, TYPE, RESPONSIBLE_PERSON, TEL, BILL,
				CHANNEL_RESPONSIBLE_PERSON, personId, ageMax, deliverMapping, FRAME, channelId, offlineTypeId, BZDD);

		Transaction channel = save_channel(channelId, BRAND_NAME, channelClass, OrderCreate.parserSoldTypIdFromOfflineTypeAndFrame(Integer.parseInt(offlineTypeId), Integer.parseInt(FRAME)));
		t.putTr(member);
		t.putTr(channel);
		t.putTr(createPartnerLockRecord(ID,personId));
		return t.commit().success();

	}

	/**
	 * A blank originShopId is replaced by the next t_sys_store counter. The city, area and street
	 * are concatenated without separators and geocoded; if that fails, false is returned before
	 * any other call. The shop is then sent through getDaDaLogic().addShop, and the local row is
	 * inserted whatever addShop returns.
	 */
	@Override
	public boolean save_store(String stationName, String cityName, String areaName, String stationAddress, String contactName, String phone, String originShopId, String idCard, String username, String password) {
		if(originShopId.isEmpty()){
			originShopId = GlobalLogics.getMallCommonLogic().getNextCounter("t_sys_store");
		}
		String lngAndLat = getLocationByFullAddress(cityName+areaName+stationAddress);
		if(lngAndLat == null || lngAndLat.isEmpty()){
			return false;
		}
		// The location has the form "lng,lat"; for example, "116.48,39.99" gives lng 116.48 and
		// lat 39.99.
		double lng = Double.parseDouble(lngAndLat.split(",")[0]);
		double lat = Double.parseDouble(lngAndLat.split(",")[1]);
		GlobalLogics.getDaDaLogic().addShop("/api/shop/add", buildAddShop(stationName,cityName,areaName,stationAddress,contactName,phone,originShopId,idCard,username,password,lng,lat));

		Transaction t = SqlEx.insert("t_sys_store_info")
				.column("origin_shop_id","station_name","business","city_name","area_name","station_address","lng","lat","contact_name","phone","username","password")
				.value(originShopId,stationName,"1",cityName,areaName,stationAddress,lng,lat,contactName,phone,username,password)
				.toTransaction();
		return t.commit().success();
	}
	/**
	 * Wraps one shop map in a list and serializes it with DaDaExpressUtil.toJson; business is
	 * fixed at "1", matching the value stored locally.
	 */
	private String buildAddShop(String stationName, String cityName, String areaName, String stationAddress, String contactName, String phone, String originShopId, String idCard, String username, String password,double lng,double lat) {
		List<Map<String, Object>> addShops = new ArrayList<>();
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("shopNo", originShopId);
		paramMap.put("shop_name", stationName);
		paramMap.put("business", "1");
		paramMap.put("city_name", cityName);
		paramMap.put("area_name", areaName);
		paramMap.put("station_address", stationAddress);
		paramMap.put("lng", lng);
		paramMap.put("lat", lat);
		paramMap.put("contact_name", contactName);
		paramMap.put("phone", phone);
		paramMap.put("id_card", idCard);
		paramMap.put("username", username);
		paramMap.put("password", password);
		addShops.add(paramMap);
		String para = DaDaExpressUtil.toJson(addShops);
		return para;
	}
	/**
	 * Returns the store row with this origin_shop_id.
	 */
	@Override
	public Record get_store(String originShopId) {
		return SqlEx.dql()
				.select(" * ")
				.from("t_sys_store_info")
				.where("origin_shop_id ='" + originShopId + "'")
				.toRecord();
	}

	/**
	 * Physically deletes the store row; no external call is made.
	 */
	@Override
	public boolean remove_store(String originShopId) {
		return SqlEx.delete("t_sys_store_info")
				.where("origin_shop_id ='" + originShopId + "'")
				.toResult();
	}

	/**
	 * Geocodes the address the same way as save_store but makes no addShop call. When originShopId
	 * is blank, a fresh counter is generated and the UPDATE targets that new id.
	 */
	@Override
	public boolean update_store(String stationName, String cityName, String areaName, String stationAddress, String contactName, String phone, String originShopId, String idCard, String username, String password) {
		if(originShopId.isEmpty()){
			originShopId = GlobalLogics.getMallCommonLogic().getNextCounter("t_sys_store");
		}
		String lngAndLat = getLocationByFullAddress(cityName+areaName+stationAddress);
		if(lngAndLat == null || lngAndLat.isEmpty()){
			return false;
		}
		double lng = Double.parseDouble(lngAndLat.split(",")[0]);
		double lat = Double.parseDouble(lngAndLat.split(",")[1]);
		Transaction t = SqlEx.update("t_sys_store_info")
				.column("station_name", "business", "city_name", "area_name", "station_address", "lng", "lat", "contact_name", "phone", "username", "password")
				.value(stationName,"1", cityName, areaName, stationAddress, lng, lat, contactName, phone,username, password)
				.where("origin_shop_id ='" + originShopId + "'")
				.toTransaction();
		return t.commit().success();

	}
	/**
	 * Returns an uncommitted transaction that save_partner commits. The creating user comes from
	 * Current.getUser(), and the inventory, status and occupy values come from the getChannelInit*
	 * methods.
	 */
	@Override
	public Transaction save_channel(String channelId, String channelName,String channelClass,int SOLD_TYPE_ID) {
		return SqlEx.transaction()
				.addEx(
						SqlEx.insert("t_mall_channel")
								.column("CHANNEL_ID", "CHANNEL_NAME","CREATE_TIME","CREATE_USER_ID","CHANNEL_CLASS","PRO_INVENTORY","STATUS","PRO_OCCUPY","SOLD_TYPE_ID")
								.value(channelId, channelName,DateUtils.now(),Current.getUser().getUserId(),channelClass,getChannelInitProInventory(),getChannelInitStatus(),getChannelInitProOccupy(),SOLD_TYPE_ID)
				);
	}
	/**
	 * Returns an uncommitted partner insert with PARTNER_STATE 0 (usable); save_partner commits it
	 * together with the channel and lock rows.
	 */
	public Transaction save_partner(String ID, String BRAND_NAME, String TRADE, String TYPE, String RESPONSIBLE_PERSON, String TEL,
						   String BILL, String CHANNEL_RESPONSIBLE_PERSON, String personId, String ageMax,
						   String deliverMapping,String FRAME,String channelId, String offlineTypeId, int BZDD) {
		return SqlEx.transaction()
				.addEx(
						SqlEx.insert("t_sys_channe_partner")
								.column("PARTNER_NUMBER", "BRAND_NAME", "TRADE", "TYPE", "RESPONSIBLE_PERSON", "TEL",
										"BILL", "CHANNEL_RESPONSIBLE_PERSON", "PERSON_ID", "PARTNER_STATE", "AGE_MAX",
										"DELIVER_MAPPING","FRAME","CHANNEL_ID","OFFLINE_TYPE_ID","CREATE_TIME","BZDD")
								.value(ID, BRAND_NAME, TRADE, TYPE, RESPONSIBLE_PERSON, TEL, BILL, CHANNEL_RESPONSIBLE_PERSON,
										personId, 0, ageMax, deliverMapping,FRAME,channelId, offlineTypeId, DateUtils.now(), BZDD)
				)

				;
	}

	/**
	 * A non-empty name becomes a substring match with esc applied to the value; an empty name
	 * pages over all stores.
	 */
	@Override
	public RecordSet query_store(Long begin, Long size, String stationName) {
		if(!stationName.isEmpty()) {
			stationName = " t1.station_name like '%" + esc(stationName) + "%'";
			return SqlEx.dql()
					.select("t1.*")
					.from(" t_sys_store_info t1")
					.where(stationName)
					.limit(begin, size)
					.toRecordSet();
		}
		return SqlEx.dql()
				.select("t1.*")
				.from(" t_sys_store_info t1")
				.limit(begin, size)
				.toRecordSet();
	}

	/**
	 * Uses the same name matching as query_store so the count fits its pages.
	 */
	@Override
	public long count_store(String stationName) {
		if(!stationName.isEmpty()) {
			stationName = " station_name like '%" + esc(stationName) + "%'";
			String sql = "select count(*) COUNT from t_sys_store_info where "+stationName;
			return getSqlExecutor_Read().executeRecord(sql).getInt("COUNT");
		}
		String sql = "select count(*) COUNT from t_sys_store_info ";
		return getSqlExecutor_Read().executeRecord(sql).getInt("COUNT");
	}

	// 通过高德地理编码接口取得 "经度,纬度",失败时返回 null
	private String getLocationByFullAddress(String FULL_ADDRESS){
		String GEO_KEY = "YOUR_AMAP_KEY";
		// The endpoint comes from the geo.map.api.url setting, falling back to the built-in URL,
		// and the address is URL-encoded into the query string.
		String URL = GlobalConfig.get().getString("geo.map.api.url", "http://restapi.amap.com/v3/geocode/geo")+"?key="+GEO_KEY+"&address="+ UrlEncoded.encodeString(FULL_ADDRESS)+"";
		String result = "";
		try {
			result = HttpRequest.get(URL,"");
			// An empty body, an empty JSON object or an empty geocodes array each yield null; only
			// the first geocode's "location" is used.
			if(result.length()<=0){
				return null;
			}
			Record rtn = Record.fromJson(result);
			if(rtn.isEmpty()){
				return null;
			}
			JsonNode jn = rtn.toJsonNode();
			// If the response has no geocodes field, JsonNode.get returns null and the toString
			// call throws; the catch below turns that into null.
			JsonNode jn_geocodes = jn.get("geocodes");
			RecordSet nn = RecordSet.fromJson(jn_geocodes.toString());
			if(nn.size()<=0){
				return null;
			}
			Record first = nn.getFirstRecord();
			String location = first.getString("location");
			return location;
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Pools are limited to the warehouses the current user has (none returned means no limit), and
	 * STATUS 9 means any status. Each pool then gets the creator's DISPLAY_NAME, its KW_NAME from
	 * getAllKwBase(9) and its PARTNERS list, which takes one partner query per pool.
	 */
	@Override
	public RecordSet getAllEstiPool(int STATUS) {
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
		RecordSet recs = SqlEx.dql()
				.select("*")
				.from("t_sys_product_kc_estimate_pool")
				.where("1=1")
				.andIf(kwids.length>0,"KW_ID in("+ SqlUtils.joinStrUnique(",",kwids)+")")
				.andIf(STATUS!=9, "STATUS = '" + STATUS + "'")
				.orderBy("POOL_NAME asc")
				.toRecordSet();

		RecordSet all_kw = GlobalLogics.getProStorage().getAllKwBase(9);
		for (Record rec : recs) {
			String USER_ID = rec.getString("CREATE_USER_ID");
			String KW_ID = rec.getString("KW_ID");
			rec.put("DISPLAY_NAME",GlobalLogics.getUser().getSingleUserSimple(USER_ID).getString("DISPLAY_NAME"));
			rec.put("KW_NAME",all_kw.findEq("KW_ID", KW_ID).getString("KW_NAME"));

			RecordSet r = getAllEstiPoolPartner(rec.getString("POOL_ID"), 999);
			rec.put("PARTNERS", r);
		}
		return recs;
	}

	/**
	 * Same pool query without the warehouse restriction or the per-pool enrichment; STATUS 9 means
	 * any status.
	 */
	public RecordSet getAllEstiPoolBase(int STATUS){
		RecordSet recs = SqlEx.dql()
				.select("*")
				.from("t_sys_product_kc_estimate_pool")
				.where("1 = 1")
				.andIf(STATUS != 9, "STATUS = '" + STATUS + "'")
				.orderBy("POOL_NAME asc")
				.toRecordSet();
		return recs;
	}
	/**
	 * Returns an empty record when the partner is not in the pool, which saveEstiPoolPartner uses
	 * to decide between insert and delete.
	 */
	public Record existsEstiPool(int POOL_ID,String PARTNER_NO){
		return SqlEx.dql()
				.select("*")
				.from("t_sys_product_kc_estimate_pool_partner")
				.where("POOL_ID= '" + POOL_ID +"' ")
				.and("PARTNER_NO = '" + PARTNER_NO+"'")
				.toRecord();
	}
	/**
	 * Toggles membership: a missing link is inserted and an existing one is deleted. Calling it
	 * twice with the same arguments adds the partner and then removes it again. Returns true when
	 * a row changed.
	 */
	@Override
	public boolean saveEstiPoolPartner(int POOL_ID,String PARTNER_NO){
		long n = 0;
		if (existsEstiPool(POOL_ID,PARTNER_NO).isEmpty()) {
			n = getSqlExecutor().executeUpdate("INSERT INTO t_sys_product_kc_estimate_pool_partner (POOL_ID,PARTNER_NO) values ('" + POOL_ID + "','" + PARTNER_NO + "')");
		} else {
			n = getSqlExecutor().executeUpdate("DELETE FROM t_sys_product_kc_estimate_pool_partner WHERE POOL_ID='" + POOL_ID + "' AND PARTNER_NO='" + PARTNER_NO + "' ");
		}
		return n>0;
	}
	/**
	 * Inserts the pool with the current time as CREATE_TIME; returns true when a row is inserted.
	 */
	@Override
	public boolean saveEstiPool(String POOL_NAME,int POOL_TYPE,String USER_ID,String KW_ID,int OFFLINE_TYPE_ID){
		String sql = "INSERT INTO t_sys_product_kc_estimate_pool (POOL_NAME,POOL_TYPE,CREATE_TIME,CREATE_USER_ID,KW_ID,OFFLINE_TYPE_ID) VALUES (" +
				"'"+POOL_NAME+"','"+POOL_TYPE+"','"+DateUtils.now()+"','"+USER_ID+"','"+KW_ID+"','"+OFFLINE_TYPE_ID+"')";
		long n = getSqlExecutor().executeUpdate(sql);
		return n>0;
	}


	/**
	 * Reads the pool row on the write executor.
	 */
	@Override
	public Record getSingleEstiPool(String POOL_ID){
		String sql = "SELECT * FROM t_sys_product_kc_estimate_pool WHERE POOL_ID='"+POOL_ID+"'";
		Record rec = getSqlExecutor().executeRecord(sql);
		return rec;
	}


	/**
	 * Returns the raw membership rows, not the partner rows.
	 */
	@Override
	public RecordSet getSingleEstiPoolPartner(String POOL_ID){
		String sql = "SELECT * FROM t_sys_product_kc_estimate_pool_partner WHERE POOL_ID='"+POOL_ID+"'";
		RecordSet recs = getSqlExecutor().executeRecordSet(sql);
		return recs ;
	}

	/**
	 * "999" or empty POOL_ID and POOL_TYPE 999 drop their filters. Only non-deleted partners are
	 * returned, ordered by partner number.
	 */
	@Override
	public RecordSet getAllEstiPoolPartner(String POOL_ID,int POOL_TYPE){
		String sql = "SELECT p.* FROM t_sys_channe_partner p INNER JOIN t_sys_product_kc_estimate_pool_partner r ON r.PARTNER_NO=p.PARTNER_NUMBER WHERE p.DELETE_TIME IS NULL ";
		if(POOL_ID.length()>0 && !POOL_ID.equals("999")){
			sql+=" AND r.POOL_ID='"+POOL_ID+"' ";
		}
		if(POOL_TYPE!=999){
			sql+=" AND r.POOL_TYPE='"+POOL_TYPE+"' ";
		}
		sql+=" ORDER BY r.PARTNER_NO ";
		return getSqlExecutor().executeRecordSet(sql);
	}

	/**
	 * Marks every non-deleted partner with C = 1 if it belongs to the pool and C = 0 otherwise.
	 * With POOL_ID "999" or empty, membership in any pool counts. Each partner is matched with
	 * findEq against the member list.
	 */
	@Override
	public RecordSet getAllPartner(String POOL_ID){
		String sql = "SELECT * FROM t_sys_channe_partner p  WHERE p.DELETE_TIME IS NULL ";
		sql+=" ORDER BY p.PARTNER_NUMBER ";
		RecordSet recs = getSqlExecutor().executeRecordSet(sql);
		RecordSet r = getAllEstiPoolPartner(POOL_ID,999);
		for(Record rec:recs){
			Record r0 = r.findEq("PARTNER_NUMBER",rec.getString("PARTNER_NUMBER") );
			if(r0.isEmpty()){
				rec.put("C",0);
			}else{
				rec.put("C",1);
			}
		}
		return recs ;
	}
}
