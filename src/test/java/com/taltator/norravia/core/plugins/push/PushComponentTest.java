/*
 * Tests how push notification clicks are delivered to the game and acknowledged. A click intent
 * carries pid, notification_id and extend_msg. A valid click is cached in SdkConfig, and written
 * to shared preferences, until the server records a /push/callback with status 2 for it; the entry
 * is then removed. Clicks that arrive before a successful init wait in the cache and are delivered
 * as OnPushNotify by the next successful init, while clicks after init are delivered at once.
 */
package com.taltator.norravia.core.plugins.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;
import support.SdkResults;
import support.SdkTestCase;

@RunWith(RobolectricTestRunner.class)
public class PushComponentTest extends SdkTestCase {
    @Before
    public void emptyPushCache() {
        // Each test starts with no cached clicks.
        SdkConfig.setPushNotifications(new HashMap<>());
    }

    /**
     * The id is passed as a string and must parse as a number for the click to be kept.
     */
    private static Intent push(String pid, String id, String extra) {
        return new Intent().putExtra("pid", pid).putExtra("notification_id", id).putExtra("extend_msg", extra);
    }

    /**
     * Consumes the OnInitNotify whether init succeeded or failed, so later reads see only push
     * results.
     */
    private void init(Activity activity, String area) throws Exception {
        TaltatorSdkUnityBridge.init(activity, "1", area, "pid-1", "");
        assertEquals("OnInitNotify", results.next(5000).get("METHOD"));
    }

    /**
     * Polls up to 5000 ms until the server holds a status 2 callback for the id and the id has
     * left the cache. Both conditions must hold, so removal happens only after acknowledgement.
     */
    private boolean acknowledged(int id) throws InterruptedException {
        return SdkResults.waitFor(() -> server.records().stream().anyMatch(r -> r.startsWith("/push/callback")
                && r.contains("\"notification_id\":" + id) && r.contains("\"status\":2"))
                && !SdkConfig.getPushNotifications().containsKey(id), 5000);
    }

    @Test
    public void clickBeforeInitIsDeliveredByInitAndAcknowledged() throws Exception {
        // The click arrives as the launching intent. Init with the unknown area Cn fails, so
        // onCreate caches the click but posts nothing.
        Activity activity = Robolectric.buildActivity(Activity.class, push("p-1", "42", "gift")).setup().get();
        init(activity, "Cn");
        assertFalse(TaltaTorSDK.isInit());

        TaltatorSdkUnityBridge.onCreate(activity, null);
        assertNull(results.next(300));
        assertEquals("p-1", SdkConfig.getPushNotifications().get(42).getPid());
        // The click is cached under the numeric key 42 and also written to the taltator_sdk_config
        // preferences.
        assertTrue(activity.getSharedPreferences("taltator_sdk_config", 0).getString("push_notifications", "").contains("p-1"));

        // The successful Jp init first reports OnInitNotify, then delivers the cached click.
        init(activity, "Jp");
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnPushNotify", result.get("METHOD"));
        assertEquals("42", result.get("NOTIFICATION_ID"));
        assertEquals("gift", result.get("EXTRA"));
        assertTrue(acknowledged(42));
    }

    @Test
    public void clickAfterInitIsDeliveredAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(activity, "En");
        TaltatorSdkUnityBridge.onNewIntent(activity, push("p-2", "7", "news"));
        HashMap<String, Object> result = results.next(1000);
        assertEquals("7", result.get("NOTIFICATION_ID"));
        assertEquals("news", result.get("EXTRA"));
        assertTrue(acknowledged(7));
    }

    @Test
    public void clicksWithoutPidOrNumericIdAreDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(activity, "En");
        // A click without a pid, and one whose id "eight" is not numeric, are neither reported nor
        // cached.
        TaltatorSdkUnityBridge.onNewIntent(activity, new Intent().putExtra("notification_id", "8"));
        TaltatorSdkUnityBridge.onNewIntent(activity, push("p-3", "eight", ""));
        assertNull(results.next(500));
        assertTrue(SdkConfig.getPushNotifications().isEmpty());
    }

    @Test
    public void recordStaysCachedUntilTheServerEchoesIt() throws Exception {
        // With the server down the callback is never recorded, so the entry added with status 1
        // stays cached.
        server.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaltatorSdkUnityBridge.init(activity, "1", "En", "pid-1", "");
        results.next(5000);
        PushComponent.getInstance().addPush(9, "p-9", 1, "");
        // A fixed 500 ms pause, since the condition never becomes true.
        SdkResults.waitFor(() -> false, 500);
        assertEquals(1, SdkConfig.getPushNotifications().get(9).getStatus());

        // A fresh server on the same port lets the resent cache be echoed, after which the cache
        // empties.
        server = new SdkServer(18095);
        PushComponent.getInstance().onPushCallBack(SdkConfig.getPushNotifications());
        assertTrue(SdkResults.waitFor(() -> SdkConfig.getPushNotifications().isEmpty(), 5000));
    }
}
