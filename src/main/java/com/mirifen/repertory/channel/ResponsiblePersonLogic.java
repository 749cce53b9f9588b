/*
 * Declares lookups and maintenance for responsible persons: person types and functional staff, the
 * partner and channel each person is responsible for, node and stock-lock views, and product and
 * brand listings. Single rows come back as Record and lists as RecordSet, while saves, updates and
 * deletes report a boolean.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

public interface ResponsiblePersonLogic {

    Integer getPersonType(String userId);

    /**
     * 职能人员
     */
    RecordSet query_person(List<Integer> personType, String mobile, String channelId);

    /**
     * Overloads query_person above on (city, kwId) instead of (personType list, mobile,
     * channelId); the List first argument keeps the two apart.
     */
    RecordSet query_person(String city, String kwId);

    /**
     * 责任
     */
    long count_responsible_person(String channelId, String userName);

    /**
     * 添加责任
     */
    boolean save_responsible_person(String personNo, String partnerNo, String responsible, String theCity, String channelId, String kid, String channelName);

    boolean update_responsible_person(String responsibleId, String channelId, String channelName, String partnerNo, String responsible);

    boolean delete_responsible_person_byId(String responsibleId);


    Record query_personNode_by_userId(String id, String channelId);

    RecordSet query_personNodeAll();

    RecordSet query_personStockLockAll(int offlineTypeId, boolean isLockAll, String kwId);

    Record query_person_by_userId(String personId);

    RecordSet query_responsible_person(String partnerNo, String isSupplier, long pageIndex, long size);

    RecordSet queryLike_responsible_person(String mobile, long pageIndex, long size);

    RecordSet query_person_all();

    /**
     * The int varargs offline type may be left out entirely, giving an empty array.
     */
    RecordSet query_product(long channelId, boolean statusId, int... offlineTypeId);

    RecordSet query_brand_name(boolean POSITION, int... offlineTypeId);

    RecordSet query_product_line_and_product(String KW_ID);

    Record query_personNode_by_id(int offlineTypeId, String personId);

    RecordSet query_partner_by_personName(String personName);

}
