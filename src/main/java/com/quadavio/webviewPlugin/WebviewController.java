package com.quadavio.webviewPlugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quadavio.webviewPlugin.base.Constants;

import org.json.JSONObject;

public class WebviewController {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static WebviewController s_instance = new WebviewController();
    /**
     * Replaced on every loadUrl call, so only the listener of the most recent load is kept.
     */
    private WebviewLoadingListener s_WebviewLoadingListener = null;

    public static synchronized WebviewController getInstance() {
        return s_instance;
    }

    /**
     * Created lazily by getWebView and set back to null by clean(); evaluateJSSafely re-checks it
     * for null because clean() may run before a posted script executes.
     */
    private WebView webView = null;



    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.d("HGUniWebview", "title:" + title);
            }
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("HGUniWebview", "加载完成");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("HGUniWebview", "开始加载");
            // The server records this port from a background thread after it starts, so the value
            // sent is whatever WebviewUserData holds when this page begins.
            int port = WebviewUserData.getInstance().getPortNum();
            // Runs for every page start, including redirects, so each new document gets the config
            // object again.
            sendNoticeInfo("port", port);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("HGUniWebview", "加载报错:" + error.getErrorCode());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d("HGUniWebview", "加载报错:");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("HGUniWebview", "加载报错 with responseCode:" + errorResponse.getStatusCode());
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Main-frame requests are never intercepted; only subresource favicon requests get a
            // response with no data stream instead of a network fetch, and returning null lets
            // everything else load normally.
            if (!request.isForMainFrame()) {
                if (request.getUrl().getPath().endsWith("/favicon.ico")) {
                    try {
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This older overload matches "/favicon.ico" anywhere in the lowercased URL and also
            // applies to main-frame loads, which is wider than the path-suffix check for
            // non-main-frame requests above.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The checks run in a fixed order: mailto, tel and sms are handed to other apps
            // whatever the view's alpha is, and only after that does the alpha gate decide between
            // intercepting the link and loading it in place.
            super.shouldOverrideUrlLoading(view, request);

            Log.d("HGUniWebview", "页面内跳转拦截 for request");

            String url = request.getUrl().toString();
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivitySafely(intent);
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivitySafely(intent);
                return true;
            }
            // Unlike mailto and tel, a failure to start the SMS app is caught here and returns
            // false, so the WebView then tries to load the sms: URL itself.
            if (url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    WebviewLoader.getInstance().mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            // WebviewDialog keeps alpha at 0 until loadingFinishWithBusiness sets it to 1. The int
            // cast truncates the value, so 0.0 or 0.5 becomes 0 and the navigation loads in place
            // (for example, redirects during the first load), while only a full 1.0 makes the
            // page's links be intercepted.
            if ((int) view.getAlpha() == 1) {
                //源页面
                Log.d("HGUniWebview", "源页面加载完成 for request:" + url);
                // The message sent is {"code": HG_CALLBACK_TYPE_SCHEME_NOTICE, "msg": {"scheme":
                // url}}. If building it throws, control reaches the return true below, so the link
                // is consumed and no message is sent.
                if (url.startsWith("uniwebview://")) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("scheme", url);

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("code", Constants.HG_CALLBACK_TYPE_SCHEME_NOTICE);
                        jsonObject1.put("msg", jsonObject);
                        WebviewLoader.getInstance().sendUnityMessage(jsonObject1.toString());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other link on the fully shown page is opened by an outside app through
                    // ACTION_VIEW, never inside this WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivitySafely(intent);
                }
                return true;
            } else {
                Log.d("HGUniWebview", "尝试加载源页面 request:" + url);
            }

            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same branch logic as the WebResourceRequest overload, for WebView versions that call
            // the string-based callback.
            super.shouldOverrideUrlLoading(view, url);

            Log.d("HGUniWebview", "页面内跳转拦截 for url:" + url);

            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivitySafely(intent);
                return true;
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivitySafely(intent);
                return true;
            }
            if (url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    WebviewLoader.getInstance().mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            if ((int) view.getAlpha() == 1) {
                //源页面
                Log.d("HGUniWebview", "源页面加载完成 for url:" + url);
                if (url.startsWith("uniwebview://")) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("scheme", url);

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("code", Constants.HG_CALLBACK_TYPE_SCHEME_NOTICE);
                        jsonObject1.put("msg", jsonObject);

                        WebviewLoader.getInstance().sendUnityMessage(jsonObject1.toString());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivitySafely(intent);
                }
                return true;
            } else {
                Log.d("HGUniWebview", "尝试加载源页面 url:" + url);
            }

            return false;
        }
    };

    // a link that no installed app handles is ignored instead of crashing the game
    private void startActivitySafely(Intent intent) {
        // Only ActivityNotFoundException is caught, so a device with no mail or dialer app simply
        // ignores the link; other exceptions still reach the WebView callback.
        try {
            WebviewLoader.getInstance().mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * For key "port" and val 8080, the script becomes
     * (function(){window.HgGameJsBridgeConfig={"port":8080}})(). Each call replaces the whole
     * object, so only the latest key survives.
     */
    private void sendNoticeInfo(String key, int val) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, val);

            String toExec = "(function(){window.HgGameJsBridgeConfig=TARGET_INFO})()";
            toExec = toExec.replace("TARGET_INFO", jsonObject.toString());
            Log.d("HGUniWebview", "send notice info with js:" + toExec);
            evaluateJSSafely(toExec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigates to about:blank and clears history before destroying the view, then nulls the field
     * so the next getWebView call creates a fresh view. WebviewDialog calls it from main-thread
     * code.
     */
    protected void clean() {
        if (webView != null) {
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    protected void evaluateJSSafely(final String javascriptString) {
        // WebView methods must be called on the UI thread, so the script is posted to the main
        // looper and may run after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (webView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(javascriptString, null);
                    } else {
                        // Before KitKat there is no evaluateJavascript, so the script is loaded as
                        // a javascript: URL, adding the prefix only when it is missing.
                        webView.loadUrl(javascriptString.startsWith("javascript:") ? javascriptString : "javascript:" + javascriptString);
                    }
                }

            }
        });
    }

    /**
     * Returns the existing view on repeated calls, and the context is used only on the first call.
     * WebviewDialog relies on this when it calls the method many times for the same view.
     */
    public WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            // transparent white
            webView.setBackgroundColor(0x00FFFFFF);
            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(webViewClient);

            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposes a WebviewInterface object to page scripts under the global name HGSDK.
            webView.addJavascriptInterface(new WebviewInterface(context), "HGSDK");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks HTTP subresources on HTTPS pages.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
        }

       return webView;
    }

    public WebviewLoadingListener getWebviewLoadingListener() {
        return s_WebviewLoadingListener;
    }

    /**
     * getWebView must have run first, because this dereferences the field directly. The listener
     * is stored before the load starts so that callbacks fired during loading find it.
     */
    protected void loadUrl(String url, WebviewLoadingListener listener) {
        s_WebviewLoadingListener = listener;
        webView.loadUrl(url);
    }


}
