/*
 * Launches U8UnityContext with a push-click intent and checks the messages it sends to the game.
 * UnityLog captures them as "(u8sdk_callback) method msg". The class does not use SdkTestCase, so
 * no local server runs. Each test first reads and discards the init message, so that the next read
 * returns the callback under test.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.SdkConfig;
import com.u8.sdk.verify.UToken;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class U8UnityContextTest {
    /**
     * The target object's name plus the space that separates it from the method in each captured
     * line.
     */
    private static final String OBJ = "(u8sdk_callback) ";
    private UnityLog unity;

    /**
     * The push map is emptied and the SDK is initialised before UnityLog is installed. The
     * activity is built only after installing it, so the OnInitSuc printed during setup is
     * captured. The intent's notification_id "5" ends up under key 5 in the push map.
     */
    @Before
    public void startGame() throws Exception {
        SdkConfig.setPushNotifications(new HashMap<>());
        // the Taltator SDK starts uninitialised, as in a new process
        TaltaTorSDK.init(Robolectric.buildActivity(Activity.class).get(), "1", "none", "", "");
        unity = UnityLog.install();
        Intent launch = new Intent().putExtra("pid", "p-1").putExtra("notification_id", "5").putExtra("extend_msg", "gift");
        Robolectric.buildActivity(U8UnityContext.class, launch).setup();
    }

    /**
     * Restores System.out so later tests print normally.
     */
    @After
    public void uninstall() {
        unity.uninstall();
    }

    @Test
    public void launchInitsU8AndHandsThePushClickToTheSdk() throws Exception {
        assertEquals(OBJ + "OnInitSuc init success", unity.next(1000));
        assertEquals("p-1", SdkConfig.getPushNotifications().get(5).getPid());
    }

    /**
     * Each code sends the method at the same index, such as 10 giving "OnPaySuc m3". Code 99 sends
     * nothing within 200 ms.
     */
    @Test
    public void u8ResultsReachUnityByCode() throws Exception {
        unity.next(1000);
        int[] codes = {1, 2, 5, 10, 11, 53, 54};
        String[] names = {"OnInitSuc", "OnInitFail", "OnLoginFail", "OnPaySuc", "OnPayFail", "OnSDKError", "OnExtraInfo"};
        for (int i = 0; i < codes.length; i++) {
            U8SDK.getInstance().onResult(codes[i], "m" + i);
            assertEquals(OBJ + names[i] + " m" + i, unity.next(1000));
        }
        U8SDK.getInstance().onResult(99, "unknown");
        assertNull(unity.next(200));
    }

    @Test
    public void loginSwitchAndLogoutReachUnity() throws Exception {
        unity.next(1000);
        U8SDK.getInstance().onLoginResult("{\"uid\":1}");
        assertEquals(OBJ + "OnLoginSuc {\"uid\":1}", unity.next(1000));
        U8SDK.getInstance().onSwitchAccount("{\"uid\":2}");
        assertEquals(OBJ + "OnLoginSuc {\"uid\":2}", unity.next(1000));
        // Without a JSON argument the switch is sent as OnSwitchAccount with an empty message,
        // hence the trailing space.
        U8SDK.getInstance().onSwitchAccount();
        assertEquals(OBJ + "OnSwitchAccount ", unity.next(1000));
        U8SDK.getInstance().onLogout();
        assertEquals(OBJ + "OnLogout ", unity.next(1000));
    }

    @Test
    public void authResultReportsUserOnlyOnSuccess() throws Exception {
        unity.next(1000);
        // A filled token sends isSuc true with the user id, SDK user id, display name and token.
        // An empty token sends only isSuc false and isSwitchAccount false.
        U8SDK.getInstance().onAuthResult(new UToken(7, "sdk-7", "knight", "Knight", "tk"));
        String message = unity.next(1000);
        assertTrue(message, message.startsWith(OBJ + "OnLoginSuc "));
        JSONObject json = new JSONObject(message.substring((OBJ + "OnLoginSuc ").length()));
        assertEquals(true, json.get("isSuc"));
        assertEquals(false, json.get("isSwitchAccount"));
        assertEquals(7, json.get("userID"));
        assertEquals("sdk-7", json.get("sdkUserID"));
        assertEquals("Knight", json.get("sdkUsername"));
        assertEquals("tk", json.get("token"));

        U8SDK.getInstance().onAuthResult(new UToken());
        assertEquals(OBJ + "OnLoginSuc {\"isSuc\":false,\"isSwitchAccount\":false}", unity.next(1000));
    }
}
