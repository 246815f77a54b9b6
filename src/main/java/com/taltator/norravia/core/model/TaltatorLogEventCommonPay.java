package com.taltator.norravia.core.model;

/**
 * Pay model handed to the analytics pay events (AnalyticsServiceInterface, IAnalyticsComponent).
 */
public class TaltatorLogEventCommonPay {
}
