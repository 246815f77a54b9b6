package com.taltator.norravia.core.config;

/**
 * The GMO payment method of an online order, as Unity numbers it; an unknown number is UNKNOWN.
 */
public enum GMOPayMethod {
    UNKNOWN(-1), CREDIT_CARD(0), CONVENIENCE_STORE(1), PAY_EASY(2), CARRIER(3), PAYPAY(4);

    public final int value;

    GMOPayMethod(int value) {
        this.value = value;
    }

    public static GMOPayMethod fromInt(int value) {
        for (GMOPayMethod method : values()) {
            if (method.value == value) {
                return method;
            }
        }
        return UNKNOWN;
    }
}
