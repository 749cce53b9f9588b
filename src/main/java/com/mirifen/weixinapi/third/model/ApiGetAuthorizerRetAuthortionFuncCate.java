package com.mirifen.weixinapi.third.model;

/**
 * 授权给第三方平台的权限集 (funcscope_category of ApiGetAuthorizerRetAuthortionFunc).
 */
public class ApiGetAuthorizerRetAuthortionFuncCate {
}
