package com.mirifen.entity.meishisong;

import java.io.Serializable;

/**
 * 美食送订单接口的 Order_Goods；没有成员被调用，只作类型
 */
public class Order_Goods implements Serializable {
}
