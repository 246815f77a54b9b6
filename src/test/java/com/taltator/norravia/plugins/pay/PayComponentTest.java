/*
 * Each test calls one bridge entry point and checks what comes back. For pays, the test reads the
 * OnPayNotify result and, through lastRecord, the request body the local server recorded. For web
 * pages, it launches the started activity and reads the page's title and the URL its WebView
 * loaded. Order ids count up within a test from ORD000001, so their order follows the order of the
 * calls.
 */
package com.taltator.norravia.plugins.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.taltator.norravia.core.R;
import com.taltator.norravia.core.config.UserConfig;
import com.taltator.norravia.core.fragment.WebPageFragment;
import com.taltator.norravia.core.plugins.third.BaseThirdChannel;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Screens;
import support.SdkTestCase;

/**
 * Pay, products and web pages as Unity calls them through TaltatorSdkUnityBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PayComponentTest extends SdkTestCase {

    /**
     * Consumes the login result so that nextPay sees the pay result next.
     */
    private void initAndLogin(String area) throws Exception {
        init(area);
        new BaseThirdChannel(game).userLogin(BaseThirdChannel.LOGIN_TYPE_GUEST, "key-" + area, "", "", "", 1);
        assertEquals("OnLoginNotify", results.next(5000).get("METHOD"));
    }

    /**
     * Waits up to 5 s for the next result and asserts it is a pay result before returning it.
     */
    private HashMap<String, Object> nextPay() throws Exception {
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnPayNotify", result.get("METHOD"));
        return result;
    }

    /**
     * Scans every record and keeps the last one matching the path, so it returns the newest
     * request to that path, or null if there was none. After two /order/online calls, it gives the
     * second.
     */
    private String lastRecord(String path) {
        String last = null;
        for (String record : server.records()) {
            if (record.startsWith(path)) {
                last = record;
            }
        }
        return last;
    }

    @Test
    public void payCreatesTheOrderAndReportsItUnpaid() throws Exception {
        initAndLogin("En");
        TaltatorSdkUnityBridge.pay(game, "gem_60", "s1", "x1");
        HashMap<String, Object> result = nextPay();
        // The order is created, and the result reports CODE_UNPAID with the created order's id.
        assertEquals(PayComponent.CODE_UNPAID, result.get("R_CODE"));
        assertEquals("The purchase was not paid.", result.get("R_MSG"));
        assertEquals("x1", result.get("EXTRA_DATA"));
        assertEquals("ORD000001", result.get("ORDER_ID"));
        String order = lastRecord("/order/create");
        assertTrue(order, order.contains("\"product_id\":\"gem_60\"") && order.contains("\"server_tag\":\"s1\""));
    }

    /**
     * Without a login the server refuses the order with 100120. The extra data still comes back,
     * with an empty order id.
     */
    @Test
    public void payWithoutLoginIsRefusedByTheServer() throws Exception {
        init("En");
        TaltatorSdkUnityBridge.pay(game, "gem_60", "s1", "x4");
        HashMap<String, Object> result = nextPay();
        assertEquals(100120, result.get("R_CODE"));
        assertEquals("x4", result.get("EXTRA_DATA"));
        assertEquals("", result.get("ORDER_ID"));
    }

    @Test
    public void onlinePaysCarryTheirValuesAndReportUnpaidOrders() throws Exception {
        initAndLogin("En");
        // The payment term day (3), expiry (20261231), price and product name of this overload all
        // appear in the /order/online body.
        TaltatorSdkUnityBridge.pay(game, "pack", "Starter pack", 4.99, "https://game.example/notify", "x5", 3, 20261231);
        HashMap<String, Object> result = nextPay();
        assertEquals(PayComponent.CODE_UNPAID, result.get("R_CODE"));
        assertEquals("ORD000001", result.get("ORDER_ID"));
        String order = lastRecord("/order/online");
        assertTrue(order, order.contains("\"payment_term_day\":3") && order.contains("\"payment_expiry\":20261231")
                && order.contains("\"price\":4.99") && order.contains("\"product_name\":\"Starter pack\""));

        // The last two arguments 1, 4 are recorded as payment_mode GMO with gmo_method PAYPAY. In
        // the next call, 7, 4 gives payment_mode UNKNOWN.
        TaltatorSdkUnityBridge.onlinePay(game, "pack", "Starter pack", 4.99, "https://game.example/notify", "x6", 1, 4);
        assertEquals("ORD000002", nextPay().get("ORDER_ID"));
        order = lastRecord("/order/online");
        assertTrue(order, order.contains("\"payment_mode\":\"GMO\"") && order.contains("\"gmo_method\":\"PAYPAY\""));
        TaltatorSdkUnityBridge.onlinePay(game, "pack", "Starter pack", 4.99, "https://game.example/notify", "x7", 7, 4);
        assertEquals("ORD000003", nextPay().get("ORDER_ID"));
        assertTrue(lastRecord("/order/online").contains("\"payment_mode\":\"UNKNOWN\""));
    }

    /**
     * No login is needed for a product query. The result carries CODE_STORE_UNAVAILABLE, billing
     * code 3 and an empty SKU_DETAILS array.
     */
    @Test
    public void skuDetailsReportWhatBillingAnswered() throws Exception {
        init("En");
        TaltatorSdkUnityBridge.querySkuDetails(game, "[\"gem_60\",\"gem_120\"]");
        HashMap<String, Object> result = results.next(5000);
        assertEquals("OnSkuDetailsNotify", result.get("METHOD"));
        assertEquals(PayComponent.CODE_STORE_UNAVAILABLE, result.get("R_CODE"));
        assertEquals(3, result.get("BILLING_CODE"));
        assertEquals(0, ((JSONArray) result.get("SKU_DETAILS")).length());
    }

    /**
     * Expects the last started activity to show a WebPageFragment; the cast fails if another
     * fragment is on top.
     */
    private WebPageFragment openPage() throws Exception {
        ActivityController<? extends Activity> screen = Screens.launchNext();
        return (WebPageFragment) Screens.top(screen.get());
    }

    private static String title(WebPageFragment page) {
        return ((TextView) page.requireView().findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The Robolectric shadow gives the last URL loaded in the page's WebView, parsed so that its
     * path and query parameters can be compared.
     */
    private static Uri url(WebPageFragment page) {
        return Uri.parse(shadowOf((WebView) page.requireView().findViewById(R.id.wv_page)).getLastLoadedUrl());
    }

    @Test
    public void webCallsOpenThePageScreenWithTitleAndUrl() throws Exception {
        initAndLogin("En");
        // Kept so that the survey's uid query parameter can be compared with the logged-in user's
        // loginUid.
        UserConfig user = UserConfig.getCurrentUser();
        TaltatorSdkUnityBridge.showWebView(game, "News", "https://example.com/news");
        WebPageFragment page = openPage();
        assertEquals("News", title(page));
        assertEquals("https://example.com/news", url(page).toString());
        // The back icon finishes the page activity.
        page.requireView().findViewById(R.id.iv_back).performClick();
        assertTrue(page.requireActivity().isFinishing());

        // The survey page takes its title from the survey string and carries activity_id,
        // game_uid, notify_url and uid as query parameters.
        TaltatorSdkUnityBridge.showSurvey(game, "a1", "g1", "https://game.example/survey");
        Uri survey = url(page = openPage());
        assertEquals(game.getString(R.string.survey), title(page));
        assertEquals("/survey", survey.getPath());
        assertEquals("a1", survey.getQueryParameter("activity_id"));
        assertEquals("g1", survey.getQueryParameter("game_uid"));
        assertEquals("https://game.example/survey", survey.getQueryParameter("notify_url"));
        assertEquals(user.loginUid, survey.getQueryParameter("uid"));

        TaltatorSdkUnityBridge.showAccountCenter(game);
        assertEquals("/account", url(openPage()).getPath());
        TaltatorSdkUnityBridge.showUserCenter(game, "https://game.example/deleted", "https://game.example/recovered");
        Uri center = url(openPage());
        assertEquals("/user-center", center.getPath());
        assertEquals("https://game.example/recovered", center.getQueryParameter("recovered_notify_url"));
        TaltatorSdkUnityBridge.showAiHelp(game);
        // The help page is loaded from port 18095, the port SdkTestCase gives the local server.
        assertEquals("http://127.0.0.1:18095/help", url(openPage()).toString());
    }
}
