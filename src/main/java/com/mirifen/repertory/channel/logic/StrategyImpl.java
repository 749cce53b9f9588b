/*
 * Manages per-channel sales strategies and their dated items, kept in a strategy table and an item
 * table linked by STRATEGY_ID. Reads go through the inner StrategyDao, which builds SQL text with
 * values quoted by esc. Writes are gathered into one SqlEx Transaction and committed with a single
 * call, so a strategy and its items are written together. Before create or update, check rejects
 * items whose pick-date range clashes with another item of the same product and kwId under the
 * channel's strategy. Lookups by channel return a StrategyBO with at most one item, the one whose
 * range covers a given pick date.
 */
package com.mirifen.repertory.channel.logic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.StrategyLogic;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.core.algorithm.StockItem;
import com.mirifen.repertory.channel.entity.StrategyBean;
import com.mirifen.repertory.channel.entity.StrategyItemBean;
import com.mirifen.repertory.channel.entity.bo.StrategyBO;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 售卖策略表
 * 
 */
public class StrategyImpl implements StrategyLogic {

	/**
	 * One DAO instance per StrategyImpl; it is an inner class, so it can call the outer esc
	 * helper.
	 */
	StrategyDao strategyDao = new StrategyDao();
	
	private static final Integer ENABLE_STATUS = 1;//启用

	private static final Integer DISABLE_STATUS = 0;//禁用

	/**
	 * Backslashes are doubled first, then each single quote becomes two, so O'Neil is embedded as
	 * O''Neil and cannot close the SQL literal. A null argument comes back as null, and string
	 * concatenation then writes the word null into the SQL text.
	 */
	private static String esc(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 获取策略条目
	 * 
	 * @param cache
	 * @param channelId
	 * @param proId
	 * @param pickDate
	 * @param kwId
	 * @param status 0,禁用 1,启用
	 * @return
	 */
	public StrategyBO getStrategyItem(int cache, Integer channelId, String proId, String pickDate, String kwId, String status) {

		// An empty status skips the STATUS filter, so check0 sees strategies in any status. A null
		// result means the channel has no undeleted strategy.
		StrategyBean strategyBean = strategyDao.getStrategy(cache,channelId, status);
		if (strategyBean == null) {
			return null;
		}
		
		StrategyBO strategy = new StrategyBO(strategyBean);

		StrategyItemBean item = strategyDao.getStrategyItem(cache,strategy.getStrategyId(), proId, pickDate, kwId);

		// The list is always set, even when empty. Callers can tell "no strategy" (null) apart
		// from "strategy but no item covering pickDate" (empty list).
		strategy.setStrategyItemList(new ArrayList<>());
		
		if(item != null) {
			strategy.getStrategyItemList().add(item);
		}

		return strategy;
	}

	@Override
	public StrategyBO getStrategyItemByEnable(int cache, Integer channelId, String proId, String pickDate, String kwId) {

		// ENABLE_STATUS + "" turns 1 into the string "1" that the STATUS filter compares against.
		return getStrategyItem( cache, channelId, proId, pickDate, kwId, ENABLE_STATUS + "");
	}

	@Override
	public List<StrategyBO> getList(String status, String channelId, String kwId) {

		// An empty status, channelId or kwId drops that filter. The arguments must not be null,
		// because isEmpty is called on each of them.
		List<StrategyBean> list = strategyDao.getList(status, channelId, kwId);

		List<StrategyBO> boList = new ArrayList<>();

		for (StrategyBean bean : list) {

			StrategyBO bo = new StrategyBO(bean);

			boList.add(bo);
		}
		return boList;
	}

	@Override
	public boolean updateStrategy(StrategyBO bo) {
		
		// Validation runs before any SQL is built. A clash throws ServerException, and nothing is
		// queued or committed.
		check(bo);

		Transaction tr = SqlEx.transaction();

		tr.putTr(strategyDao.updateStrategy(bo));

		for (StrategyItemBean e: bo.getStrategyItemList()) {

			// Existence is looked up by id outside the transaction. An id with no row is inserted,
			// and any other id is updated. Stored items left out of the list are kept.
			StrategyItemBean old = strategyDao.getStrategyItemById(e.getStrategyItemId());
			
			if(old == null) {
				
				tr.putTr(strategyDao.createStrategyItem(Arrays.asList(e)));
				continue;
			}
			tr.putTr(strategyDao.updateStrategyItem(e));
			
		}

		return tr.commit().success();
	}

	@Override
	public boolean createStrategy(StrategyBO bo) {
		
		// Status "" means any status matches, so a disabled but undeleted strategy also blocks a
		// second one for the channel.
		StrategyBean old = strategyDao.getStrategy(0,bo.getChannelId(), "");
		
		if(old != null) {
			throw new ServerException("同渠道已经存在 " + old.getName(), new Object[0]);
		}

		check(bo);
		
		Transaction tr = SqlEx.transaction();

		tr.putTr(strategyDao.createStrategy(bo));

		// All incoming items go in the same commit as their strategy.
		tr.putTr(strategyDao.createStrategyItem(bo.getStrategyItemList()));

		return tr.commit().success();
	}
	
	/**
	 * 检查时间段是否
	 * 存在
	 * <br>某个时间段已经被其他条目占用时抛出异常
	 * 
	 * @param bo
	 */
	public void check(StrategyBO bo) {
		
		Integer channelId = bo.getChannelId();

		StrategyBean strategyBean = strategyDao.getStrategy(0, channelId, "");

		// Items are compared against the channel's current strategy, whatever its status. If the
		// channel has no strategy, there is nothing to compare against.
		List<StrategyItemBean> existList = strategyBean == null ? new ArrayList<>() : strategyDao.getStrategyItem(strategyBean.getStrategyId());

		for (StrategyItemBean e : bo.getStrategyItemList()) {

			String proId = e.getProId();

			String kwId = e.getKwId();
			
			// Both ends of the new range are probed. If either end falls inside another item's
			// range, check0 throws.
			check0(e.getStrategyItemId(), channelId, proId, e.getMaxPickDate(), kwId);
			
			check0(e.getStrategyItemId(), channelId, proId, e.getMinPickDate(), kwId);

			for (StrategyItemBean old : existList) {
				// This catches an old range lying wholly inside the new one, which the endpoint
				// probes miss. For example, new 03..10 against old 05..07: neither 03 nor 10 is
				// inside 05..07, but old.min >= new.min and old.max <= new.max, so it throws. The
				// dates are compared as strings.
				if (Objects.equals(old.getProId(), proId) && Objects.equals(old.getKwId(), kwId)
						&& !Objects.equals(old.getStrategyItemId(), e.getStrategyItemId())
						&& old.getMinPickDate().compareTo(e.getMinPickDate()) >= 0
						&& old.getMaxPickDate().compareTo(e.getMaxPickDate()) <= 0) {
					throw new ServerException("日期时间段已经存在!", new Object[0]);
				}
			}
		}
	}
	
	private void check0(String strategyItemId, Integer channelId, String proId, String pickDate, String kwId) {
		
		StrategyBO oldBO = getStrategyItem(0, channelId, proId, pickDate, kwId, "");
		
		if(oldBO != null && !oldBO.getStrategyItemList().isEmpty()) {
			
			// The item found is allowed only when it is the one being edited. A new item whose id
			// matches no stored row throws on any hit.
			if(!oldBO.getStrategyItemList().get(0).getStrategyItemId().equals(strategyItemId)) {
				throw new ServerException("日期时间段已经存在!", new Object[0]);
			}
		}
	}

	@Override
	public boolean removeStrategyById(String id, String updateUserId, String updateUserName) {

		Transaction tr = SqlEx.transaction();
		
		// A soft delete that sets DELETE_TIME. Queries that filter on DELETE_TIME IS NULL no
		// longer return the strategy, while its item rows stay in place.
		tr.putTr(strategyDao.removeStrategyById(id, updateUserId, updateUserName));

		return tr.commit().success();
	}

	@Override
	public boolean removeStrategyItemById(String id) {

		Transaction tr = SqlEx.transaction();

		// A hard delete of one item row, committed on its own.
		tr.putTr(strategyDao.removeStrategyItemById(id));

		return tr.commit().success();
	}

	@Override
	public StrategyBO getStrategyById(String id) {

		StrategyBean bean = strategyDao.getStrategyById(id);

		StrategyBO bo = new StrategyBO(bean);

		List<StrategyItemBean> itemList = strategyDao.getStrategyItem(bo.getStrategyId());

		bo.setStrategyItemList(itemList);
		
		for(StrategyItemBean e : itemList) {
			
			 String proId = e.getProId();
	
			 // Stock is read only at each item's minimum pick date. The map is indexed by proId,
			 // and the total occupied quantity is narrowed to int.
			 Map<String, StockItem> stockMap = StockUtil.getStockMap(e.getMinPickDate(), e.getKwId(), proId, bo.getChannelId());

			 e.setCurrentOccupyQuantity((int)stockMap.get(proId).getTotalOccupy());
		}
		return bo;
	}

	private class StrategyDao {

		public Transaction createStrategy(StrategyBean e) {
			return SqlEx.insert("t_mall_sold_strategy").columnAndValue("STRATEGY_ID", e.getStrategyId(), "NAME", e.getName(), "REMARK", e.getRemark(), "UPDATE_TIME", e.getUpdateTime(), "STATUS", e.getStatus(), "CHANNEL_ID", e.getChannelId(), "CHANNEL_NAME", e.getChannelName(), "UPDATE_USER_ID", e.getUpdateUserId(), "UPDATE_USER_NAME", e.getUpdateUserName()).toTransaction();
		}

		/**
		 * The inserts are queued with addEx on one Transaction, which the caller nests with putTr.
		 * An empty list yields a transaction with no statements.
		 */
		public Transaction createStrategyItem(List<StrategyItemBean> list) {

			Transaction tr = SqlEx.transaction();

			for (StrategyItemBean e : list) {
				tr.addEx(SqlEx.insert("t_mall_sold_strategy_item").columnAndValue("STRATEGY_ITEM_ID", e.getStrategyItemId(), "PRO_ID", e.getProId(), "PRO_NAME", e.getProName(), "STRATEGY_ID", e.getStrategyId(), "QUANTITY", e.getQuantity(), "KW_ID", e.getKwId(), "KW_NAME", e.getKwName(), "MIN_PICK_DATE", e.getMinPickDate(), "MAX_PICK_DATE", e.getMaxPickDate()));
			}
			return tr;
		}

		public StrategyItemBean getStrategyItemById(String id) {
			return SqlEx.dql().select("*").from("t_mall_sold_strategy_item").where("STRATEGY_ITEM_ID = '" + esc(id) + "'").limit(1).toEntity(StrategyItemBean.class);
		}

		public List<StrategyBean> getList(String status, String channelId, String kwId) {
			return SqlEx.dql().select("*").from("t_mall_sold_strategy").where("DELETE_TIME IS NULL").andIf(!status.isEmpty(), "STATUS = '" + esc(status) + "'").andIf(!channelId.isEmpty(), "CHANNEL_ID = '" + esc(channelId) + "'").andIf(!kwId.isEmpty(), "STRATEGY_ID IN (SELECT STRATEGY_ID FROM t_mall_sold_strategy_item WHERE KW_ID = '" + esc(kwId) + "')").toEntityList(StrategyBean.class);
		}

		public List<StrategyItemBean> getStrategyItem(String strategyId) {
			return SqlEx.dql().select("*").from("t_mall_sold_strategy_item").where("STRATEGY_ID = '" + esc(strategyId) + "'").toEntityList(StrategyItemBean.class);
		}

		public StrategyItemBean getStrategyItem(int cache,String strategyId, String proId, String pickDate, String kwId) {
			// The date range is inclusive at both ends, and limit(1) keeps only one row if several
			// cover pickDate.
			return SqlEx.dql(cache).select("*").from("t_mall_sold_strategy_item").where("STRATEGY_ID = '" + esc(strategyId) + "'").and("PRO_ID = '" + esc(proId) + "'").and("KW_ID = '" + esc(kwId) + "'").and("MIN_PICK_DATE <= '" + esc(pickDate) + "'").and("MAX_PICK_DATE >= '" + esc(pickDate) + "'").limit(1).toEntity(StrategyItemBean.class);
		}

		public StrategyBean getStrategy(int cache,Integer channelId, String status) {
			// channelId is an Integer and is concatenated directly, without esc.
			return SqlEx.dql(cache).select("*").from("t_mall_sold_strategy").where("CHANNEL_ID = '" + channelId + "'").andIf(!status.isEmpty(), "STATUS = '" + esc(status) + "'").and("DELETE_TIME IS NULL").toEntity(StrategyBean.class);
		}

		public StrategyBean getStrategyById(String id) {
			return SqlEx.dql().select("*").from("t_mall_sold_strategy").where("STRATEGY_ID = '" + esc(id) + "'").and("DELETE_TIME IS NULL").toEntity(StrategyBean.class);
		}

		public Transaction updateStrategy(StrategyBean e) {
			// STRATEGY_ID is used only in the WHERE clause and is never changed by an update.
			return SqlEx.update("t_mall_sold_strategy").columnAndValue("NAME", e.getName(), "REMARK", e.getRemark(), "UPDATE_TIME", e.getUpdateTime(), "STATUS", e.getStatus(), "CHANNEL_ID", e.getChannelId(), "CHANNEL_NAME", e.getChannelName(), "UPDATE_USER_ID", e.getUpdateUserId(), "UPDATE_USER_NAME", e.getUpdateUserName()).where("STRATEGY_ID = '" + esc(e.getStrategyId()) + "'").toTransaction();
		}

		public Transaction updateStrategyItem(StrategyItemBean e) {
			return SqlEx.update("t_mall_sold_strategy_item").columnAndValue("PRO_ID", e.getProId(), "PRO_NAME", e.getProName(), "QUANTITY", e.getQuantity(), "KW_ID", e.getKwId(), "MIN_PICK_DATE", e.getMinPickDate(), "MAX_PICK_DATE", e.getMaxPickDate(), "KW_NAME", e.getKwName()).where("STRATEGY_ITEM_ID = '" + esc(e.getStrategyItemId()) + "'").toTransaction();
		}

		public Transaction removeStrategyById(String id, String updateUserId, String updateUserName) {
			return SqlEx.update("t_mall_sold_strategy").columnAndValue("DELETE_TIME", DateUtils.now(), "UPDATE_USER_ID", updateUserId, "UPDATE_USER_NAME", updateUserName).where("STRATEGY_ID = '" + esc(id) + "'").toTransaction();
		}

		public Transaction removeStrategyItemById(String id) {
			// Removes the row for good, unlike the strategy delete, which only stamps DELETE_TIME.
			return SqlEx.delete("t_mall_sold_strategy_item").where("STRATEGY_ITEM_ID = '" + esc(id) + "'").toTransaction();
		}
	}

}
