/*
 * Merges the DataService and EventService contracts into one interface with no methods of its own.
 */
package com.beltabex.service.production.web;

import com.beltabex.service.production.core.data.DataService;
import com.beltabex.service.production.core.event.EventService;

public interface ProductionRpcService extends DataService, EventService {
}
