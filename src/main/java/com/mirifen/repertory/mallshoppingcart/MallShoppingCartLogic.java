/*
 * Declares the shopping-cart service contract: adding items singly or as a group, removing them,
 * and reading carts, counts and product checks. Mutating calls report through ServiceResult, while
 * reads return Record or RecordSet.
 */
package com.mirifen.repertory.mallshoppingcart;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface MallShoppingCartLogic {
    ServiceResult addShoppingCart(Context context, String userId, int productId, String productType, String optionId1, int amount, int gzStatus);

    ServiceResult addShoppingCartGroup(Context context, String userId, int productId, String productType, String optionId1, int amount, int gzStatus);

    /**
     * The three removeShoppingCart overloads differ by key: a user's product, option and gzStatus;
     * a single cart id; or the context alone.
     */
    ServiceResult removeShoppingCart(Context context, String userId, int productId, String optionId1, int gzStatus);

    ServiceResult removeShoppingCart(Context context, int tshoppingCartId);

    ServiceResult removeShoppingCart(Context context);

    Record getShoppingCart(Context context, int tshoppingCartId);

    Record getShoppingCartList(String userId, int gzStatus,String productType,int shopId);

    Record getShoppingCartCount(String userId,int gzStatus,int shopId,int isLimited,
                                String keyword);

    Record getDiffShoppingCat(float amount, int shopId, int gzStatus, int isLimited);

    RecordSet getShoppingCart(String userId);

    Record checkProduct(RecordSet recordSet, int gzStatus);

    String getShoppingCartDownProduct(String userId);
}
