/*
 * Binds the generic service contract to feed view objects and feed header beans.
 */
package com.beltabex.service.production.feed.service;

import com.beltabex.global.base.Service;
import com.beltabex.service.production.feed.bean.FeedBean;
import com.beltabex.service.production.feed.bean.bo.FeedBO;

public interface FeedService extends Service<FeedBO, FeedBean> {
}
