/*
 * Runs Aliyun SLS network diagnostics (HTTP, ping, TCP ping, DNS and MTR probes) against
 * configured targets and tags every result with user and device fields. init must come first. It
 * fills the diagnosis credentials from the region's Internet_Detection config, using the same key
 * precedence and decryption as the log uploader. It initialises SLSAndroid on the first call and
 * only swaps credentials on later calls, and registers a global callback that logs results. Each
 * probe method reduces a URL to its host, replaces the SLS user info with a trace id plus identity
 * fields, and then fires the request. autoCheck runs a full round in the background under one
 * shared trace id, with target lists read from the saved detection addresses or, if none are
 * saved, from the asset config.
 */
package com.taltator.norravia.core.plugins.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.model.AliPingEntity;
import com.taltator.norravia.core.model.AssetConfigEntity;
import com.taltator.norravia.core.model.SettingEntity;
import com.taltator.norravia.core.utils.AESUtils;
import com.taltator.norravia.core.utils.DeviceUtils;
import com.taltator.norravia.core.utils.GsonUtils;
import com.taltator.norravia.core.utils.LogUtil;
import com.taltator.norravia.core.utils.ThreadUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class NetCheckComponent {
    private static String TAG = NetCheckComponent.class.getSimpleName();
    private static volatile NetCheckComponent instance;

    /**
     * Per-instance flag on the singleton: true until SLSAndroid has been initialised, after which
     * init only updates credentials.
     */
    private boolean isFirstInit = true;

    public static NetCheckComponent getInstance() {
        if (instance == null) {
            synchronized (NetCheckComponent.class) {
                if (instance == null) {
                    instance = new NetCheckComponent();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // A fresh Credentials object is made on every call. If the Internet_Detection init block
        // is missing, it is still passed to SLS with its diagnosis fields left unset.
        final Credentials credentials = new Credentials();
        final Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials
                .getNetworkDiagnosisCredentials();
        final AssetConfigEntity.RegionsBean.AreaBean areaBean = SdkConfig.getCurrentAssetConfig();
        final AssetConfigEntity.RegionsBean.AreaBean.Ali.InternetDetection obj = areaBean.getAli().getInternet_Detection();
        if (obj != null && obj.getInit() != null) {
            AssetConfigEntity.RegionsBean.AreaBean.Ali.InternetDetection.Init init = obj.getInit();
            networkDiagnosisCredentials.secretKey = init.getSecret_Key();
            networkDiagnosisCredentials.endpoint = init.getEndpoint();
            networkDiagnosisCredentials.project = init.getProject();
            // An SdkConfig key wins over the config's key, and only non-empty values are
            // decrypted, so an empty key stays empty.
            String Access_Key_Id = SdkConfig.getAccessKeyId();
            if (TextUtils.isEmpty(Access_Key_Id)) {
                Access_Key_Id = init.getAccess_Key_Id();
            }
            if (!TextUtils.isEmpty(Access_Key_Id)) {
                Access_Key_Id = AESUtils.aliyunDecrypt(TAG + " accesskeyid ", Access_Key_Id);
            }
            String Access_Key_Secret = SdkConfig.getAccessKeySecret();
            if (TextUtils.isEmpty(Access_Key_Secret)) {
                Access_Key_Secret = init.getAccess_Key_Secret();
            }
            if (!TextUtils.isEmpty(Access_Key_Secret)) {
                Access_Key_Secret = AESUtils.aliyunDecrypt(TAG + " accesskeysecret ", Access_Key_Secret);
            }
            networkDiagnosisCredentials.accessKeyId = Access_Key_Id;
            networkDiagnosisCredentials.accessKeySecret = Access_Key_Secret;
        } else {
            Log.e("NorraVia", "SDKConfigSetting.json Internet_Detection is error！");
        }
        if (isFirstInit) {
            SLSAndroid.initialize(context, credentials, (configuration) -> {
                configuration.enableNetworkDiagnosis = true;
                // The initial user info carries an empty trace id; each probe later replaces it
                // with its own.
                configuration.userInfo = setUserInfoExt(new UserInfo(), "");
            });
            isFirstInit = false;
        } else {
            SLSAndroid.setCredentials(credentials);
        }
        // The global result callback is registered on every init call, not only the first.
        NetworkDiagnosis instance = NetworkDiagnosis.getInstance();
        instance.setMultiplePortsDetect(false);
        instance.registerCallback((response) -> {
            LogUtil.d(String.format(TAG + " result global : {error: %s, type: %s, context: %s, ret: %s}",
                    response.error, response.type.value,
                    response.context, response.content));
        });

    }

    public void ping(String domain, String traceId) {
        INetworkDiagnosis.PingRequest request = new INetworkDiagnosis.PingRequest();
        try {
            domain = new URL(domain).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        request.domain = domain;
        request.multiplePortsDetect = false;
        // User info is set globally on SLSAndroid rather than on the request, so results are
        // tagged with whatever trace id was set last.
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        NetworkDiagnosis.getInstance().ping(request);
    }

    public void mtr(String domain, String traceId) {
        INetworkDiagnosis.MtrRequest request = new INetworkDiagnosis.MtrRequest();
        try {
            domain = new URL(domain).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        request.domain = domain;
        request.multiplePortsDetect = false;
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        NetworkDiagnosis.getInstance().mtr(request);
    }

    public void tcpping(String domain, String traceId) {
        INetworkDiagnosis.TcpPingRequest request = new INetworkDiagnosis.TcpPingRequest();
        int port = -1;

        if (!TextUtils.isEmpty(domain) && domain.contains("http")) {
            try {
                URL url = new URL(domain);
                domain = url.getHost();

                port = url.getPort();
                if (port == -1) {
                    // no explicit port: fall back to the scheme's default
                    if ("https".equalsIgnoreCase(url.getProtocol())) {
                        port = 443;
                    } else {
                        port = 80;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        request.domain = domain;
        request.port = port;
        request.multiplePortsDetect = false;
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        NetworkDiagnosis.getInstance().tcpPing(request);
    }

    /**
     * Mutates and returns the same UserInfo, adding the trace id, login uid, device id, pid, SDK
     * URL and a fixed channel.
     */
    public UserInfo setUserInfoExt(UserInfo userInfo, String traceId) {
        userInfo.addExt("trace_id", traceId);
        userInfo.addExt("sdk_uid", UserConfig.getCurrentUser().getLoginUid());
        userInfo.addExt("device_id", DeviceUtils.getDeviceId());
        userInfo.addExt("pid", SdkConfig.getSdkPid());
        userInfo.addExt("env", SdkConfig.getCurrentAssetConfig().getSdk_Url());
        userInfo.addExt("channel", "android_official");
        return userInfo;
    }

    /**
     * Milliseconds since the epoch as a decimal string, so two calls within the same millisecond
     * produce the same id.
     */
    public String getTraceId() {
        Date date = new Date();
        long ts = date.getTime();
        return String.valueOf(ts);
    }

    /**
     * One trace id and one read of the saved detection addresses are shared by the whole round, so
     * every probe is correlated and uses the same source. The probes are issued in a fixed order:
     * HTTP, ping, TCP ping, DNS, then MTR.
     */
    public void autoCheck() {
        ThreadUtils.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String traceId = getTraceId();
                SettingEntity.DetectionAddress settingEntity = getLocalInitUrl();

                List<String> HttpsURL_LIST = getHttpURL(settingEntity);
                for (String url : HttpsURL_LIST) {
                    http(url, traceId);
                }

                List<String> PingURL_LIST = getPingURL(settingEntity);
                for (String url : PingURL_LIST) {
                    ping(url, traceId);
                }

                List<String> TcpPingURL_LIST = getTcpPingURL(settingEntity);
                for (String url : TcpPingURL_LIST) {
                    tcpping(url, traceId);
                }

                List<String> DNSURL_LIST = getDNSURL(settingEntity);
                for (String url : DNSURL_LIST) {
                    dns(url, traceId);

                }

                List<String> MTR_URL_LIST = getMTRURL(settingEntity);
                for (String url : MTR_URL_LIST) {
                    mtr(url, traceId);
                }
            }
        });
    }

    /**
     * Same host extraction and fallback as ping.
     */
    public void dns(String domain, String traceId) {
        INetworkDiagnosis.DnsRequest request = new INetworkDiagnosis.DnsRequest();
        try {
            domain = new URL(domain).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        request.domain = domain;
        request.multiplePortsDetect = false;
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        NetworkDiagnosis.getInstance().dns(request);
    }

    /**
     * Unlike the other probes, the full URL is passed as the domain. Only headers are requested,
     * with a 1024-byte download cap.
     */
    public void http(String domain, String traceId) {
        INetworkDiagnosis.HttpRequest request = new INetworkDiagnosis.HttpRequest();
        request.headerOnly = true;
        request.downloadBytesLimit = 1024;
        request.domain = domain;
        request.multiplePortsDetect = false;
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        NetworkDiagnosis.getInstance().http(request);
    }

    /**
     * Same fields as setUserInfoExt, put into a map whose insertion order is preserved.
     */
    public LinkedHashMap<String, String> getExtensions(String traceId) {
        LinkedHashMap<String, String> ext = new LinkedHashMap<>();
        ext.put("trace_id", traceId);
        ext.put("sdk_uid", UserConfig.getCurrentUser().getLoginUid());
        ext.put("device_id", DeviceUtils.getDeviceId());
        ext.put("pid", SdkConfig.getSdkPid());
        ext.put("env", SdkConfig.getCurrentAssetConfig().getSdk_Url());
        ext.put("channel", "android_official");
        return ext;
    }

    /**
     * Prefers the saved detection address's INTERNET value and otherwise reads the asset config.
     * Any exception, or a null value, yields "" rather than null.
     */
    public String getInternetURL() {
        String InternetUrl = null;
        try {
            if (getLocalInitUrl() != null) {
                InternetUrl = getLocalInitUrl().INTERNET;
            } else {
                InternetUrl = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getInternet_Url();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return InternetUrl == null ? "" : InternetUrl;
    }


    /**
     * When a saved entity is given, its AUTO list is returned as-is (not a copy). If its AUTO is
     * missing, the caught exception gives an empty list without consulting the asset config. A
     * null entity reads the asset config instead, and any null becomes a new empty list.
     */
    public ArrayList<String> getHttpURL(SettingEntity.DetectionAddress settingEntity) {
        ArrayList<String> list = null;
        try {
            if (settingEntity != null) {
                list = settingEntity.AUTO.HTTP;
            } else {
                list = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getHTTP();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same source and fallback rules as getHttpURL, for the ping targets.
     */
    public ArrayList<String> getPingURL(SettingEntity.DetectionAddress settingEntity) {
        ArrayList<String> list = null;
        try {

            if (settingEntity != null) {
                list = settingEntity.AUTO.PING;
            } else {
                list = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getPING();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same rules as getHttpURL; the saved entity's TCP field maps to the asset config's TCPPING
     * list.
     */
    public ArrayList<String> getTcpPingURL(SettingEntity.DetectionAddress settingEntity) {
        ArrayList<String> list = null;
        try {

            if (settingEntity != null) {
                list = settingEntity.AUTO.TCP;
            } else {

                list = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getTCPPING();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same rules as getHttpURL, for the DNS targets.
     */
    public ArrayList<String> getDNSURL(SettingEntity.DetectionAddress settingEntity) {
        ArrayList<String> list = null;
        try {

            if (settingEntity != null) {
                list = settingEntity.AUTO.DNS;
            } else {
                list = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getDNS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Same rules as getHttpURL, for the MTR targets.
     */
    public ArrayList<String> getMTRURL(SettingEntity.DetectionAddress settingEntity) {
        ArrayList<String> list = null;
        try {

            if (settingEntity != null) {
                list = settingEntity.AUTO.MTR;
            } else {
                list = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getMTR();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<>() : list;
    }


    /**
     * Receives the average ping time parsed from the probe result, or null when none could be
     * read.
     */
    public interface PingCallback {
        void onSuccess(Double avg);
    }

    /**
     * Unlike ping, this uses a per-request callback, so the caller gets this probe's own result
     * instead of relying on the global callback.
     */
    public void pingCallBack(String domain, String traceId, PingCallback pingCallback) {
        INetworkDiagnosis.PingRequest request = new INetworkDiagnosis.PingRequest();
        try {
            domain = new URL(domain).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        request.domain = domain;
        request.multiplePortsDetect = false;
        SLSAndroid.setUserInfo(setUserInfoExt(new UserInfo(), traceId));
        // A parse failure, as from a failed probe, is reported as null, like a null avg, so callers
        // can tell it from a real average.
        NetworkDiagnosis.getInstance().ping(request, (response) -> {
            LogUtil.d(String.format(TAG + " result ping: %s", response.content));
            try {
                // The response content is JSON that is mapped onto AliPingEntity to read its avg
                // field.
                AliPingEntity aliPingEntity = GsonUtils.gsonToBean(response.content, AliPingEntity.class);
                pingCallback.onSuccess(aliPingEntity.getAvg());
            } catch (Exception e) {
                e.printStackTrace();
                pingCallback.onSuccess(null);
            }

        });
    }

    /**
     * Parses the detection addresses stored in SdkConfig as JSON. Callers treat null as nothing
     * saved and fall back to the asset config.
     */
    public SettingEntity.DetectionAddress getLocalInitUrl() {
        return GsonUtils.gsonToBean(SdkConfig.getNetCheckUrl(), SettingEntity.DetectionAddress.class);
    }

    /**
     * Stores the addresses as JSON; afterwards autoCheck and the URL getters read them in place of
     * the asset config lists.
     */
    public void saveInitUrl(SettingEntity.DetectionAddress initUrl) {
        SdkConfig.setNetCheckUrl(GsonUtils.gsonToString(initUrl));
    }
}
