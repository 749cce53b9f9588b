/*
 * Defines a generic contract whose single no-argument method returns a computed result.
 */
package com.mirifen.service.report.algorithm;

/**
 * 算法接口
 */
public interface Algorithm<T> {

    T getResult();

}
