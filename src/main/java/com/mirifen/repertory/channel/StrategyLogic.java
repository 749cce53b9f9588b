/*
 * Declares how strategy entries are read and maintained: fetching the one enabled entry for a
 * type, channel, product, pick date and warehouse, and listing, creating, updating and removing
 * entries. ChannelUtil.getStrategyByChannelId forwards to getStrategyItemByEnable.
 */
package com.mirifen.repertory.channel;

import com.mirifen.repertory.channel.entity.bo.StrategyBO;

import java.util.List;

public interface StrategyLogic {

    /**
     * 获取策略的当前启用项
     *
     * @return null表示无
     */
    public StrategyBO getStrategyItemByEnable(int type, Integer channelId, String proId, String pickDate, String kwId);


    /**
     * 获取全部策略
     */
    List<StrategyBO> getList(String kwId, String channelId, String proId);

    /**
     * 修改一项策略
     */
    boolean updateStrategy(StrategyBO strategyBO);

    /**
     * 创建一条策略
     */
    boolean createStrategy(StrategyBO strategyBO);

    /**
     * 按条件重置策略
     */
    boolean removeStrategyById(String proId, String kwId, String channelId);

    /**
     * 删除一项策略
     */
    boolean removeStrategyItemById(String uniq);

    StrategyBO getStrategyById(String id);
}
