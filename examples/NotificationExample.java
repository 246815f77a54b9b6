/*
 * Takes the notification SDK through one full cycle against a local notification server on port
 * 18090. It calls init, subscribes with a blocking queue as the listener, waits until the server
 * reports the subscriber, publishes one message and waits for it to arrive, then unsubscribes.
 * Each step's result is printed.
 */
import com.quadavio.notification.NotificationSDK;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NotificationServer;

/**
 * Example (README): the notification SDK against the stand-in server on loopback (the "prod"
 * setting of sdk_url.properties): init, subscribe, one published notification arriving,
 * unsubscribe. Run: mvn -q test -Dtest=NotificationExample
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

    @Test
    public void run() throws Exception {
        NotificationServer server = NotificationServer.launch(18090);
        try {
            NotificationSDK sdk = NotificationSDK.getInstance();
            System.out.println("init: " + sdk.init(RuntimeEnvironment.getApplication(), "sg"));
            // Listener deliveries are collected here, so the test thread can block on poll until
            // one arrives.
            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
            HashMap<String, Object> filter = new HashMap<>();
            filter.put("tag", "ALL");
            System.out.println("subscribe: " + sdk.subscribe("game", "mail", filter, 1, "player-token", received::add));
            // Polls at most 250 × 20 ms = 5 s for the server to list "gamemail" as subscribed, so
            // the publish below is not sent before the subscription is in place.
            for (int i = 0; i < 250 && !server.hasSubscriber("gamemail"); i++) {
                Thread.sleep(20);
            }
            server.publish("game", "mail", "{\"title\":\"Welcome back\"}");
            // poll returns null after 5 s with nothing received, which prints as "received: null".
            System.out.println("received: " + received.poll(5, TimeUnit.SECONDS));
            System.out.println("unsubscribe: " + sdk.unSubscribe("game", "mail"));
            // The pause gives the unsubscribe time to reach the server before the finally block
            // stops it.
            Thread.sleep(300);
        } finally {
            server.stop();
        }
    }
}
