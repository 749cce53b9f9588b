/*
 * Mutable holder for a list of goods entries, with a getter, a setter and a debug string.
 */
package com.mirifen.repertory.preposition.vo;

import java.util.List;

public class MeituanOpenApiGoods {

    private List<MeituanOpenApiGood> goods;

    public List<MeituanOpenApiGood> getGoods() {
        return goods;
    }

    public void setGoods(List<MeituanOpenApiGood> goods) {
        this.goods = goods;
    }

    @Override
    public String toString() {
        // The label reads OpenApiGoods, so an unset list prints as OpenApiGoods {goods=null}.
        return "OpenApiGoods {" +
                "goods=" + goods +
                '}';
    }
}
