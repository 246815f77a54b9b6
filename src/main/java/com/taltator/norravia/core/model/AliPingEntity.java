package com.taltator.norravia.core.model;

/**
 * Content of a network diagnosis ping result; avg in milliseconds.
 */
public class AliPingEntity {
    private Double avg;

    public Double getAvg() {
        return avg;
    }
}
