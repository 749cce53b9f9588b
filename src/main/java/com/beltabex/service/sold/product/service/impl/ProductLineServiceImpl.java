/*
 * Spring service that implements the empty ProductLineService. It holds an injected ProductLineDao
 * and calls nothing on it.
 */
package com.beltabex.service.sold.product.service.impl;

import com.beltabex.service.sold.product.dao.ProductLineDao;
import com.beltabex.service.sold.product.service.ProductLineService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ProductLineServiceImpl implements ProductLineService {

	@Resource
	ProductLineDao productLineDao;
}
