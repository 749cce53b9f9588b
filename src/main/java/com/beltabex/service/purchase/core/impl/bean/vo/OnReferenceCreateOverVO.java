package com.beltabex.service.purchase.core.impl.bean.vo;

import com.beltabex.service.purchase.core.impl.bean.ReferenceOverBean;

/**
 * Sent after a purchase reference was created; all data is in ReferenceOverBean.
 */
public class OnReferenceCreateOverVO extends ReferenceOverBean {

}
