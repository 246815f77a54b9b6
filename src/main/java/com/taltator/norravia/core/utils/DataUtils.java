/*
 * Formats a date with the given pattern and gives an empty string for null.
 */
package com.taltator.norravia.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    public static String dateToString(SimpleDateFormat format, Date date) {
        return date == null ? "" : format.format(date);
    }
}
