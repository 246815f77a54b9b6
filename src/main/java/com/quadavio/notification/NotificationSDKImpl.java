/*
 * Singleton that keeps the registry of subscriptions and drives connecting, sending and result
 * handling through HttpApi, with progress kept in the static SDKState.State. init() must succeed
 * first; subscribe() validates and registers a subscription with its callback, and the first one
 * after init or a close starts connect(). On connect success reset() rebuilds mQueue from the
 * registry and onSubscribe() sends the head; each result arrives in onSubscribe(int, String,
 * String), which logs it, removes the matched entry and sends the next one. Pushed data goes
 * through message(), which hands each notification above a subscription's stored sequence to its
 * callback and saves the new sequence. clean() returns everything to the uninitialized state.
 */
package com.quadavio.notification;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.notification.callback.NotificationConnectCallback;
import com.quadavio.notification.callback.NotificationMessageCallback;
import com.quadavio.notification.callback.NotificationSubscribeCallback;
import com.quadavio.notification.constant.SDKCode;
import com.quadavio.notification.constant.SDKEnv;
import com.quadavio.notification.constant.SDKMessage;
import com.quadavio.notification.constant.SDKPayLoadType;
import com.quadavio.notification.constant.SDKState;
import com.quadavio.notification.constant.SDKSubscribe;
import com.quadavio.notification.http.HttpApi;
import com.quadavio.notification.utils.EventLogManager;
import com.quadavio.notification.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSDKImpl implements INotificationSDK {

    /**
     * True until a subscribe() starts a connection; that call connects instead of sending. Written
     * from the connect callback thread, hence volatile.
     */
    private volatile boolean isFirst = true;
    /**
     * Only init() writes this flag.
     */
    private boolean isInit;
    /**
     * Set when subscribe() sends a request directly; the result handler reads and clears it to cut
     * its queue scan short.
     */
    private boolean isSub = false;
    /**
     * Distinguishes a live connection from state SDK_STATE_INIT_FINISH, which is also set after
     * every result while still connected.
     */
    private volatile boolean isConnect = false;
    /**
     * Subscriptions waiting to be sent in order; the head is the request in flight and stays
     * queued until its result removes it.
     */
    private volatile LinkedBlockingQueue<SDKSubscribe> mQueue = new LinkedBlockingQueue<>();
    /**
     * Message callback per subscription key, read by message() through getMessageCallback().
     */
    private ConcurrentHashMap<String, NotificationMessageCallback> mMessageCallbackHashMap = new ConcurrentHashMap<>();
    /**
     * Every registered subscription by key; reset() rebuilds the queue from it and message()
     * stores raised sequences back into it.
     */
    private ConcurrentHashMap<String, SDKSubscribe> mSubscribeHashMap = new ConcurrentHashMap<>();
    /**
     * Subscribe request details by trace id, used only to fill the "subscribe" log event when a
     * result arrives.
     */
    private ConcurrentHashMap<String, SDKMessage> mSubscribeSet = new ConcurrentHashMap<>();
    /**
     * Unsubscribe request details by trace id, used to log the "unsubscribe" event when its result
     * arrives.
     */
    private ConcurrentHashMap<String, SDKMessage> mUnSubscribeSet = new ConcurrentHashMap<>();
    /**
     * Last trace id issued by nextTraceId(), so the next one can be forced higher.
     */
    private long mLastTraceId;

    private NotificationSDKImpl() {

    }

    public static NotificationSDKImpl getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final NotificationSDKImpl INSTANCE = new NotificationSDKImpl();
    }

    /**
     * Connects on a new thread in state 3, so a subscribe() meanwhile only registers. A close sets
     * state 2 and isFirst, so the next subscribe() reconnects. A successful connect sets state 4
     * and resends everything.
     */
    private synchronized void connect() {
        SDKState.State = SDKState.SDK_STATE_CONNECT_ING;
        // The connect call runs on a separate thread, so connect() releases the lock at once and
        // the callbacks run off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpApi.getInstance().connect(new NotificationConnectCallback() {
                    @Override
                    public void onClose() {
                        // The registry and callbacks are kept, so the next connect resends every
                        // subscription.
                        SDKState.State = SDKState.SDK_STATE_INIT_FINISH;
                        isFirst  = true;
                        isConnect = false;
                    }

                    @Override
                    public void onConnectSuccess() {
                        isConnect = true;
                        SDKState.State = SDKState.SDK_STATE_CONNECT_FINISH;
                        // reset() must rebuild the queue from the registry before onSubscribe()
                        // reads its head; otherwise the head would be stale or missing.
                        reset();
                        onSubscribe();
                    }
                });
            }
        }).start();
    }

    /**
     * For each registered subscription with a type, looks under "current" for an entry named by
     * that type and walks its "notifications". The stored sequence is raised after every
     * notification, so later ones are compared with the running maximum: stored 5 and sequences 4,
     * 7, 6 deliver only 7 and leave the stored value at 7.
     */
    private synchronized void message(String data) {
        for (Map.Entry<String, SDKSubscribe> entry : mSubscribeHashMap.entrySet()) {
            SDKSubscribe subscribe = entry.getValue();
            if (!TextUtils.isEmpty(subscribe.getType())) {
                try {
                    // Parsing runs once per subscription; a JSONException ends only that
                    // subscription's pass and the loop goes on to the next.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject json = jsonObject.getJSONObject("current");
                    Iterator<String> keys = json.keys();

                    while (keys.hasNext())  {
                        String key = keys.next();

                        // Keys are matched exactly against the type; once the matching key is
                        // handled, the break skips the remaining keys.
                        if (key.equals(subscribe.getType())) {
                            long sequence = subscribe.getSequence();
                            JSONObject curJson = json.getJSONObject(subscribe.getType());
                            JSONArray jsonArray = curJson.getJSONArray("notifications");
                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject j = jsonArray.getJSONObject(i);
                                        // A notification without an int "sequence" or a string
                                        // "data" throws here; earlier notifications in the array
                                        // have already been delivered and saved.
                                        int s = j.getInt("sequence");
                                        sequence = Math.max(s, sequence);
                                        String dataStr = j.getString("data");
                                        if (s > subscribe.getSequence()) {
                                            LogHelper.Log("getMessageCallback++++++++++" + subscribe.getKey());
                                            LogHelper.Log("getMessageCallback++++1++++++" + NotificationSDKImpl.getInstance().getMessageCallback(subscribe));
                                            if (NotificationSDKImpl.getInstance().getMessageCallback(subscribe) != null) {
                                                NotificationSDKImpl.getInstance().getMessageCallback(subscribe).onMessage(dataStr);
                                            }
                                        }
                                        subscribe.setSequence(sequence);
                                        // Writes the subscription back under its key so the raised
                                        // sequence is kept in the registry.
                                        upDateSDKSubscribe(subscribe);
                                    }
                                }
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses peek, not poll, so the head stays queued until its result arrives; only one queued
     * request is in flight at a time. Returns without sending when the queue is empty.
     */
    private synchronized void onSubscribe() {
        if (mQueue == null || mQueue.isEmpty()) {
            return;
        }

        SDKSubscribe subscribe = mQueue.peek();
        if (subscribe == null) {
            return;
        }
        HttpApi.getInstance().subscribe(subscribe, new NotificationSubscribeCallback() {
            @Override
            public void onMessage(String data) {
                message(data);
            }

            @Override
            public void onSubscribeResult(int code, String traceId, String msg) {
                onSubscribe(code, traceId, msg);
            }
        });
    }

    /**
     * Clears the queue and the subscribe log map, then queues every registered subscription in the
     * map's iteration order. Each keeps its original trace id, so results after a reconnect still
     * match queue entries and log entries.
     */
    private synchronized void reset() {
        if (mQueue != null) {
            mQueue.clear();
        }
        if (mSubscribeSet != null) {
            mSubscribeSet.clear();
        }
        if (mSubscribeHashMap != null) {
            for (ConcurrentHashMap.Entry<String, SDKSubscribe> entry : mSubscribeHashMap.entrySet()) {
                SDKSubscribe subscribe = entry.getValue();
                SDKMessage sdkMessage = new SDKMessage();
                sdkMessage.setAppCode(subscribe.getAppCode());
                sdkMessage.setType(subscribe.getType());
                sdkMessage.setFilters(subscribe.getFilter().toString());
                mSubscribeSet.put(subscribe.getTraceId(), sdkMessage);
                mQueue.add(subscribe);
            }
        }
    }

    /**
     * Resetting to SDK_STATE_NONE lets init() run again and makes subscribe() return the
     * not-initialized code. The trace-id log maps are left as they are.
     */
    public synchronized void clean() {
        SDKState.State = SDKState.SDK_STATE_NONE;
        isFirst = true;
        isConnect = false;
        if (mQueue != null) {
            mQueue.clear();
        }

        if (mSubscribeHashMap != null) {
            mSubscribeHashMap.clear();
        }
        if (mMessageCallbackHashMap != null) {
            mMessageCallbackHashMap.clear();
        }
    }

    public synchronized boolean getInitStatus() {
        return isInit;
    }

    /**
     * Returns null when no callback is stored under the subscription's key, for example after
     * clean().
     */
    public NotificationMessageCallback getMessageCallback(SDKSubscribe sdkSubscribe) {
        return mMessageCallbackHashMap.get(sdkSubscribe.getKey());
    }

    @Override
    public synchronized int init(Context context, String region) {
        int errorCode = SDKCode.SDK_CODE_ERROR_REGION_TAG;
        if (TextUtils.isEmpty(region) || (!"cn".equals(region) && !region.equals("sg"))) {
            return errorCode;
        }

        if (SDKState.State == SDKState.SDK_STATE_NONE) {
            SDKState.State = SDKState.SDK_STATE_INIT_ING;
            // Logging and HTTP are set up before the state reaches SDK_STATE_INIT_FINISH, which is
            // the state subscribe() needs before it will connect.
            EventLogManager.getInstance().init(context);
            HttpApi.getInstance().init();
            isInit = true;
            SDKState.State = SDKState.SDK_STATE_INIT_FINISH;
            errorCode = SDKCode.SDK_CODE_SUCCESS;
        } else {
            errorCode = SDKCode.SDK_CODE_ERROR_REPEAT_INIT;
        }
        return errorCode;
    }

    @Override
    public synchronized void setEnvironment(String env) {
        // No state check, so this can run before or after init().
        SDKEnv.getInstance().setEnvironment(env);
    }

    @Override
    public synchronized int subscribe(String appCode, String type, HashMap<String, Object> filter, int authType, String token, NotificationMessageCallback callback) {
        int errorCode = SDKCode.SDK_CODE_SUCCESS;
        if (TextUtils.isEmpty(appCode)) {
            return SDKCode.SDK_CODE_ERROR_APP_CODE;
        } else if (authType < 0) {
            return SDKCode.SDK_CODE_ERROR_AUTH_TYPE;
        } else if (token == null) {
            return SDKCode.SDK_CODE_ERROR_TOKEN;
        } else if (TextUtils.isEmpty(type)) {
            return SDKCode.SDK_CODE_ERROR_TYPE;
        } else if (callback == null) {
            return SDKCode.SDK_CODE_ERROR_NULL_CALLBACK;
        } else if (SDKState.State == SDKState.SDK_STATE_NONE) {
            return SDKCode.SDK_CODE_ERROR_NOT_INIT;
        }

        SDKSubscribe subscribe = new SDKSubscribe();
        subscribe.setAppCode(appCode);
        subscribe.setType(type);
        // Starting at 0 lets every notification with a positive sequence through message() on the
        // first delivery.
        subscribe.setSequence(0L);
        subscribe.setToken(token);
        subscribe.setAuthType(authType);
        // The trace id is the current time in milliseconds, kept unique. It keys mSubscribeSet
        // and lets a result be matched to this request.
        subscribe.setTraceId(nextTraceId());
        subscribe.setFilter(filter);
        String key = subscribe.getKey();

        // A repeated key is rejected before anything is stored, so the first callback stays in
        // place until the key is unsubscribed or cleaned.
        if ((mSubscribeHashMap != null) && !TextUtils.isEmpty(key)) {
            if (mSubscribeHashMap.containsKey(key)) {
                errorCode = SDKCode.SDK_CODE_ERROR_REPEAT_SUBSCRIBE;
                return errorCode;
            } else {
                mSubscribeHashMap.put(key, subscribe);
            }
        }

        if ((mMessageCallbackHashMap != null) && !TextUtils.isEmpty(key)) {
            mMessageCallbackHashMap.put(key, callback);
        }

        // Registration above happens in any initialized state, but sending only happens in states
        // 2 and 4 (connected, reset() already ran). In other states the entry is picked up by
        // reset() on the next connect.
        if (SDKState.State == SDKState.SDK_STATE_INIT_FINISH || SDKState.State == SDKState.SDK_STATE_CONNECT_FINISH) {
            LogHelper.Log("isFirst+++++++++++" + isFirst);
            // The entry is already in the registry, so the reset() after a successful connect
            // queues and sends it; nothing is sent here.
            if (isFirst) {
                isFirst = false;
                connect();
            } else {
                LogHelper.Log("isConnect+++++++++++" + isConnect);
                isSub = true;
                // State SDK_STATE_INIT_FINISH is also set after each result while the connection
                // stays up, so isConnect, not the state, chooses between sending now and
                // reconnecting.
                if (isConnect) {
                    SDKMessage sdkMessage = new SDKMessage();
                    sdkMessage.setAppCode(subscribe.getAppCode());
                    sdkMessage.setType(subscribe.getType());
                    sdkMessage.setFilters(subscribe.getFilter().toString());
                    // Recorded under its trace id so the eventual result can be logged with app
                    // code, type and filters.
                    mSubscribeSet.put(subscribe.getTraceId(), sdkMessage);
                    // This request is sent directly and is not added to mQueue.
                    HttpApi.getInstance().subscribe(subscribe, new NotificationSubscribeCallback() {
                        @Override
                        public void onMessage(String data) {
                            message(data);
                        }

                        @Override
                        public void onSubscribeResult(int code, String traceId, String msg) {
                            onSubscribe(code, traceId, msg);
                        }
                    });
                } else {
                    connect();
                }
            }
        }

        return errorCode;
    }

    @Override
    public synchronized int unSubscribe(String appCode, String type) {
        int errorCode = SDKCode.SDK_CODE_SUCCESS;
        if (TextUtils.isEmpty(appCode)) {
            return SDKCode.SDK_CODE_ERROR_APP_CODE;
        } else if (TextUtils.isEmpty(type)) {
            return SDKCode.SDK_CODE_ERROR_TYPE;
        }
        // Outside states 2 to 4 the call does nothing and still returns 0.
        if (SDKState.State == SDKState.SDK_STATE_CONNECT_FINISH || SDKState.State == SDKState.SDK_STATE_CONNECT_ING
                || SDKState.State == SDKState.SDK_STATE_INIT_FINISH) {
            // The registry lookup uses appCode + type, so it finds only entries whose key is that
            // concatenation.
            String key = appCode + type;
            if (mSubscribeHashMap != null && !TextUtils.isEmpty(key)) {
                if (mSubscribeHashMap.containsKey(key)) {
                    SDKSubscribe subscribe = mSubscribeHashMap.get(key);
                    // A fresh trace id identifies this unsubscribe request; its details are stored
                    // under it so the result can be logged.
                    String traceId = nextTraceId();

                    SDKMessage sdkMessage = new SDKMessage();
                    sdkMessage.setAppCode(appCode);
                    sdkMessage.setType(type);
                    mUnSubscribeSet.put(traceId, sdkMessage);
                    HttpApi.getInstance().unSubscribe(subscribe, traceId);
                    // Only the registry entry is removed here; the message callback map is not
                    // touched.
                    mSubscribeHashMap.remove(key);
                }
            }
            if (mQueue != null) {
                // LinkedBlockingQueue iterators are weakly consistent, so removing during the scan
                // does not throw; the break stops after the first entry with the same app code and
                // type.
                for (SDKSubscribe subscribe : mQueue) {
                    if (subscribe != null &&
                            !TextUtils.isEmpty(subscribe.getAppCode()) &&
                            !TextUtils.isEmpty(subscribe.getType()) &&
                            appCode.equals(subscribe.getAppCode()) &&
                            type.equals(subscribe.getType())) {
                        mQueue.remove(subscribe);
                        break;
                    }
                }
            }
        }
        return errorCode;
    }

    // The current time in milliseconds, raised past the last id so that two requests in one
    // millisecond differ.
    private synchronized String nextTraceId() {
        // For example, a last id of 1000 with the clock at 1000 gives 1001, and the clock at 1500
        // gives 1500. If the clock goes back, ids keep rising by one.
        mLastTraceId = Math.max(System.currentTimeMillis(), mLastTraceId + 1);
        return String.valueOf(mLastTraceId);
    }

    /**
     * Null input or an empty key is ignored; otherwise the entry under that key is replaced.
     * message() already holds this lock when it calls here, and Java monitors are reentrant.
     */
    public synchronized void upDateSDKSubscribe(SDKSubscribe subscribeInfo) {
        if ((mSubscribeHashMap != null) && (subscribeInfo != null) && !TextUtils.isEmpty(subscribeInfo.getKey())) {
            String key = subscribeInfo.getKey();
            mSubscribeHashMap.put(key, subscribeInfo);;
        }
    }

    /**
     * Handles a result from HttpApi. The state goes back to 2 here unless clean() ran, and each
     * branch that advances the queue calls onSubscribe() to send the next entry.
     */
    public synchronized void onSubscribe(int errorCode, String traceId, String resultCode) {
        if (SDKState.State != SDKState.SDK_STATE_NONE) {
            SDKState.State = SDKState.SDK_STATE_INIT_FINISH;
        }
        LogHelper.Log("onSubscribe++++++++++++" + errorCode);
        // Code 100 moves the head to the tail and sends the new head. With a single entry, the
        // same subscription is sent again at once; with none there is nothing to resend.
        if (errorCode == SDKCode.SDK_CODE_ERROR_TIME_OUT) {
            if(mQueue != null && !mQueue.isEmpty()) {
                SDKSubscribe remove = mQueue.poll();
                mQueue.add(remove);
                onSubscribe();
            }
        } else {
            SDKSubscribe subscribe = null;
            // SUBSCRIBE_RESPONSE and COMMON_RESPONSE results advance the queue; any other
            // non-timeout code only logs a pending unsubscribe.
            if (errorCode == SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE || errorCode == SDKPayLoadType.PAY_LOAD_TYPE_COMMON_RESPONSE) {
                boolean isHave = false;
                if (mQueue != null) {
                    // subscribe keeps the last entry visited even without a match, which is why
                    // removal also needs isHave. With isSub set, the scan stops after the head:
                    // for queue [A, B] and a result for B, only A is checked, isSub is cleared and
                    // isHave stays false.
                    Iterator<SDKSubscribe> it = mQueue.iterator();

                    while (it.hasNext()) {
                        subscribe = it.next();
                        if (subscribe != null
                                && !TextUtils.isEmpty(subscribe.getTraceId())
                                && !TextUtils.isEmpty(traceId)) {
                            if (traceId.equals(subscribe.getTraceId())) {
                                isHave = true;
                                break;
                            }
                        }
                        if (isSub) {
                            isSub = false;
                            break;
                        }
                    }
                }

                // No subscribe or unsubscribe event is logged unless both the trace id and the
                // result message are non-empty.
                if (!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(resultCode)) {
                    if (mSubscribeSet != null && mSubscribeSet.containsKey(traceId)) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // In the subscribe event, SUBSCRIBE_RESPONSE is recorded as state 0 and
                        // COMMON_RESPONSE as state 101.
                        if (errorCode == SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE) {
                            hashMap.put("state", 0);
                        } else {
                            hashMap.put("state", 101);
                        }
                        hashMap.put("msg", resultCode);
                        SDKMessage sdkMessage = mSubscribeSet.get(traceId);
                        if (sdkMessage != null) {
                            hashMap.put("app_code", sdkMessage.getAppCode());
                            hashMap.put("type", sdkMessage.getType());
                            hashMap.put("filters", sdkMessage.getFilters());
                        }
                        LogHelper.Log("evelog++++++++++++" + traceId);
                        EventLogManager.getInstance().track("subscribe", hashMap);
                    }

                    // A SUBSCRIBE_RESPONSE carrying an unsubscribe request's trace id is logged as
                    // a failed unsubscribe with state 101.
                    if (errorCode == SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE) {
                        if (mUnSubscribeSet != null && mUnSubscribeSet.containsKey(traceId)) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("state", 101);
                            hashMap.put("msg", resultCode);
                            SDKMessage sdkMessage = mUnSubscribeSet.get(traceId);
                            if (sdkMessage != null) {
                                hashMap.put("app_code", sdkMessage.getAppCode());
                                hashMap.put("type", sdkMessage.getType());
                            }

                            EventLogManager.getInstance().track("unsubscribe", hashMap);
                        }
                    }
                }

                if (errorCode == SDKPayLoadType.PAY_LOAD_TYPE_COMMON_RESPONSE) {
                    // The subscription with the result's trace id is removed from the registry and
                    // callback map, which keeps reset() from requeueing it on the next connect.
                    if (traceId != null && mSubscribeHashMap != null) {
                        for (ConcurrentHashMap.Entry<String, SDKSubscribe> entry : mSubscribeHashMap.entrySet()) {
                            if (traceId.equals(entry.getValue().getTraceId())) {
                                mSubscribeHashMap.remove(entry.getKey());
                                mMessageCallbackHashMap.remove(entry.getKey());
                                break;
                            }
                        }
                    }
                }

                // The matched entry is removed. A result without a trace id is taken as the
                // head's, so the queue still advances. A result for a request sent outside the
                // queue leaves the head waiting for its own.
                if (isHave && subscribe != null) {
                    mQueue.remove(subscribe);
                } else if (TextUtils.isEmpty(traceId)) {
                    mQueue.poll();
                } else {
                    return;
                }

                // Sends the next head, if any; an empty queue makes this return without a request.
                onSubscribe();
            } else {
                // Any other result for a pending unsubscribe request is logged as success
                if (!TextUtils.isEmpty(traceId) && mUnSubscribeSet != null && mUnSubscribeSet.containsKey(traceId)) {
                    // Success is logged as state 0 with an empty message.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("state", 0);
                    hashMap.put("msg", "");
                    SDKMessage sdkMessage = mUnSubscribeSet.get(traceId);
                    if (sdkMessage != null) {
                        hashMap.put("app_code", sdkMessage.getAppCode());
                        hashMap.put("type", sdkMessage.getType());
                    }
                    EventLogManager.getInstance().track("unsubscribe", hashMap);
                }
            }
        }
    }
}
