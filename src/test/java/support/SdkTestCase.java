package support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltator.norravia.core.TaltaTorSDK;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import server.SdkServer;

/**
 * The game's activity, the SDK server stand-in on the port of SDKConfigSetting.json and the
 * SDK's results, for each test.
 */
public abstract class SdkTestCase {
    protected SdkServer server;
    protected Activity game;
    protected final SdkResults results = new SdkResults();

    @Before
    public void startServerAndGame() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        server = new SdkServer(18095);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TaltaTorSDK.setCallBack(results);
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Initialises the SDK for the area and expects success. */
    protected void init(String area) throws InterruptedException {
        TaltaTorSDK.init(game, "1", area, "pid-1", "");
        assertEquals(0, results.next(5000).get("R_CODE"));
    }
}
