package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.norravia.core.TaltaTorSDK;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Taltator SDK's result maps, as the callback of TaltaTorSDK.setCallBack receives them;
 * waiting runs the main looper, as the game would.
 */
public class SdkResults implements TaltaTorSDK.SdkCallBack {
    private final LinkedBlockingQueue<HashMap<String, Object>> results = new LinkedBlockingQueue<>();

    @Override
    public void onCallBack(HashMap<String, Object> result) {
        results.add(result);
    }

    /** The next result, or null after timeoutMs. */
    public HashMap<String, Object> next(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            HashMap<String, Object> result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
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
