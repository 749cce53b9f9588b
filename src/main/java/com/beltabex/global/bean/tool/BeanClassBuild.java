/*
 * Generates Java source for an entity class from a table's column metadata. getDBInfo loads
 * configuration if needed and reads the table's columns from INFORMATION_SCHEMA.COLUMNS.
 * buildBeanCode turns each column into a field (with its comment and @Id for the primary key), a
 * setter/getter pair and a copy-constructor assignment. warpClass wraps these in a class extending
 * Bean, and writeTxtFile writes the result as UTF-8. main runs the whole chain for one fixed
 * table.
 */
package com.beltabex.global.bean.tool;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.StringHelper;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

//数据库中属性生成实体类java代码
public class BeanClassBuild {


    /**
     * Class name, table and output directory are fixed here; change them and run this as a
     * standalone program.
     */
    public static void main(String[] args) {
        String className = "SupplierItemBean";
        String tableName = "t_sys_gys_wl";
        String exportPath = "D:\\";
        BeanClassBuild build = new BeanClassBuild();
        build.build(exportPath, tableName, className);
    }


    //生成实体代码
    void build(String exportPath, String tableName, String className) {
        RecordSet data = getDBInfo(tableName);
        // The output path is built with a backslash separator: directory, then ClassName.java.
        String path = exportPath + "\\" + className + ".java";
        boolean b = buildAndWrite(className, path, data);
        if(b){
            System.out.println("成功写完文件 "+ path);
        }else{
            System.out.println("写文件失败 "+path);
        }
    }

    //读取数据库字段类型等等数据
    RecordSet getDBInfo(String tableName){
        // When no configuration is loaded, mirifen.properties is loaded from the working directory
        // first.
        if(GlobalConfig.get()==null || GlobalConfig.get().isEmpty()){
            final String config = "mirifen.properties" ;
            String[] args = {"-c", "file://" + config};
            GlobalConfig.loadArgs(args);
        }
        // The schema is the third "/"-separated part of read.service.user.db: "a/b/c/d" gives "c",
        // and a value with fewer than two slashes throws ArrayIndexOutOfBoundsException.
        String schema = Global.getConfig().getString("read.service.user.db").split("/")[2] ;
        RecordSet cols = getData(tableName , schema);
        return cols;
    }

    /**
     * Only int and decimal are mapped; every other database type, dates included, becomes String.
     */
    String toJavaType(String dbType){
        if(dbType.equalsIgnoreCase("int")){
            return "Integer";
        }
        if(dbType.equalsIgnoreCase("decimal")){
            return "BigDecimal";
        }
        return "String";
    }

    RecordSet getData(String tableName , String schema){
        // The aliases col, remark, key and type are the names buildBeanCode and ColumnBuild read
        // back; key and index are backquoted because they are MySQL keywords. With no ORDER BY,
        // field order follows whatever order the rows come back in.
        RecordSet cols = SqlEx.dql()
                .select("COLUMN_NAME as col,COLUMN_COMMENT as remark,COLUMN_KEY as `key`,DATA_TYPE as type,ORDINAL_POSITION as `index`")
                .from("INFORMATION_SCHEMA.COLUMNS")
                .where("table_name = '" + tableName + "'")
                .and("table_schema = '" + schema + "'")
                .toRecordSet();
        return cols;
    }

    boolean buildAndWrite(String className, String path, RecordSet data) {
        String code = buildCode(className, data);
        File file = new File(path);
        boolean b = writeTxtFile(code, file);
        return  b ;
    }


    /**
     * Creates missing parent directories and the file, then overwrites its content; any exception,
     * including a path without a parent directory, is printed and gives false.
     */
    boolean writeTxtFile(String content, File fileName) {
        RandomAccessFile mm = null;
        boolean flag = false;
        FileOutputStream o = null;
        try {
            File paFile = fileName.getParentFile();
            if (!paFile.exists() && !paFile.isDirectory()) {
                paFile.mkdirs();
            }
            if (!fileName.exists()) {
                fileName.createNewFile();
            }
            // FileOutputStream truncates an existing file, so earlier content is replaced.
            o = new FileOutputStream(fileName);
            o.write(content.getBytes("UTF-8"));
            o.close();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mm != null) {
                try {
                    mm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    String buildCode(String className, RecordSet data) {
        String code = buildBeanCode( className  , data);
        return warpClass(className,code);
    }

    String warpClass(String clazzName , String code){
        // Timestamp for the generated header, with a 12-hour hour field.
        String now = DateUtils.now("yyyy/M/dd/hh");
        // The generated source gets imports but no package declaration.
        String claz =
                "import java.io.Serializable;\n" +
                        "import java.math.BigDecimal;\n" +
                        "import com.beltabex.global.bean.Id;\n" +
                        "import com.beltabex.global.bean.Bean;\n" +
                        "\n"+
                        "/**\n" +
                        " * Created by 代码生成器 on "+now+".\n" +
                        " */\r\n" +
                        "public class "+clazzName+" extends Bean implements Serializable { \r\n"+
                        "\r\n"+
                        code+
                        "\r\n" +
                        "}\r\n" ;
        return claz ;
    }



    String buildBeanCode(String beanName , RecordSet data) {

        List<String> eqList = new ArrayList<>();
        List<String> getsetList = new ArrayList<>();
        List<String> fdList = new ArrayList<>();

        String col, type , remark, key;
        for (Record e : data) {
            col = e.getString("col");
            type = e.getString("type");
            remark = e.getString("remark");
            key = e.getString("key");

            col = StringHelper.toJavaAttributeName(col);
            type = toJavaType(type);
            addList(type, col, remark , key , eqList, getsetList, fdList);
        }

        String  getCode = getCode(beanName, eqList, getsetList, fdList);
        return getCode ;
    }

    String getCode(String beanName, List eqList, List getsetList, List fdList) {
        String eqCode = SqlUtils.joinUnique("\r\n", eqList);
        String getsetCode = SqlUtils.joinUnique("\r\n", getsetList);
        String fdCode = SqlUtils.joinUnique("\r\n", fdList);
        String co = buildCo(beanName, eqCode);
        // Order of the class body: fields first, then the two constructors, then the accessor
        // pairs.
        String code = fdCode + "\r\n" + co + "\r\n" + getsetCode;
        String getCode = code;
        return getCode;
    }

    void addList(String type, String col, String remark, String key , List eqList, List getsetList, List fdList) {
        String getset = buildGetSet(col, type);
        String eq = buildEq(col);
        String fd = buildFild(col, type , remark , key );
        eqList.add(eq);
        getsetList.add(getset);
        fdList.add(fd);
    }

    String buildCo(String beanName, String eqCode) {
        String co1 = "\n    public "+beanName+"() {super();} \r\n\r\n"  ;
        // Copy constructor with one assignment line per column, taken from eqCode.
        String co2 = "    public "+beanName+"("+beanName+" bean) {\r\n"+
                eqCode+" \r\n    }" ;
        String co = co1 + co2;
        return co;
    }

    String buildFild(String f, String type, String remark , String key) {
        String code = "" ;
        // An empty column comment yields no comment line above the field.
        if(!remark.isEmpty()){
            code += "    //"+ remark +" \n" ;
        }
        // A primary-key column (COLUMN_KEY "PRI") gets @Id, which is how Operate later finds the
        // key.
        if(isPri(key)){
            code += "    @Id \n" ;
        }
        code += "    private "+type+" "+f+";" ;
        return code ;
    }

    boolean isIndex(String key){
        if("UNI".equalsIgnoreCase(key)){
            return  true ;
        }
        if("MUL".equalsIgnoreCase(key)){
            return  true ;
        }
        return  false ;
    }
    boolean isPri(String key){
        if("PRI".equalsIgnoreCase(key)){
            return  true ;
        }
        return  false ;
    }

    String toGetMethodName(String fild) {
        // "userName" gives "getUserName"; an empty name throws StringIndexOutOfBoundsException.
        String start = (fild.charAt(0) + "").toUpperCase();
        String gsf = start + fild.substring(1, fild.length());
        return "get" + gsf;
    }

    String toSetMethodName(String fild) {
        String start = (fild.charAt(0) + "").toUpperCase();
        String gsf = start + fild.substring(1, fild.length());
        return "set" + gsf;
    }

    //拼接get set 方法代码
    String buildGetSet(String f, String type) {
        String setMethodName = toSetMethodName(f);
        String getMethodName = toGetMethodName(f);
        String code = "\r\n" +
                "    public void " + setMethodName + "(" + type + " " + f + ") {\r\n" +
                "        this." + f + " = " + f + ";\r\n" +
                "    } \r\n" +
                "    public " + type + " " + getMethodName + "() {\r\n" +
                "        return " + f + ";\r\n" +
                "    }";
        return code;
    }

    //拼接属性等于值代码
    String buildEq(String f) {
        // For "userName" this yields "        this.userName = bean.userName;".
        String code = "        this." + f + " = bean." + f + ";";
        return code;
    }


}
