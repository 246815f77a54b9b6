/*
 * Sends key/value log records to an Aliyun SLS logstore through a single process-wide
 * LogProducerClient. init reads the endpoint, project and logstore from the current region's asset
 * config and picks the access key pair, then builds the client once. sendLog then queues each map
 * as one SLS log. sendLog does nothing until init has created the client, so init must run first.
 */
package com.taltator.norravia.core.plugins.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.model.AssetConfigEntity;
import com.taltator.norravia.core.utils.AESUtils;
import com.taltator.norravia.core.utils.DeviceUtils;

import java.util.Map;

/**
 * 日志上传
 */

public class LogUploadComponent {
    private static String TAG = LogUploadComponent.class.getSimpleName();
    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully built object.
     */
    private static volatile LogUploadComponent instance;
    private LogProducerClient client = null;
    /**
     * Static guard for client creation. It is set only after the LogProducerClient constructor
     * succeeds, so a thrown LogProducerException leaves it false and a later init call can retry.
     */
    public static boolean isInit = false;

    public static LogUploadComponent getInstance() {
        if (instance == null) {
            synchronized (LogUploadComponent.class) {
                if (instance == null) {
                    instance = new LogUploadComponent();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        final AssetConfigEntity.RegionsBean.AreaBean areaBean = SdkConfig.getCurrentAssetConfig();
        // Every level of the Ali log config must exist; otherwise only an error is logged and no
        // client is built.
        if (areaBean != null && areaBean.getAli() != null &&areaBean.getAli().getLog()!=null) {
            String endpoint = areaBean.getAli().getLog().getEndpoint();
            String project = areaBean.getAli().getLog().getProject();
            String logstore = areaBean.getAli().getLog().getLogstore();
            // A key set on SdkConfig takes precedence over the one in the asset config. Whichever
            // is chosen is decrypted only when non-empty, so an empty key stays empty and is
            // passed on unchanged.
            String Access_Key_Id = SdkConfig.getAccessKeyId();
            if (TextUtils.isEmpty(Access_Key_Id)) {
                Access_Key_Id = areaBean.getAli().getLog().getAccess_Key_Id();
            }
            if (!TextUtils.isEmpty(Access_Key_Id)) {
                Access_Key_Id = AESUtils.aliyunDecrypt(TAG + " accesskeyid ", Access_Key_Id);
            }
            String Access_Key_Secret = SdkConfig.getAccessKeySecret();
            if (TextUtils.isEmpty(Access_Key_Secret)) {
                Access_Key_Secret = areaBean.getAli().getLog().getAccess_Key_Secret();
            }
            if (!TextUtils.isEmpty(Access_Key_Secret)) {
                Access_Key_Secret = AESUtils.aliyunDecrypt(TAG + " accesskeysecret ", Access_Key_Secret);
            }
            try {
                // The config is rebuilt on every call, but it is only used when the client does
                // not yet exist.
                final LogProducerConfig config = new LogProducerConfig(endpoint, project, logstore, Access_Key_Id, Access_Key_Secret);
                config.addTag("sdk_version", "4.10.0");
                config.addTag("device_id", DeviceUtils.getDeviceId());
                config.addTag("channel", "android_official");
                if (!isInit) {
                    // The callback only logs the send result (result code name, message, log code,
                    // count and bytes); failures are not retried here.
                    client = new LogProducerClient(config, new LogProducerCallback() {
                        @Override
                        public void onCall(int respCode, String errorMessage,
                                           String logCode, int logCount, int logBytes) {
                            Log.d("LogProducerCallback",
                                    String.format("%s %s %s %s %s", LogProducerResult.fromInt(respCode),
                                            errorMessage, logCode, logCount, logBytes));
                        }
                    });
                    isInit = true;
                }
            } catch (LogProducerException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("NorraVia", "SDKConfigSetting.json Log is error！");
        }
    }

    public void sendLog(Map<String, String> log) {
        // Missing client, null map or empty map all return silently, so records sent before a
        // successful init are dropped.
        if(client==null||log==null||log.size()==0){
            return;
        }
        com.aliyun.sls.android.producer.Log log1 = new com.aliyun.sls.android.producer.Log();
        log1.putContents(log);
        client.addLog(log1,0);
    }
}
