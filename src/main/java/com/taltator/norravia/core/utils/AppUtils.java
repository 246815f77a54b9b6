package com.taltator.norravia.core.utils;

import java.util.Locale;

public class AppUtils {

    /**
     * Language code of the app's locale, e.g. "ja", "en", "ko".
     */
    public static String getAppLanguageSame() {
        return Locale.getDefault().getLanguage();
    }
}
