/*
 * One-method hook that LoadingDialog calls after the back key closes it.
 */
package com.quadavio.webviewPlugin.utils;

public interface LoadingDialogCallback {
    void back();
}
