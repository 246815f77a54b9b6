/*
 * Records push notification receipts and clicks in a saved map keyed by notification id, and
 * reports each cached record to the server through one shared PushService. onPushReceived and
 * onPushClick parse the incoming payload, and drop it if pid or notification id is missing or the
 * id is not an integer. Otherwise they pass status 1 or 2 to addPush, which stores the record and
 * then reports the whole map. An entry leaves the map only when a report succeeds and the server's
 * response names that notification id. A click is also forwarded to the SDK callback when the SDK
 * is initialized, or saved through SdkConfig when it is not.
 */
package com.taltator.norravia.core.plugins.push;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.base.PushService;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.PushCallbackEntity;
import com.taltator.norravia.core.model.PushNotificationBeen;
import com.taltator.norravia.core.model.PushResaultEntity;
import com.taltator.norravia.core.model.SdkCallBackManager;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.utils.GsonUtils;
import com.taltator.norravia.core.utils.LogUtil;
import com.taltator.norravia.core.utils.ToUnityResult;

import java.util.HashMap;
import java.util.Map;

public class PushComponent {
    /**
     * Created lazily by getInstance; every caller shares this instance and its PushService.
     */
    private static PushComponent mPushComponent;
    private Activity mActivity;
    private PushService mPushService;

    private PushComponent() {
        mPushService = new PushService();
    }

    public static PushComponent getInstance(){
        if(mPushComponent == null){
            mPushComponent = new PushComponent();
        }
        return mPushComponent;
    }

    /**
     * 将push记录加入本地缓存的push集合,并上报所有记录
     * 只有服务器回复了正确的结果，才清除对应的push数据
     *
     * @param notificationId 通知ID
     * @param pid            推送唯一标识
     * @param status         push状态(1:收到,2:点击)
     * @param extra          推送拓展内容
     */
    public void addPush(int notificationId, String pid, int status, String extra) {
        LogUtil.i("TaltatorSDK:onPush:notificationId:" + notificationId + "pid:" + pid + "status:" + status + "extra:" + extra);
        // The cached map is changed in place and keyed by notification id, so a click (status 2)
        // replaces an earlier receive (status 1) for the same id. It is stored before the report,
        // so a record whose report fails is kept for the next one.
        HashMap<Integer, PushNotificationBeen> mapPush = SdkConfig.getPushNotifications();
        // The bean keeps only pid and status; extra appears in the log line above but is neither
        // stored nor reported.
        PushNotificationBeen bean = new PushNotificationBeen();
        bean.setPid(pid);
        bean.setStatus(status);
        mapPush.put(notificationId, bean);
        SdkConfig.setPushNotifications(mapPush);
        // Reports every cached entry, not just the new one, so records left over from earlier
        // failed reports are sent again here.
        onPushCallBack(mapPush);
    }

    /**
     * push回调
     */
    public void onPushCallBack(final HashMap<Integer, PushNotificationBeen> mapPush) {
        //无缓存对象时,初始化push服务
        if (mPushService == null) {
            mPushService = new PushService();
        }
        // One request goes out per cached entry, each with its own callback; with three cached
        // ids, three pushCallBack calls are made.
        for (Map.Entry<Integer, PushNotificationBeen> myentry : mapPush.entrySet()) {
            mPushService.pushCallBack(myentry.getValue().getPid(), myentry.getKey(),
                    myentry.getValue().getStatus(), new CallBack<PushCallbackEntity>() {
                        @Override
                        public void onSuccess(ResponseMod<PushCallbackEntity> responseMod) {
                            // Removal is keyed by the id the server returns in the response data,
                            // not by the entry that sent the request, so an id the map no longer
                            // holds is ignored.
                            int notificationID = responseMod.data.getNotificationId();
                            //只有这里回复成功才清除本地存储的这条
                            if (mapPush.containsKey(notificationID)) {
                                mapPush.remove(notificationID);
                                // Saves the smaller map so a later addPush does not report this
                                // record again.
                                SdkConfig.setPushNotifications(mapPush);
                            }
                        }

                        // On failure the entry stays cached and is sent again on the next report.
                        @Override
                        public void onFail(ResponseMod<PushCallbackEntity> responseMod) {

                        }
                    });
        }
    }

    /**
     * push点击回调
     *
     * @param activity 当前Activity
     * @param bundle   推送携带的数据
     */
    public void onPushClick(Activity activity, Bundle bundle) {
        if (bundle == null) {
            LogUtil.d("TaltatorSDK:onPush:bundlenull");
            return;
        }

        // 唯一标识信息
        String mPid = bundle.getString("pid");
        // 推送拓展内容
        String mExtend = bundle.getString("extend_msg", "");
        // notification_id
        String mNotificationID = bundle.getString("notification_id");


        // Both pid and notification_id are required; if either is missing, the click is dropped
        // before anything is sent or stored, while extend_msg falls back to an empty string.
        if (mPid == null || mNotificationID == null) {
            return;
        }
        int notificationID = 0;
        try {
            // A notification_id of "42" becomes 42; a non-numeric value such as "abc" ends the
            // method, so the click is neither forwarded nor recorded.
            notificationID = Integer.parseInt(mNotificationID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        //sdk初始化了向unity发送消息,否则缓存起来
        if (TaltaTorSDK.isInit()) {
            HashMap<String, Object> result = ToUnityResult.buildPushResult();
            // The id goes to the callback as the original string; the parsed int is used only as
            // the cache key in addPush.
            result.put("NOTIFICATION_ID", mNotificationID);
            result.put("EXTRA", mExtend);
            SdkCallBackManager.getCallBack().onCallBack(result);
        } else {
            PushResaultEntity pushResaultEntity = new PushResaultEntity();
            pushResaultEntity.setNotificationID(mNotificationID);
            pushResaultEntity.setExtra(mExtend);
            // Before init, the click is saved through SdkConfig as a JSON string of
            // PushResaultEntity instead of being sent.
            SdkConfig.setPushExtra(GsonUtils.gsonToString(pushResaultEntity));
        }
        // 状态2: 点击
        addPush(notificationID, mPid, 2, mExtend);
    }

    /**
     * push commit
     */
    public void onPushCommit() {
        // Both callbacks are empty, so the outcome of the commit changes no local state.
        mPushService.pushCommit(new CallBack<HashMap<String, Object>>() {

            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {

            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
            }
        });
    }

    /**
     * 收到push时记录并上报
     *
     * @param msg 推送携带的数据
     */
    public void onPushReceived(Map<String, String> msg) {
        // A null or empty map, or one without notification_id or pid, is ignored; extend_msg is
        // optional and may be null.
        if (msg == null || msg.size() <= 0 || msg.get("notification_id") == null || msg.get("pid") == null) {
            return;
        }
        //记录下pid,extra,notification_id
        //pid
        String pid = msg.get("pid");
        //extra
        String extra = msg.get("extend_msg");
        //notification_id
        int notificationID = 0;
        try {
            // A non-integer notification_id returns early, so the receipt is neither cached nor
            // reported.
            notificationID = Integer.parseInt(msg.get("notification_id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // 状态1: 收到
        addPush(notificationID, pid, 1, extra);
    }

}
