/*
 * Exercises the SDK's public entry points through TaltatorSdkUnityBridge against the local test
 * server and result queue from SdkTestCase. Asynchronous answers are read from results.next with a
 * timeout. Requests the SDK sends are checked by polling server.records for a path prefix. Tests
 * that need a configured SDK call init with an area first. Synchronous queries and the share and
 * store-review calls run without init, and started activities and dialogs are read back through
 * Robolectric shadows.
 */
package com.taltator.norravia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.taltator.norravia.core.config.UserConfig;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.SdkResults;
import support.SdkTestCase;

/**
 * The core SDK calls as Unity makes them through TaltatorSdkUnityBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class TaltaTorSDKTest extends SdkTestCase {

    /**
     * Polls for up to 5000 ms until some recorded request starts with the prefix, such as
     * "/push/commit". It returns false on timeout instead of throwing, so callers wrap it in
     * assertTrue.
     */
    private boolean serverGot(String prefix) throws InterruptedException {
        return SdkResults.waitFor(() -> server.records().stream().anyMatch(r -> r.startsWith(prefix)), 5000);
    }

    /**
     * Takes the next activity the game started, which for a share is the chooser, and returns the
     * intent carried in its EXTRA_INTENT. Each call consumes that activity, so successive calls
     * see each share in turn. Null means nothing was started since the last read.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void initSelectsAreaOfAssetConfigAndFetchesAppConfig() throws Exception {
        // The key is seeded before init so that the app config fetched during init carries it.
        // queryRemoteConfig then answers the stored value, and an empty string for an unknown key.
        server.setRemoteConfig("event_banner", "on");
        init("Jp");
        assertTrue(TaltaTorSDK.isInit());
        // The "Jp" area must resolve to the /jp entry of the asset config for getAreaServer to
        // return this address.
        assertEquals("http://127.0.0.1:18097/jp", TaltatorSdkUnityBridge.getAreaServer(game));
        assertEquals("on", TaltatorSdkUnityBridge.queryRemoteConfig(game, "event_banner"));
        assertEquals("", TaltatorSdkUnityBridge.queryRemoteConfig(game, "missing"));
        // Init also reports to /push/commit in the background, so that request is polled for
        // rather than checked at once.
        assertTrue(serverGot("/push/commit"));
    }

    @Test
    public void initFailsForAreaOutsideConfigOrServerDown() throws Exception {
        // Area "Cn" is absent from the asset config, so init answers OnInitNotify with code 100002
        // and the matching queryErrorMsg text, and leaves the SDK uninitialised.
        TaltatorSdkUnityBridge.init(game, "1", "Cn", "pid-1", "");
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnInitNotify", result.get("METHOD"));
        assertEquals(100002, result.get("R_CODE"));
        assertEquals(TaltaTorSDK.queryErrorMsg(game, 100002), result.get("R_MSG"));
        assertFalse(TaltaTorSDK.isInit());

        // With the server stopped, a known area fails with 100001 instead, which tells an
        // unreachable server apart from an unknown area.
        server.stop();
        TaltatorSdkUnityBridge.init(game, "1", "En", "pid-1", "");
        assertEquals(100001, results.next(5000).get("R_CODE"));
        assertFalse(TaltaTorSDK.isInit());
    }

    @Test
    public void synchronousAnswers() {
        String deviceId = TaltatorSdkUnityBridge.getDeviceId();
        assertFalse(deviceId.isEmpty());
        // The device id must be non-empty and must not change between calls.
        assertEquals(deviceId, TaltatorSdkUnityBridge.getDeviceId());

        // No user is cached until a UserConfig with uid and token is saved. Saving one makes
        // checkUserCacheExist true without any login call.
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(game));
        UserConfig user = new UserConfig();
        user.loginUid = "10000001";
        user.loginToken = "t";
        user.save();
        assertTrue(TaltatorSdkUnityBridge.checkUserCacheExist(game));

        assertEquals("The login screen was closed before logging in.", TaltatorSdkUnityBridge.queryErrorMsg(game, 100132));
        // A code with no known message falls back to a generic text that embeds the number.
        assertEquals("Unknown error (424242)", TaltatorSdkUnityBridge.queryErrorMsg(game, 424242));
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        init("En");
        TaltatorSdkUnityBridge.roleInfoUpload(game, "s1", "r9", "Knight", "[\"vip\"]", "{\"lv\":5}");
        // This upload passes invalid tags JSON and an empty custom field. It must still be sent,
        // with tags as [] and custom_field as {}, as the later checks require.
        TaltatorSdkUnityBridge.roleInfoUpload(game, "s1", "r9", "Mage", "not json", "");
        TaltatorSdkUnityBridge.userEventUpload(game, "tutorial_done", "{\"step\":3}");
        TaltatorSdkUnityBridge.googleServerToServer(game, "dev", "link", "purchase", "4.99", "USD");
        assertTrue(serverGot("/event/upload"));
        assertTrue(serverGot("/google/s2s"));
        // Both role uploads must arrive, so the count of /role/upload records is polled until it
        // equals 2.
        assertTrue(SdkResults.waitFor(() -> server.records().stream().filter(r -> r.startsWith("/role/upload")).count() == 2, 5000));
        // custom_field values are sent as strings, so the number 5 in {"lv":5} shows up as "5".
        assertTrue(server.records().stream().anyMatch(r -> r.contains("\"role_name\":\"Knight\"") && r.contains("\"tags\":[\"vip\"]")
                && r.contains("\"custom_field\":{\"lv\":\"5\"}")));
        assertTrue(server.records().stream().anyMatch(r -> r.contains("\"role_name\":\"Mage\"") && r.contains("\"tags\":[]")
                && r.contains("\"custom_field\":{}")));
        assertTrue(server.records().stream().anyMatch(r -> r.startsWith("/google/s2s") && r.contains("\"currency\":\"USD\"")));
    }

    @Test
    public void textLegalityAndTrackingIdComeFromTheServer() throws Exception {
        init("En");
        // Each text check answers one OnTextLegalityNotify, so results are read in call order. The
        // server answers false for "I CHEAT".
        TaltatorSdkUnityBridge.queryTextLegality(game, "hello there");
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnTextLegalityNotify", result.get("METHOD"));
        assertEquals(true, result.get("IS_LEGAL"));
        TaltatorSdkUnityBridge.queryTextLegality(game, "I CHEAT");
        assertEquals(false, results.next(5000).get("IS_LEGAL"));

        TaltatorSdkUnityBridge.fetchDeviceTrackingID(game);
        result = results.next(5000);
        assertEquals("OnTrackingIdNotify", result.get("METHOD"));
        Object trackingId = result.get("TRACKING_ID");
        // A second fetch must return the same TRACKING_ID as the first.
        TaltatorSdkUnityBridge.fetchDeviceTrackingID(game);
        assertEquals(trackingId, results.next(5000).get("TRACKING_ID"));
    }

    @Test
    public void shareBuildsContentByTypeAndIgnoresUnknownOrBadJson() throws Exception {
        // structType is matched regardless of case, so "WEBPAGE" and "image" both work. A webpage
        // is shared as text/plain with its URL as EXTRA_TEXT.
        TaltatorSdkUnityBridge.share(game, "{\"structType\":\"WEBPAGE\",\"webpageUrl\":\"https://example.com/event\"}");
        Intent inner = sharedIntent();
        assertEquals("text/plain", inner.getType());
        assertEquals("https://example.com/event", inner.getStringExtra(Intent.EXTRA_TEXT));

        TaltatorSdkUnityBridge.share(game, "{\"structType\":\"image\",\"imageData\":\"content://media/1\"}");
        assertEquals(Uri.parse("content://media/1"), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        TaltatorSdkUnityBridge.share(game, "{\"structType\":\"image\",\"imageData\":\"/sdcard/shot.png\"}");
        assertEquals(Uri.parse("file:///sdcard/shot.png"), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        // An unknown type and bad JSON start no chooser. A single null check covers both, because
        // sharedIntent would return the intent if either call had started an activity.
        TaltatorSdkUnityBridge.share(game, "{\"structType\":\"video\"}");
        TaltatorSdkUnityBridge.share(game, "not json");
        assertNull(sharedIntent());

        TaltatorSdkUnityBridge.systemShare(game, "join me", "/sdcard/shot.png");
        inner = sharedIntent();
        assertEquals("join me", inner.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", inner.getType());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storeReviewOpensStorePageAndCrashTestThrows() {
        TaltatorSdkUnityBridge.requestStoreReview(game);
        assertEquals("market://details?id=com.DalroVia.Arknights", shadowOf(game).getNextStartedActivity().getDataString());
        // crashTest must throw its RuntimeException on the calling thread for assertThrows to see
        // it.
        assertThrows(RuntimeException.class, () -> TaltatorSdkUnityBridge.crashTest(game));
    }

    @Test
    public void networkTestShowsMeasuredPing() throws Exception {
        init("En");
        // The host is measured and the result shown in an AlertDialog, which can take several
        // seconds, hence the 10000 ms wait.
        TaltatorSdkUnityBridge.showNetworkTest(game, "http://127.0.0.1:18095");
        assertTrue(SdkResults.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("http://127\\.0\\.0\\.1:18095: \\d+\\.\\d ms"));
        // The measurement itself must hit the server root, which is recorded as "/ {}".
        assertTrue(serverGot("/ {}"));
    }
}
