package com.beltabex.service.purchase.core.impl.bean.vo;

import com.beltabex.service.purchase.core.impl.bean.ReferenceOverBean;

/**
 * Sent after a purchase reference was updated; all data is in ReferenceOverBean.
 */
public class OnReferenceUpdateOverVO extends ReferenceOverBean {

}
