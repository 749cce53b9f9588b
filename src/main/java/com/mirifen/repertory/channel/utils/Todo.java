/*
 * Annotation holding a text note plus level and version; SOURCE retention drops it after
 * compilation, so reflection never sees it.
 */
package com.mirifen.repertory.channel.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Todo {
    String value();

    int[] level() default {3, 4};

    int version() default 1;
}
