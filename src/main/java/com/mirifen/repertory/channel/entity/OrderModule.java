/*
 * Collects products and a delivery window for an offline order and packs them into JsonParams.
 * addPro appends to four parallel arrays, so index i of pro_id, count, free and price describes
 * one product, and build emits them with the window and the offline type.
 */
package com.mirifen.repertory.channel.entity;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.repertory.channel.utils.JsonParams;

public class OrderModule {
    private JSONArray proId = new JSONArray();
    private JSONArray count = new JSONArray();
    private JSONArray free = new JSONArray();
    private JSONArray price = new JSONArray();
    private JSONArray deliverTime = new JSONArray();
    private Integer offlineType;

    public OrderModule(Integer offlineType) {
        this.offlineType = offlineType;
    }

    public OrderModule addPro(String proId, Object count, Object free, Object price) {
        this.proId.add(proId);
        this.count.add(count);
        this.free.add(free);
        this.price.add(price);
        return this;
    }

    /**
     * Clears the array first, so repeated calls replace the window rather than append to it; it
     * always holds beginHours, endHours, beginMinute, endMinute in that order.
     */
    public OrderModule addDeliverTime(Object beginHours, Object endHours, Object beginMinute, Object endMinute) {
        deliverTime.clear();
        deliverTime.add(beginHours);
        deliverTime.add(endHours);
        deliverTime.add(beginMinute);
        deliverTime.add(endMinute);
        return this;
    }

    public JsonParams build() {
        JsonParams q = new JsonParams();
        q.put("pro_id", proId);
        q.put("count", count);
        q.put("free", free);
        q.put("price", price);
        q.put("DELIVER_TIME", deliverTime);
        q.put("OFFLINE_TYPE", offlineType);
        return q;
    }

}
