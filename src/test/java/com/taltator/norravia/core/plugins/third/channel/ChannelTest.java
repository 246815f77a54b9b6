/*
 * Tests the Jp and Kr channel checks that run before a pay and the Kr agreement screens, driven as
 * the game would use them. Each test logs in as a guest, calls the channel, launches the screen
 * the SDK starts through Screens and clicks its views. The `pay` callback counts outcomes in
 * `passed`. Assertions read the requests the local server recorded, the results that reach Unity
 * through `results`, and the stored user config.
 */
package com.taltator.norravia.core.plugins.third.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.TaltaTorSDK;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.fragment.AgreementSelectFragment;
import com.taltator.norravia.core.fragment.AgreementViewFragment;
import com.taltator.norravia.core.fragment.BirthdayKRFragment;
import com.taltator.norravia.core.fragment.LoginQuickFragment;
import com.taltator.norravia.core.fragment.TipDialog;
import com.taltator.norravia.core.fragment.TipErrorFragment;
import com.taltator.norravia.core.model.AgreementVersion;
import com.taltator.norravia.core.net.CallBack;
import com.taltator.norravia.core.net.ResponseMod;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import support.Screens;
import support.SdkResults;
import support.SdkTestCase;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends SdkTestCase {
    /**
     * Success adds 1 and failure adds 100, so one number shows both: 2 means two passes and no
     * failure, and 100 means one failure and no pass.
     */
    private final AtomicInteger passed = new AtomicInteger();
    private final CallBack<HashMap<String, Object>> pay = new CallBack<HashMap<String, Object>>() {
        @Override
        public void onSuccess(ResponseMod<HashMap<String, Object>> responseMod) {
            passed.incrementAndGet();
        }

        @Override
        public void onFail(ResponseMod<HashMap<String, Object>> responseMod) {
            passed.addAndGet(100);
        }
    };

    /**
     * Consumes the OnLoginNotify result here so that a later results.next returns the pay or
     * agreement result rather than the login. SdkTestCase.init has already consumed the init
     * result, expecting R_CODE 0.
     */
    private void initAndLogin(String area) throws Exception {
        init(area);
        new BaseThirdChannel(game).userLogin(BaseThirdChannel.LOGIN_TYPE_GUEST, "key-" + area, "", "", "", 1);
        assertEquals("OnLoginNotify", results.next(5000).get("METHOD"));
    }

    /**
     * The month is lowered by one because DatePickerDialog months count from zero, so 15 March
     * 2001 is set as (2001, 2, 15). Idling the looper after the positive click lets the label take
     * the picked date before callers read it.
     */
    private static DatePickerDialog pickBirthday(Activity screen, LocalDate date) throws InterruptedException {
        screen.findViewById(R.id.tv_birthday).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) dialog).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return (DatePickerDialog) dialog;
    }

    private static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString();
    }

    /**
     * A first beforePay opens the birthday screen. Once a date is sent, a second beforePay passes
     * at once with no screen.
     */
    @Test
    public void jpBirthdayStepSendsThePickedDate() throws Exception {
        initAndLogin("Jp");
        new ThirdChannelJp(game).beforePay("extra-1", pay);
        ActivityController<? extends Activity> screen = Screens.launchNext();
        assertTrue(Screens.top(screen.get()) instanceof BirthdayKRFragment);

        screen.get().findViewById(R.id.btn_confirm).performClick();
        // The condition is never true, so this idles the looper for the full 300 ms and returns
        // false; it serves only as a pause so that a request could have reached the server.
        SdkResults.waitFor(() -> false, 300);
        assertTrue(server.records().stream().noneMatch(r -> r.startsWith("/user/birthday")));

        pickBirthday(screen.get(), LocalDate.of(2001, 3, 15));
        // SdkTestCase sets the default locale to English, which gives month/day/year here.
        assertEquals("03/15/2001", label(screen.get()));
        screen.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(SdkResults.waitFor(() -> passed.get() == 1, 5000));
        // The user config keeps the birthday as year, month and day digits: 2001-03-15 becomes
        // "20010315".
        assertEquals("20010315", UserConfig.getCurrentUser().birth);
        assertTrue(screen.get().isFinishing());

        // The birthday is now known, so the callback runs straight away and `passed` goes from 1
        // to 2 without a new screen.
        new ThirdChannelJp(game).beforePay("extra-2", pay);
        assertEquals(2, passed.get());
        assertNull(Screens.launchNext());
    }

    /**
     * Each case sets the default locale and then picks the same date again on the same screen, so
     * the label is rebuilt in that locale. Ko and ja put the year first with their own separators,
     * fr and de give day/month/year, and es gives an empty label. SdkTestCase restores English
     * after the test.
     */
    @Test
    public void jpBirthdayLabelFollowsTheLanguage() throws Exception {
        initAndLogin("Jp");
        new ThirdChannelJp(game).beforePay("extra-1", pay);
        Activity screen = Screens.launchNext().get();
        String[][] cases = {{"ko", "2001년03월15일"}, {"ja", "2001年03月15日"}, {"fr", "15/03/2001"}, {"de", "15/03/2001"}, {"es", ""}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0]));
            pickBirthday(screen, LocalDate.of(2001, 3, 15));
            assertEquals(c[0], c[1], label(screen));
        }
    }

    @Test
    public void jpRefusedBirthdayShowsErrorPageWhoseCloseReportsThePay() throws Exception {
        initAndLogin("Jp");
        new ThirdChannelJp(game).beforePay("extra-1", pay);
        ActivityController<? extends Activity> screen = Screens.launchNext();
        // A date one year back is turned down, and the test expects the error page with code
        // 100133.
        pickBirthday(screen.get(), LocalDate.now().minusYears(1));
        screen.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(SdkResults.waitFor(() -> Screens.top(screen.get()) instanceof TipErrorFragment, 5000));
        assertEquals("100133", ((TextView) screen.get().findViewById(R.id.tv_error_code)).getText().toString());

        // Closing the error page reports the refusal as OnPayNotify with the extra data and an
        // empty order id. The pay callback is never called, so `passed` stays 0.
        screen.get().findViewById(R.id.btn_confirm).performClick();
        HashMap<String, Object> result = results.next(1000);
        assertEquals("OnPayNotify", result.get("METHOD"));
        assertEquals(100133, result.get("R_CODE"));
        assertEquals("extra-1", result.get("EXTRA_DATA"));
        assertEquals("", result.get("ORDER_ID"));
        assertEquals(0, passed.get());
        assertTrue(screen.get().isFinishing());
    }

    /**
     * The close icon of the birthday screen signs the user out. The quick-login page takes its
     * place, and both the user cache and the local guest are gone.
     */
    @Test
    public void jpBirthdayCloseSignsOutToQuickLogin() throws Exception {
        initAndLogin("Jp");
        new ThirdChannelJp(game).beforePay("extra-1", pay);
        Activity screen = Screens.launchNext().get();
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(Screens.top(screen) instanceof LoginQuickFragment);
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(game));
        assertEquals(null, UserConfig.getLocalGuest());
    }

    @Test
    public void jpBirthdaySkippedWhenRechargeLimitIsOff() throws Exception {
        // The server is told to switch the recharge limit off before login. beforePay then
        // succeeds at once and no activity is started.
        server.setRechargeLimit(false);
        initAndLogin("Jp");
        new ThirdChannelJp(game).beforePay("extra-1", pay);
        assertEquals(1, passed.get());
        assertNull(Screens.launchNext());
    }

    /**
     * Cancelling the minors agreement reports 200340 and does not accept it, so the next beforePay
     * asks again. After the agree button is pressed, the third call passes without a screen.
     */
    @Test
    public void krMinorsAgreementIsAskedUntilAccepted() throws Exception {
        initAndLogin("Kr");
        new ThirdChannelKr(game).beforePay("extra-1", pay);
        Activity screen = Screens.launchNext().get();
        assertEquals("minors_shop_agreement", ((AgreementViewFragment) Screens.top(screen)).getAgreementType());
        screen.findViewById(R.id.btn_cancel).performClick();
        HashMap<String, Object> result = results.next(1000);
        assertEquals(200340, result.get("R_CODE"));
        assertEquals("extra-1", result.get("EXTRA_DATA"));
        assertEquals(0, passed.get());

        new ThirdChannelKr(game).beforePay("extra-2", pay);
        screen = Screens.launchNext().get();
        screen.findViewById(R.id.btn_agree).performClick();
        assertEquals(1, passed.get());
        new ThirdChannelKr(game).beforePay("extra-3", pay);
        assertEquals(2, passed.get());
        assertNull(Screens.launchNext());
    }

    @Test
    public void krAgreementUpdatesShowOneOrBothOrNone() throws Exception {
        initAndLogin("Kr");
        // Opens the login activity, which then hosts the agreement fragments shown below.
        TaltatorSdkUnityBridge.login(game);
        Activity login = Screens.launchNext().get();
        AtomicInteger next = new AtomicInteger();
        AgreementVersion version = new AgreementVersion();
        version.user_agreement = 1;
        version.credit_investigation = 1;

        // With both versions at 1, a selection page lists two agreements, and agreeing runs `next`
        // once.
        new ThirdChannelKr(login).showAgreement(version, next::incrementAndGet);
        assertTrue(Screens.top(login) instanceof AgreementSelectFragment);
        assertEquals(2, ((LinearLayout) login.findViewById(R.id.ll_agreements)).getChildCount());
        login.findViewById(R.id.btn_agree).performClick();
        assertEquals(1, next.get());

        // Once only the credit_investigation version changes, that single agreement is shown.
        // Cancelling it returns to quick login without running `next`.
        version.credit_investigation = 2;
        new ThirdChannelKr(login).showAgreement(version, next::incrementAndGet);
        assertEquals("credit_investigation", ((AgreementViewFragment) Screens.top(login)).getAgreementType());
        login.findViewById(R.id.btn_cancel).performClick();
        assertTrue(Screens.top(login) instanceof LoginQuickFragment);
        assertEquals(1, next.get());

        // With the versions back to those agreed in the first step, `next` runs straight away,
        // taking the count to 2.
        version.credit_investigation = 1;
        new ThirdChannelKr(login).showAgreement(version, next::incrementAndGet);
        assertEquals(2, next.get());
    }

    /**
     * Nobody is logged in here. The Kr guest login with a new key and a last argument of 0 asks
     * through a TipDialog showing text_new_guest.
     */
    @Test
    public void krBindFailCancelEndsTheLogin() throws Exception {
        init("Kr");
        new ThirdChannelKr(game).userLogin(BaseThirdChannel.LOGIN_TYPE_GUEST, "new-key", "", "", "", 0);
        // The dialog appears only after the server answers, so the looper is polled until it is
        // the latest dialog.
        assertTrue(SdkResults.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.text_new_guest), ((TextView) dialog.findViewById(R.id.tv_tip_text)).getText().toString());
        // The left button ends the login with 100131, dismisses the dialog and leaves no user
        // cache.
        dialog.findViewById(R.id.btn_left).performClick();
        HashMap<String, Object> result = results.next(1000);
        assertEquals(100131, result.get("R_CODE"));
        assertFalse(dialog.isShowing());
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(game));
    }
}
