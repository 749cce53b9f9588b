/*
 * Makes warehouse lookup by id available to remote callers by forwarding to the injected
 * WarehouseService.
 */
package com.beltabex.service.storage.web;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class WarehouseRpcService extends RpcService {

    @Resource
    WarehouseService warehouseService;

    public WarehouseBO getWarehouseById(String id) throws NotFoundOrderException {
        // Any NotFoundOrderException from the service passes straight to the caller.
        return warehouseService.getWarehouseById(id);
    }
}
