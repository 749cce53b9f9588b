/*
 * Builds key-based SQL for one Bean: a delete transaction, a select that maps back to the bean's
 * class, and an existence check. The table name comes from the bean, and the key column comes from
 * the first @Id field found. Table and key names are looked up lazily and cached in this instance,
 * while the key value is read fresh on every call. Each SQL method returns early when the key
 * value is null or empty.
 */
package com.beltabex.global.bean;

import com.mirifen.basedevss.base.sql.StringHelper;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.lang.reflect.Field;

/** 操作
 */
public class Operate {

    /**
     * Lazily filled caches; Bean.operate() builds a new Operate each time, so they last only as
     * long as this instance.
     */
    private  String tableName ;
    private  String primaryKeyJavaName ;
    private  String primaryKeyDBName ;
    private  Bean bean;


    Operate(Bean bean){
        if(bean==null) throw new NullPointerException();
        this.bean = bean;
    }
    public Transaction create(){
        return  SqlEx.transaction();
    }
    public Transaction update(){
        return  SqlEx.transaction();
    }
    public Transaction remove(){
        String val = getPrimaryKey();
        // Without a key value there is nothing to target, so a transaction with no delete added is
        // returned.
        if(StringUtil.isEmpty(val))return SqlEx.transaction();
        String column = getPrimaryKeyDBName();
        String tableName = getTableName();
        // The value is escaped before being quoted: a\b'c becomes 'a\\b''c'.
        return SqlEx.delete(tableName).where(column + " = '"+escape(val)+"'").toTransaction();
    }
    public Bean get(){
        String val = getPrimaryKey();
        if(StringUtil.isEmpty(val))return null ;
        String column = getPrimaryKeyDBName();
        String tableName = getTableName();
        // At most one row, mapped onto the bean's runtime class.
        Bean exist = SqlEx.dql().select("*").from(tableName).where(column + " = '"+escape(val)+"'").limit(1L).toEntity(getBean().getClass());
        return exist ;
    }

    public boolean existDB(){
        String val = getPrimaryKey();
        if(StringUtil.isEmpty(val))return false ;
        String column = getPrimaryKeyDBName();
        String tableName = getTableName();
        // Selects a constant, so only whether a row exists matters.
        boolean exist = SqlEx.dql().select("1").from(tableName).where(column + " = '"+escape(val)+"'").limit(1L).toRecord().size() > 0;
        return exist ;
    }

    /** 转义字符串字面量中的反斜杠和单引号 */
    private static String escape(String val){
        return val.replace("\\", "\\\\").replace("'", "''");
    }


    String getTableName(){
        if(tableName!=null)return tableName ;
        tableName = getBean().tableName();
        return tableName ;
    }

    String getPrimaryKeyDBName(){
        if(primaryKeyDBName!=null)return primaryKeyDBName ;
        String javaAttr = getPrimaryKeyJavaName();
        // Reached only after getPrimaryKey returned a non-empty value, so an @Id field exists by
        // this point.
        primaryKeyDBName = StringHelper.toDbColumnName(javaAttr);
        return primaryKeyDBName ;
    }


    /** 主键java属性名 */
    String getPrimaryKeyJavaName(){
        if (primaryKeyJavaName!=null) {
            return primaryKeyJavaName ;
        }
        Class clazz = getBean().getClass() ;
        Id id ;
        // Fields of the most derived class are checked first, so its @Id wins; with none found,
        // null is returned and not cached, so the search repeats on each call.
        while (clazz!=null){
            for (Field field : clazz.getDeclaredFields()) {
                id = field.getAnnotation(Id.class);
                if (id != null) {
                    primaryKeyJavaName = field.getName() ;
                    return primaryKeyJavaName ;
                }
            }
            clazz = clazz.getSuperclass() ;
        }
        return null ;
    }

    /** 主键值 */
    String getPrimaryKey(){
        String keyfield = getPrimaryKeyJavaName();
        if(keyfield == null || keyfield.isEmpty())return  null ;
        Object val = BeanUtil.getAttr(getBean(), keyfield);
        if (val == null) {
            return null ;
        }
        // Turned into text so that a numeric key 42 becomes "42" for both the SQL and BeanUtil's
        // comparison.
        return String.valueOf(val);
    }


    private Bean getBean() {
        return bean;
    }


    @Override
    public String toString() {
        if(getBean() == null)return "null" ;
        return "bean="+getBean().getClass().getName()+" , table="+getTableName() ;
    }


}
