/*
 * Creates today's production stock for each KW_ID from per-product template rows in
 * t_sys_product_inventory_gen. method first calls checkNewProCreate, which gives every undeleted
 * product a template row with QUANTITY 0 for each KW_ID from getKw_fenCang. Then, for each KW_ID
 * from getKwIdALl, it turns that location's template rows into saveProInventory transactions and
 * commits them together. The result text lists, per location, either "" when it has no template
 * rows or the commit's success flag.
 */
package com.mirifen.quartz.inventory;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class GenProInventory  implements JobLog{

    private boolean isEnablePlanEmptyCreate = true;


    @Override
    public String method() {
        checkNewProCreate();

        List result = new ArrayList();
        String nowDate = DateUtils.date();
        List<String> kwIds = Arrays.asList(InventoryConfig.getKwIdALl());
        for(String kwId:kwIds) {
            // An offset of 0 only reformats today's date as yyyy-MM-dd.
            Object b = genProInventory(DateUtils.getAddDateByDay(nowDate,0, "yyyy-MM-dd"),kwId);
            result.add(b);
        }

        return result+"";
    }


    /**
     * 若有新的商品，则为每个分仓库位新建一条记录
     */
    private void checkNewProCreate(){

        for(String kwId:InventoryConfig.getKw_fenCang()) {
            List<String> proIds = getNotExistsProId(kwId);
            for(String proId:proIds){
                // Each missing product gets its own id from the sequence named after the table and
                // its own insert, so a failure partway leaves the earlier rows in place.
                int id = Tools.genNaturalSequence("t_sys_product_inventory_gen");
                SqlEx.insert("t_sys_product_inventory_gen").column("GEN_ID","PRO_ID","QUANTITY","KW_ID").value(id,proId,"0",kwId).toResult();
            }
        }
    }

    /**
     * 查找该库位没有记录的商品
     */
    private List<String> getNotExistsProId(String kwId){
        // NOT IN against this KW_ID's template rows finds the undeleted products that have none
        // yet. For example, with products P1, P2 and P3 and a template only for P1, it returns P2
        // and P3.
        return SqlEx.dql().select("PRO_ID").from("t_sys_product").where("DELETE_TIME IS NULL").and("PRO_ID NOT IN (SELECT PRO_ID FROM t_sys_product_inventory_gen WHERE KW_ID = '"+kwId+"')").toRecordSet().getStringColumnValues("PRO_ID");
    }

    private Object genProInventory(String productionDate,String kwId) {
        RecordSet gen = getGenProList(kwId);
        // An empty list returns "" instead of a boolean, which is why the return type is Object.
        if(gen.isEmpty())return "";

        Transaction t = SqlEx.transaction();
        for(Record e : gen){
            String quantity = e.getString("QUANTITY") ;
            String proId = e.getString("PRO_ID") ;
            // Each saveProInventory call uses the template's QUANTITY, the given production date
            // and an empty last argument.
            Transaction t1 = GlobalLogics.getProduction_factory().saveProInventory(kwId,proId,productionDate,quantity,"");
            // Collecting every product's transaction into t lets a single commit apply the whole
            // location at once.
            t.putTr(t1);
        }

        return t.commit().success();
    }

    private RecordSet getGenProList(String kwId) {
        return SqlEx.dql().select("*").from("t_sys_product_inventory_gen").where("KW_ID = '"+kwId +"'").toRecordSet();
    }

    @Override
    public String getName() {
        return "生成生产库存";
    }

    @Override
    public String getManager() {
        return "李强";
    }

    @Override
    public String getHoursPoint() {
        return "15";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
