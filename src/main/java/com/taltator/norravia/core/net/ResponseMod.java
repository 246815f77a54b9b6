package com.taltator.norravia.core.net;

/**
 * An SDK server answer: code 0 is success, msg its message, data the payload.
 */
public class ResponseMod<T> {
    public int code;
    public String msg;
    public T data;
}
