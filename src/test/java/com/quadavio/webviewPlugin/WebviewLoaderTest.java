/*
 * Drives WebviewLoader under Robolectric. The tests cover opening a notice dialog with a built URL
 * and a local asset server, the page's ready, close and data messages through the HGSDK bridge,
 * link handling, back navigation, the ready timeout and version checks. A local
 * AnnounceVersionServer holds a version only for the notice path, and UnityLog captures the
 * messages sent to Unity in order, so each test reads them with next. The singletons keep state
 * between tests, so tearDown closes the shown dialogs, cleans the controller and resets isOpen.
 */
package com.quadavio.webviewPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavio.webviewPlugin.tools.AnnounceVersionCache;
import com.quadavio.webviewPlugin.tools.GenerateTargetUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AnnounceVersionServer;
import support.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class WebviewLoaderTest {
    /**
     * The prefix every captured Unity message starts with, ahead of its JSON body.
     */
    private static final String OBJ = "(hgwebview_callback) OnExtraInfo ";

    private Activity activity;
    private AnnounceVersionServer versions;
    private UnityLog unity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        versions = new AnnounceVersionServer(0);
        // Only this path has a version, v3; lookups on other paths find none.
        versions.setVersion("/ann/notice", "v3");
        // Installed before each test and removed in tearDown, so captured messages do not carry
        // over between tests.
        unity = UnityLog.install();
    }

    @After
    public void tearDown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        WebviewController.getInstance().clean();
        // Reset by hand because a test may end while the loader still counts as open, and an open
        // loader ignores the next openWebview.
        WebviewLoader.getInstance().isOpen = false;
        unity.uninstall();
        versions.stop();
    }

    /**
     * Opens with a template URL whose {lang} is filled from param, plus the query a=1 and the
     * fragment top, then idles the main looper. It returns the first visible WebviewDialog, or
     * null if none is showing.
     */
    private WebviewDialog open(String versionPath, String userJson) {
        WebviewLoader.getInstance().openWebview(activity, "notice", "http://127.0.0.1/ann/{lang}/index.html",
                versions.url() + versionPath, "{\"param\":{\"lang\":\"en\"},\"query\":{\"a\":\"1\"},\"fragment\":\"top\"}", userJson);
        // The dialog only appears after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebviewDialog && dialog.isShowing()) {
                return (WebviewDialog) dialog;
            }
        }
        return null;
    }

    private WebView webView() {
        return WebviewController.getInstance().getWebView(activity);
    }

    /**
     * Idles first so any JavaScript queued by the bridge has run before the last evaluated script
     * is read.
     */
    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /**
     * ISO-8859-1 maps each byte to one char, so binary bodies such as the font survive the round
     * trip back to bytes.
     */
    private static String get(int port, String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void openShowsDialogWithBuiltUrlAndLocalServer() throws Exception {
        WebviewDialog dialog = open("/ann/notice", "{\"token\":\"tk\",\"playerInfo\":\"{}\"}");
        assertNotNull(dialog);
        // In the built URL, {lang} becomes en, and ?a=1 and #top are appended.
        assertEquals("http://127.0.0.1/ann/en/index.html?a=1#top", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(WebviewLoader.getInstance().isOpen);
        assertFalse(webView().getSettings().getAllowFileAccess());
        assertFalse(webView().getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());

        // A second open while one is shown is ignored, so the current type stays notice.
        WebviewLoader.getInstance().openWebview(activity, "other", "http://127.0.0.1/x", "", null, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notice", WebviewLoader.getInstance().currentAnnType);

        // The local server starts asynchronously, so its port is polled for up to about one
        // second.
        int port = 0;
        for (int i = 0; i < 100 && port == 0; i++) {
            Thread.sleep(10);
            port = WebviewUserData.getInstance().getPortNum();
        }
        // The root path answers with a fixed greeting; asset paths return the app's asset bytes
        // unchanged.
        assertEquals("Welcome to local server", get(port, "/"));
        byte[] font;
        try (InputStream in = activity.getAssets().open("font/DejaVuSansMono.ttf")) {
            font = in.readAllBytes();
        }
        assertArrayEquals(font, get(port, "/font/DejaVuSansMono.ttf").getBytes(StandardCharsets.ISO_8859_1));

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Starting any page injects a config object that holds the local server's port.
        client.onPageStarted(webView(), "http://127.0.0.1/", null);
        assertEquals("(function(){window.HgGameJsBridgeConfig={\"port\":" + port + "}})()", lastJs());
    }

    @Test
    public void readyWithVersionShowsPageAndCachesVersion() throws Exception {
        open("/ann/notice", "{}");
        WebviewInterface bridge = (WebviewInterface) shadowOf(webView()).getJavascriptInterface("HGSDK");
        // ready reports errorCode 0, stores v3 as both the cached and the opened version for this
        // type, and makes the WebView fully opaque.
        bridge.postMessage("{\"type\":\"ready\"}");
        assertEquals(OBJ + "{\"code\":1,\"msg\":{\"errorCode\":0}}", unity.next(5000));
        assertEquals("v3", WebviewLoader.getInstance().cacheVersionPairs.get("notice"));
        assertEquals("v3", AnnounceVersionCache.getInstance().getOpenVersion(activity, "notice"));
        assertEquals(1f, webView().getAlpha(), 0f);
    }

    @Test
    public void readyWithoutVersionReportsFailureAndCloses() throws Exception {
        WebviewDialog dialog = open("/ann/missing", "{}");
        // A new WebviewInterface instance is enough to post messages to the open page's loader.
        new WebviewInterface(activity).postMessage("{\"type\":\"ready\"}");
        // When the path has no version the result is errorStatus 3, followed by a close with code
        // 3 and the dialog dismissed.
        assertEquals(OBJ + "{\"code\":1,\"msg\":{\"errorCode\":1,\"errorStatus\":3}}", unity.next(5000));
        assertEquals(OBJ + "{\"code\":3}", unity.next(2000));
        assertFalse(dialog.isShowing());
        assertFalse(WebviewLoader.getInstance().isOpen);

        // With the version server stopped the lookup also fails, and the report is the same
        // errorStatus 3.
        versions.stop();
        open("/ann/notice", "{}");
        new WebviewInterface(activity).postMessage("{\"type\":\"ready\"}");
        assertEquals(OBJ + "{\"code\":1,\"msg\":{\"errorCode\":1,\"errorStatus\":3}}", unity.next(5000));
    }

    @Test
    public void closeAndJsCallbacksAnswerThePage() throws Exception {
        // playerInfo is a JSON string inside the user JSON, so it is escaped twice here.
        WebviewDialog dialog = open("/ann/notice", "{\"token\":\"tk\",\"playerInfo\":\"{\\\"uid\\\":7}\"}");
        WebviewInterface bridge = new WebviewInterface(activity);
        bridge.postMessage("{\"type\":\"getPlayerToken\",\"callback\":\"onToken\"}");
        // Data requests are answered by evaluating javascript:name('json'), with the JSON wrapped
        // in single quotes.
        assertEquals("javascript:onToken('{\"token\":\"tk\"}')", lastJs());
        bridge.postMessage("{\"type\":\"getPlayerInfo\",\"callback\":\"onInfo\"}");
        assertEquals("javascript:onInfo('{\"uid\":7}')", lastJs());
        bridge.postMessage("{\"type\":\"getResServerPort\",\"callback\":\"onPort\"}");
        assertEquals("javascript:onPort('{\"port\":" + WebviewUserData.getInstance().getPortNum() + "}')", lastJs());

        // A name with an apostrophe and double quotes tests the escaping: the apostrophe gains a
        // backslash, and the backslash JSON puts before each inner quote is doubled, so the
        // single-quoted literal still holds valid JSON.
        WebviewUserData.getInstance().init(new JSONObject().put("token", "")
                .put("playerInfo", new JSONObject().put("name", "O'Brien \"B\"").toString()).toString());
        bridge.postMessage("{\"type\":\"getPlayerInfo\",\"callback\":\"onInfo\"}");
        assertEquals("javascript:onInfo('{\"name\":\"O\\'Brien \\\\\"B\\\\\"\"}')", lastJs());

        WebviewUserData.getInstance().init("{}");
        bridge.postMessage("{\"type\":\"getPlayerToken\",\"callback\":\"onToken\"}");
        // Without a token or playerInfo, the callback is called with no argument.
        assertEquals("javascript:onToken()", lastJs());
        bridge.postMessage("{\"type\":\"getPlayerInfo\",\"callback\":\"onInfo\"}");
        assertEquals("javascript:onInfo()", lastJs());

        bridge.postMessage("{\"type\":\"close\"}");
        assertEquals(OBJ + "{\"code\":3}", unity.next(2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linksOpenIntentsOrReachUnity() throws Exception {
        open("/ann/notice", "{}");
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        WebView view = webView();

        // Before alpha is set to 1, custom-scheme links are not intercepted. Afterwards a
        // uniwebview link is taken over and forwarded to Unity as code 5, with the link as scheme.
        assertFalse(client.shouldOverrideUrlLoading(view, "uniwebview://action?x=1"));
        view.setAlpha(1);
        assertTrue(client.shouldOverrideUrlLoading(view, "uniwebview://action?x=1"));
        assertEquals(OBJ + "{\"code\":5,\"msg\":{\"scheme\":\"uniwebview:\\/\\/action?x=1\"}}", unity.next(1000));

        // Each link must start an external activity with the matching action and the link as data:
        // mailto maps to SENDTO, tel to DIAL, and sms and https to VIEW.
        String[][] links = {
                {"mailto:help@example.com", Intent.ACTION_SENDTO},
                {"tel:123", Intent.ACTION_DIAL},
                {"sms:123", Intent.ACTION_VIEW},
                {"https://example.com/news", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(view, link[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }

        // With activity checks on, these intents resolve to no app, yet the client still reports
        // the links as handled rather than loading them.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.com"));
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));

        // The favicon request is answered locally with a response, while other resources such as
        // scripts get null and load normally.
        assertNotNull(client.shouldInterceptRequest(view, "https://example.com/favicon.ico"));
        assertNull(client.shouldInterceptRequest(view, "https://example.com/app.js"));
    }

    @Test
    public void backGoesBackInHistoryThenCloses() throws Exception {
        WebviewDialog dialog = open("/ann/notice", "{}");
        // Back first steps back through the WebView's history; only when there is none does it
        // close and report code 3.
        shadowOf(webView()).setCanGoBack(true);
        dialog.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertTrue(dialog.isShowing());

        shadowOf(webView()).setCanGoBack(false);
        dialog.onBackPressed();
        assertEquals(OBJ + "{\"code\":3}", unity.next(2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noReadyWithinTenSecondsTimesOut() throws Exception {
        // With no ready message, nothing arrives for 9 s, then errorStatus 2 within the next 3 s,
        // so the timeout is about 10 s, followed by a close.
        WebviewDialog dialog = open("/ann/notice", "{}");
        assertNull(unity.next(9000));
        assertEquals(OBJ + "{\"code\":1,\"msg\":{\"errorCode\":1,\"errorStatus\":2}}", unity.next(3000));
        assertEquals(OBJ + "{\"code\":3}", unity.next(1000));
        assertFalse(dialog.isShowing());
        assertFalse(WebviewLoader.getInstance().isOpen);
    }

    @Test
    public void versionCheckComparesOpenedVersionWithServer() throws Exception {
        // An opened v2 against server v3 reports hasNewVersion true, an equal v3 reports false,
        // and a path with no version reports errorCode 1 with false.
        AnnounceVersionCache.getInstance().saveOpenVersion(activity, "v2", "notice");
        WebviewLoader.getInstance().checkAnnounceVersion(activity, "notice", versions.url() + "/ann/notice");
        assertEquals(OBJ + "{\"code\":4,\"msg\":{\"errorCode\":0,\"annType\":\"notice\",\"hasNewVersion\":true}}", unity.next(5000));

        AnnounceVersionCache.getInstance().saveOpenVersion(activity, "v3", "notice");
        WebviewLoader.getInstance().checkAnnounceVersion(activity, "notice", versions.url() + "/ann/notice");
        assertEquals(OBJ + "{\"code\":4,\"msg\":{\"errorCode\":0,\"annType\":\"notice\",\"hasNewVersion\":false}}", unity.next(5000));

        WebviewLoader.getInstance().checkAnnounceVersion(activity, "notice", versions.url() + "/ann/missing");
        assertEquals(OBJ + "{\"code\":4,\"msg\":{\"errorCode\":1,\"annType\":\"notice\",\"hasNewVersion\":false}}", unity.next(5000));
    }

    @Test
    public void targetUrlMergesParamQueryAndFragment() {
        // The param fills {lang}, the extra query y=2 is appended after the existing x=1, and the
        // new fragment replaces the old one.
        assertEquals("http://h/a/en/p?x=1&y=2#new", GenerateTargetUrl.getTargetUrl("http://h/a/{lang}/p?x=1#old",
                "{\"param\":{\"lang\":\"en\"},\"query\":{\"y\":\"2\"},\"fragment\":\"new\"}"));
        // A query key that is already present is replaced in place, so x=1 becomes x=9; any # left
        // by the empty fragment is removed before comparing.
        assertEquals("http://h/p?x=9", GenerateTargetUrl.getTargetUrl("http://h/p?x=1",
                "{\"param\":{},\"query\":{\"x\":\"9\"},\"fragment\":\"\"}").replace("#", ""));
        // A null config, or one with an empty query, leaves the URL unchanged.
        assertEquals("http://h/p", GenerateTargetUrl.getTargetUrl("http://h/p", null));
        assertEquals("http://h/p", GenerateTargetUrl.getTargetUrl("http://h/p", "{\"query\":{}}"));
        // A query key without a value, such as debug, stays as it is when another key is appended.
        assertEquals("http://h/p?debug&y=2", GenerateTargetUrl.getTargetUrl("http://h/p?debug", "{\"query\":{\"y\":\"2\"}}"));
    }
}
