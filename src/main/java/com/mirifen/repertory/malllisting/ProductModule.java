/*
 * Translates a product or group record's keys into the names a page template uses, then fills such
 * a template by placeholder substitution. getListProduct picks one of six static key tables by a
 * numeric type and copies every value of the input record under its translated key. Each table is
 * filled on first use and reused after that. getDataFromModule takes such a record and replaces
 * each '$'-prefixed key in a template string with its value. It then rewrites a product's page
 * link to its VIP variant when the product is flagged as VIP.
 */
package com.mirifen.repertory.malllisting;

import com.mirifen.basedevss.base.data.Record;

import java.util.HashMap;
import java.util.Map;

public class ProductModule {

    /**
     * Each map below goes from a source record key to an output key. Each stays empty until its
     * getter first runs, and the getters fill it only when it is empty (size 0), not when it is
     * null.
     */
    private static Map<String,String> productMap = new HashMap<>();
    private static Map<String,String> vipProductMap = new HashMap<>();
    private static Map<String,String> groupMap = new HashMap<>();
    private static Map<String,String> productDetailMap = new HashMap<>();
    private static Map<String,String> groupDetailMap = new HashMap<>();
    private static Map<String,String> groupRegularMap = new HashMap<>();

    /**
     * Table for type 1: fourteen keys, including the time parts Hour, Minute and Second, with the
     * product image taken from PIC_ADDR2.
     */
    private static Map<String,String> getProductmap(){
        if(productMap.size()==0) {
            productMap.put("PRO_ID","productid");
            productMap.put("PRO_CODE","productcode");
            productMap.put("PRO_NAME","productname");
            productMap.put("PRO_PRICE","price");
            productMap.put("PRO_DW","productunit");
            productMap.put("PIC_ADDR2","productimageurl");
            productMap.put("PRO_OTHER_NAME","productothername");
            productMap.put("LIMIT_BUY_COUNT","limitcount");
            productMap.put("factPrice","factprice");
            productMap.put("ispromotion","ispromotion");
            productMap.put("Hour","hour");
            productMap.put("Minute","minute");
            productMap.put("Second","second");
            productMap.put("PROMOTION_ID","promotionid");
        }
        return  productMap;
    }

    /**
     * Table for type 6: the type 1 table plus PRO_PRICE_1, which comes out as vipprice.
     */
    private static Map<String,String> getVIPProductmap(){
        if(vipProductMap.size()==0) {
            vipProductMap.put("PRO_ID","productid");
            vipProductMap.put("PRO_CODE","productcode");
            vipProductMap.put("PRO_NAME","productname");
            vipProductMap.put("PRO_PRICE","price");
            vipProductMap.put("PRO_PRICE_1","vipprice");
            vipProductMap.put("PRO_DW","productunit");
            vipProductMap.put("PIC_ADDR2","productimageurl");
            vipProductMap.put("PRO_OTHER_NAME","productothername");
            vipProductMap.put("LIMIT_BUY_COUNT","limitcount");
            vipProductMap.put("factPrice","factprice");
            vipProductMap.put("ispromotion","ispromotion");
            vipProductMap.put("Hour","hour");
            vipProductMap.put("Minute","minute");
            vipProductMap.put("Second","second");
            vipProductMap.put("PROMOTION_ID","promotionid");
        }
        return  vipProductMap;
    }

    /**
     * Table for type 2: factPrice becomes price here, where the product tables keep it as
     * factprice, and PIC_ADDR4, PIC_ADDR1 and PIC_ADDR2 each get their own output name.
     */
    private static Map<String,String> getGroupmap(){
        if(groupMap.size()==0) {
            groupMap.put("GROUP_ID","groupid");
            groupMap.put("GROUP_NAME","groupname");
            groupMap.put("factPrice","price");
            groupMap.put("ORIGIN_PRICE","originprice");
            groupMap.put("GROUP_UNIT","groupunit");
            groupMap.put("PIC_ADDR4","groupbuyimageurl");
            groupMap.put("PIC_ADDR1","grouptopimageurl");
            groupMap.put("PIC_ADDR2","groupimageurl");
            groupMap.put("PRO_NAMES","products");
            groupMap.put("GROUP_OTHER_NAME","groupothername");
            groupMap.put("PROMOTION_ID","promotionid");
            groupMap.put("LIMIT_BUY_COUNT","limitcount");
            // BLANK1 to BLANK20 keep their name but gain a trailing '$'. Once getDataFromModule
            // prefixes '$', the placeholder for BLANK1 reads $BLANK1$, which does not occur inside
            // $BLANK10$, so replacing it cannot overwrite part of the longer one.
            groupMap.put("BLANK1","BLANK1$");
            groupMap.put("BLANK2","BLANK2$");
            groupMap.put("BLANK3","BLANK3$");
            groupMap.put("BLANK4","BLANK4$");
            groupMap.put("BLANK5","BLANK5$");
            groupMap.put("BLANK6","BLANK6$");
            groupMap.put("BLANK7","BLANK7$");
            groupMap.put("BLANK8","BLANK8$");
            groupMap.put("BLANK9","BLANK9$");
            groupMap.put("BLANK10","BLANK10$");
            groupMap.put("BLANK11","BLANK11$");
            groupMap.put("BLANK12","BLANK12$");
            groupMap.put("BLANK13","BLANK13$");
            groupMap.put("BLANK14","BLANK14$");
            groupMap.put("BLANK15","BLANK15$");
            groupMap.put("BLANK16","BLANK16$");
            groupMap.put("BLANK17","BLANK17$");
            groupMap.put("BLANK18","BLANK18$");
            groupMap.put("BLANK19","BLANK19$");
            groupMap.put("BLANK20","BLANK20$");
        }
        return  groupMap;
    }

    /**
     * Table for type 3: adds detail fields such as PRO_SPEC, PERIOD, MEMO and the PIC_ADDR3 image.
     * It takes the main image from PIC_ADDR1 instead of PIC_ADDR2 and has no PRO_CODE, Hour,
     * Minute or Second entry.
     */
    private static Map<String,String> getProductDetailmap(){
        if(productDetailMap.size()==0) {
            productDetailMap.put("PRO_ID","productid");
            productDetailMap.put("PRO_NAME","productname");
            productDetailMap.put("PRO_PRICE","price");
            productDetailMap.put("PRO_DW","productunit");
            productDetailMap.put("PIC_ADDR1","productimageurl");
            productDetailMap.put("PIC_ADDR6","pic6");
            productDetailMap.put("PRO_OTHER_NAME","productothername");
            productDetailMap.put("PRO_SPEC","prospec");
            productDetailMap.put("PERIOD","period");
            productDetailMap.put("MEMO","memo");
            productDetailMap.put("LIMIT_BUY_COUNT","limitcount");
            productDetailMap.put("MEMO_PEILIAO","peiliao"); // 产品参考配料
            productDetailMap.put("MEMO_CHUCANG","chucang");

            productDetailMap.put("PIC_ADDR3","yingyangimg");
            productDetailMap.put("factPrice","factprice");
            productDetailMap.put("ispromotion","ispromotion");
            productDetailMap.put("PROMOTION_ID","promotionid");
        }
        return  productDetailMap;
    }

    /**
     * Table for type 4: group fields plus detail fields, with CONTENT coming out as memo and
     * PIC_ADDR1 as groupimageurl. It carries the same twenty BLANK keys as the type 2 table but
     * has no ORIGIN_PRICE.
     */
    private static Map<String,String> getGroupDetailmap(){
        if(groupDetailMap.size()==0) {
            groupDetailMap.put("GROUP_ID","groupid");
            groupDetailMap.put("GROUP_NAME","groupname");
            groupDetailMap.put("factPrice","price");
            groupDetailMap.put("GROUP_UNIT","groupunit");
            groupDetailMap.put("PIC_ADDR1","groupimageurl");
            groupDetailMap.put("PIC_ADDR4","groupbuyimageurl");
            groupDetailMap.put("PRO_NAMES","products");
            groupDetailMap.put("GROUP_OTHER_NAME","groupothername");
            groupDetailMap.put("PRO_SPEC","prospec");
            groupDetailMap.put("PERIOD","period");
            groupDetailMap.put("CONTENT","memo");
            groupDetailMap.put("LIMIT_BUY_COUNT","limitcount");
            groupDetailMap.put("MEMO_PEILIAO","peiliao"); // 爆品参考配料
            groupDetailMap.put("PIC_ADDR3","yingyangimg");
            groupDetailMap.put("ispromotion","ispromotion");
            groupDetailMap.put("PROMOTION_ID","promotionid");

            groupDetailMap.put("BLANK1","BLANK1$");
            groupDetailMap.put("BLANK2","BLANK2$");
            groupDetailMap.put("BLANK3","BLANK3$");
            groupDetailMap.put("BLANK4","BLANK4$");
            groupDetailMap.put("BLANK5","BLANK5$");
            groupDetailMap.put("BLANK6","BLANK6$");
            groupDetailMap.put("BLANK7","BLANK7$");
            groupDetailMap.put("BLANK8","BLANK8$");
            groupDetailMap.put("BLANK9","BLANK9$");
            groupDetailMap.put("BLANK10","BLANK10$");
            groupDetailMap.put("BLANK11","BLANK11$");
            groupDetailMap.put("BLANK12","BLANK12$");
            groupDetailMap.put("BLANK13","BLANK13$");
            groupDetailMap.put("BLANK14","BLANK14$");
            groupDetailMap.put("BLANK15","BLANK15$");
            groupDetailMap.put("BLANK16","BLANK16$");
            groupDetailMap.put("BLANK17","BLANK17$");
            groupDetailMap.put("BLANK18","BLANK18$");
            groupDetailMap.put("BLANK19","BLANK19$");
            groupDetailMap.put("BLANK20","BLANK20$");
        }
        return  groupDetailMap;
    }



    /**
     * Table for type 5: the type 1 keys, except that the product image comes from PIC_ADDR4
     * instead of PIC_ADDR2. It prints a marker line on every call, whether or not the map is
     * filled.
     */
    private static Map<String,String> getProductRegularmap(){
        System.out.println("========regular");
        if(groupRegularMap.size()==0) {
            groupRegularMap.put("PRO_ID","productid");
            groupRegularMap.put("PRO_CODE","productcode");
            groupRegularMap.put("PRO_NAME","productname");
            groupRegularMap.put("PRO_PRICE","price");
            groupRegularMap.put("PRO_DW","productunit");
            groupRegularMap.put("PIC_ADDR4","productimageurl");
            groupRegularMap.put("PRO_OTHER_NAME","productothername");
            groupRegularMap.put("LIMIT_BUY_COUNT","limitcount");
            groupRegularMap.put("factPrice","factprice");
            groupRegularMap.put("ispromotion","ispromotion");
            groupRegularMap.put("Hour","hour");
            groupRegularMap.put("Minute","minute");
            groupRegularMap.put("Second","second");
            groupRegularMap.put("PROMOTION_ID","promotionid");
        }
        return  groupRegularMap;
    }

    /**
     * @param type [type==1]->产品列表页数据集 [type==3]->产品详情页数据集 [type==2]->爆品列表数据集  [type==4]->爆品详情数据集
     * @return Record
     */
    public static Record getListProduct(Record prodcut, int type) {
        // Types 5 and 6 are not in the javadoc: they select the PIC_ADDR4 product table and the
        // VIP product table. The checks are separate ifs, but their values exclude each other, so
        // at most one assigns pMap.
        Map<String,String> pMap = null;
        if (type==1){
            pMap = getProductmap();
        }
        if(type==2){
            pMap = getGroupmap();
        }
        if(type==3){
            pMap = getProductDetailmap();
        }
        if(type==4){
            pMap = getGroupDetailmap();
        }
        if(type==5){
            pMap = getProductRegularmap();
        }
        if(type==6){
            pMap = getVIPProductmap();
        }
        // A new record is built and the input is only read, so the caller's record keeps its
        // original keys.
        Record result = new Record();
        for (String p:prodcut.keySet()) {
            // Each input key is looked up in the chosen table. For example, with type 1 a
            // PRO_PRICE value of 12.5 is read through getString and stored under price.
            String s = pMap.get(p);
            result.put(s,prodcut.getString(p));
        }

        return  result;
    }

    /**
     * Placeholders are '$' followed by a key of produtModule. String.replace swaps every literal
     * occurrence, not a pattern match, one key at a time in keySet order. For example, key
     * productname with value Milk turns 'Buy $productname' into 'Buy Milk'.
     */
    public static String getDataFromModule(Record produtModule,String content,Record product){
        for (String k:produtModule.keySet()){
            content = content.replace("$"+k,produtModule.getString(k));
        }

        // This runs after substitution so that links produced by the placeholders are rewritten
        // too. With ISVIP 1 and PRO_ID 123, every '123.html' becomes '123_vip.html'. ISVIP is read
        // with 0 passed as the fallback, and product is a separate record from produtModule.
        if(product.getInt("ISVIP",0)==1&&product.has("PRO_ID")){
            content = content.replace(product.getString("PRO_ID")+".html",product.getString("PRO_ID")+"_vip.html");
        }

        return content;
    }

}
