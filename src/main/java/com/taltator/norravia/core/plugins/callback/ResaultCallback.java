package com.taltator.norravia.core.plugins.callback;

/**
 * Callback that IAnalyticsComponent.getDeviceId delivers its id through.
 */
public interface ResaultCallback {
}
