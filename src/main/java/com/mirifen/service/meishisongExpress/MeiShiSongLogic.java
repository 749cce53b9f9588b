/*
 * Contract for the delivery operations: creating an order, checking an address, and acknowledging
 * a message.
 */
package com.mirifen.service.meishisongExpress;

import com.mirifen.basedevss.base.data.Record;

public interface MeiShiSongLogic {
	public Record createOrder(Record order);

	public Record canArrived(String CONSIGNEE_CITYNAME, String CONSIGNEE_ADDR);

	public Record notifyReturn();
}
