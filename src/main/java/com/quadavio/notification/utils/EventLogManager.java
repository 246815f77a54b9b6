/*
 * Wraps one EventLog analytics client for the notification SDK. init builds the client once, using
 * the production or test app id chosen from SDKEnv's environment. track then passes events to that
 * client and drops them while no client exists.
 */
package com.quadavio.notification.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.notification.constant.SDKEnv;

import java.util.HashMap;

/**
 * 事件分析帮助类
 * <p>
 */
public class EventLogManager
{
    private static final EventLogManager s_Instance = new EventLogManager();
    private EventLog s_eventLog;
    private final String APP_ID = "YOUR_APP_ID";
    private final String APP_ID_TEST = "YOUR_TEST_APP_ID";

    public EventLogManager()
    {
    }

    /**
     * 获取单例
     */
    public static synchronized EventLogManager getInstance()
    {
        return s_Instance;
    }

    /**
     * Set before the client is built, so any later init call returns early, even with another
     * context.
     */
    private boolean isInit = false;

    /**
     * 初始化
     *
     * @param context Context
     */
    public void init(Context context)
    {
        // A null context returns without setting isInit, so a later call with a real context can
        // still initialize.
        if (isInit || context == null)
        {
            return;
        }
        isInit = true;
        // An empty environment or "prod" selects APP_ID. Any other value, such as "test", selects
        // APP_ID_TEST. Both use region "cn".
        if (TextUtils.isEmpty(SDKEnv.getInstance().getEnvironment()) || "prod".equals(SDKEnv.getInstance().getEnvironment())) {
            s_eventLog = EventLog.getInstance(context, APP_ID, "cn");
        } else {
            s_eventLog = EventLog.getInstance(context, APP_ID_TEST, "cn");
        }
    }

    /**
     * 埋点
     *
     * @param eventName 事件名
     * @param params    参数
     */
    public void track(String eventName, HashMap<String, Object> params)
    {
        // Null until init has run, so events tracked earlier are lost.
        if (s_eventLog != null)
        {
            s_eventLog.event(eventName, params);
        }
    }
}
