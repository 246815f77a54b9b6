/*
 * Shows a blocking progress dialog and error feedback over the activity MyActivityManager reports
 * as current, or swaps in an error fragment. The singleton holds at most one progress dialog, and
 * showProgressView dismisses any earlier one before it creates the next, so repeated calls never
 * stack dialogs.
 */
package com.taltator.norravia.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.taltator.norravia.core.config.MyActivityManager;
import com.taltator.norravia.core.fragment.FragmentOperateManager;
import com.taltator.norravia.core.fragment.TipErrorFragment;

import java.util.HashMap;

/**
 * Progress and error tips over the activity on screen.
 */
public class TipUtil {
    private static final TipUtil instance = new TipUtil();
    private ProgressDialog progressDialog;

    public static TipUtil getInstance() {
        return instance;
    }

    public void showProgressView() {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        // This runs before the activity check, so an old dialog closes even when no new one can be
        // shown.
        dismissProgressView();
        if (activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            // Back presses and outside taps leave it open; only dismissProgressView closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void dismissProgressView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so a stale one is never
        // kept.
        progressDialog = null;
    }

    /**
     * A short message with the code; the screen stays.
     */
    public void showError(int code, String msg) {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // For example, msg "Timeout" with code 504 shows "Timeout (504)".
            Toast.makeText(activity, msg + " (" + code + ")", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An error page (its arguments carry code, message and the result it reports on close).
     */
    public void showError(int code, String msg, HashMap<String, Object> result, TipErrorFragment errorFragment) {
        LogUtil.e("error page " + code + " " + msg + " " + result);
        // Code, message and result are only logged here; what the page shows comes from the
        // fragment as passed in.
        FragmentOperateManager.getInstance().replaceFragment(errorFragment);
    }
}
