package com.mirifen.alipay.model.hb;

/**
 * Product category of a box: food or non-food.
 */
public enum Product {

    FP, // Fresh Products 吃
    MP, // Miscellaneous Products 非吃

}
