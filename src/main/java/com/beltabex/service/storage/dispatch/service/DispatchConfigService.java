/*
 * Declares three lookups returning DispatchConfigBean: one with no arguments, one by id, and one
 * filtered by a list of house ids.
 */
package com.beltabex.service.storage.dispatch.service;

import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;

import java.util.List;

public interface DispatchConfigService {

    public List<DispatchConfigBean> getConfigByEnable();

    public DispatchConfigBean getConfigById(String configID);

    public List<DispatchConfigBean> getConfigByOrgHouseId(List<String> houseIdList);
}
