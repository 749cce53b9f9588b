/*
 * Handles responsible-person (salesperson) requests: querying and toggling their stock locks,
 * listing, creating, editing and deleting responsible persons, and listing users not yet assigned.
 * Each method reads request parameters, calls the responsible-person or partner logic from
 * GlobalLogics and wraps the answer in a Record or BackResult. The list endpoints share a paging
 * scheme in which a 1-based page number and a page size become a row offset.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

@SuppressWarnings("serial")
public class ResponsiblePersonServlet extends PreparedFilterServlet {
	public static final Integer[] USER_AREA = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	/**
	 * 查询业务员锁库存
	 */
	@WebMethod("person/query_stockLock")
	public Object query_stockLock(JsonParams q) {
		String POOL_ID = q.getString("POOL_ID", "");
		// Without offlineTypeId the default channel from InventoryConfig is used.
		Integer offlineTypeId = q.getInt("offlineTypeId", InventoryConfig.channelId);

		RecordSet lockAll = GlobalLogics.getChannelManage().getResponsiblePerson()
				.query_personStockLockAll(offlineTypeId, true, POOL_ID);

		// The server's current time is returned with the data.
		return Record.of("data", lockAll, "time", DateUtils.now());
	}
	
	/**
	 * 锁库存
	 */
	@WebMethod("person/stockLock_by_person")
	public Object stockLock_by_person(JsonParams q) {
		String personId = q.checkGetString("PERSON_ID"); 
		
		// Locking goes through the partner logic, not the responsible-person logic; its boolean
		// outcome is wrapped by BackResult.success.
		boolean b = GlobalLogics.getChannelManage().getPartner().stockLock_by_person(personId);

		return BackResult.success(b);
	}
	
	/**
	 * 解锁
	 */
	@WebMethod("person/stockUnlock_by_person")
	public Object stockUnlock_by_person(JsonParams q) {
		String personId = q.checkGetString("PERSON_ID"); 
		
		boolean b = GlobalLogics.getChannelManage().getPartner().stockUnlock_by_person(personId);

		return BackResult.success(b);
	}
	
	@WebMethod("person/get_partner_by_personName")
	public Record get_partner_by_personName(QueryParams qp) {
		RecordSet recordSet = GlobalLogics.getChannelManage().getResponsiblePerson()
				.query_partner_by_personName(qp.checkGetString("name"));
		return Record.of("data", recordSet);
	}

	@WebMethod("person/get_person")
	public Record get_person() {
		RecordSet recordSet = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_all();
		Record record = new Record();
		// Builds PERSON_NUMBER to USER_NAME pairs; a repeated PERSON_NUMBER keeps the last name
		// seen.
		for (Record record1 : recordSet) {
			record.put(record1.getString("PERSON_NUMBER"), record1.getString("USER_NAME"));
		}
		// The same rows are also returned keyed by PERSON_ID under "map".
		return Record.of("data", record,"map",recordSet.toRecordMap("PERSON_ID"));
	}

	/**
	 * 新建负责人
	 */
	@WebMethod("person/create_responsible_person")
	public Record create_responsible_person(QueryParams qp) {

		// The new record's ID is generated here, not taken from the request.
		String ID = String.valueOf(RandomUtils.generateId());
		String USER_ID = qp.checkGetString("USER_ID");
		String AREA = qp.checkGetString("AREA");// 负责区域名称
		String PROVINCE = qp.checkGetString("PROVINCE");// 省份
		String ADDRESS_DETAIL = qp.getString("ADDRESS_DETAIL", "");
		String USER_TYPE = qp.checkGetString("USER_TYPE");
		String offlineTypeId = qp.getString("offlineTypeId", InventoryConfig.channelId + "");

		boolean success = GlobalLogics.getChannelManage().getResponsiblePerson()
				.save_responsible_person(ID, USER_ID, AREA, PROVINCE, ADDRESS_DETAIL, USER_TYPE, offlineTypeId);

		return Record.of("success", success);
	}

	/**
	 * 编辑负责人
	 */
	@WebMethod("person/update_responsible_person")
	public Record update_responsible_person(QueryParams qp) {

		String USER_ID = qp.checkGetString("USER_ID");
		String area = qp.checkGetString("AREA");
		String PROVINCE = qp.getString("PROVINCE");
		String ADDRESS_DETAIL = qp.getString("ADDRESS_DETAIL");
		String USER_TYPE = qp.checkGetString("USER_TYPE");

		boolean success = GlobalLogics.getChannelManage().getResponsiblePerson()
				.update_responsible_person(USER_ID, area, ADDRESS_DETAIL, PROVINCE, USER_TYPE);
		return Record.of("success", success);
	}

	/**
	 * 查询尚未设为负责人的用户
	 */
	@WebMethod("person/get_not_responsible_person")
	public Record get_not_responsible_person(QueryParams qp) {

		long begin = qp.getInt("begin", 1);
		long size = qp.getInt("size", 99999);
		// Turns the 1-based page number into a row offset: begin 3 with size 20 gives offset 40.
		// The default size of 99999 returns everything as one page.
		begin = (begin - 1) * size;
		String pName = qp.getString("personName", "");

		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().queryLike_responsible_person(pName,
				begin, size);
		RecordSet result = new RecordSet();
		// Filtering happens after paging, so a page can hold fewer than size entries.
		for (Record record : recs) {
			// 无负责人记录的用户，排除固定的用户ID
			if (record.getString("PERSON_ID").isEmpty() && !"3000000000000000000"
					.equals(record.getString("USER_ID"))) {
				result.add(record);
			}
		}

		// personName is echoed back so the caller can tell which search the result belongs to.
		return Record.of("data", result, "personName", pName);
	}

	/**
	 * 删除负责人
	 */
	@WebMethod("person/delete_responsible_person")
	public Record delete_responsible_person(QueryParams qp) {
		String PERSON_ID = qp.checkGetString("PERSON_ID");
		boolean success = GlobalLogics.getChannelManage().getResponsiblePerson()
				.delete_responsible_person_byId(PERSON_ID);

		return Record.of("success", success);
	}

	/**
	 * 查询负责人列表
	 */
	@WebMethod("person/get_responsible_person_list")
	public Record get_responsible_person_list(QueryParams qp) {

		long begin = qp.getInt("begin", 1);
		long size = qp.getInt("size", 99999);
		begin = (begin - 1) * size;
		String personName = qp.getString("person", "");
		String offlineTypeId = qp.getString("offlineTypeId", InventoryConfig.channelId + "");

		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_responsible_person(personName,
				offlineTypeId, begin, size);

		// Counts with the same name and channel filters but no paging, giving the total for
		// page_count.
		long count = GlobalLogics.getChannelManage().getResponsiblePerson().count_responsible_person(personName,
				offlineTypeId);

		return Record.of("data", recs, "page_count", count);
	}

	/**
	 * 查询负责人列表，返回Map
	 */
	@WebMethod("person/get_responsible_person_map")
	public Record get_responsible_person_map(QueryParams qp) {

		long begin = qp.getInt("begin", 1);
		long size = qp.getInt("size", 99999);
		begin = (begin - 1) * size;
		String personName = qp.getString("person", "");
		String offlineTypeId = qp.getString("offlineTypeId", InventoryConfig.channelId + "");

		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_responsible_person(personName,
				offlineTypeId, begin, size);
		Record result = new Record();
		// Rows are keyed by PERSON_ID; a duplicate ID keeps the later row.
		for (int i = 0; i < recs.size(); i++) {
			result.put(recs.get(i).getString("PERSON_ID"), recs.get(i));
		}

		long count = GlobalLogics.getChannelManage().getResponsiblePerson().count_responsible_person(personName,
				offlineTypeId);

		return Record.of("data", result, "page_count", count);
	}
}
