/*
 * Callbacks for a successful version load and for closing the webview.
 */
package com.quadavio.webviewPlugin;

public interface  WebviewLoadingListener {
    void loadingFinishWithBusiness();

    void closeWebview();



}
