package com.taltator.norravia.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK server's answer to a push report: the notification id it recorded.
 */
public class PushCallbackEntity {
    @SerializedName("notification_id")
    private int notificationId;

    public int getNotificationId() {
        return notificationId;
    }
}
