package com.taltator.norravia.core.plugins.share;

import android.content.Intent;

/**
 * Content that TaltaTorSDK.share hands to the system share sheet.
 */
public abstract class BaseShareContent {

    /**
     * Fills a share (ACTION_SEND) intent with this content.
     */
    public abstract void fillIntent(Intent intent);
}
