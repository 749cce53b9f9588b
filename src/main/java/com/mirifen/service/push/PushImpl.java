/*
 * Pulls data from the read database or from RequestPost's stored paging state and sends it out
 * page by page, either as HTTP posts or as files written through RequestPost.WriteSensorsDate.
 * getGrowingIO and getSensors hand a paging loop to a new one-thread pool and return null at once.
 * The four sensors exports run in the caller's thread, read 5000 rows per query with LIMIT
 * offset,count and turn each row into JSON with GetSensorsJson. The three order exports first
 * rebuild the a_paytype helper table, which the pay and detail queries join for pay type names.
 */
package com.mirifen.service.push;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.RequestPost;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.sensors.GetSensorsJson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushImpl
  extends SQLExecutorBase
  implements PushLogic, Initializable
{
  public String getGrowingIO()
  {
    String s = "";
    // A fresh one-thread pool per call; shutdown() below stops it taking new tasks but lets this
    // one run, so the method returns null without waiting for it.
    ExecutorService pool = Executors.newFixedThreadPool(1);
    pool.execute(new Runnable()
    {
      public void run()
      {
        String start = "";
        RequestPost rp = new RequestPost();
        do
        {
          // Each pass reads the stored start, adds 100 and writes it back, so a stored "200"
          // becomes "300"; a non-numeric stored value makes Integer.valueOf throw and ends the
          // task. The loop repeats while rp.next reports more data after the new start.
          String startPage = RequestPost.getPageStart();
          startPage = String.valueOf(Integer.valueOf(startPage).intValue() + 100);
          start = startPage;
          new RequestPost();
          RequestPost.WriteDate(start);
        } while (rp.next(start));
      }
    });
    pool.shutdown();
    return null;
  }
  
  public String getSensors()
  {
    String s = "";
    ExecutorService pool = Executors.newFixedThreadPool(1);
    pool.execute(new Runnable()
    {
      public void run()
      {
        String start = "";
        RequestPost rp = new RequestPost();
        do
        {
          // Same paging as getGrowingIO: the stored start plus 100 becomes this pass's start, and
          // it is only written back after the post.
          String startPage = rp.getPageStart();
          


          startPage = String.valueOf(Integer.valueOf(startPage).intValue() + 100);
          
          start = startPage;
          

          String projectKeyId = "YOUR_PROJECT_KEY_ID";
          
          String secretKey = "YOUR_SECRET_KEY";
          
          String keyarrytoken = "";
          
          RequestPost post = new RequestPost();
          
          // The key array for this start feeds the auth token, so a new token is fetched on every
          // page.
          keyarrytoken = post.getKeyArray(start);
          
          String auth_token = null;
          try
          {
            // If the token call throws, the error is printed and the task stops before this page is
            // sent or its start is stored.
            auth_token = post.authToken(projectKeyId, secretKey, keyarrytoken);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return;
          }
          // The target URL is growingio.url from GlobalConfig, or the default shown when unset,
          // followed by the project key and token; the body is the JSON built for this start.
          String resultMessage = HttpRequest.httpsGrowingIOPost(GlobalConfig.get().getString("growingio.url", "https://data.growingio.com/saas/") + projectKeyId + "/user?auth=" + auth_token, post.getAllJson(start));
          



          // The response is only printed, not checked, so the stored start advances below whatever
          // it says.
          System.out.println("post发送后返回的信息================：" + resultMessage);
          

          rp.WriteDate(start);
        } while (rp.next(start));
      }
    });
    pool.shutdown();
    return null;
  }
  
  public void getSensorsFile() {}
  
  public String sensorsReceiveTicket()
  {
    // The first page begins at row offset 1955000 rather than 0, so rows before it are not read.
    int start = 1955000;
    boolean isEnd = false;
    while (!isEnd)
    {
      String sql = "SELECT t2.BIND_CODE,t2.CUSTOMER_ID,t1.TICKET_BATCH_NAME,t1.AMOUNT,t2.END_TIME,t2.BEGIN_TIME,t2.CREATE_TIME,t1.TICKET_BATCH_ID FROM t_mall_cashticket_customer t2 INNER JOIN  t_mall_cashticket_batch t1 ON t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID where t2.CUSTOMER_ID!='' limit " + start + ",5000 ";
      
      RecordSet rdSet = getSqlExecutor_Read().executeRecordSet(sql);
      // start moves on before the file is written, so each file is named after the next offset:
      // the rows read at offset 1955000 land in receiveTicket1960000.
      start += 5000;
      


      // An empty page ends the loop after this pass, but the rest of the body still runs and
      // writes one file with empty content.
      if (rdSet.size() == 0)
      {
        isEnd = true;
      }
      GetSensorsJson getSensorsJson = new GetSensorsJson();
      StringBuilder sb = new StringBuilder();
      for (Record rd : rdSet)
      {
        
        String j = getSensorsJson.receiveTicket(rd);
        sb.append(j);
      }
      // File names here have no separator before the offset, unlike the underscore used by the
      // other exports.
      RequestPost.WriteSensorsDate(sb.toString(), "receiveTicket", "receiveTicket" + String.valueOf(start));
    }
    return "ReceiveTicket";
  }
  
  public String sensorsSubmitOrder()
  {
    int start = 0;
    boolean isEnd = false;
    buildOrderPaytType();
    while (!isEnd)
    {
      // Pay type 3 is joined to fetch CASHTICKET_ID; orders without such a payment keep null there
      // because of the left join, and DISTINCT drops identical rows the joins produce.
      String customerIdAndMainNO = "SELECT DISTINCT t1.CUSTOMER_ID,t1.ORDER_MAIN_NO,t2.CASHTICKET_ID,t1.QUANTITY ,t1.ORDER_AMOUNT,t1.PAY_AMOUNT,\nt1.CREATE_TIME,t1.BUY_FLAG,t1.DELIVER_PERIOD,t1.DELIVER_COUNT,t1.ORDER_CLASS,t1.FREIGHT,\nt3.CONSIGNEE_NAME,t3.CONSIGNEE_PROVINCENAME,t3.CONSIGNEE_CITYNAME,t3.CONSIGNEE_AREANAME,t4.CHANNEL_ID,t4.CHANNEL_NAME,t4.CHANNEL_CLASS  FROM t_mall_order_main t1 left JOIN\nt_mall_order_pay t2 ON t1.order_main_no=t2.order_main_no and t2.paytype_id=3\nleft join t_mall_order t3 on t3.ORDER_MAIN_NO=t1.ORDER_MAIN_NO  left join t_mall_channel t4 on t4.channel_id=t1.channel_id  limit " + start + ",5000 ";
      
      RecordSet rdSet = getSqlExecutor_Read().executeRecordSet(customerIdAndMainNO);
      // With start at 0 the first batch covers rows 0 to 4999 and is written as submitOrder_5000.
      start += 5000;
      
      if (rdSet.size() == 0)
      {
        isEnd = true;
      }
      StringBuilder sb = new StringBuilder();
      GetSensorsJson getSensorsJson = new GetSensorsJson();
      for (Record rd : rdSet)
      {
        String j = getSensorsJson.submitOrder(rd);
        
        sb.append(j);
      }
      RequestPost.WriteSensorsDate(sb.toString(), "submitOrder", "submitOrder_" + String.valueOf(start));
    }
    return "submitOrder";
  }
  
  // Rebuilds a_paytype: one row per order with its pay type names joined
  private void buildOrderPaytType()
  {
    List<String> sql = new ArrayList<>();
    // Truncate comes first so the insert does not add to old rows; both statements go to
    // updateWithTrans as one list.
    sql.add("Truncate a_paytype");
    // GROUP_CONCAT joins each order's pay type names in paytype_id order, giving one row per
    // order_main_no.
    sql.add("insert into a_paytype(order_main_no,paytype_name) select order_main_no,GROUP_CONCAT(paytype_name order by paytype_id) paytype_name from t_mall_order_pay group by order_main_no");
    getSqlExecutorExtend().updateWithTrans(sql);
  }
  
  public String sensorsPayOrder()
  {
    int start = 0;
    boolean isEnd = false;
    buildOrderPaytType();
    while (!isEnd)
    {
      // Only orders with status 3 or higher are read; t4 supplies the pay type names written by
      // buildOrderPaytType, so that table must be rebuilt before this query.
      String customerIdAndMainNO = "SELECT DISTINCT t1.CUSTOMER_ID,t1.ORDER_MAIN_NO,t2.CASHTICKET_ID,t1.QUANTITY ,t1.ORDER_AMOUNT,t1.PAY_AMOUNT,\nt1.CREATE_TIME,t1.BUY_FLAG,t1.DELIVER_PERIOD,t1.DELIVER_COUNT,t1.ORDER_CLASS,t1.FREIGHT,\nt3.CONSIGNEE_NAME,t3.CONSIGNEE_PROVINCENAME,t3.CONSIGNEE_CITYNAME,t3.CONSIGNEE_AREANAME,t4.paytype_name,t1.ORDER_CLASS,t1.PAY_TIME,t5.CHANNEL_ID,t5.CHANNEL_NAME,t5.CHANNEL_CLASS  FROM t_mall_order_main t1 left JOIN\n t_mall_order_pay t2 ON t1.order_main_no=t2.order_main_no and t2.paytype_id=3\n left join t_mall_order t3 on t3.ORDER_MAIN_NO=t1.ORDER_MAIN_NO\n left join a_paytype t4 on t4.order_main_no=t1.order_main_no  left join t_mall_channel t5 on t5.channel_id=t1.channel_id  where t1.status>=3  limit " + start + ",5000 ";
      
      RecordSet rdSet = getSqlExecutor_Read().executeRecordSet(customerIdAndMainNO);
      start += 5000;
      
      if (rdSet.size() == 0)
      {
        isEnd = true;
      }
      GetSensorsJson getSensorsJson = new GetSensorsJson();
      StringBuilder sb = new StringBuilder();
      for (Record rd : rdSet)
      {
        
        String j = getSensorsJson.payOrder(rd);
        
        sb.append(j);
      }
      RequestPost.WriteSensorsDate(sb.toString(), "payOrder", "payOrder_" + String.valueOf(start));
    }
    return "payOrder";
  }
  
  public String sensorsOrderDetail()
  {
    // Starts at row offset 180000 rather than 0.
    int start = 180000;
    boolean isEnd = false;
    buildOrderPaytType();
    while (!isEnd)
    {
      // PAY_TIME falls back to CREATE_TIME when null, so every row carries a time; the status
      // filter matches sensorsPayOrder.
      String sql = "SELECT t1.CUSTOMER_ID,t1.ORDER_MAIN_NO,t1.CREATE_TIME,t4.paytype_name,CASE when t1.PAY_TIME is null then t1.create_time else t1.pay_time end as PAY_TIME,t5.CHANNEL_ID,t5.CHANNEL_NAME,t5.CHANNEL_CLASS FROM t_mall_order_main t1  left join  a_paytype  t4 on t4.order_main_no=t1.order_main_no  left join t_mall_channel t5 on t5.channel_id=t1.channel_id  where t1.status>=3  limit " + start + ",5000 ";
      

      RecordSet rdSet = getSqlExecutor_Read().executeRecordSet(sql);
      start += 5000;
      
      if (rdSet.size() == 0)
      {
        isEnd = true;
      }
      GetSensorsJson getSensorsJson = new GetSensorsJson();
      StringBuilder sb = new StringBuilder();
      for (Record rd : rdSet)
      {
        String j = getSensorsJson.orderDetail(rd);
        
        sb.append(j);
      }
      RequestPost.WriteSensorsDate(sb.toString(), "orderdetail", "orderdetail_" + String.valueOf(start));
    }
    return "orderDetail";
  }
}
