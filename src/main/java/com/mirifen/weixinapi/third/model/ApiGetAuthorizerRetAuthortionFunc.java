/*
 * Wraps one ApiGetAuthorizerRetAuthortionFuncCate under the field funcscope_category, with a plain
 * getter and setter and nothing else.
 */
package com.mirifen.weixinapi.third.model;

public class ApiGetAuthorizerRetAuthortionFunc {


    private ApiGetAuthorizerRetAuthortionFuncCate funcscope_category;

    public ApiGetAuthorizerRetAuthortionFuncCate getFuncscope_category() {
        return funcscope_category;
    }

    public void setFuncscope_category(ApiGetAuthorizerRetAuthortionFuncCate funcscope_category) {
        this.funcscope_category = funcscope_category;
    }
}
