package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Taltator SDK's results as Unity receives them: "norravia_bridge CallBack <json>" messages,
 * read back into maps; waiting runs the main looper, as the game would.
 */
public class SdkResults {
    private static final String PREFIX = "norravia_bridge CallBack ";
    private final UnityLog unity;

    public SdkResults(UnityLog unity) {
        this.unity = unity;
    }

    /** The next result, or null after timeoutMs. */
    public HashMap<String, Object> next(long timeoutMs) throws InterruptedException, JSONException {
        long end = System.currentTimeMillis() + timeoutMs;
        String message;
        while ((message = unity.next(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (message.startsWith(PREFIX)) {
                JSONObject json = new JSONObject(message.substring(PREFIX.length()));
                HashMap<String, Object> result = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    result.put(key, json.get(key));
                }
                return result;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
