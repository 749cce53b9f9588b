/*
 * Static helpers that resolve channels, partners, offline types and warehouses for the inventory
 * code. Most lookups go through the PartnerLogic fetched from GlobalLogics.getChannelManage() on
 * every call. Channel references, channel groups and warehouse rows are read straight from tables
 * with SqlEx query builders. The private getPartner(Number) turns a channel id into a partner
 * record. Fixed partner numbers and per-offline-type defaults are kept as literals and in a static
 * map filled once at class load.
 */
package com.mirifen.repertory.channel.core;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.PartnerLogic;
import com.mirifen.repertory.channel.entity.Member;
import com.mirifen.repertory.channel.entity.bo.StrategyBO;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelUtil {

    private static ChannelManage getManage() {
        return GlobalLogics.getChannelManage();
    }

    private static PartnerLogic getPartner() {
        return getManage().getPartner();
    }

    /**
     * Builds the WHERE clause by string concatenation, so kdId goes through escapeSql. A null id
     * becomes the text null in the query, because Java concatenation renders null that way.
     */
    public static t_sys_kw getKw(String kdId) {
        return SqlEx.dql(2 * 60).select("*").from("t_sys_kw")
                .where("KW_ID = '" + escapeSql(kdId) + "'").toEntity(t_sys_kw.class);
    }

    /**
     * Doubles backslashes and single quotes so a value stays inside its quoted SQL literal. For
     * example, it's becomes it''s, and a\b becomes a\\b.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the referenced channel when t_mall_channel_ref has a row for this channel, otherwise
     * the channel itself. With no row, 5 gives 5; with REF_CHANNEL_ID 9, 5 gives 9. Both results
     * are narrowed to int, so ids above Integer.MAX_VALUE do not survive.
     */
    public static Integer getChannelRef(long channelId) {
        Record ref = SqlEx.dql(60).select("REF_CHANNEL_ID").from("t_mall_channel_ref")
                .where("CHANNEL_ID = '" + channelId + "'").toRecord();
        if (ref.isEmpty()) {
            return (int) channelId;
        } else {
            return (int) ref.getInt("REF_CHANNEL_ID");
        }
    }

    /**
     * An empty kwId counts as all warehouses without querying. Otherwise the channel counts as
     * all-warehouse only when one of its group rows has an empty KW_ID. A null kwId throws
     * NullPointerException at isEmpty.
     */
    private static boolean isChannelGroupAllKw(long channelId, String kwId) {
        if (kwId.isEmpty()) {
            return true;
        }
        long count = SqlEx.dql(60).select("count(1)c").from("t_mall_channel_group")
                .where("CHANNEL_ID = '" + channelId + "'").and("KW_ID = ''").toRecord().getInt("c");
        return count > 0;
    }

    /**
     * 根据渠道id获取渠道组内渠道id
     */
    public static List<Long> getChannelGroupsByAnyChannel(long channelId, String inputKwId) {
        // When the channel belongs to a group covering all warehouses, the warehouse filter is
        // dropped for both the group lookup and the member lookup. For example, channel 7 in group
        // g1 with members 7 and 8 returns [7, 8], and a channel in no group returns a new mutable
        // list holding only itself.
        boolean isAllKw = isChannelGroupAllKw(channelId, inputKwId);
        String kwId = isAllKw ? "" : inputKwId;
        RecordSet ref = SqlEx.dql(60).select("GROUP_ID").from("t_mall_channel_group")
                .where("CHANNEL_ID = '" + channelId + "'").andIf(!kwId.isEmpty(), "KW_ID = '" + escapeSql(kwId) + "'").toRecordSet();
        List<String> groupIds = ref.getStringColumnValues("GROUP_ID");
        if (groupIds.isEmpty()) {
            return new ArrayList<>(Arrays.asList(channelId));
        }
        return getChannelIdByGroupType(groupIds, kwId);
    }

    /**
     * 根据渠道组id获取渠道id
     */
    public static List<Long> getChannelIdByGroupType(List<String> groupIds, String kwId) {
        // Returns early on an empty list so the IN clause is never built with nothing inside it,
        // which would not be valid SQL.
        if (groupIds.isEmpty()) {
            return new ArrayList<>();
        }
        RecordSet channels = SqlEx.dql(60).select("CHANNEL_ID").from("t_mall_channel_group")
                .where("GROUP_ID IN (" + SqlUtils.joinStrUnique(",", groupIds) + ")")
                .andIf(!kwId.isEmpty(), "KW_ID = '" + escapeSql(kwId) + "'")
                .toRecordSet();
        return channels.getIntColumnValues("CHANNEL_ID");
    }

    /**
     * 渠道是否含有关联关系
     */
    public static boolean isExistChannelMapping(int channelId) {
        int offlineType = _getOfflineTypeId(channelId);
        if (offlineType <= 0) {
            return false;
        }
        return true;
    }

    public static Integer getOfflineTypeId(String partnerNo) {
        // Binds the int-first query_partner_by_partnerNo overload with a leading 60 and reads
        // OFFLINE_TYPE_ID from the first row only.
        return (int) getPartner().query_partner_by_partnerNo(60, partnerNo).getFirstRecord().getInt("OFFLINE_TYPE_ID");
    }

    private static Integer _getOfflineTypeId(long channelId) {
        int type = (int) getPartner(channelId).getInt("OFFLINE_TYPE_ID");
        return type;
    }

    public static Integer getOfflineTypeId(long channelId) {
        int type = _getOfflineTypeId(channelId);
        // Zero or negative offline types fall back to InventoryConfig.yunyingId. _getOfflineTypeId
        // and isExistChannelMapping see the raw value instead.
        if (type <= 0) {
            return InventoryConfig.yunyingId;
        }
        return type;
    }

    public static Member getMember(long channelId) {
        // Returns null when no partner record exists for the channel, so callers must check.
        // Otherwise the partner's OFFLINE_TYPE_ID, PARTNER_NUMBER, BRAND_NAME and AGE_MAX fill the
        // Member.
        Record brand = getPartner(channelId);
        if (brand.isEmpty()) {
            return null;
        }
        int occupyType = (int) brand.getInt("OFFLINE_TYPE_ID");
        String partnerNo = brand.getString("PARTNER_NUMBER");
        String brandName = brand.getString("BRAND_NAME");
        int ageMax = (int) brand.getInt("AGE_MAX");
        Member member = new Member().setAgeMax(ageMax).setOfflineTypeId(occupyType)
                .setMemberName(brandName).setMemberId(partnerNo);
        return member;
    }

    public static List<String> getMendianKwId() {
        return SqlEx.dql(360).select("KW_ID").from("t_sys_kw").where("KW_TYPE = '2'").toRecordSet().getStringColumnValues("KW_ID");
    }

    public static String getPartnerNo(long channelId) {
        // Resolves the channel through getChannelRef first, so a referencing channel yields its
        // target's partner number, and an empty number becomes "0". The list overload below and
        // getMember do not resolve references.
        Record partner = getPartner(getChannelRef(channelId));
        String partnerNo = partner.getString("PARTNER_NUMBER");
        if (partnerNo.isEmpty()) {
            partnerNo = "0";
        }
        return partnerNo;
    }

    public static List<String> getPartnerNo(List<Long> channelId) {
        return getPartner().query_brand_by_channelId(60, channelId).getStringColumnValues("PARTNER_NUMBER");
    }

    public static int getChannelId(String partnerNo) {
        return (int) getPartner().query_brand_by_partnerNo(60, partnerNo).getFirstRecord().getInt("CHANNEL_ID");
    }

    /**
     * 获取未锁定库存的tob供货商id
     */
    public static List<String> getUnlockStockTobPartnerNo() {
        return getPartner().query_partnerTobUnLockStock(0).getStringColumnValues("PARTNER_NUMBER");
    }

    public static List<String> getUnlockStockTobPartnerNo(Integer offlineTypeId) {
        return getPartner().query_partnerTobUnLockStock(0, offlineTypeId).getStringColumnValues("PARTNER_NUMBER");
    }

    /**
     * 获取相同用户该供货商id所有供货商
     */
    public static List<String> getPersonAllPartnerNoByAnyPartnerNo(String partnerNO) {
        // Works in two steps: it finds the PERSON_ID of the partner with this number, then returns
        // every partner number held by that person.
        String personId = getPartner().query_brand_by_partnerNo(60, partnerNO).getFirstRecord().getString("PERSON_ID");
        return getPartner().query_partner_by_personId(personId).getStringColumnValues("PARTNER_NUMBER");
    }

    /**
     * 根据池子ID获取池子所有正常供货商
     */
    public static List<String> getAllPartnerNo(int offlineTypeId, String POOL_ID) {
        return getPartner().query_brand(offlineTypeId, POOL_ID).getStringColumnValues("PARTNER_NUMBER");
    }

    /**
     * 根据池子ID获取池子所有正常供货商--TOC
     */
    public static List<String> getTocPartnerNo(int offlineTypeId, String POOL_ID) {
        return getPartner().query_brand_toc(offlineTypeId, POOL_ID).getStringColumnValues("PARTNER_NUMBER");
    }

    /**
     * 根据池子ID获取池子所有正常渠道--TOC
     */
    public static List<Long> getTocChannelId(int offlineTypeId, String POOL_ID) {
        return getPartner().query_brand_toc(offlineTypeId, POOL_ID).getIntColumnValues("CHANNEL_ID");
    }

    /**
     * 根据池子ID获取池子所有正常渠道Tob
     */
    public static List<Long> getTobChannelId(int offlineTypeId, String POOL_ID) {
        return getPartner().query_brand_tob(offlineTypeId, POOL_ID).getIntColumnValues("CHANNEL_ID");
    }

    /**
     * 根据池子ID获取池子所有正常供货商--TOB
     */
    public static List<String> getTobPartnerNo(int offlineTypeId, String POOL_ID) {
        return getPartner().query_brand_tob(offlineTypeId, POOL_ID).getStringColumnValues("PARTNER_NUMBER");
    }

    /**
     * 获取该供货商对应的库存池 基础库存池
     */
    public static Record getStockNodeBaseOrder(String partnerNo) {
        return getPartner().get_partnerBaseOrderStock(0, partnerNo);
    }

    /**
     * 获取该供货商对应的库存池 入口池
     */
    public static Record getStockNodeEntry(String partnerNo) {
        return getPartner().get_partnerEntryStock(0, partnerNo);
    }

    /**
     * 获取该供货商对应的库存池 发货量
     */
    public static Record getStockNodeDispatch(String partnerNo) {
        return getPartner().get_partnerDispatchStock(0, partnerNo);
    }

    /**
     * 根据城市获取供货商编号
     */
    public static String getEnableDTPartnerNoByCity(String city) {
        // Differs from getDTPartnerNoByCity only by the extra STATUS = 1 filter; each returns
        // PARTNER_NO from the first matching row.
        return SqlEx.getTable("t_sys_dt_esti_ref").findsEq(60 * 2, "CITY_NAME", city, "STATUS", "1").getFirstRecord().getString("PARTNER_NO");
    }

    /**
     * 根据城市获取供货商编号
     */
    public static String getDTPartnerNoByCity(String city) {
        return SqlEx.getTable("t_sys_dt_esti_ref").findsEq(60 * 2, "CITY_NAME", city).getFirstRecord().getString("PARTNER_NO");
    }

    /**
     * 根据渠道获取策略-获取当前启用的
     */
    public static StrategyBO getStrategyByChannelId(int cache, Integer channelId, String proId, String pickDate, String kwId) {
        // Passes its first argument through as the type parameter of getStrategyItemByEnable, and
        // the result may be null when no entry is enabled.
        return getManage().getStrategy().getStrategyItemByEnable(cache, channelId, proId, pickDate, kwId);
    }

    /**
     * Filled once in the static block below and only read afterwards. Keys are InventoryConfig
     * ids, and InventoryConfig.channelId maps to the same number as yunyingId.
     */
    private static Map<Integer, String> defaultPartnerNo = new HashMap<>();

    static {
        String yunyingDefaultPartnerNo = "3165913459321730196";
        String mendianDefaultPartnerNo = "3168980425637565682";
        String renliDefaultPartnerNo = "3168980144461571376";
        String yanfaDefaultPartnerNo = "3168980349055188622";
        String gongyinglianDefaultPartnerNo = "3168980212769920053";
        String shejiDefaultPartnerNo = "3168980307987236517";

        defaultPartnerNo.put(InventoryConfig.yunyingId, yunyingDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.menDianId, mendianDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.channelId, yunyingDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.yanfa, yanfaDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.renLi, renliDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.supplyChain, gongyinglianDefaultPartnerNo);
        defaultPartnerNo.put(InventoryConfig.sheJi, shejiDefaultPartnerNo);
    }

    // 获取默认供货商
    public static String getDefaultPartnerNo(Integer offlineTypeId) {
        // Offline types missing from the map give "0", the same fallback getPartnerNo(long) uses
        // for an empty number.
        String defPartnerNo = defaultPartnerNo.get(offlineTypeId);
        if (defPartnerNo == null) {
            return "0";
        }
        return defPartnerNo;
    }

    // 线上渠道组id
    public static String channelOnlineGroupTypeId() {
        return "1";
    }

    // 其它线上供货商编号
    public static String otherOnlinePartnerNo() {
        return "3122359024514472862";
    }

    // 其它线上渠道id
    public static Integer otherOnlineChannelId() {
        return getChannelId(otherOnlinePartnerNo());
    }


    // 官网-公众号-供货商编号
    public static String weixinPartnerNo() {
        return "3106233933353527225";
    }

    // 官网-小程序
    public static String weixinSmallPartnerNo() {
        return "3123643601905784061";
    }

    // 官网-公众号-渠道id
    public static Integer weixinChannelId() {
        return 1;
    }

    // 天猫商家编号
    public static String tmallPartnerNo() {
        return "3107495555555555555";
    }

    // 天猫渠道编号
    public static Integer tmallChannelId() {
        return 9;
    }

    // 人力供货商
    public static String renLiPartnerNo() {
        // Returns the same literal stored for InventoryConfig.renLi in defaultPartnerNo. The
        // yanFa, sheJi and gongYingLian getters below likewise repeat map values, so a change must
        // be made in both places.
        return "3168980144461571376";
    }

    //研发供货商 3168980349055188622
    public static String yanFaPartnerNo() {
        return "3168980349055188622";
    }

    // 设计供货商 3168980307987236517
    public static String sheJiPartnerNo() {
        return "3168980307987236517";
    }

    //供应链供货商 3168980212769920053
    public static String gongYingLianPartnerNo() {
        return "3168980212769920053";
    }

    private static Record getPartner(Number channelId) {
        // Accepts any Number so both the Integer from getChannelRef and raw long ids fit. intValue
        // narrows longs, and the two ints bind the (int, long) overload of
        // query_brand_by_channelId.
        return getPartner().query_brand_by_channelId(2 * 60, channelId.intValue());
    }
}
