/*
 * Declares nothing beyond StockOverBean, whose inherited members make up its whole content.
 */
package com.beltabex.service.production.core.impl.bean.vo;

import com.beltabex.service.production.core.impl.bean.StockOverBean;

public class OnOutboundRemoveOverVO extends StockOverBean {
}
