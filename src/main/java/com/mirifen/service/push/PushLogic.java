/*
 * Declares the push and export entry points that PushServlet reaches through
 * GlobalLogics.getPushLogic().
 */
package com.mirifen.service.push;

public abstract interface PushLogic
{
  public abstract String getGrowingIO();
  
  public abstract String getSensors();
  
  public abstract String sensorsReceiveTicket();
  
  public abstract String sensorsSubmitOrder();
  
  public abstract String sensorsPayOrder();
  
  public abstract String sensorsOrderDetail();
}
