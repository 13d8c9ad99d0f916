/*
 * getCurrentYearMonth formats today as a four-digit year, a dot and the month without padding:
 * March gives year.3 and November gives year.11.
 */
package com.yn.blockchainproject.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getCurrentYearMonth() {
        return new SimpleDateFormat("yyyy.M", Locale.getDefault()).format(new Date());
    }
}
