/*
 * Base entity that holds its table name and hands out an Operate helper bound to itself.
 */
package com.beltabex.global.bean;

import java.io.Serializable;

public class Bean implements Serializable {
    private String tableName;
    public Bean(String tableName) {
        this.tableName = tableName;
    }
    public String tableName(){
        return tableName;
    }

    public Operate operate(){
        return new Operate(this);
    }
}
