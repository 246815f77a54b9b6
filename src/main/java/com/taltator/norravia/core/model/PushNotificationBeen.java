/*
 * Plain bean that pairs a pid with a status integer through getters and setters and has no logic
 * of its own.
 */
package com.taltator.norravia.core.model;

public class PushNotificationBeen {
    private String pid;
    private int status;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
