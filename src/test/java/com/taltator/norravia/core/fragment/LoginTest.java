/*
 * Drives the login screens end to end. Each test opens LoginActivity through the bridge, clicks
 * views and dialog buttons, and reads the OnLoginNotify result from the queue. Screens.launchNext
 * builds the activity the SDK started, and Screens.top returns its top fragment, which shows which
 * login path was chosen. TipDialog prompts are awaited with waitTipDialog and answered through
 * their left or right button. The close result 100132 is read only after
 * Screens.destroyIfFinishing has torn the screen down.
 */
package com.taltator.norravia.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.SdkConfig;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.plugins.third.channel.ThirdChannelJp;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Screens;
import support.SdkResults;
import support.SdkTestCase;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestCase {

    /**
     * Calls login and asserts the next started activity is LoginActivity. It returns the
     * controller so tests can reach that screen's views and fragments.
     */
    private ActivityController<? extends Activity> openLogin() throws Exception {
        TaltatorSdkUnityBridge.login(game);
        ActivityController<? extends Activity> login = Screens.launchNext();
        assertTrue(login.get() instanceof LoginActivity);
        return login;
    }

    /**
     * Polls up to 5000 ms for a showing TipDialog. On timeout it still returns the latest dialog,
     * so a missing prompt fails at the cast or at its later use.
     */
    static TipDialog waitTipDialog() throws InterruptedException {
        SdkResults.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (TipDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The id must name a TextView inside the dialog, or the cast fails.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Quick login as a new guest, answering the bind-fail question with its right button. */
    private HashMap<String, Object> guestLogin(ActivityController<? extends Activity> login) throws Exception {
        login.get().findViewById(R.id.btn_guest_login).performClick();
        waitTipDialog().findViewById(R.id.btn_right).performClick();
        // Returns null if no result arrives within 5000 ms.
        return results.next(5000);
    }

    @Test
    public void newGuestLoginGoesThroughBindFailCreateAndAgreement() throws Exception {
        // Agreement version 2 makes the user agreement count as updated, so a new guest must agree
        // before the login is reported.
        server.setAgreementVersion("user_agreement", 2);
        init("Jp");
        ActivityController<? extends Activity> login = openLogin();
        // With no cached user, the quick-login fragment is shown first.
        assertTrue(Screens.top(login.get()) instanceof LoginQuickFragment);

        login.get().findViewById(R.id.btn_guest_login).performClick();
        TipDialog dialog = waitTipDialog();
        // The prompt text and the give-up left button identify the bind-fail question. Its right
        // button goes on to create the guest.
        assertEquals(game.getString(R.string.text_switch_account_unbind_uid), text(dialog, R.id.tv_tip_text));
        assertEquals(game.getString(R.string.give_up), text(dialog, R.id.btn_left));
        dialog.findViewById(R.id.btn_right).performClick();

        // The agreement page is pushed only after the guest is created, so the test polls for it.
        assertTrue(SdkResults.waitFor(() -> Screens.top(login.get()) instanceof AgreementViewFragment, 5000));
        assertEquals("user_agreement", ((AgreementViewFragment) Screens.top(login.get())).getAgreementType());
        login.get().findViewById(R.id.btn_agree).performClick();

        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnLoginNotify", result.get("METHOD"));
        assertEquals(0, result.get("R_CODE"));
        assertEquals(UserConfig.getCurrentUser().loginUid, result.get("UID"));
        assertFalse(((String) result.get("TOKEN")).isEmpty());
        // Once the screen is destroyed, no second result may follow, which is checked with a short
        // 200 ms wait.
        Screens.destroyIfFinishing(login);
        assertNull(results.next(200));
        assertTrue(TaltatorSdkUnityBridge.checkUserCacheExist(game));
        // After agreeing, the stored agreement no longer counts as updated against the app config.
        assertFalse(SdkConfig.isUserAgreementUpdate(SdkConfig.getAppConfig().AGREEMENT));
    }

    @Test
    public void cachedUserLogsInAutomaticallyWithWelcome() throws Exception {
        init("En");
        // A first guest login caches the user, so reopening the screen takes the automatic path.
        guestLogin(openLogin());
        String uid = UserConfig.getCurrentUser().loginUid;

        ActivityController<? extends Activity> login = openLogin();
        assertTrue(Screens.top(login.get()) instanceof LoginAutoFragment);
        TextView name = login.get().findViewById(R.id.tv_login_name);
        // The welcome name is filled in only after the user detail arrives. In English it reads
        // "Welcome,Guest ID:<uid>!" with the guest icon.
        assertTrue(SdkResults.waitFor(() -> name.getText().length() > 0, 5000));
        assertEquals("Welcome,Guest ID:" + uid + "!", name.getText().toString());
        ImageView logo = login.get().findViewById(R.id.iv_login_logo);
        assertEquals(R.drawable.icon_guest, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // No result is posted while the welcome shows. It comes only after the main looper is
        // advanced by 2 seconds, so the automatic login waits on a main-thread delay no longer
        // than that.
        assertNull(results.next(100));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HashMap<String, Object> result = results.next(1000);
        assertEquals(0, result.get("R_CODE"));
        assertEquals(uid, result.get("UID"));

        // left before the user detail arrives
        int requests = server.records().size();
        // LoginActivity is built by hand from the started intent and finished at once, so the
        // screen is gone before the detail request answers.
        TaltatorSdkUnityBridge.login(game);
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).create().start();
        left.get().finish();
        left.stop().destroy();
        // A new request shows the detail call went out. The 300 ms sleep lets its answer reach the
        // closed screen, which must still report 100132.
        assertTrue(SdkResults.waitFor(() -> server.records().size() > requests, 5000));
        Thread.sleep(300);
        assertEquals(100132, results.next(1000).get("R_CODE"));
    }

    @Test
    public void refusedDetailKeepsTheScreenAndAccountWelcomePutsNameFirstOutsideJaAndEn() throws Exception {
        init("Tw");
        // A cached transcode user with a stale token makes the detail request fail with 100120.
        // The code appears as a toast ending "(100120)", while the screen stays open and nothing
        // is reported.
        UserConfig stale = new UserConfig();
        stale.loginUid = "1";
        stale.loginToken = "stale";
        stale.loginPlatform = "transcode";
        stale.save();
        ActivityController<? extends Activity> login = openLogin();
        assertTrue(SdkResults.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(100120)"));
        assertFalse(login.get().isFinishing());
        assertNull(results.next(100));
        // Only finishing the screen, then destroying it, reports 100132.
        login.get().finish();
        Screens.destroyIfFinishing(login);
        assertEquals(100132, results.next(1000).get("R_CODE"));

        // A transcode login, confirmed at its prompt, produces a non-guest account for the welcome
        // check that follows.
        new ThirdChannelJp(game).transcodeLogin("code-1", "");
        waitTipDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(0, results.next(5000).get("R_CODE"));
        UserConfig user = UserConfig.getCurrentUser();
        assertFalse(user.isGuestUser());

        // Under a Korean default locale, outside ja and en, the welcome puts the pass name first
        // as "<name>,<welcome>!". The Tw area also shows its own logo.
        Locale.setDefault(Locale.KOREAN);
        login = openLogin();
        TextView name = login.get().findViewById(R.id.tv_login_name);
        assertTrue(SdkResults.waitFor(() -> name.getText().length() > 0, 5000));
        assertEquals(user.taltatorPassName + "," + game.getString(R.string.welcome) + "!", name.getText().toString());
        ImageView logo = login.get().findViewById(R.id.iv_login_logo);
        assertEquals(R.drawable.icon_taltator_tw, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingTheLoginScreenReports100132() throws Exception {
        init("En");
        ActivityController<? extends Activity> login = openLogin();
        // Back finishes the login screen. OnLoginNotify with 100132 and its standard message
        // arrives once the screen is destroyed.
        login.get().onBackPressed();
        Screens.destroyIfFinishing(login);
        HashMap<String, Object> result = results.next(1000);
        assertEquals("OnLoginNotify", result.get("METHOD"));
        assertEquals(100132, result.get("R_CODE"));
        assertEquals(TaltaTorSDK.queryErrorMsg(game, 100132), result.get("R_MSG"));
    }

    @Test
    public void switchAccountSignsOutAndLogsInAnotherGuest() throws Exception {
        init("En");
        guestLogin(openLogin());
        String first = UserConfig.getCurrentUser().loginUid;

        // showSwitchAccount clears the cached user at once and opens the quick-login screen, so
        // the next guest login must get a different uid.
        TaltatorSdkUnityBridge.showSwitchAccount(game);
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(game));
        ActivityController<? extends Activity> login = Screens.launchNext();
        assertTrue(Screens.top(login.get()) instanceof LoginQuickFragment);
        HashMap<String, Object> result = guestLogin(login);
        assertEquals(0, result.get("R_CODE"));
        assertNotEquals(first, result.get("UID"));
    }

    @Test
    public void showAgreementShowsTheGivenAgreementsAndReportsOnBackOrClose() throws Exception {
        init("En");
        // An empty list or bad JSON shows no screen and reports OnAgreementNotify within 100 ms.
        TaltatorSdkUnityBridge.showAgreement(game, "[]");
        assertEquals("OnAgreementNotify", results.next(100).get("METHOD"));
        TaltatorSdkUnityBridge.showAgreement(game, "not json");
        assertEquals("OnAgreementNotify", results.next(100).get("METHOD"));

        // A single type goes straight to the view fragment, which loads <server>/agreement/<type>
        // with the agree buttons hidden. Back reports code 0 and finishes the screen.
        TaltatorSdkUnityBridge.showAgreement(game, "[\"user_agreement\"]");
        ActivityController<? extends Activity> screen = Screens.launchNext();
        AgreementViewFragment view = (AgreementViewFragment) Screens.top(screen.get());
        assertEquals("user_agreement", view.getAgreementType());
        assertEquals("http://127.0.0.1:18095/agreement/user_agreement",
                shadowOf((android.webkit.WebView) screen.get().findViewById(R.id.wv_agreement)).getLastLoadedUrl());
        assertFalse(screen.get().findViewById(R.id.ll_buttons).isShown());
        screen.get().onBackPressed();
        assertEquals(0, results.next(1000).get("R_CODE"));
        assertTrue(screen.get().isFinishing());

        // Two types open a selection list with one row per type. The second row opens
        // privacy_agreement, back returns to the list, and the close icon reports.
        TaltatorSdkUnityBridge.showAgreement(game, "[\"user_agreement\",\"privacy_agreement\"]");
        screen = Screens.launchNext();
        assertTrue(Screens.top(screen.get()) instanceof AgreementSelectFragment);
        LinearLayout rows = screen.get().findViewById(R.id.ll_agreements);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals("privacy_agreement", ((AgreementViewFragment) Screens.top(screen.get())).getAgreementType());
        screen.get().onBackPressed();
        assertTrue(Screens.top(screen.get()) instanceof AgreementSelectFragment);
        screen.get().findViewById(R.id.iv_close).performClick();
        assertEquals("OnAgreementNotify", results.next(1000).get("METHOD"));
    }
}
