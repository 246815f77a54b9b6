package support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import server.SdkServer;

/**
 * The game's activity, the SDK server stand-in on the port of SDKConfigSetting.json and the
 * results that reach Unity, for each test.
 */
public abstract class SdkTestCase {
    protected SdkServer server;
    protected Activity game;
    protected UnityLog unity;
    protected SdkResults results;

    @Before
    public void startServerAndGame() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        server = new SdkServer(18095);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        unity = UnityLog.install();
        results = new SdkResults(unity);
    }

    @After
    public void stopServer() {
        unity.uninstall();
        server.stop();
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Unity initialises the SDK for the area; expects success. */
    protected void init(String area) throws Exception {
        TaltatorSdkUnityBridge.init(game, "1", area, "pid-1", "");
        assertEquals(0, results.next(5000).get("R_CODE"));
    }
}
