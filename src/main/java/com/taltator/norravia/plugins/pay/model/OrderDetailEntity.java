/*
 * Holds four order-detail values, two strings and two booleans, through plain getters and setters
 * that do no checking, so any value, including a null string, is stored and returned as given.
 */
package com.taltator.norravia.plugins.pay.model;

public class OrderDetailEntity {
   private String Event;
   private String Level;
   /**
    * Both flags stay false until their setters are called, because nothing else assigns them.
    */
   private boolean Delivered;
   private boolean FirstPurchase;

    public String getEvent() {
        return Event;
    }

    public String getLevel() {
        return Level;
    }

    public boolean isDelivered() {
        return Delivered;
    }

    public boolean isFirstPurchase() {
        return FirstPurchase;
    }

    public void setDelivered(boolean delivered) {
        Delivered = delivered;
    }

    public void setEvent(String event) {
        Event = event;
    }

    public void setFirstPurchase(boolean firstPurchase) {
        FirstPurchase = firstPurchase;
    }

    public void setLevel(String level) {
        Level = level;
    }
}
