/*
 * Stores and serves the speedup mall data through SQL: a closed-date calendar cached in memcached
 * under keys "speedup_isclose_<date>", speedup entries in t_mall_speedup, their product rows in
 * t_mall_speedup_product, and per-store-type prices in t_mall_speedup_type_price. Reads go through
 * getSqlExecutor_Read, and writes go through getSqlExecutor or the list runner of
 * getSqlExecutorExtend. Caller values put into SQL text pass through quote, while
 * getAllSpeedupProduct binds parameters instead. isOpen combines a delivery-area check, the
 * registered speedup logic's isClosedDay for today and the local clock into one record with isin,
 * isopen and message.
 */
package com.mirifen.repertory.mallspeedup;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MallSpeedupImpl extends SQLExecutorBase implements MallSpeedupLogic,Initializable {

    /**
     * Wraps a value in single quotes for splicing into SQL: backslashes are doubled first, then
     * escapeSql doubles each single quote, so O'Ne\x becomes 'O''Ne\\x'. A null value passes
     * through both calls as null and ends up as the text 'null'.
     */
    private static String quote(String value) {
        return "'" + StringEscapeUtils.escapeSql(StringUtils.replace(value, "\\", "\\\\")) + "'";
    }

    /**
     * Answers from the cache when an entry exists, with "1" meaning closed and "0" meaning open; a
     * missing entry is null, which isNotEmpty treats as a miss. On a miss the table is queried and
     * the answer is cached either way, so open days are cached too. setClosedDay and delClosedDate
     * remove the key so that the next call reads the table again.
     */
    @Override
    public Boolean isClosedDay(String date) {
        String sql = "SELECT ID FROM t_mall_speedup_closed_date WHERE CLOSED_DATE = "+quote(date);
        String isClosedDay = (String)SpyMemcachedUtil.getInstance().get("speedup_isclose_"+date);
        if(StringUtils.isNotEmpty(isClosedDay)){
            return "1".equals(isClosedDay);
        }
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        // Any matching row counts as closed, including several rows for the same date.
        if((rs != null) && (rs.size() > 0)) {
            SpyMemcachedUtil.getInstance().put("speedup_isclose_"+date, "1");
            return true;
        }
        SpyMemcachedUtil.getInstance().put("speedup_isclose_"+date, "0");
        return false;
    }

    @Override
    public void setClosedDay(String date) {
        // The cache entry is removed after the insert, so a date already cached as "0" is read
        // again from the database.
        String sql = "INSERT INTO t_mall_speedup_closed_date(CLOSED_DATE) values ("+quote(date)+")";
        getSqlExecutor().executeUpdate(sql);
        SpyMemcachedUtil.getInstance().remove("speedup_isclose_"+date);

    }

    @Override
    public RecordSet getClosedDate() {
        // Newest rows come first, ordered by ID descending.
        String sql = "SELECT ID,CLOSED_DATE FROM t_mall_speedup_closed_date ORDER BY ID DESC";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public void delClosedDate(String date) {
        String sql = "DELETE FROM t_mall_speedup_closed_date WHERE CLOSED_DATE = "+quote(date);
        // Deleting a date that has no row changes nothing in the table, but the cache key is
        // dropped regardless.
        SpyMemcachedUtil.getInstance().remove("speedup_isclose_"+date);
        getSqlExecutor().executeUpdate(sql);
    }

    @Override
    public RecordSet getAllProducts() {
        // Only products with PRO_STATE = 1 are listed.
        String sql = "SELECT PRO_ID,PRO_NAME FROM t_sys_product WHERE  PRO_STATE = 1";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getAllGroups() {
        // Uses the same SHOW_STATE = 1 and STATUS = 1 filter that getMallSpeedupGroups applies to
        // groups.
        String sql = "SELECT GROUP_ID,GROUP_NAME FROM t_sys_product_group WHERE SHOW_STATE = 1 AND STATUS = 1";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getAllSpeedupProduct(String speedupName, String isShow) {
        // The LEFT JOIN keeps entries that have no product row yet, with null product columns.
        // PRO_NAME comes from the product table when PRO_TYPE is 1 and from the group table
        // otherwise. WHERE 1=1 lets each optional filter begin with AND.
        String sql = "SELECT a.SPEEDUP_ID,a.SPEEDUP_NAME,a.IS_SHOW,a.SEQ_NUM,b.SPEEDUP_TYPE,b.PRO_TYPE,b.PRO_ID,b.PRO_PRICE," +
                "IF(PRO_TYPE = 1,(SELECT PRO_NAME FROM t_sys_product WHERE PRO_ID = b.PRO_ID),(SELECT GROUP_NAME FROM t_sys_product_group WHERE GROUP_ID = b.PRO_ID)) AS PRO_NAME " +
                "FROM t_mall_speedup a " +
                "LEFT JOIN t_mall_speedup_product b ON a.SPEEDUP_ID = b.SPEEDUP_ID WHERE 1=1 ";
        List<Object> params = new ArrayList<>();
        // A filter is added only for a non-empty argument, and each ? has its value pushed to
        // params in the same order. For example, speedupName "tea" binds "%tea%", which matches
        // any name containing tea.
        if(StringUtils.isNotEmpty(speedupName)){
            sql += "AND a.SPEEDUP_NAME LIKE ? ";
            params.add("%"+speedupName+"%");
        }
        if(StringUtils.isNotEmpty(isShow)){
            sql += "AND a.IS_SHOW = ? ";
            params.add(isShow);
        }
        return getSqlExecutor_Read().query(sql, params.toArray());
    }

    @Override
    public Record getSpeedup(String speedupId) {
        String sql = "SELECT a.SPEEDUP_ID,a.SPEEDUP_NAME,a.IS_SHOW,a.SEQ_NUM,b.SPEEDUP_TYPE,b.PRO_TYPE,b.PRO_ID,b.PRO_PRICE FROM t_mall_speedup a " +
                "LEFT JOIN t_mall_speedup_product b ON a.SPEEDUP_ID = b.SPEEDUP_ID WHERE a.SPEEDUP_ID = " + quote(speedupId);
        // Returns the first joined row. addOrEditSpeedupProduct deletes an entry's product rows
        // before inserting one, which keeps a single row per entry when it is the only writer.
        return getSqlExecutor_Read().executeRecordSet(sql).get(0);
    }

    @Override
    public boolean delSpeedupProduct(String speedupId) {
        String sql1 = "DELETE FROM t_mall_speedup WHERE SPEEDUP_ID = "+quote(speedupId);
        String sql2 = "DELETE FROM t_mall_speedup_product WHERE SPEEDUP_ID = "+quote(speedupId);
        String sql3 = "DELETE FROM t_mall_speedup_type_price WHERE speedup_id = "+quote(speedupId);
        // The three deletes are handed over as one list to the transactional runner, and its
        // success flag is returned.
        List sqlList=new ArrayList<>();
        sqlList.add(sql1);
        sqlList.add(sql2);
        sqlList.add(sql3);
        return getSqlExecutorExtend().updateWithTrans(sqlList).success();
    }

    @Override
    public Record addOrEditSpeedupProduct(Record paramMap) {
        // The presence of the SPEEDUP_NAME key, not its value, selects the branch. With the key,
        // the header row in t_mall_speedup is inserted or updated. Without it, the product row and
        // store-type prices of the given SPEEDUP_ID are replaced. The same map is returned, now
        // carrying the generated SPEEDUP_ID or SPEEDUP_PRO_ID.
        if(paramMap.containsKey("SPEEDUP_NAME")){
            //1.参数中有名字，判断是新增还是更新
            if(StringUtils.isEmpty(paramMap.getString("SPEEDUP_ID",""))){
                //新增-获取speedup_id
                paramMap.put("SPEEDUP_ID", RandomUtils.generateStrId());
                // The generated id was put into paramMap just above so the caller receives it.
                // Missing fields are written as empty strings.
                String sql = "INSERT INTO t_mall_speedup(SPEEDUP_ID,SPEEDUP_NAME,IS_SHOW,SEQ_NUM) " +
                        "VALUES("+quote(paramMap.getString("SPEEDUP_ID","")) +
                        ","+quote(paramMap.getString("SPEEDUP_NAME","")) +
                        ","+quote(paramMap.getString("IS_SHOW","")) +
                        ","+quote(paramMap.getString("SEQ_NUM",""))+")";
                getSqlExecutor().executeUpdate(sql);
            }else{
                //不为空-修改
                String sql = "UPDATE t_mall_speedup SET SPEEDUP_ID = "+quote(paramMap.getString("SPEEDUP_ID",""));
                // The SET clause starts by assigning SPEEDUP_ID its own value, so each optional
                // column can be appended with a leading comma. A field sent as empty is left
                // unchanged rather than cleared.
                if(StringUtils.isNotEmpty(paramMap.getString("SPEEDUP_NAME",""))){
                    sql+=",SPEEDUP_NAME="+quote(paramMap.getString("SPEEDUP_NAME",""));
                }
                if(StringUtils.isNotEmpty(paramMap.getString("IS_SHOW",""))){
                    sql+=",IS_SHOW="+quote(paramMap.getString("IS_SHOW",""));
                }
                if(StringUtils.isNotEmpty(paramMap.getString("SEQ_NUM",""))){
                    sql+=",SEQ_NUM="+quote(paramMap.getString("SEQ_NUM",""));
                }
                sql +=" WHERE SPEEDUP_ID = "+quote(paramMap.getString("SPEEDUP_ID",""));
                getSqlExecutor().executeUpdate(sql);
            }

        }
        else{
            //2没有名字，就是增加商品
            String sqlDelete = "DELETE FROM t_mall_speedup_product WHERE SPEEDUP_ID = "+quote(paramMap.getString("SPEEDUP_ID",""));

            // The new product row replaces the old ones, because the delete of every row for this
            // SPEEDUP_ID comes first in the list. PRO_PRICE is stored as 0.
            String speedup_pro_id = RandomUtils.generateStrId();
            paramMap.set("SPEEDUP_PRO_ID", speedup_pro_id);
            String sqlInsert = "INSERT INTO t_mall_speedup_product(SPEEDUP_PRO_ID,SPEEDUP_ID,SPEEDUP_TYPE,PRO_ID,PRO_TYPE,PRO_PRICE) " +
                    "VALUES("+ quote(speedup_pro_id) +
                    ","+quote(paramMap.getString("SPEEDUP_ID","")) +
                    ","+quote(paramMap.getString("SPEEDUP_TYPE","")) +
                    ","+quote(paramMap.getString("PRO_ID","")) +
                    ","+quote(paramMap.getString("PRO_TYPE","")) +
                    ",0)";
            List<String> sqlList=new ArrayList<>();
            sqlList.add(sqlDelete);
            sqlList.add(sqlInsert);
            // Store-type prices are replaced the same way: all rows for the entry are deleted,
            // then one row is inserted per pair.
            String storePriceDelete="delete from t_mall_speedup_type_price where speedup_id="+quote(paramMap.getString("SPEEDUP_ID",""));
            sqlList.add(storePriceDelete);
            String storePriceStr=paramMap.getString("storePrice");//"TYPE_ID:PRICE;TYPE_ID:PRICE"
            // Each item separated by ';' must contain a ':'. For example, "3:9.9;5:12" yields the
            // rows (id,'3','9.9') and (id,'5','12'). An item without a colon, including an empty
            // storePrice, makes storeAndPrice[1] throw ArrayIndexOutOfBoundsException before
            // anything is sent. A trailing ';' is harmless, because split drops trailing empty
            // items.
            String[] storePriceArray=storePriceStr.split(";");
            for(String storePrice:storePriceArray){
                String[] storeAndPrice=storePrice.split(":");
                String storePriceAdd="insert into t_mall_speedup_type_price(speedup_id,store_type_id,price) values("+quote(paramMap.getString("SPEEDUP_ID",""))+","+quote(storeAndPrice[0])+","+quote(storeAndPrice[1])+")";
                sqlList.add(storePriceAdd);
            }
            // The order is: delete product, insert product, delete prices, insert prices. Each
            // delete must come before its inserts, or the new rows would be removed. The runner's
            // result is not read here.
            getSqlExecutorExtend().updateWithTrans(sqlList);
        }
        return paramMap;
    }

    @Override
    public RecordSet getMallSpeedupProducts() {
        // Takes entries with IS_SHOW = 0 whose product row is an active single product (PRO_TYPE =
        // 1). The t4 condition keeps only the highest PIC_ID among each product's type-5 pictures.
        // Because that condition sits in WHERE, a product with no such picture is dropped despite
        // the LEFT JOIN. Rows are sorted by SPEEDUP_TYPE, then SEQ_NUM.
        String sql = "SELECT t3.PRO_ID,t3.PRO_NAME,t3.PRO_OTHER_NAME,t3.PRO_PRICE,t4.PIC_ADDR,t4.EXP_NAME,t2.SPEEDUP_TYPE\n" +
                "FROM t_mall_speedup t1 \n" +
                "INNER JOIN t_mall_speedup_product t2 ON t1.SPEEDUP_ID = t2.SPEEDUP_ID \n" +
                "INNER JOIN t_sys_product t3 ON t2.PRO_ID = t3.PRO_ID \n" +
                "LEFT JOIN t_sys_product_pic t4 ON t3.PRO_ID = t4.PRO_ID\n" +
                "WHERE t1.IS_SHOW = 0 AND t2.PRO_TYPE = 1 AND t3.PRO_STATE = 1 \n" +
                "AND t4.PIC_ID IN (SELECT MAX(PIC_ID) PIC_ID FROM t_sys_product_pic WHERE PIC_TYPE = 5 GROUP BY PRO_ID)\n" +
                "ORDER BY t2.SPEEDUP_TYPE,t1.SEQ_NUM";
        RecordSet products = getSqlExecutor_Read().executeRecordSet(sql);
        for(Record product : products){
            // The path is PIC_ADDR + "_O." + EXP_NAME; for example, "a/b" and "jpg" give
            // "a/b_O.jpg". The raw columns are then removed, so only PIC_URL reaches the caller.
            product.put("PIC_URL", ImageMerge.getProductImageServerPath(product.getString("PIC_ADDR", "")+"_O."+product.getString("EXP_NAME", "")));
            product.remove("PIC_ADDR");
            product.remove("EXP_NAME");
        }
        return products;
    }

    @Override
    public RecordSet getMallSpeedupGroups() {
        // Follows the shape of getMallSpeedupProducts but for PRO_TYPE = 2 groups, with columns
        // aliased to product names. Two picture joins pick the newest type-2 picture as PIC_URL
        // and the newest type-4 picture as PIC_URL_DETAIL. A group lacking either picture is
        // excluded by the WHERE conditions.
        String sql = "SELECT t3.GROUP_ID AS PRO_ID,t3.GROUP_NAME AS PRO_NAME,GROUP_OTHER_NAME AS PRO_OTHER_NAME,t3.SALE_PRICE AS PRO_PRICE," +
                "t4.PIC_ADDR,t4.EXP_NAME,t5.PIC_ADDR AS PIC_ADDR_DETAIL,t5.EXP_NAME AS EXP_NAME_DETAIL,t2.SPEEDUP_TYPE\n" +
                "FROM t_mall_speedup t1 \n" +
                "INNER JOIN t_mall_speedup_product t2 ON t1.SPEEDUP_ID = t2.SPEEDUP_ID \n" +
                "INNER JOIN t_sys_product_group t3 ON t2.PRO_ID = t3.GROUP_ID \n" +
                "LEFT JOIN t_sys_product_pic t4 ON t3.GROUP_ID = t4.PRO_ID \n" +
                "LEFT JOIN t_sys_product_pic t5 ON t3.GROUP_ID = t5.PRO_ID \n" +
                "WHERE t1.IS_SHOW = 0 AND t2.PRO_TYPE = 2 AND t3.SHOW_STATE = 1 AND t3.STATUS = 1 \n" +
                "AND t4.PIC_ID IN (SELECT MAX(PIC_ID) PIC_ID FROM t_sys_product_pic WHERE PIC_TYPE = 2 GROUP BY PRO_ID) \n" +
                "AND t5.PIC_ID IN (SELECT MAX(PIC_ID) PIC_ID FROM t_sys_product_pic WHERE PIC_TYPE = 4 GROUP BY PRO_ID) \n" +
                "ORDER BY t2.SPEEDUP_TYPE,t1.SEQ_NUM";
        RecordSet groups = getSqlExecutor_Read().executeRecordSet(sql);
        for(Record group : groups){
            group.put("PIC_URL", ImageMerge.getProductImageServerPath(group.getString("PIC_ADDR", "")+"_O."+group.getString("EXP_NAME", "")));
            group.remove("PIC_ADDR");
            group.remove("EXP_NAME");

            group.put("PIC_URL_DETAIL", ImageMerge.getProductImageServerPath(group.getString("PIC_ADDR_DETAIL", "")+"_O."+group.getString("EXP_NAME_DETAIL", "")));
            group.remove("PIC_ADDR_DETAIL");
            group.remove("EXP_NAME_DETAIL");
        }
        return groups;
    }




    @Override
    public RecordSet getAllSpeedPrice(String speedupId) {
        // Every store type is listed. The speedup_id test sits in the ON clause, so a type without
        // a price for this entry still appears, with a null price.
        String sql="SELECT st.store_type_id,st.type_name,sp.price FROM t_mall_store_type st LEFT JOIN t_mall_speedup_type_price sp  ON st.store_type_id=sp.store_type_id AND sp.speedup_id="+quote(speedupId)+" ";
        RecordSet pricelist=getSqlExecutor_Read().executeRecordSet(sql);
        for(Record price:pricelist){
            // An empty price is reported as "0", so the editor shows a number for every store
            // type.
            if(price.getString("price").isEmpty()){
                price.put("price","0");
            }
        }
        return pricelist;
    }


    @Override
    public RecordSet getAllMallSpeedupProducts(String kwId) {
        String storeTypeSql="select * from t_mall_store_type ";
        // Builds a nested result: each store type gets a productList of entries with IS_SHOW = 0
        // whose PRO_ID matches a t_sys_product row, each with a store_price and PICS added. The
        // product query runs again for every store type, so each type annotates its own Record
        // objects.
        RecordSet storeTypeList=getSqlExecutor().executeRecordSet(storeTypeSql);
        for(Record storeType:storeTypeList){
            String storeTypeId=storeType.getString("store_type_id");
            String productSql=" SELECT s.SPEEDUP_ID,s.SPEEDUP_NAME,sp.PRO_ID,sp.PRO_TYPE,sp.PRO_PRICE new_price,p.PRO_PRICE old_price FROM t_mall_speedup s,t_mall_speedup_product sp,t_sys_product p  WHERE s.SPEEDUP_ID=sp.SPEEDUP_ID and sp.PRO_ID = p.PRO_ID AND s.IS_SHOW=0 ";
            RecordSet productList=getSqlExecutor().executeRecordSet(productSql);
            for(Record product:productList){
                String speedupId=product.getString("SPEEDUP_ID");
                String priceSql=" SELECT * FROM t_mall_speedup_type_price WHERE store_type_id="+quote(storeTypeId)+" and SPEEDUP_ID="+quote(speedupId);
                // store_price is the per-type price when a row exists and the product's own
                // PRO_PRICE (old_price) otherwise. For example, a type priced at 9.9 gives 9.9,
                // and a type with no row gives the list price. Calling size() assumes
                // executeRecord returns an empty Record, not null, when nothing matches.
                Record priceRecord=getSqlExecutor_Read().executeRecord(priceSql);
                if(priceRecord.size()>0){
                    String price=priceRecord.getString("price");
                    product.put("store_price",price);
                }
                if(priceRecord.size()==0){
                    product.put("store_price",product.getString("old_price"));
                }
                String proId=product.getString("PRO_ID");
                // Pictures are fetched with type argument 1, once per product per store type.
                product.put("PICS",GlobalLogics.getSysProduct().getAllProPics(proId,1));
            }
            storeType.put("productList",productList);
        }
        return storeTypeList;
    }

    @Override
    public String getMallSpeedupProductPrice(String proId, String sysTypeId) {
        // Looks up the price in three steps: first the store-type price of any speedup entry that
        // contains the product, then the product's PRO_PRICE, then "0.0" when the product row is
        // also missing. When several entries match, the price returned depends on which row
        // executeRecord yields.
        String storeTypeSql="select * from t_mall_speedup_type_price where  SPEEDUP_ID in (select SPEEDUP_ID from t_mall_speedup_product where PRO_ID="+quote(proId)+") and store_type_id="+quote(sysTypeId);
        Record storeType=getSqlExecutor().executeRecord(storeTypeSql);
        if(storeType.size()>0){
            return storeType.getString("price");
        }
        String productSql="select * from t_sys_product where PRO_ID="+quote(proId);
        Record product=getSqlExecutor().executeRecord(productSql);
        if(product.size()>0){
            return product.getString("PRO_PRICE");
        }
        return "0.0";
    }

    @Override
    public Record isOpen(Context ctx) {
        Record rtnRecord = new Record();
        // Uses the first of the user's consignee addresses, and skips the lookup when the user id
        // is empty. With no user or no address, the result is an empty Record without isin or
        // isopen. The address text joins province, city, area and street with no separators.
        RecordSet addrs = ctx.getUser_id().isEmpty() ? null : GlobalLogics.getMallConsigneeLogic().getConsigneeAddressList(ctx);//收货人
        if(addrs != null && addrs.size() > 0) {
            Record addr = addrs.get(0);
            rtnRecord = isOpen(addr.getString("CITY_ID","0"), addr.getString("PROVINCE_NAME","") + addr.getString("CITY_NAME","") + addr.getString("AREA_NAME","") + addr.getString("ADDRESS",""));
        }
        return rtnRecord;
    }

    @Override
    public Record isOpen(String cityId, String address) {
        Record rtnRecord = new Record();
        // isin is 1 when the area logic, given the fixed first argument "69" and this city,
        // reports the address as inside the delivery area; otherwise it is 0.
        Boolean isin = GlobalLogics.getAddressRoundLogic().checkDeliverInAround("69",cityId,address);
        if(isin) {
            rtnRecord.put("isin", 1);
        }else {
            rtnRecord.put("isin", 0);
        }

        // A closed day overrides the clock: the method returns at once with isopen "0", and the
        // isin value already set is kept.
        Boolean isClosedDay = GlobalLogics.getMallSpeedupLogic().isClosedDay(DateUtils.date());
        if(isClosedDay) {
        rtnRecord.put("isopen","0");
        rtnRecord.put("message","门店今天暂时休息噢～");
        return rtnRecord;
        }

        // Open hours are 11:00 through 20:30 inclusive, in server local time. For example, 20:30
        // gives isopen "1", while 20:31, 21:00 and 10:59 all give "0".
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if((hour >= 11) && (hour <= 20)){
            if((hour == 20) && (minute > 30)){
                rtnRecord.put("isopen","0");
                rtnRecord.put("message","阿偶~极速达打烊了！营业时间：11:30--20:30");
            }else{
                rtnRecord.put("isopen","1");
                rtnRecord.put("message","极速达正常营业中...");
            }
        }else{
            rtnRecord.put("isopen","0");
            rtnRecord.put("message","阿偶~极速达打烊了！营业时间：11:00--20:30");
        }
        return rtnRecord;
    }
}
