package com.quadavio.eventlog.utils;

/**
 * Kinds of third-party id that EventLog.setThirdPartId takes; the no-op EventLog reads none.
 */
public enum ThirdPartyIdType {
}
