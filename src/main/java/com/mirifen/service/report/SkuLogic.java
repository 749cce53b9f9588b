/*
 * Declares an empty interface with no methods or constants.
 */
package com.mirifen.service.report;

public interface SkuLogic {

}
