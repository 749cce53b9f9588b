package com.mirifen.service.baishiExpress;

/**
 * @description 接口请求顶层接口
 */
public interface BaseRequest {

    /**
     * 获得服务类型
     */
    String obtainServiceType();

    /**
     * 创建对应的返回值处理对象
     */
    BaseResponse makeResponse(String bizData, String sign);
}
