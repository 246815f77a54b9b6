/*
 * Exercises the NotificationSDK singleton under Robolectric. The tests cover init's region and
 * repeat checks, the server address chosen per environment, the codes for invalid arguments, and a
 * live round trip against a local NotificationServer. The before-hook cleans the shared SDK and
 * resets its environment, because the singleton keeps its state between tests. The round trip
 * relies on ordering: subscribe, wait until the server sees the subscriber, then publish, while
 * idling the main looper drives the timed heartbeats.
 */
package com.quadavio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quadavio.notification.callback.NotificationMessageCallback;
import com.quadavio.notification.constant.SDKUrl;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationSDKTest {

    private final NotificationSDK sdk = NotificationSDK.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A callback that drops every message, for tests that only check return codes.
     */
    private final NotificationMessageCallback ignore = content -> { };

    @Before
    public void cleanSdk() {
        sdk.clean();
        // An empty environment selects the default address, which environmentSelectsUrlSetting
        // expects first.
        sdk.setEnvironment("");
    }

    @Test
    public void initChecksRegionAndRepeatAndCleanAllowsAgain() {
        // Codes traced here: -100 for a region that is not accepted (us or empty), 0 for sg, and
        // -201 for any second init, whatever its region, until clean.
        assertEquals(-100, sdk.init(context, "us"));
        assertEquals(-100, sdk.init(context, ""));
        assertEquals(0, sdk.init(context, "sg"));
        assertTrue(sdk.getInitStatus());
        assertEquals(-201, sdk.init(context, "cn"));
        sdk.clean();
        assertEquals(0, sdk.init(context, "cn"));
    }

    @Test
    public void environmentSelectsUrlSetting() {
        // The default environment uses local port 18090, the same port the round-trip test's
        // server listens on.
        assertEquals("ws://127.0.0.1:18090/", SDKUrl.getInstance().getRemoteUrl());
        sdk.setEnvironment("test");
        assertEquals("ws://127.0.0.1:18091/", SDKUrl.getInstance().getRemoteUrl());
        // An unknown name falls back to the default, not to the setting chosen last.
        sdk.setEnvironment("unknown");
        assertEquals("ws://127.0.0.1:18090/", SDKUrl.getInstance().getRemoteUrl());
    }

    @Test
    public void subscribeAndUnsubscribeRejectBadInput() {
        HashMap<String, Object> filter = new HashMap<>();
        // Before init every subscribe returns -200, even with a null filter, so the init check
        // comes before the argument checks.
        assertEquals(-200, sdk.subscribe("app", "news", filter, 0, "t", ignore));
        assertEquals(-200, sdk.subscribe("app", "news", null, 0, "t", ignore));
        sdk.init(context, "sg");
        // After init each bad argument has its own code: an empty first name gives -101, a
        // negative number -102, a null token -103, an empty second name -104 and a null callback
        // -105.
        assertEquals(-101, sdk.subscribe("", "news", filter, 0, "t", ignore));
        assertEquals(-102, sdk.subscribe("app", "news", filter, -1, "t", ignore));
        assertEquals(-103, sdk.subscribe("app", "news", filter, 0, null, ignore));
        assertEquals(-104, sdk.subscribe("app", "", filter, 0, "t", ignore));
        assertEquals(-105, sdk.subscribe("app", "news", filter, 0, "t", null));
        assertEquals(-101, sdk.unSubscribe("", "news"));
        assertEquals(-104, sdk.unSubscribe("app", ""));
    }

    @Test
    public void subscribeReceivesEachNotificationOnceUntilUnsubscribed() throws Exception {
        NotificationServer server = NotificationServer.launch(18090);
        try {
            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
            HashMap<String, Object> filter = new HashMap<>();
            filter.put("tag", "ALL");
            assertEquals(0, sdk.init(context, "sg"));
            assertEquals(0, sdk.subscribe("app", "news", filter, 1, "token", received::add));
            // Subscribing to the same pair twice gives -202, and the first subscription keeps
            // receiving.
            assertEquals(-202, sdk.subscribe("app", "news", filter, 1, "token", received::add));
            // The server keys subscribers by the two names joined; for example, app and news give
            // appnews.
            waitFor(server, "appnews", true);

            server.publish("app", "news", "first");
            server.publish("app", "news", "second");
            assertEquals("first", received.poll(5, TimeUnit.SECONDS));
            assertEquals("second", received.poll(5, TimeUnit.SECONDS));
            // Nothing further arrives, so each publish was delivered exactly once.
            assertNull(received.poll(300, TimeUnit.MILLISECONDS));
            // push repeats the contents already delivered, with ids 1 and 2; the empty queue shows
            // that the SDK hands no duplicate to the callback.
            server.push("app", "news", 1, "first");
            server.push("app", "news", 2, "second");
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));

            // Idling the main looper 20 times over about half a second may cause at most one extra
            // ping, so heartbeats are not sent on every looper turn.
            int pings = server.pings();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue(server.pings() <= pings + 1);

            // Unsubscribe returns 0, and the server must drop the key before the next publish is
            // checked.
            assertEquals(0, sdk.unSubscribe("app", "news"));
            waitFor(server, "appnews", false);
            server.publish("app", "news", "third");
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));

            // a heartbeat's pong with nothing to resend, then a new subscription is sent at once
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(300);
            assertEquals(0, sdk.subscribe("app", "mail", filter, 1, "token", received::add));
            waitFor(server, "appmail", true);
        } finally {
            server.stop();
        }
    }

    /**
     * Polls every 20 ms up to 250 times, about five seconds, then asserts, so a timeout fails
     * showing the real state.
     */
    private static void waitFor(NotificationServer server, String key, boolean subscribed) throws InterruptedException {
        for (int i = 0; i < 250 && server.hasSubscriber(key) != subscribed; i++) {
            Thread.sleep(20);
        }
        assertEquals(subscribed, server.hasSubscriber(key));
    }
}
