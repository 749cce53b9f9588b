package com.mirifen.entity.meishisong;

import java.io.Serializable;

/**
 * 美食送订单接口的 Custom_Info；没有成员被调用，只作类型
 */
public class Custom_Info implements Serializable {
}
