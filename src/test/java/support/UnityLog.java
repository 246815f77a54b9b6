package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the lines that the UnityPlayer stand-in prints ("UnitySendMessage obj method msg")
 * while it is installed; next() runs the main looper while it waits, as the game would.
 */
public class UnityLog extends PrintStream {
    private final PrintStream original;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    private UnityLog(PrintStream original) {
        super(original, true);
        this.original = original;
    }

    public static UnityLog install() {
        UnityLog log = new UnityLog(System.out);
        System.setOut(log);
        return log;
    }

    public void uninstall() {
        System.setOut(original);
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        for (int i = off; i < off + len; i++) {
            if (buf[i] == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                if (text.startsWith("UnitySendMessage ")) {
                    lines.add(text.substring("UnitySendMessage ".length()));
                }
                line.reset();
            } else {
                line.write(buf[i]);
            }
        }
    }

    /** The next message as "obj method msg", or null after timeoutMs. */
    public String next(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = lines.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public void clear() {
        lines.clear();
    }
}
