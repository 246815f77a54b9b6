/*
 * NetManager calls onSuccess for code 0 and onFail otherwise, on the main thread.
 */
package com.taltator.norravia.core.net;

public interface CallBack<T> {
    void onSuccess(ResponseMod<T> responseMod);

    void onFail(ResponseMod<T> responseMod);
}
