/*
 * Keeps one process-wide WebSocket connection to the notification server and carries subscription
 * traffic over it. init must run before connect, because connect, reConnect, subscribe and
 * unSubscribe do nothing while the client is null. Once connected, a Handler loop sends ping
 * frames carrying the socket id, and each pong reports success, updates the id and interval, and
 * reschedules the loop. Requests go out as JSON envelopes whose data field is Base64 of an
 * SDKSubscribe body, and the nested client decodes incoming envelopes and routes them by payload
 * type. Close and error events clear isConnect, so a pending heartbeat reconnects instead of
 * pinging.
 */
package com.quadavio.notification.http;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.quadavio.notification.callback.NotificationConnectCallback;
import com.quadavio.notification.callback.NotificationSubscribeCallback;
import com.quadavio.notification.constant.SDKCode;
import com.quadavio.notification.constant.SDKConst;
import com.quadavio.notification.constant.SDKPayLoadType;
import com.quadavio.notification.constant.SDKSubscribe;
import com.quadavio.notification.constant.SDKUrl;
import com.quadavio.notification.utils.EventLogManager;
import com.quadavio.notification.utils.LogHelper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.Opcode;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.framing.ControlFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {
    /**
     * The JVM initialises Holder once, on the first getInstance call, so every caller shares the
     * one HttpApi built there.
     */
    private static class Holder {
        private static final HttpApi INSTANCE = new HttpApi();
    }

    private HttpApi() {
    }

    public static HttpApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * One slot for all subscribers: each subscribe call replaces it, and every later response and
     * push goes to the latest callback.
     */
    private NotificationSubscribeCallback mSubscribeCallback;
    /**
     * Set by connect. It is told of success on every pong, and of close on both close and error
     * events.
     */
    private NotificationConnectCallback mCallback;
    private SDKWebSocketClient mWebSocket;
    /**
     * Written from the client's event callbacks and read from callers and the Handler's thread;
     * volatile makes each write visible to those readers.
     */
    private volatile boolean isConnect = false;
    /**
     * Milliseconds, so 10000 is 10 s. It is used as the heartbeat delay, the subscribe timeout
     * and, read once when the client is built, the connect timeout. A pong's heartbeat_interval
     * replaces it, which changes the first two but not a client already built.
     */
    private long mHeatBeatRate = 10000;
    /**
     * Empty until a pong supplies socket_id, and cleared after each successful reConnect. While it
     * is empty, pings carry {}.
     */
    private String mSocketId = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * heartbeats, retries and subscribe timeouts all run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True when no subscribe reply is awaited. subscribe sets it false, a subscribe or common
     * response sets it true, and the timeout reports only if it is still false.
     */
    private boolean isSubscribe = true;
    /**
     * Last close reason and code, or the exception message and -1 from onError. reConnect reports
     * them with each failed attempt.
     */
    private String msg = "";
    private int status;
    /**
     * Counts consecutive failed reconnects, from 0 to 2, and is reset to 0 when one succeeds.
     */
    private int reTime;

    /**
     * Blocks the calling thread until the handshake ends. A client never connected uses
     * connectBlocking and any other uses reconnectBlocking, because a WebSocketClient cannot
     * connect a second time without reconnect.
     */
    public void connect(NotificationConnectCallback mCallback) {
        this.mCallback = mCallback;
        if (mWebSocket != null) {
            try {
                if (mWebSocket.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                    isConnect = mWebSocket.connectBlocking();
                } else {
                    isConnect = mWebSocket.reconnectBlocking();
                }
                LogHelper.Log("connect++++++++++" + (isConnect));
                HashMap<String, Object> map = new HashMap<>();
                // The connect event is tracked here only on success, with state 0, an empty msg
                // and try count 1. A failure goes to reConnect, which tracks its own attempts.
                map.put(SDKConst.SDK_KEY_STATE, 0);
                map.put(SDKConst.SDK_KEY_MSG, "");
                if (isConnect) {
                    sendPingMessage();
                    // The first ping goes out at once, and the heartbeat loop starts one interval
                    // later.
                    mHandler.postDelayed(heartBeatRunnable, mHeatBeatRate);
                    map.put(SDKConst.SDK_KEY_TRY_COUNT, 1);
                    EventLogManager.getInstance().track(SDKConst.SDK_KEY_CONNECT, map);
                } else {
                    reConnect();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only builds the client and does not connect. The URL is read from SDKUrl at each call.
     */
    public void init() {
        LogHelper.Log(SDKUrl.getInstance().getRemoteUrl());
        mWebSocket = new SDKWebSocketClient(URI.create(SDKUrl.getInstance().getRemoteUrl()));
    }

    /**
     * Pings while connected and reconnects otherwise. After a ping it reschedules itself, so the
     * loop runs until removeCallbacks stops it; a reconnect schedules what follows itself.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebSocket != null) {
                if (isConnect) {
                    sendPingMessage();
                } else {
                    // reConnect schedules the next heartbeat or retry itself
                    reConnect();
                    return;
                }
            } else {
                // With no client yet, builds one and checks again one interval later; isConnect is
                // then still false, so the loop reconnects it.
                init();
            }
            mHandler.postDelayed(this, mHeatBeatRate);
        }
    };

    /**
     * Cancels pending heartbeats first, so none runs during the blocking attempt. Failures retry
     * at once, recursively, until three fail in a row, and then every 30 s. Trace from reTime 0:
     * the attempts are tracked with try counts 1, 2 and 3, reTime ends at 2, and each later retry
     * is posted 30000 ms apart and tracked as 3.
     */
    public void reConnect() {
        if (mHandler != null) {
            if (heartBeatRunnable != null) {
                mHandler.removeCallbacks(heartBeatRunnable);
            }
        }
        if (mWebSocket != null) {
            try {
                isConnect = mWebSocket.reconnectBlocking();
                if (!isConnect) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(SDKConst.SDK_KEY_STATE, status);
                    map.put(SDKConst.SDK_KEY_MSG, msg);
                    map.put(SDKConst.SDK_KEY_TRY_COUNT, reTime + 1);
                    EventLogManager.getInstance().track(SDKConst.SDK_KEY_CONNECT, map);
                    if (reTime < 2) {
                        reTime++;
                        reConnect();
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reConnect();
                            }
                        }, 30000);
                    }
                }
                if (isConnect) {
                    // The next ping carries {} until a pong brings a new socket id. Setting reTime
                    // to 0 restarts the count of immediate retries.
                    mSocketId = "";
                    reTime = 0;
                    sendPingMessage();
                    mHandler.postDelayed(heartBeatRunnable, mHeatBeatRate);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The payload is JSON, either {} or {"socket_id":"…"}. It is built on every call but sent only
     * while isConnect is true and the client is not closed.
     */
    public void sendPingMessage() {
        try {
            PingFrame frame = new PingFrame();
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(mSocketId)) {
                object.put(SDKConst.SDK_KEY_SOCKET_ID, mSocketId);
            }
            LogHelper.Log("object++++++++++" + object.toString());
            frame.setPayload(ByteBuffer.wrap(object.toString().getBytes()));
            if (mWebSocket != null) {
                if (isConnect && !mWebSocket.isClosed()) {
                    mWebSocket.sendFrame(frame);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one subscribe request and, for mHeatBeatRate ms, waits for a subscribe or common
     * response; if none arrives, the callback gets code 100 with an empty trace id and message.
     * The callback is stored even when nothing is sent because the client is missing or not
     * connected. The envelope is {"type":1,"trace_id":…,"data":Base64 of toSubscribeJson}.
     */
    public synchronized void subscribe(SDKSubscribe sdkSubscribe, NotificationSubscribeCallback subscribeCallback) {
        mSubscribeCallback = subscribeCallback;
        if (mWebSocket != null) {
            if (isConnect) {
                Message message = new Message();
                JSONObject object = new JSONObject();
                try {
                    object.put(SDKConst.SDK_KEY_TYPE, SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_REQUEST);
                    object.put(SDKConst.SDK_KEY_TRACE_ID, sdkSubscribe.getTraceId());
                    object.put(SDKConst.SDK_KEY_DATA, org.java_websocket.util.Base64.encodeBytes(sdkSubscribe.toSubscribeJson().getBytes()));
                    message.setPayload(ByteBuffer.wrap(object.toString().getBytes()));
                    mWebSocket.sendFrame(message);
                    isSubscribe = false;
                    // Each call posts its own timeout, but all of them share isSubscribe, so one
                    // response clears every pending timeout.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.Log("isSubscribe+++++++++++" + isSubscribe);
                            if (!isSubscribe) {
                                isSubscribe = true;
                                if (mSubscribeCallback != null) {
                                    mSubscribeCallback.onSubscribeResult(SDKCode.SDK_CODE_ERROR_TIME_OUT, "", "");
                                }
                            }
                        }
                    }, mHeatBeatRate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a type 2 envelope with the given trace id and Base64 of toUnsubscribeJson. No timeout
     * is set, and a 10003 reply reaches the callback stored by the last subscribe.
     */
    public synchronized void unSubscribe(SDKSubscribe sdkSubscribe, String traceId) {
        if (mWebSocket != null) {
            if (isConnect) {
                Message message = new Message();
                JSONObject object = new JSONObject();
                try {
                    object.put(SDKConst.SDK_KEY_TYPE, SDKPayLoadType.PAY_LOAD_TYPE_UNSUBSCRIBE_REQUEST);
                    object.put(SDKConst.SDK_KEY_TRACE_ID, traceId);
                    object.put(SDKConst.SDK_KEY_DATA, org.java_websocket.util.Base64.encodeBytes(sdkSubscribe.toUnsubscribeJson().getBytes()));
                    message.setPayload(ByteBuffer.wrap(object.toString().getBytes()));
                    mWebSocket.sendFrame(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SDKWebSocketClient extends WebSocketClient {

        public SDKWebSocketClient(URI serverUri) {
            // Passes no extra headers. The int cast of mHeatBeatRate, 10000 unless a pong has
            // changed it, is the connect timeout in ms.
            super(serverUri, new Draft_6455(), null, (int) mHeatBeatRate);
            // -1 turns off the library's own lost-connection checks, leaving liveness to the
            // heartbeat loop.
            setConnectionLostTimeout(-1);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            // Below API 24 the library checks no host name, so the certificate's host is checked
            // here and a connection to any other host is closed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getSocket() instanceof SSLSocket
                    && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ((SSLSocket) getSocket()).getSession())) {
                close();
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            // onConnectSuccess runs on every pong and before parsing, so it fires once per
            // heartbeat rather than once per connection.
            String responseStr = StandardCharsets.UTF_8.decode(f.getPayloadData()).toString();
            if (mCallback != null) {
                mCallback.onConnectSuccess();
            }
            try {
                JSONObject object = new JSONObject(responseStr);
                if (object.has(SDKConst.SDK_KEY_SOCKET_ID)) {
                    mSocketId = object.getString(SDKConst.SDK_KEY_SOCKET_ID);
                }
                if (object.has(SDKConst.SDK_KEY_HEARTBEAT_INTERVAL)) {
                    // Taken as milliseconds because it feeds Handler delays: 30000 gives a ping
                    // every 30 s and a 30 s subscribe timeout.
                    mHeatBeatRate = object.getLong(SDKConst.SDK_KEY_HEARTBEAT_INTERVAL);
                }
                // Removing before posting leaves one pending heartbeat, timed from this pong. A
                // payload that is not JSON skips this step, and the loop keeps the schedule set in
                // run.
                if (mHandler != null) {
                    if (heartBeatRunnable != null) {
                        mHandler.removeCallbacks(heartBeatRunnable);
                    }
                    mHandler.postDelayed(heartBeatRunnable, mHeatBeatRate);
                }
                LogHelper.Log("mSocketId+++++++++++++" + mSocketId);
                setConnectionLostTimeout(-1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(String message) {
            LogHelper.Log("onMessage+++++++++++++++" + message);
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject messageAllBody = new JSONObject(message);
                    // type and data are required, so a message missing either one throws, is
                    // caught and is dropped. A missing trace_id becomes an empty string.
                    int payLoadType = messageAllBody.getInt(SDKConst.SDK_KEY_TYPE);
                    String traceId = messageAllBody.optString(SDKConst.SDK_KEY_TRACE_ID);
                    String data = messageAllBody.getString(SDKConst.SDK_KEY_DATA);
                    String json = new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
                    LogHelper.Log("json++++++++++" + json);
                    // The payload type itself is passed as the code, so results arrive as 10002,
                    // 10003 or 10004 with the decoded body as msg. 10001 pushes go to onMessage,
                    // and any other type, such as 0, is ignored.
                    switch (payLoadType) {
                        case SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE:
                            isSubscribe = true;
                            if (mSubscribeCallback != null) {
                                mSubscribeCallback.onSubscribeResult(SDKPayLoadType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE, traceId, json);
                            }
                            break;
                        // Leaves isSubscribe alone, so this reply never ends a pending subscribe
                        // timeout.
                        case SDKPayLoadType.PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE:
                            if (mSubscribeCallback != null) {
                                mSubscribeCallback.onSubscribeResult(SDKPayLoadType.PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE, traceId, json);
                            }
                            break;
                        case SDKPayLoadType.PAY_LOAD_TYPE_COMMON_RESPONSE:
                            isSubscribe = true;
                            if (mSubscribeCallback != null) {
                                mSubscribeCallback.onSubscribeResult(SDKPayLoadType.PAY_LOAD_TYPE_COMMON_RESPONSE, traceId, json);
                            }
                            break;
                        case SDKPayLoadType.PAY_LOAD_TYPE_NOTIFICATIONS:
                            if (mSubscribeCallback != null) {
                                mSubscribeCallback.onMessage(json);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Only records state. Nothing here reconnects, so recovery waits for a pending
            // heartbeat to find isConnect false.
            isConnect = false;
            status = code;
            msg = reason;
            LogHelper.Log("onClose++++++++" + status + "+++++++++++++" + msg);
            if (mCallback != null) {
                mCallback.onClose();
            }
        }

        @Override
        public void onError(Exception ex) {
            // -1 marks an exception rather than a close code in the next reConnect event.
            status = -1;
            msg = ex.getMessage();
            LogHelper.Log("onError++++++++" + status + "+++++++++++++" + msg);
            isConnect = false;
            if (mCallback != null) {
                mCallback.onClose();
            }
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
            // The library's default SSL setup is applied only on API 24 and above. On older
            // versions the parameters are left unchanged and onOpen checks the host name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(sslParameters);
            }
        }
    }

    /**
     * A frame with the TEXT opcode, letting sendFrame send a prebuilt JSON payload as a text
     * message.
     */
    private class Message extends ControlFrame {
        public Message() {
            super(Opcode.TEXT);
        }
    }
}
