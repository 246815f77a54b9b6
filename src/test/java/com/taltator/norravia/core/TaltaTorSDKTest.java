package com.taltator.norravia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.plugins.share.ShareImage;
import com.taltator.norravia.core.plugins.share.ShareUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.SdkResults;
import support.SdkTestCase;

@RunWith(RobolectricTestRunner.class)
public class TaltaTorSDKTest extends SdkTestCase {
    private boolean serverGot(String prefix) throws InterruptedException {
        return SdkResults.waitFor(() -> server.records().stream().anyMatch(r -> r.startsWith(prefix)), 5000);
    }

    @Test
    public void initSelectsAreaOfAssetConfigAndFetchesAppConfig() throws Exception {
        server.setRemoteConfig("event_banner", "on");
        init("Jp");
        assertTrue(TaltaTorSDK.isInit());
        assertEquals("http://127.0.0.1:18097/jp", TaltaTorSDK.getAreaServer(game));
        assertEquals("on", TaltaTorSDK.queryRemoteConfig("event_banner"));
        assertEquals("", TaltaTorSDK.queryRemoteConfig("missing"));
        assertTrue(serverGot("/push/commit"));
    }

    @Test
    public void initFailsForAreaOutsideConfigOrServerDown() throws Exception {
        TaltaTorSDK.init(game, "1", "Cn", "pid-1", "");
        HashMap<String, Object> result = results.next(5000);
        assertEquals(100002, result.get("R_CODE"));
        assertEquals(TaltaTorSDK.queryErrorMsg(game, 100002), result.get("R_MSG"));
        assertFalse(TaltaTorSDK.isInit());

        server.stop();
        TaltaTorSDK.init(game, "1", "En", "pid-1", "");
        assertEquals(100001, results.next(5000).get("R_CODE"));
        assertFalse(TaltaTorSDK.isInit());
    }

    @Test
    public void synchronousAnswers() {
        String deviceId = TaltaTorSDK.getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, TaltaTorSDK.getDeviceId());

        assertFalse(TaltaTorSDK.checkUserCacheExist(game));
        UserConfig user = new UserConfig();
        user.loginUid = "10000001";
        user.loginToken = "t";
        user.save();
        assertTrue(TaltaTorSDK.checkUserCacheExist(game));

        assertEquals("The login screen was closed before logging in.", TaltaTorSDK.queryErrorMsg(game, 100132));
        assertEquals("Unknown error (424242)", TaltaTorSDK.queryErrorMsg(game, 424242));
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        init("En");
        TaltaTorSDK.roleInfoUpload("s1", "r9", "Amiya", new ArrayList<>(Arrays.asList("vip")), new HashMap<>());
        TaltaTorSDK.userEventUpload("tutorial_done", "{\"step\":3}");
        TaltaTorSDK.googleServerToServer("dev", "link", "purchase", "4.99", "USD");
        assertTrue(serverGot("/role/upload"));
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("/role/upload") && r.contains("\"role_name\":\"Amiya\"") && r.contains("[\"vip\"]")));
        assertTrue(serverGot("/event/upload"));
        assertTrue(serverGot("/google/s2s"));
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("/google/s2s") && r.contains("\"currency\":\"USD\"")));
    }

    @Test
    public void textLegalityAndTrackingIdComeFromTheServer() throws Exception {
        init("En");
        TaltaTorSDK.queryTextLegality(game, "hello doctor");
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnTextLegalityNotify", result.get("METHOD"));
        assertEquals(true, result.get("IS_LEGAL"));
        TaltaTorSDK.queryTextLegality(game, "I CHEAT");
        assertEquals(false, results.next(5000).get("IS_LEGAL"));

        TaltaTorSDK.fetchDeviceTrackingID(game);
        result = results.next(5000);
        assertEquals("OnTrackingIdNotify", result.get("METHOD"));
        Object trackingId = result.get("TRACKING_ID");
        TaltaTorSDK.fetchDeviceTrackingID(game);
        assertEquals(trackingId, results.next(5000).get("TRACKING_ID"));
    }

    @Test
    public void shareStoreReviewAndCrashTestStartTheirIntents() {
        TaltaTorSDK.share(game, new ShareUrl("https://example.com/event"));
        Intent inner = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", inner.getType());
        assertEquals("https://example.com/event", inner.getStringExtra(Intent.EXTRA_TEXT));

        TaltaTorSDK.share(game, new ShareImage("content://media/1"));
        inner = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/1"), inner.getParcelableExtra(Intent.EXTRA_STREAM));

        TaltaTorSDK.systemShare(game, "join me", "/sdcard/shot.png");
        inner = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", inner.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", inner.getType());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), inner.getParcelableExtra(Intent.EXTRA_STREAM));

        TaltaTorSDK.requestStoreReview(game);
        assertEquals("market://details?id=com.DalroVia.Arknights", shadowOf(game).getNextStartedActivity().getDataString());

        assertThrows(RuntimeException.class, TaltaTorSDK::_crashTest);
    }

    @Test
    public void networkTestShowsMeasuredPing() throws Exception {
        init("En");
        TaltaTorSDK.showNetworkTest(game, "http://127.0.0.1:18095");
        assertTrue(SdkResults.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("http://127\\.0\\.0\\.1:18095: \\d+\\.\\d ms"));
        assertTrue(serverGot("/ {}"));
    }
}
