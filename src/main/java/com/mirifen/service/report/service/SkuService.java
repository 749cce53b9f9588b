/*
 * Builds forecast-accuracy and channel reports for products and departments, plus daily report
 * jobs that hand off to the injected Sku logic. For accuracy, an Accuracy implementation supplies
 * the type and department dictionaries. It loads data once through initData or initDataTemp and
 * yields one value per department, type and product through getVal. getAccuracyForOne turns these
 * values into one row per product and type, countAccuracyForOne folds the rows into per-department
 * totals, and formatAccuracyForOne pivots those totals into one row per type. getAccuracyForMany
 * repeats this for each day, then merges the days per product and per department. An empty product
 * list stands for every product from the product storage.
 */
package com.mirifen.service.report.service;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.service.report.logic.Sku;
import com.mirifen.service.report.logic.SkuDepartment;
import com.mirifen.service.report.service.dic.Accuracy;
import com.mirifen.service.report.service.dic.AccuracyTypeMap;
import com.mirifen.service.report.service.dic.Dictionary;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SkuService {
    /**
     * Supplies the sales, pickup and estimate counts, the report save, and the order-detail
     * operations used by the daily jobs at the end of this class.
     */
    @Resource
    Sku sku;
    /**
     * Serves the monthly channel outbound sum and the per-day duanhuo lookups.
     */
    @Resource
    SkuDepartment skuDepart;

    /**获取一段时间内渠道出货量*/
    public RecordSet getSumChannelOutQuantity(int year,int month){
        // Spans the whole calendar month, from the first to the last day DateUtils gives for year
        // and month.
        String beginDate = DateUtils.getFirstDay( year, month );
        String endDate = DateUtils.getLastDay( year, month );
        RecordSet rs =skuDepart.getSumChannelOutQuantity( beginDate, endDate);
        return rs;
    }

    /**
     * Returns the caller's product ids unchanged when there are any. An empty list falls back to
     * the PRO_ID column of every product returned by getAllProductTemp("", 60). A null list fails
     * on isEmpty. The raw List is returned as List<String> without checking its elements.
     */
    private List<String> getIfProId(List PRO_ID){
        if ( !PRO_ID.isEmpty()) return PRO_ID;
        RecordSet pros = GlobalLogics.getProStorage().getAllProductTemp("", 60 );
        List<String> proIds = pros.getStringColumnValues( "PRO_ID" );
        return proIds ;
    }

    /**
     * Runs the one-day calculation for each date DateUtils lists between the two estimate dates
     * and keeps every day's record. From that list it derives total_collect, with one entry per
     * department across all days, and sku_collect, with one entry per product and type. Both
     * helpers read the 'result' and 'dayAccuracyFormat' keys set by getAccuracyForOne, so the day
     * records must come from there.
     */
    public Record getAccuracyForMany(String beginEstimateDate, String endEstimateDate, String kwId, List proId, Accuracy acc){
        RecordSet dateAccuracyList = new RecordSet();
        List<String> dateList = DateUtils.getDateList(beginEstimateDate,endEstimateDate);
        for(String date:dateList){
            Record e=getAccuracyForOne(date, kwId, proId,acc);
            dateAccuracyList.add( e );
        }
        // Both summaries read the finished list, so they run only after every day has been
        // computed.
        Record total_collect = countTotalAccuracyForMany(dateAccuracyList,acc);
        RecordSet sku_collect = countSkuAccuracyForMany(dateAccuracyList,acc);
        return Record.of( "dateAccuracyList", dateAccuracyList, "countSkuAccuracy", Record.of( "total_collect",total_collect,"sku_collect",sku_collect ), "dic", acc );
    }

    public RecordSet getYcSjTemp(String beginEstimateDate, String endEstimateDate, String kwId, List proId){
        // Fixes the Accuracy implementation to the one AccuracyTypeMap returns for type 3 and
        // forwards the range unchanged.
        Accuracy accuracy = AccuracyTypeMap.getImplByType( 3 );
        RecordSet ycSj = getYcSj( beginEstimateDate, endEstimateDate, kwId, proId, accuracy );
        return ycSj;
    }
    public RecordSet getYcSj(String beginEstimateDate, String endEstimateDate, String kwId, List proId,Accuracy acc){
        // Unlike getAccuracyForMany, this computes the whole range in one pass rather than day by
        // day. It returns the per-department totals of countAccuracyForOne, one row per
        // department.
        RecordSet accuracyResult =getAccuracyForOneTemp(beginEstimateDate, endEstimateDate, kwId, proId,acc);
        return accuracyResult;
    }


    //计算sku准确率
    private RecordSet countSkuAccuracyForMany(RecordSet dateAccuracyList,Dictionary dic){
        // The first pass groups every day's product rows by pro_id and type_id, so N days of the
        // same product and type collapse into one row. The second pass turns each department's
        // accumulated values into an average or a total.
        RecordSet result = new RecordSet();
        for(Record dayAccuracyMap:dateAccuracyList ) {
            RecordSet skuList = dayAccuracyMap.getRecordSet( "result" );
            for ( Record sku:skuList) {
                Map<String,Record> departMap = Tools.safe( sku.get( "departMap" ),LinkedHashMap.class );
                String typeId = sku.getString( "type" );
                String typeName =sku.getString( "type_name" );
                String proId = sku.getString( "pro_id" );

                // A miss is detected with isEmpty. The record is then filled and added to result,
                // so later days find and update this same row, and its names and date stay those
                // of the first day seen.
                Record pro = result.findEq( "pro_id",proId,"type_id",typeId );
                if (pro.isEmpty()){
                    pro.put( "type_id",typeId );
                    pro.put( "type_name",typeName );

                    pro.put( "pro_id",proId );
                    pro.put( "pro_name",sku.getString( "pro_name" ) );
                    pro.put( "date",sku.getString( "date" ) );
                    pro.put( "departMap",new Record() );
                    result.add( pro );
                }
                // total_val is accumulated across days through putSum, the same helper used for
                // the departments below.
                pro.putSum( "total_val",sku.getDecimal( "total_val" ) );

                Record sumDepartMap=pro.getRecord( "departMap" );
                for(Entry<String,Record> e:departMap.entrySet()){
                    Record departObj = e.getValue();
                    String departId = departObj.getString( "depart_id" );
                    String departName = departObj.getString( "depart_name" );

                    //记录的是某个部门总准确度
                    BigDecimal val = departObj.getDecimal( "val" );
                    // putSum accumulates val under the department key and returns that
                    // department's entry. The second pass reads 'count' and 'total' back from this
                    // entry, so the code depends on putSum keeping both.
                    Record sumObj = sumDepartMap.putSum( departId,val );
                    sumObj.put( "depart_id",departId );
                    sumObj.put( "depart_name",departName );
                }
            }
        }
        for(Record pro:result ) {
            String typeId = pro.getString( "type_id" );
            boolean isSku = "sku".equals( typeId );

            for(Entry<String,Object> e:pro.getRecord( "departMap" ).entrySet()){
                Record dep = (Record) e.getValue();
                BigDecimal count = dep.getDecimal( "count" );
                BigDecimal total = dep.getDecimal( "total" );
                // The average per day is scaled by 100 and kept to 5 decimals with rounding mode 2
                // (ceiling). Example: values 0.9 and 0.8 over 2 days give 1.7 × 100 / 2 =
                // 85.00000.
                dep.put( "avg", total.multiply( new BigDecimal( 100 ) ).divide( count,5,2 ) );
                BigDecimal val;
                // sku rows report the average. Other types report the plain sum over days: yc
                // holds forecast quantities (see countAccuracyForOne), which add up, while sku
                // values are rates.
                if (isSku){
                    val = dep.getDecimal( "avg" );
                }else{
                    val = dep.getDecimal( "total" );
                }
                dep.put( "val",val );
            }
        }

        return result;
    }

    //计算整体准确率
    private Record countTotalAccuracyForMany(RecordSet dateAccuracyList,Dictionary dic){
        // Builds one entry per dictionary department by accumulating each day's sku-type value
        // from dayAccuracyFormat. Those values are day_sku figures already multiplied by 100 in
        // countAccuracyForOne, which is why the average below divides without scaling again.
        Record result = new Record();
        for (Record dayAccuracyMap:dateAccuracyList) {

            RecordSet dayAccuracy = dayAccuracyMap.getRecordSet( "dayAccuracyFormat" );

            // Each day's formatted set must contain rows for the sku, yc and occ types. Each of
            // their maps must hold an entry for every dictionary department, or the lookups below
            // return null.
            Record sku = dayAccuracy.findEq("type_id","sku");
            LinkedHashMap<String,Record> departMap= Tools.safe( sku.get( "departMap" ), LinkedHashMap.class);

            Record yc = dayAccuracy.findEq("type_id","yc");
            LinkedHashMap<String,Record> departMap_yc= Tools.safe( yc.get( "departMap" ), LinkedHashMap.class);

            Record occ = dayAccuracy.findEq("type_id","occ");
            LinkedHashMap<String,Record> departMap_occ= Tools.safe( occ.get( "departMap" ), LinkedHashMap.class);
            for(Entry<String,String> depart:dic.getDepart().entrySet()){
                String departId = depart.getKey();
                Record departObj=departMap.get( departId );

                BigDecimal departSkuVal = departObj.getDecimal( "val" );
                Record sumObj= result.putSum( departId,departSkuVal );
                sumObj.put( "depart_id",departObj.getString( "depart_id" ) );
                sumObj.put( "depart_name",departObj.getString( "depart_name" ) );

                Record departObj_yc=departMap_yc.get( departId );
                int departYcVal =(int) departObj_yc.getInt( "val" );

                Record departObj_occ=departMap_occ.get( departId );
                int departOccVal =(int) departObj_occ.getInt( "val" );

                // These hold only the current day's yc and occ values. The second loop overwrites
                // them with sums over all days.
                sumObj.put( "yc_all",departYcVal );
                sumObj.put( "occ_all",departOccVal );
            }
        }

        // For each department, this re-reads every day's yc and occ values and adds them up. Each
        // value goes through getInt and a cast to int before summing.
        for(Entry<String,Object> e:result.entrySet()){
            int yc_all =0;
            int occ_all =0;
            String departId = e.getKey();
            for (Record dayAccuracyMap:dateAccuracyList) {
                RecordSet dayAccuracy = dayAccuracyMap.getRecordSet( "dayAccuracyFormat" );
                Record yc = dayAccuracy.findEq("type_id","yc");
                LinkedHashMap<String,Record> departMap_yc= Tools.safe( yc.get( "departMap" ), LinkedHashMap.class);

                Record occ = dayAccuracy.findEq("type_id","occ");
                LinkedHashMap<String,Record> departMap_occ= Tools.safe( occ.get( "departMap" ), LinkedHashMap.class);

                Record departObj_yc=departMap_yc.get( departId );
                int departYcVal =(int) departObj_yc.getInt( "val" );
                yc_all+=departYcVal;

                Record departObj_occ=departMap_occ.get( departId );
                int departOccVal =(int) departObj_occ.getInt( "val" );
                occ_all+=departOccVal;
            }
            Record dep = (Record) e.getValue();
            BigDecimal count = dep.getDecimal( "count" );
            BigDecimal total = dep.getDecimal( "total" );
            // This is the mean of the daily day_sku values, kept to 5 decimals with rounding mode
            // 2 (ceiling). Example: days of 60.0000 and 70.0000 give 130 / 2 = 65.00000.
            dep.put( "avg", total.divide( count,5,2 ) );
            dep.put( "yc_all",yc_all );
            dep.put( "occ_all",occ_all );
        }
        return result;
    }

    /**
     * Runs the same two passes as countTotalAccuracyForMany, including writing avg, yc_all and
     * occ_all onto the department entries. It returns a flat list instead, with one row per
     * department holding the summed yc_all and occ_all plus the department id and name.
     */
    private RecordSet countTotalAccuracyForManyYcSj(RecordSet dateAccuracyList,Dictionary dic){
        RecordSet rows = new RecordSet();
        Record result = new Record();
        for (Record dayAccuracyMap:dateAccuracyList) {

            RecordSet dayAccuracy = dayAccuracyMap.getRecordSet( "dayAccuracyFormat" );

            Record sku = dayAccuracy.findEq("type_id","sku");
            LinkedHashMap<String,Record> departMap= Tools.safe( sku.get( "departMap" ), LinkedHashMap.class);

            Record yc = dayAccuracy.findEq("type_id","yc");
            LinkedHashMap<String,Record> departMap_yc= Tools.safe( yc.get( "departMap" ), LinkedHashMap.class);

            Record occ = dayAccuracy.findEq("type_id","occ");
            LinkedHashMap<String,Record> departMap_occ= Tools.safe( occ.get( "departMap" ), LinkedHashMap.class);
            for(Entry<String,String> depart:dic.getDepart().entrySet()){
                String departId = depart.getKey();
                Record departObj=departMap.get( departId );

                BigDecimal departSkuVal = departObj.getDecimal( "val" );
                Record sumObj= result.putSum( departId,departSkuVal );
                sumObj.put( "depart_id",departObj.getString( "depart_id" ) );
                sumObj.put( "depart_name",departObj.getString( "depart_name" ) );

                Record departObj_yc=departMap_yc.get( departId );
                int departYcVal =(int) departObj_yc.getInt( "val" );

                Record departObj_occ=departMap_occ.get( departId );
                int departOccVal =(int) departObj_occ.getInt( "val" );

                sumObj.put( "yc_all",departYcVal );
                sumObj.put( "occ_all",departOccVal );
            }
        }

        for(Entry<String,Object> e:result.entrySet()){
            Record row = new Record();
            int yc_all =0;
            int occ_all =0;
            String departId = e.getKey();
            for (Record dayAccuracyMap:dateAccuracyList) {
                RecordSet dayAccuracy = dayAccuracyMap.getRecordSet( "dayAccuracyFormat" );
                Record yc = dayAccuracy.findEq("type_id","yc");
                LinkedHashMap<String,Record> departMap_yc= Tools.safe( yc.get( "departMap" ), LinkedHashMap.class);

                Record occ = dayAccuracy.findEq("type_id","occ");
                LinkedHashMap<String,Record> departMap_occ= Tools.safe( occ.get( "departMap" ), LinkedHashMap.class);

                Record departObj_yc=departMap_yc.get( departId );
                int departYcVal =(int) departObj_yc.getInt( "val" );
                yc_all+=departYcVal;

                Record departObj_occ=departMap_occ.get( departId );
                int departOccVal =(int) departObj_occ.getInt( "val" );
                occ_all+=departOccVal;
            }
            Record dep = (Record) e.getValue();
            BigDecimal count = dep.getDecimal( "count" );
            BigDecimal total = dep.getDecimal( "total" );
            dep.put( "avg", total.divide( count,5,2 ) );
            dep.put( "yc_all",yc_all );
            dep.put( "occ_all",occ_all );
            row.put( "yc_all",yc_all );
            row.put( "occ_all",occ_all );
            row.put( "depart_id",dep.getString( "depart_id" ));
            row.put( "depart_name",dep.getString( "depart_name" ));
            rows.add( row );
        }
        return rows;
    }

    /**
     * acc.initData loads the day's data once for all products, and the same data set is passed to
     * every getVal call. One value is taken for each product, each type in acc.getTypes and each
     * department in acc.getDepart. Example: 2 products, 3 types and 4 departments give 6 rows with
     * 4 map entries each.
     */
    public Record getAccuracyForOne(String estimateDate, String kwId, List PRO_ID,Accuracy acc){
        List<String> proIds = getIfProId(PRO_ID);
        RecordSet proAccuracy = new RecordSet();
        RecordSet data = acc.initData( estimateDate,kwId,proIds );

        for(String proId:proIds){
            t_sys_product product = GlobalLogics.getSysProduct().getProductById( proId );

            for(Entry<String,String> type:acc.getTypes().entrySet()){
                String typeId = type.getKey();
                String typeName = type.getValue();
                Record map = new Record();
                BigDecimal totalVal = BigDecimal.ZERO;

                for(Entry<String,String> depart:acc.getDepart().entrySet()){
                    String departId= depart.getKey();
                    String name= depart.getValue();
                    BigDecimal val = acc.getVal( departId,typeId,estimateDate,proId,kwId,data );
                    totalVal = totalVal.add( val );
                    // departMap is keyed by department id. countAccuracyForOne later looks each
                    // department up by that key.
                    map.put( departId,Record.of( "depart_id",departId,"val",val,"depart_name",name ) );

                }
                // pro_name is the product's short name. date is the single estimate day, which
                // countSkuAccuracyForMany copies from the first day a product and type appear.
                Record e = Record.of( "pro_id",proId,"pro_name",product.getProNameSx(),"type",typeId,
                        "type_name",typeName,"date",estimateDate,"total_val",totalVal,
                        "departMap",map);

                proAccuracy.add( e );
            }
        }
        // Per-department totals come first, then the per-type pivot. Both the raw rows and the
        // pivot are returned because countSkuAccuracyForMany reads 'result' and
        // countTotalAccuracyForMany reads 'dayAccuracyFormat'.
        RecordSet dayAccuracy = countAccuracyForOne(proAccuracy,acc);
        RecordSet dayAccuracyFormat =formatAccuracyForOne(dayAccuracy,acc);
        return Record.of( "date",estimateDate,"kwId",kwId,"result",proAccuracy,"dayAccuracyFormat",dayAccuracyFormat,"dic", acc );
    }

    /**
     * Builds the same rows as getAccuracyForOne, but over a date range. initDataTemp loads the
     * whole range, getVal still receives only the start date, and each row keeps both bounds as
     * date1 and date2. The per-department totals from countAccuracyForOne are returned, not the
     * raw rows.
     */
    public RecordSet getAccuracyForOneTemp(String estimateDate,String estimateEndDate, String kwId, List PRO_ID,Accuracy acc){
        List<String> proIds = getIfProId(PRO_ID);
        RecordSet proAccuracy = new RecordSet();
        RecordSet data = acc.initDataTemp( estimateDate,estimateEndDate,kwId,proIds );

        for(String proId:proIds){
            t_sys_product product = GlobalLogics.getSysProduct().getProductById( proId );

            for(Entry<String,String> type:acc.getTypes().entrySet()){
                String typeId = type.getKey();
                String typeName = type.getValue();
                Record map = new Record();
                BigDecimal totalVal = BigDecimal.ZERO;

                for(Entry<String,String> depart:acc.getDepart().entrySet()){
                    String departId= depart.getKey();
                    String name= depart.getValue();
                    BigDecimal val = acc.getVal( departId,typeId,estimateDate,proId,kwId,data );
                    totalVal = totalVal.add( val );
                    map.put( departId,Record.of( "depart_id",departId,"val",val,"depart_name",name ) );

                }
                Record e = Record.of( "pro_id",proId,"pro_name",product.getProNameSx(),"type",typeId,
                        "type_name",typeName,"date1",estimateDate,"date2",estimateEndDate,"total_val",totalVal,
                        "departMap",map);

                proAccuracy.add( e );
            }
        }
        RecordSet dayAccuracy = countAccuracyForOne(proAccuracy,acc);
        formatAccuracyForOne(dayAccuracy,acc);
        return dayAccuracy;

    }

    private RecordSet formatAccuracyForOne(RecordSet dateAccuracy,Dictionary dic){
        RecordSet result = new RecordSet();
        // The department count is used to average day_sku across departments. With no departments
        // the division below would divide by zero.
        int departSize = dic.getDepart().size();
        
        for(Entry<String,String> type:dic.getTypes().entrySet()){
            String typeId = type.getKey();
            String typeName = type.getValue();

            BigDecimal totalVal;
            boolean isSku = typeId.equals( "sku" );
            if (isSku){
                // The sku total is the plain mean of the departments' day_sku, not weighted by
                // forecast. Example: day_sku of 90 and 80 over 2 departments give 170 / 2 =
                // 85.0000 (4 decimals, ceiling). Other types sum the column named by their type
                // id, so such ids must match the yc and occ keys written by countAccuracyForOne.
                totalVal = dateAccuracy.sumDecimal( "day_sku" ).divide( new BigDecimal( departSize ),4,2 );
            }else{
                totalVal = dateAccuracy.sumDecimal( typeId );
            }

            RecordSet list = new RecordSet();
            for(Record acc:dateAccuracy){

                BigDecimal val;
                if (isSku){
                    val = acc.getDecimal( "day_sku" );
                }else{
                    val = acc.getDecimal( typeId );
                }
                list.add( Record.of( "depart_name",acc.getString( "depart_name" ),
                        "depart_id",acc.getString( "depart_id" ),"val",val ) );
            }
            // toRecordMap keys each department's entry by depart_id, which is the map
            // countTotalAccuracyForMany later reads per department.
            result.add( Record.of( "type_id",typeId,"type_name",typeName,
                    "total_val",totalVal,
                    "departMap",list.toRecordMap( "depart_id") ) );
        }
        
        return result;
    }

    /**
     * Produces one row per dictionary department, in dictionary order. Each row sums the
     * department's yc and occ values and its yc-weighted sku value over the distinct products,
     * which the LinkedHashSet keeps in first-seen order. Each product is expected to have rows of
     * type yc, occ and sku.
     */
    private RecordSet countAccuracyForOne(RecordSet proAccuracy,Dictionary dic){
        RecordSet dayAccuracy = new RecordSet();
        Set<String> proList = new LinkedHashSet<>( proAccuracy.getStringColumnValues( "pro_id" ) );

        for(Entry<String,String> e:dic.getDepart().entrySet()){
            BigDecimal totalYc = BigDecimal.ZERO;
            BigDecimal totalOcc = BigDecimal.ZERO;
            BigDecimal totalSku = BigDecimal.ZERO;

            String departId = e.getKey();
            String departName = e.getValue();

            for(String proId:proList){
                RecordSet pro = proAccuracy.findsEq( "pro_id",proId );

                Record yc = pro.findEq( "type", "yc" );
                Record occ = pro.findEq( "type", "occ" );
                Record sku = pro.findEq( "type", "sku" );

                Record ycDepartMap = yc.getRecord( "departMap" );
                Record occDepartMap = occ.getRecord( "departMap" );
                Record skuDepartMap = sku.getRecord( "departMap" );

                Record ycDep = ycDepartMap.getRecord( departId );
                Record occDep = occDepartMap.getRecord( departId );
                Record skuDep = skuDepartMap.getRecord( departId );

                BigDecimal ycVal = ycDep.getDecimal( "val" );
                BigDecimal occVal = occDep.getDecimal( "val" );
                BigDecimal skuVal = skuDep.getDecimal( "val" );
                BigDecimal skuValSum=ycVal.multiply( skuVal );//sku准确率合计=预测量*sku准确率

                totalYc = totalYc.add( ycVal );
                totalOcc = totalOcc.add( occVal );
                totalSku = totalSku.add( skuValSum );
            }

            BigDecimal daySku=BigDecimal.ZERO;
            // day_sku is the forecast-weighted accuracy, multiplied by 100 and kept to 4 decimals
            // with ceiling rounding. Example: product A with yc 100 and sku 0.9 and product B with
            // yc 300 and sku 0.5 give totalSku 90 + 150 = 240, then 240 × 100 / 400 = 60.0000.
            // When every yc is zero, each product term is zero too, so the zero check also avoids
            // dividing by a zero totalYc.
            if ( !(totalSku.compareTo( BigDecimal.ZERO )==0) ) daySku = totalSku.multiply( new BigDecimal( 100 ) ).divide( totalYc,4,2 );
            Record departAcc = Record.of( "depart_id",departId,"depart_name",departName,
                    "yc",totalYc,"occ",totalOcc,"sku",totalSku,"day_sku",daySku );
            dayAccuracy.add( departAcc );
        }
        return dayAccuracy;
    }

    public RecordSet day_duanhuo(String beginEstimateDate, String endEstimateDate) {
        // Walks every day from the start date to the end date inclusive, with i running from 0 to
        // dif, and makes the two skuDepart lookups per day. If dif is negative, no rows are
        // produced.
        int dif = (int) DateUtils.getDateDiff( beginEstimateDate, endEstimateDate);
        RecordSet rs = new RecordSet();
        for (int i=0;i<=dif;i++){
            String estimateDate = DateUtils.getAddDateByDay( beginEstimateDate,i,"yyyy-MM-dd");
            Record est = skuDepart.day_estimate_duanhuo(estimateDate);
            Record kc = skuDepart.day_kc_duanhuo( estimateDate );
            rs.add( Record.of( "est",est,"kc",kc,"estimateDate",estimateDate ));
        }
        return rs;
    }

    public RecordSet estimate_channel(List proId,String beginEstimateDate, String endEstimateDate) {
        List<String> proIds = getIfProId(proId);
        int dif = (int) DateUtils.getDateDiff( beginEstimateDate, endEstimateDate );
        RecordSet rs = new RecordSet();
        Source occupySource = GlobalLogics.getSourceFact();
        Source estimateSource = GlobalLogics.getSourceEstimate();
        for(int i=0;i<=dif;i++){
            // Dates run backwards from the end date, so the newest day comes first: i = 0 is the
            // end date and i = dif is the start date.
            String date = DateUtils.getAddDateByDay( endEstimateDate,0-i,"yyyy-MM-dd");
            for(String pid:proIds){
                int occ = occupySource.channelTob( date,pid,"");
                int yc = estimateSource.channelTob( date,pid,"" );

                // A product-day is left out when both the fact source and the estimate source
                // return zero, so every row has a nonzero value from at least one of them.
                if (occ==0 && yc==0) continue;
                Record e = new Record();
                e.put("occ",occ);
                e.put("yc",yc);
                e.put("PRO_ID",pid);
                e.put("date",date);
                rs.add(e);
            }

        }
        return rs;
    }


    /**
     * Runs the three counts for the day before DateUtils.date() and writes each into the report
     * under its own column name. All three saves run even if an earlier one fails, and the method
     * returns true only when all three succeed.
     */
    public boolean save_Report_Product_Analysis(){
        //获取昨天的日期
        String yesterday = DateUtils.getAddDateByDay( DateUtils.date(), -1, "yyyy-MM-dd" );
        //查询Product_Analysis所需要的所有sql语句所需数据
        RecordSet salesRecord = sku.get_sales_count(yesterday);
        RecordSet pickupRecord = sku.get_pickup_count(yesterday);
        RecordSet estimateRecord = sku.get_estimate_count(yesterday);
        //保存摄入数据进入Report_Product_Analysis表
        boolean b1 = sku.save_report_product_analysis(salesRecord,"SALES_COUNT");
        boolean b2 = sku.save_report_product_analysis(pickupRecord,"PICKUP_COUNT");
        boolean b3 = sku.save_report_product_analysis(estimateRecord,"ESTIMATE_COUNT");
        //判断进入状态
        return ((b1&&b2)&&b3);
    }


    public String save_order_details() {
        // Always targets the day before the current date, like save_Report_Product_Analysis, and
        // returns Sku's message unchanged.
        String yesterday = DateUtils.getAddDateByDay(DateUtils.date(), -1 ,"yyyy-MM-dd");
        String message = sku.save_order_details(yesterday);
        return message;

    }
    public long update_order_details() {
        // Takes no date and returns the number that Sku's update reports.
        long num = sku.update_order_details();
        return  num;

    }

}
