/*
 * Prints, for one table, every column name in quotes paired with the matching getter call on e,
 * separated by commas, for pasting into code. It reuses BeanClassBuild's metadata query and getter
 * naming, so the getters match generated beans.
 */
package com.beltabex.global.bean.tool;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.StringHelper;

//数据库中列 + 对应的对象的 get值 ， 输出字符串
public class ColumnBuild {



    public static void main(String[] args) {

        String tableName = "erp_transport_invoice_item";

        ColumnBuild build = new ColumnBuild();
        build.printMethod(tableName);
    }


    public String printMethod(String tableName) {
        BeanClassBuild build = new BeanClassBuild();
        RecordSet info = build.getDBInfo(tableName);

        String daoEx = "";

        for (Record e : info) {
            String col = e.getString("col") ;
            daoEx += "\"" + col + "\",";
            daoEx += "e." + build.toGetMethodName(StringHelper.toJavaAttributeName(col)) +"()";
            // Compares by reference with the last record, so the separator is left off after the
            // final pair, giving lines like "col",e.getX(), with no trailing comma at the end.
            if(e != info.get(info.size() -1)){
                daoEx += ",\n";
            }

        }

        String result = daoEx ;
        System.out.println(result);
        return result;
    }

}
