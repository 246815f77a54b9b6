package com.taltator.norravia.core.net;

/**
 * The same answer as handed to a LoginCallBack.
 */
public class NetResponseMod<T> extends ResponseMod<T> {

    public static <T> NetResponseMod<T> of(ResponseMod<T> responseMod) {
        NetResponseMod<T> mod = new NetResponseMod<>();
        mod.code = responseMod.code;
        mod.msg = responseMod.msg;
        mod.data = responseMod.data;
        return mod;
    }
}
