package com.mirifen.service.xinrxsSign;

/**
 * Contract for checking a request signature; the boolean result is the only outcome callers see.
 */
public interface XrxsSignLogic {


     /**
      * 判断签名是否正确
      * @param withoutSignParams rxs中除了  sign字段之外的其他数据
      * @param privateKey 系统设置的rxs通信密钥
      * @param urlSign 接口中url中传过来的sign签名
      * @param t 接口中url中传过来的t随机数
      */
     boolean sign(String withoutSignParams,String privateKey,String secret,String urlSign,long t);
     

}
