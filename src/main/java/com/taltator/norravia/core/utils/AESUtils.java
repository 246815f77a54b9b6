package com.taltator.norravia.core.utils;

public class AESUtils {

    /**
     * The keys of the real decryption are hidden in the code and not decoded here: the stored
     * value is handed on as it is.
     */
    public static String aliyunDecrypt(String tag, String value) {
        LogUtil.d(tag + "used as stored");
        return value;
    }
}
