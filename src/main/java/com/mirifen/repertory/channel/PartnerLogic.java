/*
 * Declares the partner (supplier) service used by the channel module. It covers lookups that map
 * channels, partner numbers, pools, warehouses and offline types to one another, and create,
 * update and remove operations for partners, nodes, entry pools, discounts, addresses, stores and
 * brand types. Most reads return a Record for one row or a RecordSet for many. Most writes return
 * a boolean, while createPartnerLockRecord and save_channel return a Transaction. ChannelUtil
 * reaches an implementation through GlobalLogics.getChannelManage().getPartner() and wraps several
 * of these lookups.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.List;
import java.util.Map;

/**
 * Many methods are overloaded on parameter types or order alone, so the static argument types
 * decide which one a call binds to. An int first argument selects the offlineTypeId forms, while a
 * String first argument selects the partner-number forms.
 */
public interface PartnerLogic {

    /**
     * 根据供货商获取池子
     */
    String queryPoolIdByKwAndPartnerNo(String kwId, String partnerNo);

    /**
     * 1.查询供货商--品牌 多对多关系对应的记录
     */
    RecordSet query_enablePartners(String kwId, String poolId);

    /**
     * 判断渠道ID是tob还是toc
     */
    boolean isTobChannel(long channelId);

    /**
     * 根据仓库和类型获取池子id
     */
    String queryPoolIdByKwAndOfflineType(String kwId, String offlineTypeId);

    /**
     * 判断渠道ID是tob还是toc
     */
    boolean isTocChannel(long channelId);

    /**
     * 修改合作企业详情
     */
    boolean updatePartnerDetailById(String partnerId, String partnerName, String partnerDesc);

    /**
     * query_entryConfig_enable and query_entryConfig take the same partnerId, while
     * reverse_entryConfigStatus works on one config row by its own id.
     */
    RecordSet query_entryConfig_enable(String partnerId);

    RecordSet getAllPartner();

    RecordSet query_entryConfig(String partnerId);

    boolean reverse_entryConfigStatus(String entryConfigId);

    /**
     * 查询渠道组
     */
    RecordSet query_channelGroup();

    /**
     * 根据供货商编号查询供货商品类
     */
    RecordSet query_partnerKw(List<String> partnerIds);

    /**
     * 渠道关联表
     */
    RecordSet query_channelRef();

    /**
     * 根据品牌传入的准地址推算正确的城市
     */
    RecordSet query_partnerToc_by_city(String city);

    /**
     * 根据渠道id查找有效的供货商
     */
    RecordSet query_brand_by_channelId(int offlineTypeId, List<Long> channelIds);

    /**
     * 查询合作企业下的入口池
     */
    RecordSet query_partnerEntry(String partnerNo);

    /**
     * 入口池对应的库存信息，冻结库存
     */
    Record get_partnerEntryStock(int offlineTypeId, String partnerNo);

    /**
     * 基础库存池对应的库存信息，冻结头寸
     */
    Record get_partnerBaseOrderStock(int offlineTypeId, String partnerNo);

    /**
     * 自动调配对应的发货预算
     */
    Record get_partnerDispatchStock(int offlineTypeId, String partnerNo);

    /**
     * Varargs: a call with no partner numbers compiles and passes an empty array.
     * ChannelUtil.getChannelId calls this with a leading 60 and reads CHANNEL_ID from the first
     * row only.
     */
    RecordSet query_brand_by_partnerNo(int offlineTypeId, String... partnerNo);

    /**
     * 根据渠道id查找可用的供货商
     */
    Record query_brand_by_channelId(int offlineTypeId, long channelId);

    /**
     * ChannelUtil's private getPartner(Number) passes two int values, which widen to bind the
     * (int, long) overload above rather than this single-argument form.
     */
    Record query_brand_by_channelId(long channelId);

    boolean isTobFrame(String frameId);

    int query_offlineTypeId_by_channelId(long channelId);

    String query_partnerNo_by_channelId(long channelId);

    /**
     * 根据池子ID获取池子所有正常供货商
     */
    RecordSet query_brand(int offlineTypeId, String poolId);

    /**
     * 根据池子ID获取池子所有正常供货商--TOC
     */
    RecordSet query_brand_toc(int offlineTypeId, String poolId);

    /**
     * 根据池子ID获取池子所有正常供货商--TOB
     */
    RecordSet query_brand_tob(int offlineTypeId, String poolId);

    /**
     * 根据池子ID获取池子所有正常供货商--TOC
     */
    RecordSet query_brand_toc(String poolId);

    /**
     * 根据池子ID获取池子所有正常供货商--TOB
     */
    RecordSet query_brand_tob(String poolId);

    boolean save_partnerNodeKw(String partnerNodeId, String kwId, String position);

    boolean save_partnerNodePerson(String nodePersonId, String kwId, String kwName, int autoDispatch);

    boolean save_partnerNode(String partnerId, String nodeName);

    RecordSet query_brandType_all();

    boolean insert_brandType(String content);

    boolean reverse_nodePerson_autoDispatch(String id);

    boolean update_nodePersonKw_dispatchRatio_by_id(String id, String dispatchRatio);

    boolean remove_nodePersonKw_by_id(String id);

    boolean remove_nodePerson_by_id(String id);

    RecordSet query_nodePerson_by_nodePersonId(String... nodePersonId);

    RecordSet query_nodeKw_by_nodePersonId(String... nodePersonId);

    RecordSet query_nodeKw(String partnerId, String nodePersonId);

    Record query_partnerNode_by_id(String nodeId);

    boolean remove_brandType(String id);

    RecordSet getUserPartNer(String repId);

    RecordSet getAllEstiPool(int offlineTypeId);

    boolean saveEstiPoolPartner(int offlineTypeId, String partnerId);

    boolean saveEstiPool(String city, int offlineTypeId, String kwId, String office, int partnerId);

    RecordSet getAllPartner(String kwName);

    RecordSet getAllEstiPoolPartner(String city, int offlineTypeId);

    /**
     * Takes the offline type as an int, whereas the three-argument query_partner_by_personId
     * further down takes the same offline type as a String.
     */
    RecordSet query_partner_by_personId_by_pool(String personId, int offlineTypeId, String POOL_ID);

    Record getSingleEstiPool(String id);

    RecordSet getSingleEstiPoolPartner(String city);

    boolean remove_brandTrade(String id);

    boolean insert_brandTrade(String content);

    RecordSet query_brandTrade_all();

    Record query_partner_by_brandName(String brandName);

    boolean saveAddress(String partner, String province, String city, String county, String dizhi);

    RecordSet getAddress(String partnerId);

    /**
     * 1.查询渠道关联的供货商--品牌 多对多关系对应的记录
     */
    RecordSet query_enablePartner(String kwId, Integer offlineTypeId);

    /**
     * Has the same name and parameter types as the overload above, in reverse order, so argument
     * order alone picks the overload. A call with two null literals would not compile because it
     * is ambiguous.
     */
    RecordSet query_enablePartner(Integer offlineTypeId, String kwId);

    /**
     * 2.查询有效折扣
     */
    RecordSet query_openDiscount_By_partnerId(String partnerId);

    /**
     * 3.查询折扣配置
     */
    Record query_discount_By_partnerId(String partnerId, long startDate, long endDate);

    /**
     * 4.保存折扣
     */
    boolean save_discount(String discountId, String partnerId, String start, String content);

    /**
     * 5.修改折扣
     */
    boolean update_discount_content(String discountId, String content, String startTime, String endTime);

    /**
     * 6.修改折扣状态
     */
    boolean update_discount_status(String discountId, String status);

    /**
     * query_partner_byId returns one Record. query_partner_ById two lines down differs only in the
     * case of By, takes a brand number and returns a RecordSet, so the exact spelling decides
     * which one is called.
     */
    Record query_partner_byId(String poolId);

    Record query_partner_byId(int offlineTypeId, String poolId);

    RecordSet query_partner_ById(String brandNumber);

    /**
     * The Integer varargs may be empty, so callers can leave out the offline type entirely.
     */
    RecordSet query_partner(String kwId, String recordId, Integer... offlineTypeId);

    boolean remove_partner_byId(String partnerId);

    boolean deleteAddress(String Id);

    Record query_person_by_personNo(String partnerId);

    Map<String, Map<String, Record>> query_yc_limit(String beginDate, String endDate, String kwName);

    RecordSet query_partner_and_person_by_brandName(String... partnerId);

    RecordSet query_partner_and_person_by_partnerId(String... partnerId);

    /**
     * Filters by a String id together with a long start and end date. count_order_by_id counts by
     * partner id only, so its result does not follow the same date range.
     */
    RecordSet query_order_by_id(String beginId, long startDate, long endDate);

    long count_order_by_id(String partnerId);

    /**
     * Takes thirteen positional arguments, twelve of them String. Swapping two adjacent String
     * arguments still compiles, so check the order against the parameter names.
     */
    boolean update_partner(String partnerId, String brandName, String province, String city, String district, String businessCircle, String mobile, String mobile1, String email, String brandLevel, String certDate, String partnerNo, int nodeId);

    RecordSet query_partner_by_responsibleName(String responsibleName);

    String getChannelClass(String partnerNo);

    String newChannelId();

    boolean save_partner(String partnerId, String channelName, String kwId, String province, String city, String dizhi, String mobile, String partnerName, String mobile1, String email, String typeBrandId, String systemPersonNameText, String systemPersonNo, int offlineTypeId);

    public boolean isEnableAutoDispatch(long channelId);

    /**
     * Auto-dispatch state is addressed by channel id in the long overload, but by partner number
     * in the String overload and in disableAutoDispatch and enableAutoDispatch.
     */
    public boolean isEnableAutoDispatch(String partnerNo);

    public boolean disableAutoDispatch(String partnerNo);

    public boolean enableAutoDispatch(String partnerNo);

    boolean create_partnerNodePerson(String partnerNodeId, String personId, String personName, String autoDispatch, String partnerNo);

    boolean create_partnerNodePersonKw(String nodePersonId, String kwId, String ratio, String partnerNodeId);

    boolean create_partnerNode(String partnerId, String nodeId);

    boolean create_partnerEntry(String partnerId, String storeId, String kwId, String dispatchRatio);

    boolean create_partnerEntryConfig(String partnerEntryId, String storeId, String kwId, String dispatchRatio);

    boolean update_partnerEntry_ratio(String storeId, String dispatchRatio);

    boolean update_partnerEntry_name(String storeId, String dispatchRatio);

    boolean update_partnerEntryConfig_ratio(String configId, String dispatchRatio);

    boolean remove_partnerNode_by_nodeId(String... nodeId);

    boolean remove_partnerEntry_by_entryId(String... entryId);

    RecordSet query_partnerNodePerson_by_nodeId(String... nodeId);

    RecordSet query_partnerNode_by_partnerNo(Integer offlineTypeId, String... partnerNo);

    /**
     * Returns a Transaction rather than a success flag, like save_channel, so the caller receives
     * the Transaction object to handle.
     */
    Transaction createPartnerLockRecord(String partnerNo, String partnerName);

    RecordSet query_partnerTobUnLockStock(long channelId, Integer offlineTypeId);

    /**
     * ChannelUtil calls both overloads with channel id 0 and reads only PARTNER_NUMBER from the
     * rows.
     */
    RecordSet query_partnerTobUnLockStock(long channelId);

    RecordSet query_partnerLockAll(long channelId);

    RecordSet query_partner_by_partnerNo(String... partnerNo);

    /**
     * ChannelUtil.getOfflineTypeId(String) passes a leading 60, which binds this int overload
     * because an int literal cannot match the String varargs.
     */
    RecordSet query_partner_by_partnerNo(int offlineTypeId, String... partnerNo);

    RecordSet cache_query_offlinePartner_by_personId(String personId, long cache, String kwId, int offlineTypeId);

    boolean updatePartnerSort(String enablePartnerId, int sortType);

    RecordSet query_partner_by_personId(String personId);

    RecordSet query_partner_by_personId(String personId, String offlineTypeId, String POOL_ID);

    boolean stockUnlock_by_person(String personId);

    boolean stockLock_by_person(String personId);

    /**
     * Paged query; count_partner takes the same filters for the total.
     */
    RecordSet query_partner(long pageIndex, long size, String partnerId, String brandName, String channelName, String city, String cityName, String kwId, String partName, String mobile, int offlineTypeId);

    String getFrameName(int offlineTypeId);

    /**
     * count_partner's filters differ from the paged query_partner above: it adds province and has
     * no mobile. A count and a page built from the same form can therefore disagree unless both
     * are given matching values.
     */
    long count_partner(String province, String partnerId, String brandName, String channelName, String city, String cityName, String kwId, String partName, int offlineTypeId);

    Transaction save_channel(String partnerNo, String storeNo, String storeName, int storeType);

    RecordSet query_store(Long pageIndex, Long size, String keyword);

    long count_store(String keyword);

    /**
     * save_store takes a customerNo that update_store does not, and update_store identifies the
     * row by storeId ahead of the editable fields.
     */
    boolean save_store(String storeNo, String storeName, String type, String linkMan, String mobile, String state, String province, String city, String district, String customerNo);

    Record get_store(String storeId);

    boolean remove_store(String storeId);

    boolean update_store(String storeId, String storeNo, String storeName, String type, String linkMan, String mobile, String state, String province, String city, String district);

}
