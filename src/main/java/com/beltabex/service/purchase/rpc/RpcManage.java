/*
 * Gives purchase code one place to reach three remote services: the item, base-data and user RPC
 * clients. Each field is bound to the path named in its @RpcResource annotation. The getters hand
 * back those bound clients unchanged.
 */
package com.beltabex.service.purchase.rpc;

import com.beltabex.global.base.web.rpc.RpcResource;
import com.beltabex.service.base.item.web.ItemRpcService;
import com.beltabex.service.base.user.web.UserRpcService;
import com.beltabex.service.base.web.BaseDataRpcService;

import org.springframework.stereotype.Component;

@Component
public class RpcManage {

    @RpcResource("/itemRpcService")
    ItemRpcService itemRpcService;
    @RpcResource("/baseDataRpcService")
    BaseDataRpcService baseDataRpcService;
    @RpcResource("/userRpcService")
    UserRpcService userRpcService;


    public ItemRpcService getItemRpcService() {
        return itemRpcService;
    }

    public BaseDataRpcService getBaseDataRpcService() {
        return baseDataRpcService;
    }

    public UserRpcService getUserRpcService() {
        return userRpcService;
    }

}
