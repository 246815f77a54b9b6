/*
 * Shares an image as a stream. A value with a URI scheme is sent as that URI; a bare path such as
 * /sdcard/a.png is wrapped as a file URI.
 */
package com.taltator.norravia.core.plugins.share;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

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
        Uri uri = Uri.parse(imageData);
        intent.putExtra(Intent.EXTRA_STREAM, uri.getScheme() == null ? Uri.fromFile(new File(imageData)) : uri);
    }
}
