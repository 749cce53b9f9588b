/*
 * Contract for producing a new code string with one no-argument call.
 */
package com.beltabex.service.production.core.data;

/**
 *
 * 文件编码生成器接口，所有的文件创建编码都通过这个接口来生成
 *
 */
public interface CodeBuild {

    String newCode();

}
