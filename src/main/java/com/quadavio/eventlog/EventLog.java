/*
 * Exposes an event-logging API in which every call succeeds and has no side effects. All accessors
 * return one shared instance built when the class loads, the static configuration setters report
 * true, and the event, property and heartbeat methods neither store nor send anything. Arguments
 * are never read, so null or empty input is accepted everywhere, and no call order is required;
 * event methods work even before createAppInstance. Most methods are synchronized on the class or
 * the instance, so concurrent callers are serialized even though no state is shared.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.ThirdPartyIdType;

import java.util.HashMap;
import java.util.Map;

public class EventLog {
    /**
     * Built eagerly, so there is no lazy-initialization race and no accessor can return null.
     */
    private static final EventLog s_Instance = new EventLog();

    /**
     * Context, appKey and channel are ignored, and every getInstance overload returns this same
     * object.
     */
    public static synchronized EventLog getInstance(Context context, String appKey, String channel) {
        return s_Instance;
    }

    public static synchronized EventLog getInstance(Context context, String appKey) {
        return s_Instance;
    }

    public static synchronized EventLog getAppInstance() {
        return s_Instance;
    }

    /**
     * Always reports success without creating anything, because s_Instance already exists.
     */
    public static synchronized boolean createAppInstance(Context context, String appKey) {
        return true;
    }

    public static synchronized boolean setEnvironment(String name) {
        return true;
    }


    public static synchronized boolean setRegionTag(String region) {
        return true;
    }

    public static synchronized boolean enableRealTimeSend(boolean flag) {
        return true;
    }

    public static synchronized void enableLog(boolean enableLog) {
    }

    public static synchronized void setStartProperties(Map<String, Object> properties) {

    }

    public static synchronized void setThirdPartId(ThirdPartyIdType type, String value) {

    }

    /**
     * Unlike most methods here, flush is not synchronized, so it never waits on other callers.
     */
    public void flush() {

    }

    public synchronized void beatPause() {

    }

    public synchronized void beatResume() {

    }

    public synchronized void unsetUser() {

    }

    public synchronized void unsetCharacter() {

    }

    /**
     * The Map and HashMap overloads behave the same, and the result is always true whatever
     * eventName or properties hold.
     */
    public synchronized boolean event(String eventName, Map<String, Object> properties) {
        return true;
    }

    public synchronized boolean event(String eventName, HashMap<String, Object> properties) {
        return true;
    }

    public synchronized boolean userLoginEvent(String zoneId, Map<String, Object> properties) {
        return true;
    }

    public synchronized boolean userLoginEvent(String zoneId, HashMap<String, Object> properties) {
        return true;
    }

    public synchronized boolean characterLoginEvent(String characterName, String partitionName, Map<String, Object> properties) {
        return true;
    }

    public synchronized boolean characterLoginEvent(String characterName, String partitionName, HashMap<String, Object> properties) {
        return true;
    }

    public synchronized boolean appStartEvent(String flag, String eventFlag, boolean upload, Map<String, Object> properties) {
        return true;
    }

    public synchronized boolean appStartEvent(String flag, String eventFlag, boolean upload, HashMap<String, Object> properties) {
        return true;
    }

    /**
     * Returns an empty string rather than null, so callers need no null check.
     */
    public synchronized String getPresetProperties() {
        return "";
    }

    public synchronized boolean setGlobalProperties(Map<String, Object> properties) {
        return true;
    }

    public synchronized boolean setGlobalProperties(HashMap<String, Object> properties) {
        return true;
    }

    public synchronized boolean unsetGlobalProperties(String[] key) {
        return true;
    }

    public synchronized void clearGlobalProperties() {

    }
}
