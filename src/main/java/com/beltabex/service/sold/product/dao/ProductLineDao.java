/*
 * Spring repository bean that declares no queries.
 */
package com.beltabex.service.sold.product.dao;

import org.springframework.stereotype.Repository;

@Repository
public class ProductLineDao {
	
}
