/*
 * Mutable holder of a notification ID and its extra string, both set through setters and read back
 * unchanged.
 */
package com.taltator.norravia.core.model;

/**
 * A push click kept until init delivers it.
 */
public class PushResaultEntity {
    private String notificationID;
    /**
     * Kept as the raw string; nothing here parses it.
     */
    private String extra;

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
