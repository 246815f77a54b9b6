/*
 * Dialog holding a single ProgressBar. The back key may cancel it, but touches outside may not,
 * and after a back-key cancel the optional callback is told.
 */
package com.quadavio.webviewPlugin.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Spinner shown while the announcement loads; the back key closes it and calls back().
 */
public class LoadingDialog extends Dialog {
    private final LoadingDialogCallback callback;

    public LoadingDialog(Context context, LoadingDialogCallback callback) {
        super(context);
        this.callback = callback;
        // Cancelable makes the back key close the dialog; setCanceledOnTouchOutside(false) keeps
        // stray taps from doing so.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is cancelable, super cancels it; the callback runs afterwards and is
        // skipped when none was given.
        super.onBackPressed();
        if (callback != null) {
            callback.back();
        }
    }
}
