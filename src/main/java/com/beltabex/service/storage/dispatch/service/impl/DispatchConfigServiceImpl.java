/*
 * Serves dispatch configuration lookups as a Spring service by passing each call straight to the
 * injected ConfigDao, with no filtering, caching or conversion, so any null or empty result comes
 * back exactly as the DAO returns it.
 */
package com.beltabex.service.storage.dispatch.service.impl;

import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;
import com.beltabex.service.storage.dispatch.dao.ConfigDao;
import com.beltabex.service.storage.dispatch.service.DispatchConfigService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DispatchConfigServiceImpl implements DispatchConfigService {
    @Resource
    ConfigDao configDao;

    @Override
    public List<DispatchConfigBean> getConfigByEnable(){
        return configDao.getConfigByEnable();
    }

    @Override
    public DispatchConfigBean getConfigById(String id){
        return configDao.getConfigById(id);
    }
	@Override
	public List<DispatchConfigBean> getConfigByOrgHouseId(List<String> orgHouseId) {
		return configDao.getConfigByOrgHouseId(orgHouseId);
	}

}
