/*
 * Same success and fail split as CallBack, but it receives the NetResponseMod copy of an answer.
 */
package com.taltator.norravia.core.net;

public interface LoginCallBack<T> {
    void onSuccess(NetResponseMod<T> object);

    void onFail(NetResponseMod<T> object);
}
