package com.taltator.norravia.core.config;

/**
 * How an online order is paid, as Unity numbers it; an unknown number is UNKNOWN.
 */
public enum PaymentMode {
    UNKNOWN(-1), DEFAULT(0), GMO(1);

    public final int value;

    PaymentMode(int value) {
        this.value = value;
    }

    public static PaymentMode fromInt(int value) {
        for (PaymentMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
