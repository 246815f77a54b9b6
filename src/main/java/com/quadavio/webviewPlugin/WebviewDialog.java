/*
 * Shows the shared WebView in a full-screen dialog and controls when it becomes visible. onCreate
 * attaches the view with alpha 0, shows a LoadingDialog, schedules a timeout and starts loading
 * with a listener. If loadingFinishWithBusiness fires first, it cancels the timeout, hides the
 * loader, raises alpha to 1 and reports success. If the timer fires first, waitingHandler reports
 * a timeout and tears everything down. Back presses, the loader's back callback and closeWebview
 * all go through finish(), which destroys the WebView, dismisses the dialog, clears
 * WebviewLoader.isOpen and sends a close message.
 */
package com.quadavio.webviewPlugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.quadavio.webviewPlugin.base.Constants;
import com.quadavio.webviewPlugin.utils.LoadingDialog;
import com.quadavio.webviewPlugin.utils.LoadingDialogCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebviewDialog extends Dialog {
    /**
     * Loaded once in onCreate through WebviewController.loadUrl.
     */
    private final String targetUrl;

    private RelativeLayout bgLayout;

    private Animation enterAnimation;
    private LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler waitingHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.d("HGUniWebview", "loading timeout");
            try {

                JSONObject jsonObject = new JSONObject();
                // A timeout is reported as errorCode 1 with errorStatus 2, while success below
                // uses errorCode 0 with no status.
                jsonObject.put("errorCode", 1);
                jsonObject.put("errorStatus", 2);

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("code", Constants.HG_CALLBACK_TYPE_LOAD_STATUS);
                jsonObject1.put("msg", jsonObject);
                WebviewLoader.getInstance().sendUnityMessage(jsonObject1.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same teardown sequence as finish(), run directly because this handler is already on
            // the main thread.
            WebviewController.getInstance().clean();

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            WebviewDialog.this.dismiss();

            WebviewLoader.getInstance().isOpen = false;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", Constants.HG_CALLBACK_TYPE_WEBVIEW_CLOSE);
                WebviewLoader.getInstance().sendUnityMessage(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The timer thread's task only posts message 1 to waitingHandler; onStop cancels both and sets
     * them to null.
     */
    Timer waitingTimer = new Timer();
    TimerTask waitingTask = new TimerTask() {
        @Override
        public void run() {
            Message message = waitingHandler.obtainMessage(1);
            message.sendToTarget();
        }
    };

    public WebviewDialog(Context context, String targetUrl) {
        // Uses the WebViewTheme style from the plugin's resources.
        super(context, R.style.WebViewTheme);
        this.targetUrl = targetUrl;
    }

    /**
     * Posts to the main looper so that listener callbacks arriving on any thread can close the
     * dialog.
     */
    private void finish() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebviewController.getInstance().clean();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
                WebviewDialog.this.dismiss();

                WebviewLoader.getInstance().isOpen = false;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", Constants.HG_CALLBACK_TYPE_WEBVIEW_CLOSE);
                    WebviewLoader.getInstance().sendUnityMessage(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // getWebView creates a view when none exists, so the first test always passes and the
        // choice depends on canGoBack: go back in page history if possible, otherwise close.
        if (WebviewController.getInstance().getWebView(getContext()) != null &&
                WebviewController.getInstance().getWebView(getContext()).canGoBack()) {
            WebviewController.getInstance().getWebView(getContext()).goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WebviewLayout provides the container found by the Constants.WEB_VIEW_LAYOUT id.
        setContentView(new WebviewLayout(getContext()));
        bgLayout = findViewById(Constants.WEB_VIEW_LAYOUT);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // After an earlier clean() has nulled the shared view, this call builds a fresh WebView
        // for this dialog.
        bgLayout.addView(WebviewController.getInstance().getWebView(getContext()));

        WebviewController.getInstance().getWebView(getContext()).setVisibility(View.INVISIBLE);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter);
        enterAnimation.setFillAfter(true);
        WebviewController.getInstance().getWebView(getContext()).setAnimation(enterAnimation);
        WebviewController.getInstance().getWebView(getContext()).setVisibility(View.INVISIBLE);
        // Alpha 0 hides the page behind the loading dialog and also tells WebviewController's URL
        // handling to load navigations in place until loading finishes.
        WebviewController.getInstance().getWebView(getContext()).setAlpha(0);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        getWindow().setWindowAnimations(R.style.DialogAnimation);

        // api 28 (android p) 及以上尝试适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        loadingDialog = new LoadingDialog(getContext(), new LoadingDialogCallback() {
            @Override
            public void back() {
                finish();
            }
        });
        loadingDialog.show();
        // Timer.schedule takes its delay in milliseconds. onStop nulls the timer, so a dialog
        // created again after onStop skips the timeout.
        if (waitingTimer != null) {
            waitingTimer.schedule(waitingTask, Constants.HG_MAX_WAIT_TIME);
        }

        WebviewController.getInstance().loadUrl(targetUrl, new WebviewLoadingListener() {
            @Override
            public void loadingFinishWithBusiness() {
                Log.d("HGUniWebview", "finish loading with business");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling the timer here stops the timeout path from tearing down a
                        // page that has already loaded.
                        if (waitingTimer != null) {
                            waitingTimer.cancel();
                        }
                        if (waitingTask != null) {
                            waitingTask.cancel();
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            Log.d("HGUniWebview", "dismiss loading dialog");
                            loadingDialog.dismiss();
                        }

                        // The view still has the INVISIBLE set in onCreate. The branch raises
                        // alpha to 1, which starts the enter animation and also switches on link
                        // interception in WebviewController.
                        if (WebviewController.getInstance().getWebView(getContext()).getVisibility() == View.INVISIBLE) {
                            WebviewController.getInstance().getWebView(getContext()).setAlpha(1);
                            if (enterAnimation != null) {
                                enterAnimation.startNow();
                            }
                        }

                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("errorCode", 0);

                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("code", Constants.HG_CALLBACK_TYPE_LOAD_STATUS);
                            jsonObject1.put("msg", jsonObject);
                            WebviewLoader.getInstance().sendUnityMessage(jsonObject1.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void closeWebview() {
                // Lets the page-side listener close the dialog through the same teardown as the
                // back button.
                finish();
            }
        });

    }

    @Override
    protected void onStop() {
        Log.d("HGUniWebview", "on stop");
        super.onStop();

        // Stops a pending timeout from firing after the dialog has stopped; nulling both fields
        // keeps them from being cancelled twice or rescheduled.
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        if (waitingTask != null) {
            waitingTask.cancel();
            waitingTask = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Applies the flags only when focus returns, because the system can reveal the status and
        // navigation bars while the window lacks focus. Before KitKat only the status bar is
        // hidden.
        super.onWindowFocusChanged(hasFocus);

        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        }


        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }


}
