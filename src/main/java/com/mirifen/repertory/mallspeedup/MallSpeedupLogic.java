/*
 * Declares the speedup mall operations: managing closed dates, listing and editing speedup entries
 * with their products and per-store-type prices, storefront listings and price lookup. It also
 * declares the open-status check in two forms, one taking a user context and one taking a city id
 * and address text.
 */
package com.mirifen.repertory.mallspeedup;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public abstract interface MallSpeedupLogic
{
  public abstract Boolean isClosedDay(String date);

  public abstract void setClosedDay(String date);

  public abstract RecordSet getClosedDate();

  public abstract void delClosedDate(String date);

  public abstract RecordSet getAllProducts();

  public abstract RecordSet getAllGroups();

  public abstract RecordSet getAllSpeedupProduct(String speedupName, String isShow);

  public abstract Record getSpeedup(String speedupId);

  public abstract boolean delSpeedupProduct(String speedupId);

  public abstract Record addOrEditSpeedupProduct(Record paramMap);

  public abstract RecordSet getMallSpeedupProducts();

  public abstract RecordSet getMallSpeedupGroups();

  public abstract RecordSet getAllSpeedPrice(String speedupId);

  public abstract RecordSet getAllMallSpeedupProducts(String kwId);

  /**
   * typeId is matched against store_type_id in the price table, and the product's own price is the
   * fallback.
   */
  public abstract String getMallSpeedupProductPrice(String proId, String typeId);

  public abstract Record isOpen(Context ctx);
  public abstract Record isOpen(String cityId, String address);
}
