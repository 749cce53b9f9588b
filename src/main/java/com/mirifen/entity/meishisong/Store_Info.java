package com.mirifen.entity.meishisong;

import java.io.Serializable;

/**
 * 美食送订单接口的 Store_Info；没有成员被调用，只作类型
 */
public class Store_Info implements Serializable {
}
