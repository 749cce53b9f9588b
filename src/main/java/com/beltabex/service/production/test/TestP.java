/*
 * Holds hand-run routines attached to the Test startup contract, whose serverStartAfter hook is
 * empty, so nothing here runs from that hook. t() holds one transaction on the INVENTORY lock
 * while many threads open their own transactions on the same lock. The shared field i marks, in
 * the printed lines, whether a thread printed before or after the 5000 ms wait. hrOrder() lists
 * offline-order members for a date range and hands each one to ex(), which runs a second query and
 * writes the rows out through Tools.excelResult.
 */
package com.beltabex.service.production.test;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.common.lock.Lock;
import com.beltabex.global.base.test.Test;
import com.beltabex.service.production.stream.service.StreamSoldService;
import com.beltabex.service.production.web.ProductionRpcService;

import java.util.Arrays;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TestP implements Test {

    @Resource
    StreamSoldService streamSoldService;

    @Resource
    ProductionRpcService productionRpcService;

    @Override
    public void serverStartAfter() throws Exception {
    }

    /**
     * Read by every spawned thread when it prints; t() changes it from 0 to 1 only after its 5000
     * ms sleep, so a printed 0 or 1 separates early output from late output.
     */
    private int i = 0;

    private void t() {

        // Outer transaction on the same INVENTORY lock that the worker threads request; it is
        // committed only after all threads are started and the wait is over.
        Transaction tr = SqlEx.transaction();
        tr.open(Lock.INVENTORY);

        try {


            // Starts 1000 threads, each building its own chain of three transactions.
            for (int j = 0; j < 1000; j++) {

                final int finalJ = j;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Transaction tr = SqlEx.transaction();
                        tr.open(Lock.INVENTORY);

                        Transaction trr = SqlEx.transaction();
                        trr.open(Lock.INVENTORY);

                        Transaction trrr = SqlEx.transaction();
                        trrr.open(Lock.INVENTORY);

                        try {
                            Thread.sleep(110);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Nests the innermost transaction into the middle one, then the middle
                        // into the outer one; only the outer tr is committed, after a 110 ms
                        // pause.
                        trr.putTr(trrr);
                        tr.putTr(trr);
                        System.out.println("啊啊啊" + i);
                        tr.commit();

                    }
                }).start();
            }


            // One more thread with a single INVENTORY transaction, started after the loop so it
            // runs alongside the 1000 workers.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Transaction tr = SqlEx.transaction();
                    tr.open(Lock.INVENTORY);

                    System.out.println("啊啊啊啊啊啊啊啊  " + i);
                    tr.commit();
                }
            }).start();


            // Keeps the outer transaction open for 5000 ms; an interrupt skips the rest of the
            // wait and the update of i, but the outer commit below still runs.
            Thread.sleep(5000);

            i = 1;


        } catch (InterruptedException e) {
            e.printStackTrace();

        }
        tr.commit();
    }


    /**
     * Builds one member's report: order lines from type 11 offline orders for that member and
     * kwId, with DELIVER_DATE inside the inclusive range, summed per order and product and
     * exported under the member's name with five column headers.
     */
    private void ex(String minDate, String maxDate, String memberId, String memberName) {
        String kwId = "3040500995282352673";
        // One member id switches kwId to the other of the two values that hrOrder filters on.
        if (memberId.equals("3128025128428562806")) {
            kwId = "3095901450406408540";
        }

        // LEFT(..., 10) keeps only the first ten characters of DELIVER_DATE in each row.
        RecordSet rs = Q.list("\n" +
                "SELECT LEFT(t2.DELIVER_DATE,10) DELIVER_DATE,t1.PRODUCT_NAME,SUM(t1.QUANTITY) QUANTITY, t1.UNIT_PRICE,t1.TOTAL_PRICE\n" +
                "from t_mall_order_product t1 \n" +
                "LEFT JOIN t_mall_order t2 on t1.ORDER_NO = t2.ORDER_NO\n" +
                " WHERE t1.ORDER_NO in (\n" +
                "SELECT ORDER_NO FROM t_mall_order WHERE DELIVER_DATE >='" + minDate + "'\n" +
                "AND DELIVER_DATE <= '" + maxDate + "'\n" +
                "AND ORDER_NO in (\n" +
                "\tSELECT\n" +
                "\t\tORDER_NO\n" +
                "\tFROM\n" +
                "\t\t`t_offline_order`\n" +
                "\tWHERE\n" +
                "\t OFFLINE_TYPE_ID =11 \n" +
                "\tAND DELETE_TIME is null\n" +
                "\tand OFFLINE_MEMBER_ID in ('" + memberId + "')\n" +
                "AND KW_ID ='" + kwId + "'\n" +
                "\t)\n" +
                ")\n" +
                "GROUP BY t1.ORDER_NO, t1.PRODUCT_ID;\n");

        Tools.excelResult(memberName, Arrays.asList("时间", "产品", "数量", "单价", "总价"), rs);

    }

    /**
     * Collects each offline member with a type 11 order whose PICK_DATE falls in the fixed range
     * and that has either kwId value; GROUP BY yields one row per member, and each member then
     * gets its own export.
     */
    void hrOrder() {

        String minDate = "2018-06-01";
        String maxDate = "2018-06-30";

        RecordSet rs = Q.list("" +
                "SELECT\n" +
                "\tOFFLINE_MEMBER_ID,OFFLINE_MEMBER_NAME\n" +
                "FROM\n" +
                "\t`t_offline_order`\n" +
                "WHERE\n" +
                "\tPICK_DATE >= '" + minDate + "'\n" +
                "AND PICK_DATE <= '" + maxDate + "'\n" +
                "AND OFFLINE_TYPE_ID =11 \n" +
                "AND KW_ID in('3040500995282352673','3095901450406408540')" +
                "AND DELETE_TIME is null\n" +
                "GROUP BY OFFLINE_MEMBER_ID;\n");


        // The same range is passed on, but ex filters on DELIVER_DATE, while this query filtered
        // on PICK_DATE.
        for (Record e : rs) {
            ex(minDate, maxDate, e.getString("OFFLINE_MEMBER_ID"), e.getString("OFFLINE_MEMBER_NAME"));
        }


    }


    private void q() {
    }
}
