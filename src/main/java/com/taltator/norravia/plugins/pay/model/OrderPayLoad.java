/*
 * Carries the SKU ids, order id and pass-through extra of one payment order, all fixed by the
 * public constructor since no setters exist; the order id's MD5 is produced on first request and
 * reused afterwards.
 */
package com.taltator.norravia.plugins.pay.model;

import android.text.TextUtils;

import com.taltator.norravia.core.utils.DesTool;

public class OrderPayLoad {
    private String skuId;
    private String orderId;
    private String skuIdGame;
    // lazily computed MD5 of orderId
    private String orderIdHash;
    //透传字段
    private String extra;

    /**
     * Leaves every field null, and being private it cannot be used from outside the class.
     */
    private OrderPayLoad(){};

    public OrderPayLoad(String skuId,String skuIdGame,String orderId,String extra) {
        this.skuId = skuId;
        this.skuIdGame = skuIdGame;
        this.orderId = orderId;
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderIdHash(){
        // Null or empty both count as not yet computed, so an empty result from DesTool.md5 makes
        // every call hash again.
        if(TextUtils.isEmpty(orderIdHash)){
            orderIdHash =  DesTool.md5(orderId);
        }
        return orderIdHash;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuIdGame() {
        return skuIdGame;
    }

    @Override
    public String toString() {
        // The cached hash is left out of this text.
        return "OrderPayLoad{" +
                "skuId='" + skuId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", skuIdGame='" + skuIdGame + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
