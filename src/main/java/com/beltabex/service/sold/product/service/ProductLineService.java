/*
 * Service interface for product lines that declares no operations.
 */
package com.beltabex.service.sold.product.service;

public interface ProductLineService {

}
