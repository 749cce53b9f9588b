/*
 * Maps push/ web paths onto PushLogic calls obtained from GlobalLogics and returns each call's
 * String as the response. Every handler ignores its request, query parameters and response
 * objects, so all work lives in the logic object. The export handlers run in the request thread
 * and last until every page is written, while historypush starts the ticket export on its own pool
 * and answers at once.
 */
package com.mirifen.service.push;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PushServlet extends WebMethodServlet
{
  public void init()
    throws ServletException
  {
    // Calls GlobalConfig.get() before WebMethodServlet's own setup runs, so the configuration
    // object exists first.
    GlobalConfig.get();
    super.init();
  }
  
  @WebMethod("push/growingIOPost")
  public String requestPost(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    // With PushImpl this returns null as soon as the background loop is queued.
    return GlobalLogics.getPushLogic().getGrowingIO();
  }
  
  @WebMethod("push/sensorsPost")
  public String sensorsPost(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    return GlobalLogics.getPushLogic().getSensors();
  }
  
  @WebMethod("push/sensorsReceiveTicket")
  public String sensorsReceiveTicket(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    // Runs the whole ticket export in this request thread before answering.
    return GlobalLogics.getPushLogic().sensorsReceiveTicket();
  }
  
  @WebMethod("push/sensorsSubmitOrder")
  public String sensorsSubmitOrder(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    return GlobalLogics.getPushLogic().sensorsSubmitOrder();
  }
  
  @WebMethod("push/sensorsPayOrder")
  public String sensorsPayOrder(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    return GlobalLogics.getPushLogic().sensorsPayOrder();
  }
  
  @WebMethod("push/sensorsOrderDetail")
  public String sensorsOrderDetail(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    return GlobalLogics.getPushLogic().sensorsOrderDetail();
  }
  
  @WebMethod("push/CreateCRMPost")
  public String CreateCRM(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    // Runs getGrowingIO, the same call as push/growingIOPost.
    return GlobalLogics.getPushLogic().getGrowingIO();
  }
  
  @WebMethod("push/historypush")
  public String HistoryPush(HttpServletRequest req, HttpServletResponse response, QueryParams qp, HttpServletResponse res)
    throws UnsupportedEncodingException
  {
    String s = "";
    try
    {
      // A one-thread pool runs the export apart from the request; shutdown lets the queued task
      // finish and then frees the thread.
      ExecutorService pool = Executors.newFixedThreadPool(1);
      pool.execute(new Runnable()
      {
        public void run()
        {
          GlobalLogics.getPushLogic().sensorsReceiveTicket();
        }
      });
      pool.shutdown();
    }
    catch (Exception e) {}
    // The fixed message is returned whatever happens: the catch only covers queuing the task, and
    // errors inside run() never reach this response.
    return "提交成功。";
  }
}
