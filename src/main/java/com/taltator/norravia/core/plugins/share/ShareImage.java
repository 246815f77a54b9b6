package com.taltator.norravia.core.plugins.share;

import android.content.Intent;
import android.net.Uri;

/**
 * An image, given as its path or content URI.
 */
public class ShareImage extends BaseShareContent {
    private final String imageData;

    public ShareImage(String imageData) {
        this.imageData = imageData;
    }

    @Override
    public void fillIntent(Intent intent) {
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageData));
    }
}
