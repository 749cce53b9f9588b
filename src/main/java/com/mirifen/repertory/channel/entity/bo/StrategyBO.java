/*
 * Pairs a strategy's header fields with its list of item lines. The copying constructor fills only
 * the inherited fields and leaves the list null until setStrategyItemList is called.
 */
package com.mirifen.repertory.channel.entity.bo;

import com.mirifen.repertory.channel.entity.StrategyBean;
import com.mirifen.repertory.channel.entity.StrategyItemBean;

import java.util.List;

public class StrategyBO extends StrategyBean {
    public StrategyBO() {
    }

    public StrategyBO(StrategyBean o) {
        super(o);
    }

    private List<StrategyItemBean> strategyItemList;

    public List<StrategyItemBean> getStrategyItemList() {
        return strategyItemList;
    }

    public void setStrategyItemList(List<StrategyItemBean> strategyItemList) {
        this.strategyItemList = strategyItemList;
    }
}
