/*
 * Shares a link as plain text in EXTRA_TEXT, so the receiving app gets the URL string itself.
 */
package com.taltator.norravia.core.plugins.share;

import android.content.Intent;

/**
 * A web page link.
 */
public class ShareUrl extends BaseShareContent {
    private final String webpageUrl;

    public ShareUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public void fillIntent(Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webpageUrl);
    }
}
